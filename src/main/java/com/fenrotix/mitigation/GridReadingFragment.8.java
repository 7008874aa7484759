package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.ui.MoistureGridREditDialog;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Shows an area's moisture readings as a grid grouped by floor-object type. Each row has tear-out,
 * delete, edit, camera, picture, status and move actions.
 */
public class GridReadingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        Runnable, IKeyboardListener, IPopupFragment, TextWatcher {

    ArrayList<MoistureReading> alMoisRead;


    private LinearLayout lnMoisShowReadHeader, lnReading, lnShowMoistureReading;
    private LinearLayout lnAddReading, lnShowMoistureMapView;
    private String _selectedMMPointId;

    MoistureGridREditDialog moisReadGridDialog;
    private String areaId;
    public Activity parent;

    private double tabletSize = -1;
    private int MREADINGS = 2;
    private int COLUMNS = 12;

    /**
     * Rebuilds the header and every reading row for areaId, then switches visibility to the
     * readings view.
     */
    public void showInputGridReadings() {
        try {
            setCurrentLayout(MREADINGS);
            // Column count is 14 in landscape and 15 in portrait. Every header and cell takes it
            // as a width divisor together with widthDc.
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                COLUMNS = 14;
            } else {
                COLUMNS = 15;
            }

            // Usable width is the screen width minus 40dp converted to pixels.
            int widthDc = MetricsControl().widthPixels - UIUtils.getConvertDpToPx(getActivity(), 40.0F);
            String[] lHeaders;
            lnShowMoistureReading.setVisibility(View.VISIBLE);
            lnAddReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);


            if ("F".equalsIgnoreCase(GenericDAO.getTemmpMeasurementValue())) {
                lHeaders = new String[]{"TS", "Point", "Mtr", "Mat", "Read..", "Dry Std", "Goal EMC", "TEMP", "    "};

            } else {
                lHeaders = new String[]{"TS", "Point", "Mtr", "Mat", "Read..", "Dry Std", "Goal EMC", "TEMP", "    "};

            }


            // Both containers are cleared first so that repeated calls rebuild the grid instead of
            // stacking a second copy.
            lnMoisShowReadHeader.removeAllViews();
            lnReading.removeAllViews();

            alMoisRead = GenericDAO.getMoistureReadings(areaId);

