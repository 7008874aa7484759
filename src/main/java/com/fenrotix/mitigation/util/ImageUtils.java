package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Pair;

import com.fenrotix.mitigation.beans.DateIdentifier;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.ExternalLossPictures;
import com.fenrotix.mitigation.beans.S3DownloadInfo;
import com.fenrotix.mitigation.util.data.PhotosDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers for loss pictures: rotation and the date stamp.
 */
public class ImageUtils {

	/** The picture at path with its dates written in its lower right corner. */
	public static Bitmap embedDateDetailsOnImage(Context ctx, String path, List<DatesInfo> dates) {
		Bitmap b = BitmapFactory.decodeFile(path);
		return b == null ? null : embedDateDetailsOnImage(ctx, path, dates, rotateBitmap(b, path));
	}

	public static Bitmap embedDateDetailsOnImage(Context ctx, String path, List<DatesInfo> dates, Bitmap src) {
		if (src == null) {
			return null;
		}
		Bitmap bmp = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		float size = getFontSizeForImageAnnotate(canvas);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.YELLOW);
		text.setTextSize(size);
		text.setTextAlign(Paint.Align.RIGHT);
		text.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		float y = bmp.getHeight() - size / 2;
		for (int i = dates.size() - 1; i >= 0; i--) {
			DatesInfo d = dates.get(i);
			String label = d.getTypeOfDate() == DateIdentifier.AddedDate ? "Added: " : "Taken: ";
			canvas.drawText(label + d.getDateValue(), bmp.getWidth() - size / 2, y, text);
			y -= size * 1.3f;
		}
		return bmp;
	}

	/** Turns b upright after the EXIF orientation of the file it came from. */
	public static Bitmap rotateBitmap(Bitmap b, String path) {
		int angle = Utils.getBitmapOrientation(path);
		if (b == null || angle == 0) {
			return b;
		}
		Matrix m = new Matrix();
		m.postRotate(angle);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/** Text size in pixels for notes on a picture of the canvas's size (1/30 of its shorter side). */
	public static int getFontSizeForImageAnnotate(Canvas canvas) {
		return Math.max(12, Math.min(canvas.getWidth(), canvas.getHeight()) / 30);
	}

	/**
	 * Download list (photo id, file URL, media type) of an external album of the selected loss;
	 * second: the number of album items without a file URL, which are left out.
	 */
	public static Pair<ArrayList<S3DownloadInfo>, Integer> extractExternalAlbumContentDownloadInfo(String source,
			String albumId) {
		ArrayList<S3DownloadInfo> infos = new ArrayList<S3DownloadInfo>();
		int noUrl = 0;
		for (ExternalLossPictures p : PhotosDAO.getExternalAlbumContents(Utils.getKeyValue("LOSSID"), source, albumId)) {
			if (p.getFileUrl() == null || p.getFileUrl().length() == 0) {
				noUrl++;
				continue;
			}
			S3DownloadInfo info = new S3DownloadInfo();
			info.setId(p.get_guid());
			info.setDownloadUrl(p.getFileUrl());
			info.setMediaType(p.getType());
			infos.add(info);
		}
		return new Pair<ArrayList<S3DownloadInfo>, Integer>(infos, noUrl);
	}

	/** True when the screen shows pictures of an external photo system (intent extra). */
	public static boolean isExternalSystemPhoto(Activity act) {
		return act.getIntent() != null && act.getIntent().getBooleanExtra("IsExternalSystemPhoto", false);
	}
}
