/*
 * Extends PicturesInfo with one extra String, a file extension, stored as given.
 */
package com.fenrotix.mitigation.beans;

public class DevicePictureInfo extends PicturesInfo
{

	private String _fileExtension;

	public String get_fileExtension()
	{
		return _fileExtension;
	}

	public void set_fileExtension(String _fileExtension)
	{
		this._fileExtension = _fileExtension;
	}
 

}