            if (alMoisRead != null) {
                int _rows = alMoisRead.size();
                // The first reading seeds both the group type and the separator pivot, so a
                // non-null list must hold at least one entry. Because of this seed, row 0 always
                // takes the first branch below.
                int _oldFoType = alMoisRead.get(0)._foType;
                String pivotPoint = alMoisRead.get(0).PointText();
                LinearLayout flContainer2 = new LinearLayout(parent);
                TableRow trHead = new TableRow(parent);
                UIUtils.setTableRowLayout(trHead);
                flContainer2.addView(trHead);

                for (String period : lHeaders) {
                    if ("TimeStamp".equalsIgnoreCase(period)) {
                        UIUtils.addHeaderTextItem(trHead, this, period, getWidthVal(widthDc, 500, false), COLUMNS);
                    } else {
                        UIUtils.addHeaderTextItem(trHead, this, period, widthDc, COLUMNS);
                    }
                }
                lnMoisShowReadHeader.addView(flContainer2);
                int pp = 0;
                if (MetricsControl().widthPixels <= MetricsControl().heightPixels) {
                    // Integer division: width/height is 0 whenever width < height, so portrait
                    // gives pp = 0 (720/1280 = 0) and only a square screen gives 20. Landscape
                    // uses 20 directly.
                    pp = 20 * (MetricsControl().widthPixels / MetricsControl().heightPixels);
                } else {
                    pp = 20;
                }

                boolean alternate = true;
                LinearLayout ll;

                MoistureReading mr = null;

                for (int j = 0; j < _rows; j++) {
                    // a separator goes between points of the same floor object type
                    if (_oldFoType == alMoisRead.get(j)._foType) {
                        if (!pivotPoint.equals(alMoisRead.get(j).PointText())) {
                            pivotPoint = alMoisRead.get(j).PointText();
                            lnReading.addView(ViewSeparator(widthDc));
                        }
                    } else {
                        // A type change resets the pivot without a separator, because the new
                        // group gets its own header instead.
                        pivotPoint = alMoisRead.get(j).PointText();
                    }

                    TableRow tr = new TableRow(parent);
                    UIUtils.setTableRowLayout(tr);
                    if (j == 0) {
                        ll = new LinearLayout(parent);
                        UIUtils.addHeaderTextTitle(this, ll, formatText(alMoisRead.get(j)._foName), widthDc, 1);
                        ll.setLayoutParams(new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        lnReading.addView(ll);
                    }
                    ImageButton btDelete;
                    ImageButton ivEdit;
                    boolean visible;
                    // Only a change of _foType from the previous group switches branch. That
                    // branch resets _oldFoType, so the following rows of the same type come back
                    // here and are added straight to lnReading.
                    if (_oldFoType == alMoisRead.get(j)._foType) {

                        mr = alMoisRead.get(j);

                        UIUtils.addGridViewTextItem(tr, this,
                                DateUtil.formatTo12Hours(mr._timeStamp),
                                getWidthVal(widthDc, 500, false), COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this,
                                StringUtil.toString(mr._pointNm), widthDc, COLUMNS, false);


                        // The meter is looked up through the reading's unique id. The cell shows
                        // "--" when either the meter id or its display name is empty.
                        String meterUniqueId = GenericDAO.getMeterId(alMoisRead.get(j)._uniqueId);
                        if (StringUtil.isEmpty(meterUniqueId)) {
                            UIUtils.addGridViewTextItem(tr, this, "--",
                                    widthDc, COLUMNS, false);
                        } else {
                            String meterName = GenericDAO.getMeterDisplayName(meterUniqueId);
                            if (StringUtil.isEmpty(meterName)) {
                                UIUtils.addGridViewTextItem(tr, this, "--",
                                        widthDc, COLUMNS, false);
                            } else {
                                UIUtils.addGridViewTextItem(tr, this, meterName,
                                        widthDc, COLUMNS, false);
                            }
                        }


                        UIUtils.addGridViewTextItem(tr, this, mr._contentName,
                                widthDc, COLUMNS, false);

                        TextView etReading = UIUtils.addGridViewTextItem(tr, this, Utils.round(mr._reading, 1),
                                widthDc, COLUMNS, false);


                        // A positive difference means the reading is still above its goal value.
                        // It feeds both the increasing check and the goal-met icon.
                        double _emcValue = mr._reading - mr._emc;
                        boolean isIncreased = isReadingIncreasing(mr, _emcValue);
                        visible = isIncreased;
                        int maxTripForFinalRead = 0;
                        if (visible) {
                            maxTripForFinalRead = (MitigationExceptionUtils
                                    .getTripAndTripDay(MitigationExceptionUtils
                                            .getMaxDateForFinalTrip()))[0][0];
                            // The increasing flag only counts for row highlighting when the [0][0]
                            // value from the final-trip lookup is nonzero and equals this
                            // reading's trip. Otherwise visible is false even if the reading rose.
                            visible = maxTripForFinalRead != 0 && maxTripForFinalRead == mr._trip;
                        }

                        UIUtils.addGridViewTextItem(tr, this, Utils.round(mr.getDryStd(), 1),
                                widthDc, COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this, Utils.round((mr._emc), 1),
                                widthDc, COLUMNS, false);
                        // The cast truncates toward zero, so any gap below one point counts as
                        // met. Reading 15.8 against goal 15.0 gives 0.8, then 0, then _emcValue 0
                        // and the goal-met icon. Any reading at or below the goal also clamps to
                        // 0.
                        int _emcValue2 = (int) _emcValue;
                        _emcValue = _emcValue2 <= 0 ? 0 : _emcValue;
                        UIUtils.addGridViewTextItem(tr, this, getTempForDisplay(mr._temp),
                                widthDc, COLUMNS, false);

                        TextView tvTag = UIUtils.addGridViewTextItem(tr, this, "Tear Out",
                                widthDc, COLUMNS, false);
                        tvTag.setTextColor(Color.RED);

                        // Paint flags are taken from the reading cell and combined with underline,
                        // so the tag matches that cell's text flags.
                        tvTag.setPaintFlags(etReading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        // The initial label is always replaced here, so the shown text depends
                        // only on the tear-out state of the parent point.
                        if (GenericDAO.isTagRemoved(mr._parentId)) {
                            tvTag.setText("Undo Tear Out");
                        } else {
                            tvTag.setText("Tear Out");
                        }

                        // The parent point id is kept on the view and read back on click.
                        tvTag.setTag(mr._parentId);
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTagPopup(tvTag.getTag().toString());
                            }
                        });
                        btDelete = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.deletemr, pp);
                        ivEdit = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.editpicture, pp);
                        ivEdit.setVisibility(View.VISIBLE);
                        // A point whose removed flag is "1" or "TRUE" hides its edit button.
                        // INVISIBLE rather than GONE keeps the slot, so the row's columns stay
                        // aligned.
                        MoistureMappingPoints point = GenericDAO.getMoisturePoint(mr._parentId, "1");
                        if (point != null) {
                            if ("1".equalsIgnoreCase(point.get_removed()) || "TRUE".equalsIgnoreCase(point.get_removed())) {
                                ivEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                        ImageButton ivCam = UIUtils.addImageButtonToList(tr, this,
                                mr._parentId, R.drawable.camera, pp);

                        // Per-iteration final copies let the click listeners keep the reading of
                        // their own row. mr itself is reassigned on every pass.
                        final MoistureReading mr2 = mr;

                        final ImageButton finalIvEdit1 = ivCam;


                        ivCam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The parent fragment must be a ReadingModule_MM, or this cast
                                // throws ClassCastException.
                                ReadingModule_MM fs = (ReadingModule_MM) getParentFragment();
                                fs.setIsResumed(false);
                                Utils.setKeyValue("MODULEINDEX", "0");
                                // With camera type "DEV" the parent fragment opens its native
                                // camera for the point. Any other type, or no parent, opens
                                // CustomCameraActivity through switchToCamera, using the point id
                                // stored as the camera button's tag.
                                if ("DEV".equalsIgnoreCase(GenericDAO.getCameraType())) {

                                    _selectedMMPointId = mr2._parentId;
                                    ReadingModule_MM fragment = (ReadingModule_MM) getParentFragment();

                                    if (fragment != null) {
                                        fragment.loadNativeCamera(mr2._parentId);
                                    } else {
                                        switchToCamera(finalIvEdit1.getTag().toString());
                                    }
                                } else {
                                    switchToCamera(finalIvEdit1.getTag().toString());
                                }
                            }
                        });

                        ArrayList<LossPictures> lstPicture = GenericDAO.getMMPointPointPictures(mr._parentId);
                        if (lstPicture != null && lstPicture.size() > 0) {
                            ImageButton ibtSaveImage = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picfound, pp);
                            ibtSaveImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showPicPopup(mr2._parentId);
                                }
                            });
                        } else {
                            ImageButton imageBtn = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picnotfound, pp);
                            imageBtn.setEnabled(false);
                        }

                        // Icon precedence: an increasing reading wins over goal met, and goal met
                        // wins over the default icon.
                        if (isIncreased) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.increasing);
                        } else if (_emcValue == 0) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.goalmet);
                        } else {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.noexception);
                        }
                        final MoistureReading finalMr = mr;

                        // Unlike the other row buttons, this one gets no pp size argument.
                        ImageButton ivMoveReading = UIUtils.addImageButtonToList(tr, this, mr._uniqueId,
                                R.drawable.move_dc);
                        ivMoveReading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAvailableTrips(finalMr._uniqueId, finalMr._trip);
                            }
                        });
                        lnReading.addView(tr);

                    } else {

                        // This branch starts a new floor-object group: a header container titled
                        // with the group name, followed by this row.
                        mr = alMoisRead.get(j);
                        final MoistureReading mr3 = mr;
                        ll = new LinearLayout(parent);
                        ll.setLayoutParams(new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.VERTICAL);

                        UIUtils.addHeaderTextTitle(this, ll, formatText(mr._foName), widthDc, 1);
                        lnReading.addView(ll);

                        // Without this update, every later row of the new type would start yet
                        // another header.
                        _oldFoType = alMoisRead.get(j)._foType;

                        UIUtils.addGridViewTextItem(tr, this,
                                DateUtil.formatTo12Hours(mr._timeStamp),
                                getWidthVal(widthDc, 500, false), COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this,
                                StringUtil.toString(mr._pointNm), widthDc, COLUMNS, false);


                        String meterUniqueId = GenericDAO.getMeterId(alMoisRead.get(j)._uniqueId);
                        if (StringUtil.isEmpty(meterUniqueId)) {
                            UIUtils.addGridViewTextItem(tr, this, "--",
                                    widthDc, COLUMNS, false);
                        } else {
                            String meterName = GenericDAO.getMeterDisplayName(meterUniqueId);
                            if (StringUtil.isEmpty(meterName)) {
                                UIUtils.addGridViewTextItem(tr, this, "--",
                                        widthDc, COLUMNS, false);
                            } else {
                                UIUtils.addGridViewTextItem(tr, this, meterName,
                                        widthDc, COLUMNS, false);
                            }
                        }


                        UIUtils.addGridViewTextItem(tr, this, mr._contentName,
                                widthDc, COLUMNS, false);

                        TextView etReading = UIUtils.addGridViewTextItem(tr, this, Utils.round(mr._reading, 1),
                                widthDc, COLUMNS, false);


                        double _emcValue = mr._reading - mr._emc;
                        boolean isIncreased = isReadingIncreasing(mr, _emcValue);
                        visible = isIncreased;
                        int maxTripForFinalRead = 0;
                        if (visible) {
                            maxTripForFinalRead = (MitigationExceptionUtils
                                    .getTripAndTripDay(MitigationExceptionUtils
                                            .getMaxDateForFinalTrip()))[0][0];
                            visible = maxTripForFinalRead != 0 && maxTripForFinalRead == mr._trip;
                        }

                        UIUtils.addGridViewTextItem(tr, this, Utils.round(mr.getDryStd(), 1),
                                widthDc, COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this, Utils.round((mr._emc), 1),
                                widthDc, COLUMNS, false);
                        int _emcValue2 = (int) _emcValue;
                        _emcValue = _emcValue2 <= 0 ? 0 : _emcValue;
                        UIUtils.addGridViewTextItem(tr, this, getTempForDisplay(mr._temp),
                                widthDc, COLUMNS, false);

                        TextView tvTag = UIUtils.addGridViewTextItem(tr, this, "Undo Tear Out",
                                widthDc, COLUMNS, false);

                        tvTag.setTextColor(Color.RED);

                        tvTag.setPaintFlags(etReading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        if (GenericDAO.isTagRemoved(mr._parentId)) {
                            tvTag.setText("Undo Tear Out");
                        } else {
                            tvTag.setText("Tear Out");
                        }

                        tvTag.setTag(mr._parentId);
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTagPopup(tvTag.getTag().toString());
                            }
                        });

                        btDelete = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.deletemr, pp);
                        ivEdit = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.editpicture, pp);
                        ivEdit.setVisibility(View.VISIBLE);
                        MoistureMappingPoints point = GenericDAO.getMoisturePoint(mr._parentId, "1");

                        if (point != null) {
                            if ("1".equalsIgnoreCase(point.get_removed()) || "TRUE".equalsIgnoreCase(point.get_removed())) {
                                ivEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                        ImageButton ivCam = UIUtils.addImageButtonToList(tr, this,
                                mr._parentId, R.drawable.camera, pp);
                        final MoistureReading mr2 = mr;
                        final ImageButton finalIvEdit = ivCam;


                        ivCam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ReadingModule_MM fs = (ReadingModule_MM) getParentFragment();
                                fs.setIsResumed(false);
                                Utils.setKeyValue("MODULEINDEX", "0");
                                if ("DEV".equalsIgnoreCase(GenericDAO.getCameraType())) {

                                    _selectedMMPointId = mr2._parentId;
                                    ReadingModule_MM fragment = (ReadingModule_MM) getParentFragment();

                                    if (fragment != null) {
                                        fragment.loadNativeCamera(mr2._parentId);
                                    } else {
                                        switchToCamera(finalIvEdit.getTag().toString());
                                    }
                                } else {
                                    switchToCamera(finalIvEdit.getTag().toString());
                                }
                            }
                        });


                        ArrayList<LossPictures> lstPicture = GenericDAO.getMMPointPointPictures(mr._parentId);
                        if (lstPicture != null && lstPicture.size() > 0) {
                            ImageButton ibtSaveImage = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picfound, pp);
                            ibtSaveImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.setKeyValue("MODULEINDEX", "0");

                                    showPicPopup(mr3._parentId);
                                }
                            });
                        } else {
                            ImageButton imageBtn = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picnotfound, pp);
                            imageBtn.setEnabled(false);
                        }


                        if (isIncreased) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.increasing);
                        } else if (_emcValue == 0) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.goalmet);
                        } else {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.noexception);
                        }
                        final MoistureReading finalMr1 = mr;
                        ImageButton ivMoveReading = UIUtils.addImageButtonToList(tr, this, mr._uniqueId,
                                R.drawable.move_dc);
                        ivMoveReading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAvailableTrips(finalMr1._uniqueId, mr3._trip);
                            }
                        });

                        // The first row of a new group goes inside the group's header container.
                        // Later rows of that group are added to lnReading directly.
                        ll.addView(tr);

                    }
                    // Both branches assign ivEdit and btDelete, so these listeners attach to the
                    // buttons of the row just built.
                    final MoistureReading finalMr2 = mr;
                    ivEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moisReadGridDialog = new MoistureGridREditDialog(GridReadingFragment.this, GridReadingFragment.this, finalMr2, false);
                            moisReadGridDialog.show();
                        }
                    });

                    final MoistureReading finalMr3 = mr;
                    btDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteMoistureReading(finalMr3);
                        }
                    });

                    // Backgrounds alternate row by row, starting with gridrepeater0 on the first
                    // row. The count runs on across group headers and separators and never resets.
                    if (alternate) {

                        if (visible) {
                            tr.setBackgroundResource(R.drawable.gridrepeater0);
                        } else {
                            tr.setBackgroundResource(R.drawable.gridrepeater0);
                        }

                        alternate = false;
                    } else {
                        if (visible) {
                            tr.setBackgroundResource(R.drawable.grid_repeater);
                        } else {
                            tr.setBackgroundResource(R.drawable.grid_repeater);
                        }

                        alternate = true;
                    }
                }
            } else {
                // A null list still draws the header row, with no readings under it.
                LinearLayout flContainer2 = new LinearLayout(parent);
                TableRow trHead = new TableRow(parent);
                UIUtils.setTableRowLayout(trHead);
                flContainer2.addView(trHead);

                for (int i = 0, len = lHeaders.length; i < len; i++) {
                    String period = lHeaders[i];
                    if ("TimeStamp".equalsIgnoreCase(period)) {
                        UIUtils.addHeaderTextItem(trHead, this, period, getWidthVal(widthDc, 500, false), COLUMNS);
                    } else {
                        UIUtils.addHeaderTextItem(trHead, this, period, widthDc, COLUMNS);
                    }
                }
                lnMoisShowReadHeader.addView(flContainer2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns firstval only in landscape with tabletSize at least 9. With the default of -1,
     * secondVal is returned.
     */
    private String getReplaceString(String firstval, String secondVal) {
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            if (tabletSize >= 9) {
                return firstval;
            }
        }
        return secondVal;
    }

    /**
     * Sets MODULEINDEX to "0" before opening the picture dialog for the point. The parent fragment
     * must be a ReadingModule_MM.
     */
    public void showPicPopup(String floorObjectId) {
        Utils.setKeyValue("MODULEINDEX", "0");
        MMPointPicDialog aPicDiag = new MMPointPicDialog((ReadingModule_MM) getParentFragment(), floorObjectId);
        aPicDiag.show();
    }

    private int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Opens CustomCameraActivity for a moisture point, passing its id, type and tags, plus a
     * breadcrumb of its location as notes.
     */
    public void switchToCamera(String pointID) {
        Intent intent = null;
        Utils.setKeyValue("MODULEINDEX", "0");

        if (getBuildVersion() >= 21) {

            intent = new Intent(getActivity(), CustomCameraActivity.class);
        } else {

            intent = new Intent(getActivity(), CustomCameraActivity.class);
        }

        intent.putExtra("ParentId", pointID);
        intent.putExtra("ParentType", "MMPOINT");
        intent.putExtra("fromScreen", "Readings");
        intent.putExtra("TAG", "Moisture Monitoring Point");
        intent.putExtra("TAGDISPLAY", "Moisture Monitoring Point");
        String lastNotesStr = getNoteMessage(pointID);
        intent.putExtra("lastNotes", lastNotesStr);
        // The file name is the breadcrumb with every "->" turned into ".".
        // "L1->F1->Room->MMPoint(3)" becomes "L1.F1.Room.MMPoint(3)". With an empty breadcrumb, no
        // fileName extra is sent.
        String fileName = "";
        if (!StringUtil.isEmpty(lastNotesStr)) {
            fileName = lastNotesStr;

            int index = lastNotesStr.indexOf("->");
            if (index >= 0) {
                fileName = fileName.replaceAll("->", ".");
            }

        }
        if (!StringUtil.isEmpty(fileName)) {
            intent.putExtra("fileName", fileName);
        }

        startActivity(intent);
    }

    /**
     * Walks from point to area (the point's parent), from area to floor, and from floor to dry
     * level. It returns "level->floor->area->MMPoint(point)". An unknown point, or any exception
     * on the way, such as a missing area or floor, yields "".
     */
    private String getNoteMessage(String pointId) {
        try {
            MoistureMappingPoints obj = GenericDAO.getMoisturePoint(pointId, "1");
            if (obj != null) {
                String foId = obj.get_parentId();
                String pointNm = obj._point_tx;
                FloorObject area = GenericDAO.getFloorObject(foId, "1");

                FloorObject floor = GenericDAO
                        .getFloorObject(area.get_parentId());

                String totalStr = GenericDAO.getDryLevel(floor.get_parentId()).get_level_nm() + "->"
                        + floor.get_name() + "->" + area.get_name()
                        + "->MMPoint(" + pointNm + ")";

                return totalStr;
            }
        } catch (Exception e) {

        }
        return "";
    }

}
