/*
 * Holds a folder name, a list of image file paths and a tag for one group of images. A static
 * helper loads those paths as thumbnails, pairing each path with a 100x100 bitmap in a two-column
 * array. A path is kept even when its file cannot be decoded, with null in place of the bitmap.
 */
package com.fenrotix.mitigation.ui.multiimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageModel {

	private String folder;
	private ArrayList<String> imagePath;	
	private String imageTag;

	public void setStr_folder(String folder) {
		this.folder = folder;
	}

	public void setAl_imagepath(ArrayList activity_image) {
		this.imagePath = activity_image;
	}

	public ArrayList<String> getAl_imagepath() {
		return imagePath;
	}

	public String getStr_folder() {
		return folder;
	}

	//array[n][0] = bitmap array[n][1] = img path..
	public static Object[][] getImageBmpsAndPathFromFilePath(ArrayList<String> imgpathList) {
		// Stays null for a null or empty list, so callers must check for null rather than for zero
		// length.
		Object[][] imgPath = null;

		if (imgpathList != null && imgpathList.size() > 0) {
			imgPath = new Object[imgpathList.size()][2];
			int h = 0;
			Iterator<String> _itr = imgpathList.iterator();

			while (_itr.hasNext()) {
				String path = _itr.next();
				Bitmap bmp = BitmapFactory.decodeFile(path);
				if(bmp != null){
					// Scaled to exactly 100x100 without filtering, so the aspect ratio is lost; a
					// 400x200 image is squeezed into a square.
					Bitmap out = Bitmap.createScaledBitmap(bmp, 100, 100,false);				
					imgPath[h][0] = out;
				}else
					imgPath[h][0] = null;
				imgPath[h][1] = path;
				h = h + 1;
			}
		}
		return imgPath;
	}

	public void setImageTag(String imageTag) {
		this.imageTag = imageTag;
	}

	public String getImageTag() {
		return this.imageTag;
	}
}
