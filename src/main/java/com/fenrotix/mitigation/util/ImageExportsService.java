/*
 * Uploads every loss picture in the background when a broadcast arrives and a network connection
 * is available. onReceive starts an AsyncTask that walks each loss from GenericDAO.getLoss() and
 * its pictures. For every picture it posts a camera image tag with the UPLOADPROJECTDATA header,
 * and on a reply containing "TRUE" it posts the prepared image with UPIMAGES and sets ISUPLOADED
 * to '1'. Image preparation follows the same scale, date-stamp, temp.jpg and EXIF-copy steps as
 * the timer upload. The receiving Context is kept in a field so the background thread can build
 * headers with it.
 */
package com.fenrotix.mitigation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ImageExportsService extends BroadcastReceiver {
    /**
     * Set on every broadcast and read by getHeader on the task thread, so a newer broadcast
     * replaces the context that earlier tasks use.
     */
    private Context _context;

    @Override
    public void onReceive(Context context, Intent intent) {
        _context = context;

        // When offline, nothing is started and this broadcast is dropped; only a later broadcast
        // retries.
        if (InetConnectionUtils.isInetConnectionAvailable(context)) {
            ImageExportHandler assignmenTask = new ImageExportHandler();
            assignmenTask.execute("");
        }
    }

    /**
     * Inner, non-static class so the task can call exportImages on the receiver instance; errors
     * are only printed and the result is always "".
     */
    class ImageExportHandler extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... info) {
            try {
                exportImages();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * A null list from getLoss throws here and is caught in doInBackground, ending the run. Each
     * picture has its own try, so one failure does not stop the rest. Unlike the timer upload,
     * this path checks neither the export flag nor whether the file exists, and it never sets '0'.
     */
    private void exportImages() {
        List<Loss> lossList = GenericDAO.getLoss();
        for (Loss loss : lossList) {
            List<LossPictures> list = GenericDAO.getLossPicsForPicModule1(
                    "true", loss.get_guid_tx());
            String urlHeader = getHeader("UPIMAGES");
            for (LossPictures pic : list) {
                StringUtil util = new StringUtil();
                // The tag is built and posted per picture, before that picture's image.
                String imageTag = util.buildCameraImageTag(pic.get_guid(),
                        pic.get_parentId());
                try {
                    String urlHeaderLoss = getHeader("UPLOADPROJECTDATA");
                    String url = Constants.SERIVCE_URL+"?header=" + urlHeaderLoss;
                    String footer = "MT_ATT";
                    url = url + "&footer=" + footer;
                    String callResponse = HttpUtils.getHttpPostResponse(url,
                            imageTag);
                    // The image is sent only after a non-empty reply containing "TRUE" in any
                    // case; otherwise the picture stays unmarked and is retried on the next
                    // broadcast.
                    if (!StringUtil.isEmpty(callResponse) && callResponse.toUpperCase().indexOf("TRUE") >= 0) {
                        String urlHeader1 = getHeader("UPIMAGES");
                        String urlFooter = getFooter(pic.get_guid());
                        String url1 = Constants.SERIVCE_URL+"?header=" + urlHeader1 + "&footer=" + urlFooter;
                        System.out
                                .println("Exporting images through service");
                        byte[] imgPostData = getCompressedImage(
                                pic.get_picPath(), pic.get_parentId(),
                                pic.get_guid());
                        callResponse = HttpUtils.getHttpPostResponse(url1,
                                imgPostData);
                        if (!StringUtil.isEmpty(callResponse)
                                && callResponse.toUpperCase().indexOf("TRUE") >= 0) {
                            updateLossPic(pic.get_guid());
                        }
                    }
                } catch (Throwable t) {
                }
            }
        }
    }


    /**
     * Sets only '1', and only after a successful image post; errors are ignored.
     */
    private void updateLossPic(String guid)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE LOSSPIC").append(
                " SET ISUPLOADED='1'")
                .append(" WHERE GUID_TX=?");

        try
        {
            DBInitializer.getDbHelper().tryExecuteWithArgs(builder.toString(),
                    guid);
        }
        catch (Throwable e)
        {
        }

    }

    /**
     * Same header fields as the timer upload, with the receiving context as the first argument.
     */
    private String getHeader(String _action)
    {
        String		header	=	StringUtil.getUrlHeader( _context,
                SupervisorInfo.supervisor_id,
                Utils.getEncodedPassword(SupervisorInfo.supervisor_password),
                _action, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey);

        return header;
    }

    /**
     * Builds the same percent-encoded info fragment as the timer upload, with the GUID inserted
     * unescaped.
     */
    private String getFooter(String guid)
    {
        String info = "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E" + guid
                + "%3C/ImageId%3E%3C/info%3E";
        return info;
    }


    /**
     * Returns the raw bytes for MP4 files, and for photos the bytes of a scaled, stamped and
     * re-tagged JPEG. It returns null when decoding or processing throws.
     */
    private byte[] getCompressedImage(String path, String parentId, String guid)
    {
        byte[] compressedImg = null;
        // quick hack for video uploading .. no processing needed for video .
        if (path.toUpperCase().endsWith("MP4"))
        {
            FileInputStream fIn = null;
            try
            {
                fIn = new FileInputStream(path);
                int size = fIn.available();
                byte Arr[] = new byte[size];
                fIn.read(Arr);
                return Arr;
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fIn != null)
                {
                    try
                    {
                        fIn.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }

        try
        {
            // Read before compression because the new JPEG has no orientation tag until
            // resetExifOrientation restores it.
            int orientation = getCurrentExifOrientation(path);
            Bitmap b = BitmapFactory.decodeFile(path);
            Bitmap sb;
            // Portrait images fit 600x800 and all others, squares included, fit 800x600; a null
            // from decodeFile throws here and the method returns null.
            if (b.getWidth() < b.getHeight())
            {
                sb = ScalingUtilities.createScaledBitmap(b, 600, 800,
                        ScalingUtilities.ScalingLogic.FIT);
            }
            else
            {
                sb = ScalingUtilities.createScaledBitmap(b, 800, 600,
                        ScalingUtilities.ScalingLogic.FIT);
            }
            // code to store time on image
            setDateInImage(guid, sb);
            // The same fixed file the timer upload writes; each call overwrites it.
            String scaledFile = Environment.getExternalStorageDirectory() + "/temp.jpg";
            FileOutputStream fOut = new FileOutputStream(scaledFile);
            boolean bComp = sb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            float[] coord = getLatLon(path, guid);
            if (coord != null && coord.length > 0)
            {
                float lon = coord[0];
                float lat = coord[1];
                Utils.setGeoTagInfo(scaledFile, lon, lat);
            }
            // Passes parentId and guid as the last two arguments, together with the description
            // read from the source file.
            Utils.setImageDescriptionExifInfo(scaledFile,
                    Utils.getImageDescriptionExifInfo(path), parentId, guid);
            resetExifOrientation(scaledFile, orientation);
            fOut.flush();

            File _file = new File(scaledFile);
            // Read back after the EXIF edits so the uploaded bytes include the tags.
            compressedImg = new byte[(int)_file.length()];
            FileInputStream fin;
            fin = new FileInputStream(_file);
            fin.read(compressedImg);
            fin.close();

            if (sb != null)
            {
                sb.recycle();
            }
            fOut.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return compressedImg;
    }

    /**
     * Stamps only when dateSaved is "0", parsing the stored timestamp as epoch milliseconds; a
     * non-numeric value throws out to getCompressedImage.
     */
    private void setDateInImage(String guid, Bitmap bmp)
    {
        LossPictures pic = GenericDAO.getPictureInfo(guid);
        if (pic != null && "0".equalsIgnoreCase(pic.get_dateSaved()))
        {
            String time = pic.get_timeStamp();
            long ts = Long.parseLong(time);
            java.util.Date tdate = new java.util.Date(ts);
            time = StringUtil.formatDate(tdate);
            android.graphics.Canvas canvas = new Canvas(bmp);
            Paint pt = new Paint();
            Paint textPrnt = new Paint();
            pt.setColor(Color.YELLOW);
            pt.setTextSize(20);
            int x = getExifOrientation(pic.get_picPath());
            // For EXIF rotations 6 (90 degrees) and 3 (180 degrees) the time runs up the left
            // edge; otherwise it is drawn horizontally at x 10, baseline 25.
            if (x == 6 || x == 3)
            {
                Path path1 = new Path(); // create a new path
                Rect r = canvas.getClipBounds();
                path1.moveTo(r.left, r.bottom); // moveto bottom left of image
                path1.lineTo(r.left, r.top); // draw line vertically
                canvas.drawTextOnPath(time, path1, 10, 25, pt);
            }
            else
            {
                canvas.drawText(time, 10, 25, pt);
            }
        }

    }

    /**
     * Gives ORIENTATION_NORMAL when the tag is missing and 0 when the file can't be read.
     */
    private int getExifOrientation(String imgPath)
    {
        int orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(imgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + orientation);
        return orientation;
    }

    private int getCurrentExifOrientation(String imgPath)
    {
        int orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(imgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + orientation);
        return orientation;
    }

    /**
     * Writes the original orientation onto the output file; failures are only printed.
     */
    private void resetExifOrientation(String imgPath, int o)
    {
        int orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(imgPath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(o));
            exif.saveAttributes();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + 0);

    }

    /**
     * Coordinates come from the database by GUID. An IOException from opening the file returns
     * null, and then no geotag is set.
     */
    private float[] getLatLon(String path, String guid)
    {
        float[] latlon = null;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            latlon = GenericDAO.getPicCoordinate(guid);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return latlon;
    }

}
