/*
 * Loads the picture records for a smart-form point or a piece of equipment, keeps those whose
 * files exist on disk, and shows a roughly 100-pixel thumbnail of each in a grid. Video thumbnails
 * come from a frame of the file; image thumbnails are decoded sampled, scaled and rotated by the
 * image's orientation. _alTempPics and _alBitMap are filled in step, so one adapter position
 * indexes both a record and its bitmap. Tapping a cell opens ImageAnnotateActivity with the path,
 * location, orientation, notes and owner id and type as extras. The constructor fills the grid
 * once; showPicturesInGridView can be called again to rebuild it.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;

import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog showing a grid of thumbnails for the pictures and videos of one record. Tapping a
 * thumbnail dismisses the dialog and opens it in ImageAnnotateActivity.
 */
public class SmartFormPicDialog extends Dialog {
    private ImageAdapter imgAdapter;
    private Activity _eqpContext;
    private Activity _context;
    private GridView _gvImages;
    /**
     * _alPics holds records whose file exists; _alTempPics holds the subset that produced a
     * thumbnail, in the same order as _alBitMap.
     */
    private ArrayList<LossPictures> _alPics, _alTempPics;
    private ArrayList<Bitmap> _alBitMap;
    /**
     * Receives the guid of every existing picture, including those whose thumbnail failed, so it
     * is not aligned with _alBitMap.
     */
    private ArrayList<String> _imageGuids;
    private Button _btnClose;
    private String _eqpUniqueId, _mptUniqueId;
    private ArrayList<String> _alPicGuId;
    /**
     * Selects the DAO query, the context used for inflating and sizing, and the Id and Type extras
     * sent to the annotate screen.
     */
    private boolean _isEquipment = false;

