package com.fenrotix.mitigation.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File path and stream helpers.
 */
public class FileUtils {

	/** File system path of a content or file Uri (gallery, downloads, documents), or null. */
	public static String getPath(Context ctx, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(ctx, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(ctx, content, null, null);
				} catch (NumberFormatException e) {
					return getDataColumn(ctx, uri, null, null);
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(ctx, content, "_id=?", new String[] { split[1] });
			}
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(ctx, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context ctx, Uri uri, String selection, String[] args) {
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Throwable t) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Appends the stream to file. */
	public static void writeFile(InputStream in, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
	}
}
