/*
 * Reads external photo albums and their contents for a job from ExternalAlbumHierarchy and
 * ExternalPhotoCollection. Album readers filter by project and album source. Content readers join
 * the photo table to the album table so that only albums of the given source count, and can
 * restrict results to photos or videos through the private MediaType enum. Each method runs a
 * parameterised query, copies rows into beans by column index and closes the cursor. Failures are
 * caught: lists come back empty or partial, and single lookups return null, an unfilled bean or
 * "".
 */
package com.fenrotix.mitigation.util.data;

import android.database.Cursor;

import com.fenrotix.mitigation.beans.ExternalAlbum;
import com.fenrotix.mitigation.beans.ExternalLossPictures;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.util.DateUtil;

import java.util.ArrayList;

public class PhotosDAO extends BaseDAO {

	/**
	 * Returns each album source of the job once; DISTINCT drops repeats when a source has several
	 * albums.
	 */
	public static ArrayList<String> getExternalAlbumsSource(String jobGuid) {
		String sql = "SELECT DISTINCT(AlbumSource) FROM ExternalAlbumHierarchy WHERE ProjectId = ? ";
		String[] whereVals = new String[] { jobGuid };
		ArrayList<String> albums = new ArrayList<String>();
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
			.rawQuery(sql, whereVals);
			while (c.moveToNext()) {
				albums.add(c.getString(0));
			}
		} catch (Throwable tb) {
			tb.printStackTrace();
		}
		closeCursor(c);
		return albums;
	}

	/**
	 * Builds one ExternalAlbum per album row of the given source. The source, the external flag
	 * and the job id come from the arguments rather than from the cursor.
	 */
	public static ArrayList<ExternalAlbum> getExternalAlbums(String jobGuid,
			String externalSource) {
		String sql = "SELECT AlbumId, DisplayTitle, PhotoCount, ResourceId, ResourcePath FROM ExternalAlbumHierarchy WHERE ProjectId = ? AND AlbumSource = ?";
		String[] whereVals = new String[] { jobGuid, externalSource };
		ArrayList<ExternalAlbum> albums = new ArrayList<ExternalAlbum>();
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
			.rawQuery(sql, whereVals);
			while (c.moveToNext()) {
				ExternalAlbum album = new ExternalAlbum();
				album.setAlbumSource(externalSource);
				album.setIsExternal(true);
				album.setLossGuid(jobGuid);
				album.setId(c.getString(0));
				album.setName(c.getString(1));
				album.setPhotosCount(c.getInt(2));
				album.setResourceId(c.getString(3));
				album.setResourcePath(c.getString(4));
				albums.add(album);
			}
		} catch (Throwable tb) {
			tb.printStackTrace();
		}
		closeCursor(c);
		return albums;
	}

	/**
	 * Always returns an ExternalAlbum object. When no row matches, its fields stay unset; when
	 * several match, the values from the last row read are kept.
	 */
	public static ExternalAlbum getExternalAlbum(String jobGuid,
			String externalSource, String albumId) {
		String sql = "SELECT DisplayTitle, PhotoCount, ResourceId, ResourcePath FROM ExternalAlbumHierarchy WHERE ProjectId = ? AND AlbumSource = ? AND AlbumId = ?";
		String[] whereVals = new String[] { jobGuid, externalSource, albumId };
		ExternalAlbum album = new ExternalAlbum();
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
			.rawQuery(sql, whereVals);
			while (c.moveToNext()) {
				album.setAlbumSource(externalSource);
				album.setIsExternal(true);
				album.setLossGuid(jobGuid);
				album.setId(albumId);
				album.setName(c.getString(0));
				album.setPhotosCount(c.getInt(1));
				album.setResourceId(c.getString(2));
				album.setResourcePath(c.getString(3));
			}
		} catch (Throwable tb) {
			tb.printStackTrace();
		}
		closeCursor(c);
		return album;
	}

	public static ArrayList<ExternalLossPictures> getExternalAlbumContents(
			String jobGuid, String externalSource, String albumId) {
		return getContentsByType(jobGuid, externalSource, albumId, MediaType.ALL);
	}

	public static ArrayList<ExternalLossPictures> getExternalAlbumPhotos(
			String jobGuid, String externalSource, String albumId) {
		return getContentsByType(jobGuid, externalSource, albumId, MediaType.Photos);
	}

	/**
	 * Looks up one item of an album of the given source, with the job taken from the row's
	 * ProjectId. Returns null when there is no match.
	 */
	public static ExternalLossPictures getExternalAlbumPhoto(
			String externalSource, String albumId, String photoId) {
		String sql = "SELECT epc.ProjectId, epc.AlbumResourcePath, epc.FileUrl, epc.FileUrlExpirationTime, epc.ThumbnailUrl, epc.ThumbnailUrlExpirationTime, epc.DisplayFileName, epc.MediaType, epc.LocalPath, epc.Latitude, epc.Longitude, epc.Description, epc.DateUploaded FROM ExternalPhotoCollection epc INNER JOIN ExternalAlbumHierarchy album ON epc.AlbumId = album.AlbumId AND album.AlbumSource = ? WHERE epc.AlbumId = ? AND epc.PhotoId = ?";
		String[] whereVals = new String[] { externalSource, albumId, photoId };
		ExternalLossPictures ele = null;
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
			.rawQuery(sql, whereVals);
			while (c.moveToNext()) {
				ele = new ExternalLossPictures();
				ele.set_guid(photoId);
				ele.set_parentId(albumId);
				ele.set_parentType("EXTERNALALBUM");
				ele.set_lossGuid(c.getString(0));
				ele.setResourcePath(c.getString(1));
				ele.setFileUrl(c.getString(2));
				ele.setFileExpirationTime(DateUtil.convertToDate(c.getString(3)));
				ele.setThumbnailUrl(c.getString(4));
				ele.setThumbnailExpirationTime(DateUtil.convertToDate(c.getString(5)));
				ele.setName(c.getString(6));
				ele.setType(c.getInt(7));
				ele.set_picPath(c.getString(8));
				ele.set_lat(c.getString(9));
				ele.set_lon(c.getString(10));
				ele.set_notes(c.getString(11));
				ele.set_timeStamp(c.getString(12));
			}
		} catch (Throwable tb) {
			tb.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return ele;
	}

	/**
	 * Shared by the album content readers. whereVals follows placeholder order: the AlbumSource
	 * check in the join comes first, then ProjectId, then AlbumId.
	 */
	private static ArrayList<ExternalLossPictures> getContentsByType(
			String jobGuid, String externalSource, String albumId, MediaType mediaType) {
		String[] whereVals = new String[] { externalSource, jobGuid, albumId};
		ArrayList<ExternalLossPictures> pictures = new ArrayList<ExternalLossPictures>();
		StringBuilder sql = new StringBuilder("SELECT epc.AlbumResourcePath, epc.PhotoId, epc.FileUrl, epc.FileUrlExpirationTime, epc.ThumbnailUrl, epc.ThumbnailUrlExpirationTime, epc.DisplayFileName, epc.MediaType, epc.LocalPath, epc.Latitude, epc.Longitude, epc.Description, epc.DateUploaded");
		sql.append(" FROM ExternalPhotoCollection epc INNER JOIN ExternalAlbumHierarchy album ON epc.AlbumId = album.AlbumId AND album.AlbumSource = ? WHERE epc.ProjectId = ? AND epc.AlbumId = ?");

		// Stored media type: 0 = photo, 1 = video
		switch(mediaType) {
			// ALL matches neither case, so no media filter is added and both photos and videos are
			// returned.
			case Photos:
				sql.append(" AND epc.MediaType = 0");
				break;
			case Videos:
				sql.append(" AND epc.MediaType = 1");
				break;
		}

		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(sql.toString(), whereVals);
			ExternalLossPictures ele;
			while (c.moveToNext()) {
				ele = new ExternalLossPictures();
				ele.set_lossGuid(jobGuid);
				ele.set_parentId(albumId);
				ele.set_parentType("EXTERNALALBUM");
				ele.setResourcePath(c.getString(0));
				ele.set_guid(c.getString(1));
				ele.setFileUrl(c.getString(2));
				// Expiration times are stored as text and converted with DateUtil.convertToDate.
				ele.setFileExpirationTime(DateUtil.convertToDate(c.getString(3)));
				ele.setThumbnailUrl(c.getString(4));
				ele.setThumbnailExpirationTime(DateUtil.convertToDate(c.getString(5)));
				ele.setName(c.getString(6));
				ele.setType(c.getInt(7));
				ele.set_picPath(c.getString(8));
				ele.set_lat(c.getString(9));
				ele.set_lon(c.getString(10));
				ele.set_notes(c.getString(11));
				ele.set_timeStamp(c.getString(12));
				pictures.add(ele);
			}
		} catch (Throwable tb) {
			tb.printStackTrace();
		}
		closeCursor(c);
		return pictures;
	}

	/**
	 * Builds one PictureInfo per album row, not per distinct source. Its id joins the job and the
	 * source with "~", so job "J1" and source "S" give "J1~S".
	 */
	public static ArrayList<PictureInfo> getExternalPhotoHirearchy(String jobGuid) {
		ArrayList<PictureInfo> heirarchy=new ArrayList<PictureInfo>();
		String[] whereVals = new String[] { jobGuid };
		String sql = "SELECT AlbumSource,PhotoCount FROM ExternalAlbumHierarchy WHERE ProjectId=?";
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
			.rawQuery(sql, whereVals);
			while (c.moveToNext()) {
				PictureInfo picInfo=new PictureInfo();
				picInfo.set_guIdTx(jobGuid+"~"+c.getString(0));
				picInfo.set_name(c.getString(0));
				picInfo.set_picCount(c.getInt(1));
				picInfo.set_externalPhoto(true);
				
				heirarchy.add(picInfo);
			}
		} catch (Throwable tb) {

		}
		closeCursor(c);
		return heirarchy;
	}

	/**
	 * Returns the source of the album, or "" when the album is not found or the query fails.
	 */
	public static String getExternalSource(String jobGuid,String albumId) {
		 String sql = "SELECT AlbumSource FROM ExternalAlbumHierarchy WHERE ProjectId=? AND AlbumId=?";
		 Cursor c = null;
		 String[] whereVals = new String[] { jobGuid,albumId };
		 String source = "";
		 try {
				c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, whereVals);
				
				if (c.moveToNext()) {
					source = c.getString(0);
				}
			} catch (Throwable tb) {
				
			}
			closeCursor(c);
			return source;
	}

	/**
	 * Returns only the local path and description of a photo, or null when no row matches.
	 */
	public static LossPictures getExternalPictureInfo(String jobGuid,String photoId) {

		 LossPictures p=null;
		 String sql = "SELECT LocalPath,Description FROM ExternalPhotoCollection WHERE ProjectId=?  AND PhotoId=?";
		 Cursor c = null;
		 String[] whereVals = new String[] { jobGuid,photoId };
		 try {
				c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, whereVals);
				
				if (c.moveToNext()) {
					p=new LossPictures();
					p.set_picPath(c.getString(0));
					p.set_notes(c.getString(1));
				}
			} catch (Throwable tb) {
				
			}
			closeCursor(c);
			return p;
	}
	
	/**
	 * Chooses the MediaType filter that getContentsByType adds to its query.
	 */
	private enum MediaType {
		ALL,
		Photos,
		Videos
	}
}
