/*
 * Uploads pictures for active losses each time the timer fires, unless
 * LossExportService._isExporting is set. For each active LOSS GUID that has pictures, it first
 * posts the loss export record with the UPLOADPROJECTDATA header. Only if that reply contains
 * "true" does it post each picture that still exists on disk with the UPIMAGES header.
 * LOSSPIC.ISUPLOADED is set to '0' before each picture is posted and to '1' after a "true" reply.
 * Photos are scaled, stamped with their capture time and written to temp.jpg on external storage,
 * with the geotag, description and original orientation copied into its EXIF, then read back as
 * bytes; MP4 files are sent unchanged. Most methods synchronize on the task instance.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

public class BackgroundImageUploadUtils extends TimerTask {

    /**
     * Returns at once while an export is flagged, so that run is skipped and the next scheduled
     * run tries again. Any Throwable ends the pass silently, which also skips the losses not yet
     * reached.
     */
    public synchronized void run() {
        if (LossExportService._isExporting) {
            return;
        }
        
        try
		{
			System.out.println("Background image upload service running");
			
			// Null means there are no active losses or the database could not be read, and in
			// either case nothing is uploaded.
			ArrayList<String> lossGuids = getLossGuids();
			StringUtil sUtil = new StringUtil();
			
			if (lossGuids != null && lossGuids.size() > 0)
			{
				// we need to loop through the loss
				for (String lossGuid : lossGuids)
				{
					ArrayList<LossPictures> picsList = GenericDAO.getLossPicsForPicModule1("true", lossGuid);
					if (picsList != null && picsList.size() > 0)
					{
						String loss = sUtil.createLossExportRecord(lossGuid, true);

						// loss will be uploaded to server
						String urlHeaderLoss = getHeader("UPLOADPROJECTDATA");
						String url = Constants.SERIVCE_URL+"?header=" + urlHeaderLoss;
						url = url + "&footer=MT_ATT";

						// The picture uploads depend on this call; a reply without "true",
						// compared in lower case so "TRUE" also passes, skips every picture of
						// this loss for this run.
						String callResponse = HttpUtils.getHttpPostResponse(url, loss);

						// if loss has uploaded then proceed with the loss pics
						if (callResponse != null && callResponse.toLowerCase().indexOf("true") >= 0)
						{

							for (LossPictures _pic : picsList)
							{

								// A picture whose file has gone is skipped without touching its
								// ISUPLOADED value.
								if (!new File(_pic.get_picPath()).exists())
								{
									continue;
								}

								// Setting '0' first means a failed or interrupted upload leaves
								// the row marked as not uploaded; only a "true" reply below sets
								// '1'.
								updateLossPicRecord(_pic.get_guid(), "0");

								String urlHeader = getHeader("UPIMAGES");
								String urlFooter = getFooter(_pic.get_guid());
								// Each picture gets its own footer carrying its GUID, so the
								// server can tie the posted bytes to that picture.
								url = Constants.SERIVCE_URL+"?header="+ urlHeader + "&footer=" + urlFooter;
								byte[] imgPostData = getCompressedImage(_pic.get_picPath(), _pic.get_parentId(), _pic.get_guid());
								callResponse = HttpUtils.getHttpPostResponse(url, imgPostData);
								if (callResponse != null && callResponse.toLowerCase().indexOf("true") >= 0)
								{
									updateLossPicRecord(_pic.get_guid(),"1");
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
		}
    }

    /**
     * Reads column index 1 (GUID_TX); the constant '1' in column 0 is not used. Returns null
     * instead of an empty list when the helper is missing, there are no rows or the query fails,
     * and run checks for this.
     */
    private synchronized ArrayList<String> getLossGuids() {
        SQLiteDatabase db;
        Cursor cursor = null;
        String lossGuidQuery = "SELECT '1' as active, GUID_TX FROM LOSS where active=?";
        ArrayList<String> lossList = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            if (dbHelper == null) {
                return null;
            }
            db = dbHelper.getWritableDatabase();
            String[] where = new String[]{"1"};
            cursor = db.rawQuery(lossGuidQuery, where);
            if (cursor.getCount() > 0) {
                lossList = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    lossList.add(cursor.getString(1));
                }
            }
        } catch (Throwable e) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return lossList;
    }

    /**
     * Builds the header from the static SupervisorInfo fields at call time, with the password
     * encoded and the franchise escaped for XML.
     */
    private synchronized String getHeader(String _action) {
        String header = StringUtil.getUrlHeader(SupervisorInfo.supervisor_id,
                Utils.getEncodedPassword(SupervisorInfo.supervisor_password), _action,
                StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey);

        return header;
    }

    /**
     * Returns a percent-encoded XML fragment, with %3C and %3E standing for < and >, that gives
     * parent type CI and the image id; the GUID is inserted as-is.
     */
    private synchronized String getFooter(String guid) {
        String info = "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E" + guid + "%3C/ImageId%3E%3C/info%3E";
        return info;
    }

    private synchronized byte[] getCompressedImage(String path,
                                                   String parentId, String guid) {
        byte[] compressedImg = null;
        // quick hack for video uploading .. no processing needed for video .
        if (path.toUpperCase().endsWith("MP4")) {
            FileInputStream fIn = null;
            try {
                fIn = new FileInputStream(path);
                int size = fIn.available();
                byte Arr[] = new byte[size];
                fIn.read(Arr);
                return Arr;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fIn);
            }
        }

        FileOutputStream fOut = null;
        FileInputStream fin = null;
        try {
            // The orientation is read from the source before decoding because Bitmap.compress
            // writes a JPEG without EXIF orientation; resetExifOrientation puts it back on the
            // output.
            int orientation = getCurrentExifOrientation(path);
            // decodeFile returns null for an unreadable image, and the NullPointerException this
            // causes is caught below, so the method returns null.
            Bitmap b = BitmapFactory.decodeFile(path);
            Bitmap sb;
            // Portrait images (width less than height) are fitted to 600x800 and all others,
            // squares included, to 800x600.
            if (b.getWidth() < b.getHeight()) {
                sb = ScalingUtilities.createScaledBitmap(b, 600, 800,
                        ScalingUtilities.ScalingLogic.FIT);
            } else {
                sb = ScalingUtilities.createScaledBitmap(b, 800, 600,
                        ScalingUtilities.ScalingLogic.FIT);
            }
            // code to store time on image
            setDateInImage(guid, sb);
            // Every call overwrites this single fixed file, which ImageExportsService writes too.
            String scaledFile = Environment.getExternalStorageDirectory()
                    + "/temp.jpg";
            fOut = new FileOutputStream(scaledFile);
            boolean bComp = sb.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // Coordinates come from the database row for this GUID, with index 0 as longitude and
            // index 1 as latitude.
            float[] coord = getLatLon(path, guid);
            if (coord != null && coord.length > 0) {
                float lon = coord[0];
                float lat = coord[1];
                Utils.setGeoTagInfo(scaledFile, lon, lat);
            }
            Utils.setImageDescriptionExifInfo(scaledFile,
                    Utils.getImageDescriptionExifInfo(path), parentId, parentId);
            resetExifOrientation(scaledFile, orientation);
            fOut.flush();

            // The file is read back only after all EXIF edits, so the returned bytes carry the
            // geotag, description and orientation.
            File _file = new File(scaledFile);
            compressedImg = new byte[(int) _file.length()];
            fin = new FileInputStream(_file);
            fin.read(compressedImg);
            fin.close();

            if (sb != null) {
                sb.recycle();
            }
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fin);
            closeQuietly(fOut);
        }

        return compressedImg;
    }

    /**
     * Closing failures are ignored, and a null argument does nothing.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns ORIENTATION_NORMAL when the tag is absent and 0 when the file can't be read;
     * setDateInImage uses it on the picture's stored path.
     */
    private synchronized int getExifOrientation(String imgPath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + orientation);
        return orientation;
    }

    /**
     * Stamps only pictures whose dateSaved is "0". The stored timestamp is parsed as epoch
     * milliseconds, and a non-numeric value throws out to getCompressedImage, which then returns
     * null.
     */
    private synchronized void setDateInImage(String guid, Bitmap bmp) {
        LossPictures pic = GenericDAO.getPictureInfo(guid);
        if (pic != null && "0".equalsIgnoreCase(pic.get_dateSaved())) {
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
            // EXIF values 6 and 3 are 90 and 180 degree rotations; for these the text runs up the
            // left edge from bottom to top, and otherwise it is drawn horizontally at x 10,
            // baseline 25.
            if (x == 6 || x == 3) {
                Path path1 = new Path();
                Rect r = canvas.getClipBounds();
                path1.moveTo(r.left, r.bottom);
                path1.lineTo(r.left, r.top);
                canvas.drawTextOnPath(time, path1, 10, 25, pt);
            } else {
                canvas.drawText(time, 10, 25, pt);
            }
        }

    }

    /**
     * Same lookup as getExifOrientation, applied here to the path being compressed.
     */
    private synchronized int getCurrentExifOrientation(String imgPath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + orientation);
        return orientation;
    }

    /**
     * Writes the given value into the TAG_ORIENTATION field of the file and saves it; failures are
     * only printed.
     */
    private void resetExifOrientation(String imgPath, int o) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(o));
            exif.saveAttributes();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + 0);

    }

    /**
     * If the file can't be opened for EXIF, the IOException skips the database lookup and null is
     * returned, so no geotag is written.
     */
    private float[] getLatLon(String path, String guid) {
        float[] latlon = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            latlon = GenericDAO.getPicCoordinate(guid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return latlon;
    }
    
    /**
     * The upload value is concatenated into the SQL, and only "0" or "1" are passed here; the GUID
     * is bound as an argument, and any error leaves the row unchanged.
     */
    private void updateLossPicRecord(String guid, String upload)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("UPDATE LOSSPIC").append(" SET ISUPLOADED=" + "'"
				+ upload + "'").append(" WHERE GUID_TX=?");

		try
		{
			DBInitializer.getDbHelper().tryExecuteWithArgs(builder.toString(), guid);
		}
		catch (Throwable e)
		{
		}
    }
    
}
