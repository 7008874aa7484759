/*
 * Pairs an image guid with an image path, both Strings that plain getters and setters store and
 * return unchanged.
 */
package com.fenrotix.mitigation.beans;

public class TempDownloadPicInfo
{
  private String imageGuid;
  private String imagePath;
  
  public String getImageGuid()
  {
    return this.imageGuid;
  }
  
  public void setImageGuid(String paramString)
  {
    this.imageGuid = paramString;
  }
  
  public String getImagePath()
  {
    return this.imagePath;
  }
  
  public void setImagePath(String paramString)
  {
    this.imagePath = paramString;
  }
}