    /**
     * This constructor always sets smart-form mode, so pictures are looked up by mptUniqueId and
     * the calling Activity (SmartFormDataCaptureActivity) supplies the context.
     */
    public SmartFormPicDialog(Activity context, String mptUniqueId) {
        super(context);
        _context = context;
        _isEquipment = false;
        _mptUniqueId = mptUniqueId;
        setContentView(R.layout.mmpointpicsdialog);
        setTitle("Dynamic Form Pictures");
        _btnClose = (Button) findViewById(R.id.buttonApply);
        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancel();
            }
        });
        _gvImages = (GridView) findViewById(R.id.gridViewPicture);
        showPicturesInGridView();
    }

    /**
     * Goes through the lazy getters, so clearing works even when the lists are still null on the
     * first call.
     */
    private void clearAllDetails() {
        loadBitMap().clear();
        loadPicGuId().clear();
    }

    private ArrayList<Bitmap> loadBitMap() {
        if (_alBitMap == null) {
            _alBitMap = new ArrayList<Bitmap>();
        }
        return _alBitMap;
    }

    private ArrayList<String> loadPicGuId() {
        if (_alPicGuId == null) {
            _alPicGuId = new ArrayList<String>();
        }
        return _alPicGuId;
    }

    /**
     * Asks the platform for a MINI_KIND frame thumbnail; it can return null, and that null is
     * still added below to keep the lists aligned.
     */
    private Bitmap getVideoImage(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(new File(videoPath)
                .getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public void showPicturesInGridView() {
        // Clearing first keeps a repeated call from appending to the previous bitmaps.
        clearAllDetails();
        ArrayList<LossPictures> alPics = null;
        if (!_isEquipment) {
            alPics = GenericDAO.getSmartFormPictures(_mptUniqueId);
        } else {
            alPics = GenericDAO.getEquipmentPictures(_eqpUniqueId);
        }

        // Records whose file is missing on disk are dropped here, before any decoding is
        // attempted.
        if (alPics != null && alPics.size() > 0) {
            _alPics = new ArrayList<LossPictures>();
            for (LossPictures lp : alPics) {
                String picPath = StringUtil.toString(lp.get_picPath());
                if (new File(picPath).exists()) {
                    _alPics.add(lp);
                }
            }
        }

        if (_alPics == null) {
            _alPics = new ArrayList<LossPictures>();
        }
        _imageGuids = new ArrayList<String>();
        _alBitMap = loadBitMap();
        _alTempPics = new ArrayList<LossPictures>();

        // Each record adds at most one bitmap, and the record goes into _alTempPics in the same
        // step, so positions stay paired.
        for (LossPictures lp : _alPics) {
            _imageGuids.add(lp.get_guid());
            String picPath = lp.get_picPath();
            Bitmap bitmap = null;
            if (Utils.isVideoFile(picPath)) {
                bitmap = getVideoImage(picPath);
                _alBitMap.add(bitmap);
                _alTempPics.add(lp);
            } else {
                // Decodes at reduced size to fit 100x100, limiting memory; a null result skips the
                // picture entirely.
                bitmap = doBitmapSampling(picPath);
                if (bitmap != null) {
                    Bitmap imgScaled = getScaledBitmap(bitmap);
                    Matrix matrix = new Matrix();
                    // Rotates by the image's stored orientation so the thumbnail displays upright;
                    // if createBitmap throws, the scaled but unrotated bitmap is kept.
                    matrix.postRotate(Utils.getBitmapOrientation(picPath));
                    try {
                        imgScaled = Bitmap.createBitmap(imgScaled, 0, 0,
                                imgScaled.getWidth(), imgScaled.getHeight(),
                                matrix, true);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    if (imgScaled != null) {
                        _alBitMap.add(imgScaled);
                        _alTempPics.add(lp);
                    }
                }
            }
        }

        // With no thumbnails the adapter is not replaced, so the grid shows nothing on first load.
        if (_alTempPics != null && _alTempPics.size() > 0) {
            if (!_isEquipment) {
                imgAdapter = new ImageAdapter(_context, _alTempPics);
            } else {
                imgAdapter = new ImageAdapter(_eqpContext, _alTempPics);
            }

            _gvImages.setAdapter(imgAdapter);
        }
    }

    /**
     * Count comes from the list it was given, while bitmaps are read from the outer _alBitMap by
     * the same position.
     */
    public class ImageAdapter extends BaseAdapter {
        private ArrayList<LossPictures> alImgPics;

        public ImageAdapter(final Context context,
                            final ArrayList<LossPictures> list) {
            alImgPics = list;
        }

        public int getCount() {
            return (alImgPics != null && alImgPics.size() > 0) ? alImgPics
                    .size() : 0;
        }

        /**
         * Placeholder item and id values; clicks are handled by a listener on each image view
         * rather than through the adapter item.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            View v = view;
            ImageView imgView;
            LayoutInflater inflater = null;
            if (!_isEquipment) {
                inflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                inflater = (LayoutInflater) _eqpContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Reuses a recycled cell when the grid supplies one, inflating only when needed.
            if (v == null) {
                v = inflater.inflate(R.layout.custompicgridview, null);
            }
            imgView = (ImageView) v.findViewById(R.id.imageView11);
            if (!_isEquipment) {
                // Sizes each cell to 100 dp square, converted to pixels for the screen density.
                imgView.setLayoutParams(new FrameLayout.LayoutParams(Utils
                        .convertDpeqvPix(_context, 100), Utils
                        .convertDpeqvPix(_context, 100)));
            } else {
                imgView.setLayoutParams(new FrameLayout.LayoutParams(Utils
                        .convertDpeqvPix(_eqpContext, 100), Utils
                        .convertDpeqvPix(_eqpContext, 100)));
            }

            try {
                // An out-of-range position is caught and printed, leaving the image view
                // unchanged.
                imgView.setImageBitmap(_alBitMap.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TableRow tr = (TableRow) v.findViewById(R.id.tableRow1);

            tr.setVisibility(View.GONE);

            imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        // The captured final position indexes _alTempPics, which matches the
                        // bitmap shown in this cell.
                        switchToImageAnnotate(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return v;
        }
    }

    /**
     * Returns null when decoding throws, which tells the caller to skip the file.
     */
    private Bitmap doBitmapSampling(String path) {
        Bitmap imgScaled = null;
        try {
            imgScaled = ScalingUtilities.decodeFile(path, 100, 100,
                    ScalingUtilities.ScalingLogic.FIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgScaled;
    }

    private Bitmap getScaledBitmap(Bitmap bitmap) {
        Bitmap imgScaled = ScalingUtilities.createScaledBitmap(bitmap, 100, 100,
                ScalingUtilities.ScalingLogic.FIT);
        return imgScaled;
    }

    private void switchToImageAnnotate(int uniqPosition) {
        // Dismisses before starting the activity, so the grid is closed when the annotate screen
        // appears.
        dismiss();
        Intent intent = null;
        if (!_isEquipment) {
            intent = new Intent(_context, ImageAnnotateActivity.class);
        } else {
            intent = new Intent(_eqpContext, ImageAnnotateActivity.class);
        }
        LossPictures pic = _alTempPics.get(uniqPosition);
        String picPath = pic.get_picPath();
        float[] latlon = getLatLon(picPath);
        // Element 0 is sent as latitude and element 1 as longitude; with no location both are sent
        // as "0".
        if (latlon != null && latlon.length > 0) {
            intent.putExtra("latitude", String.valueOf(latlon[0]));
            intent.putExtra("longitude", String.valueOf(latlon[1]));
        } else {
            intent.putExtra("latitude", "0");
            intent.putExtra("longitude", "0");
        }
        intent.putExtra("ImagePath", picPath);

        // always opened for edit, so it is passed as true.
        intent.putExtra("Edit", "true");
        // Sends the same orientation value that was used to rotate the thumbnail.
        intent.putExtra("orientation", Utils.getBitmapOrientation(picPath));

        // Id and Type identify the owner of the picture: the equipment id with "EQP", or the point
        // id with "MMPOINT".
        if (_isEquipment) {
            intent.putExtra("Id", _eqpUniqueId);
            intent.putExtra("Type", "EQP");
        } else {
            intent.putExtra("Id", _mptUniqueId);
            intent.putExtra("Type", "MMPOINT");
        }

        intent.putExtra("lossPicNotes", StringUtil.toString(pic.get_notes()));
        // imposeTime is true unless dateSaved equals "1" ignoring case; a null dateSaved also
        // gives true, since equalsIgnoreCase(null) is false.
        if (!"1".equalsIgnoreCase(pic.get_dateSaved())) {
            intent.putExtra("imposeTime", true);
        } else {
            intent.putExtra("imposeTime", false);
        }
        // Started from the dialog's context, which is the Activity passed to the Dialog
        // constructor.
        getContext().startActivity(intent);
    }

    private float[] getLatLon(String picPath) {
        return Utils.getLatLon(picPath);
    }

}
