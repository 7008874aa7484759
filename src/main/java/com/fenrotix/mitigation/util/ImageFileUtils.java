package com.fenrotix.mitigation.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;

import com.fenrotix.mitigation.beans.DateIdentifier;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where loss pictures and videos are kept, and the dates stamped on them.
 */
public class ImageFileUtils {

	private static final String STAMP_FORMAT = "MM/dd/yyyy hh:mm a";

	/** The last stamp handed out, so that two files asked for within one millisecond get two names. */
	private static long lastStamp;

	/**
	 * A new file path MICACAM/<loss name>/<parent type>/<parent id>_<millis><extension> under
	 * external storage; the folder is created.
	 */
	public static synchronized String createvFilePath(String parentType, String lossName, String fileType, String extension, String parentId) {
		File dir = new File(Environment.getExternalStorageDirectory(), "MICACAM/" + StringUtil.toString(lossName) + "/"
				+ StringUtil.toString(parentType));
		dir.mkdirs();
		String ext = StringUtil.toString(extension);
		if (!ext.isEmpty() && !ext.startsWith(".")) {
			ext = "." + ext;
		}
		String name = StringUtil.toString(parentId) + "_" + StringUtil.toString(fileType).toUpperCase() + "_"
				+ (lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis())) + ext;
		return Utils.replaceInvalidChar(new File(dir, name).getAbsolutePath());
	}

	/** The capture date of a photo just taken. */
	public static List<DatesInfo> extractDateDetailsFromCapturedPhoto(Date captured) {
		List<DatesInfo> list = new ArrayList<>();
		if (captured != null) {
			list.add(info(DateIdentifier.CapturedDate, new SimpleDateFormat(STAMP_FORMAT, Locale.US).format(captured)));
		}
		return list;
	}

	/** A picture picked from the gallery: its EXIF capture date (when it has one) and the date added now. */
	public static List<DatesInfo> extractDateDetailsFromSelectedImage(String path) {
		List<DatesInfo> list = new ArrayList<>();
		try {
			String dt = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
			if (StringUtil.isEmpty(dt)) {
				dt = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
			}
			if (!StringUtil.isEmpty(dt)) {
				Date d = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dt);
				list.add(info(DateIdentifier.CapturedDate, new SimpleDateFormat(STAMP_FORMAT, Locale.US).format(d)));
			}
		} catch (Throwable t) {
		}
		list.add(info(DateIdentifier.AddedDate, new SimpleDateFormat(STAMP_FORMAT, Locale.US).format(new Date())));
		return list;
	}

	private static DatesInfo info(DateIdentifier type, String value) {
		DatesInfo di = new DatesInfo();
		di.setTypeOfDate(type);
		di.setDateValue(value);
		return di;
	}

	/** Replaces file with bmp as JPEG, keeping its EXIF tags other than the orientation. */
	public static boolean overwriteImage(File file, Bitmap bmp) {
		ExifInterface old = null;
		try {
			old = new ExifInterface(file.getAbsolutePath());
		} catch (Throwable t) {
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false;
		} catch (IOException e) {
			return false;
		}
		if (old != null) try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			for (String tag : new String[] { ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
					ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
					ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_IMAGE_DESCRIPTION }) {
				String v = old.getAttribute(tag);
				if (v != null) {
					exif.setAttribute(tag, v);
				}
			}
			exif.saveAttributes();
		} catch (IOException e) {
		}
		return true;
	}
}
