/*
 * Carries one picture record in fields named in upper snake case, with the coordinates as doubles
 * and a camelCase mediaType. Getters and setters copy values straight through.
 */
package com.fenrotix.mitigation.beans;

public class DownloadPicInfo
{
	/**
	 * The upper-case field names produce accessors such as getCREATION_DT. Setter parameters lower
	 * only the first letter, as in cREATION_DT, so the assignments need no "this." prefix.
	 */
	private String ID;
	private String PARENTID;
	private String PARENTTYPE;
	private String NOTE;
	private String TAG;
	private String CREATION_USER_ID;
	/**
	 * The creation and update dates are kept as unparsed Strings.
	 */
	private String CREATION_DT;
	private String UPDATE_USER_ID;
	private String UPDATE_DT;
	private String DISP_NM;
	/**
	 * These are primitive doubles, so an unset coordinate reads as 0.0. That value cannot be told
	 * apart from a real zero latitude or longitude.
	 */
	private double IMG_LAT;
	private double IMG_LON;
	/**
	 * This is the only field not named in upper case. Its accessors are getMediaType and
	 * setMediaType, and its setter assigns through "this.".
	 */
	private String mediaType;
	
	public String getID()
	{
		return ID;
	}

	public void setID(String iD)
	{
		ID = iD;
	}

	public String getPARENTID()
	{
		return PARENTID;
	}

	public void setPARENTID(String pARENTID)
	{
		PARENTID = pARENTID;
	}

	public String getPARENTTYPE()
	{
		return PARENTTYPE;
	}

	public void setPARENTTYPE(String pARENTTYPE)
	{
		PARENTTYPE = pARENTTYPE;
	}

	public String getNOTE()
	{
		return NOTE;
	}

	public void setNOTE(String nOTE)
	{
		NOTE = nOTE;
	}

	public String getTAG()
	{
		return TAG;
	}

	public void setTAG(String tAG)
	{
		TAG = tAG;
	}

	public String getCREATION_USER_ID()
	{
		return CREATION_USER_ID;
	}

	public void setCREATION_USER_ID(String cREATION_USER_ID)
	{
		CREATION_USER_ID = cREATION_USER_ID;
	}

	public String getCREATION_DT()
	{
		return CREATION_DT;
	}

	public void setCREATION_DT(String cREATION_DT)
	{
		CREATION_DT = cREATION_DT;
	}

	public String getUPDATE_USER_ID()
	{
		return UPDATE_USER_ID;
	}

	public void setUPDATE_USER_ID(String uPDATE_USER_ID)
	{
		UPDATE_USER_ID = uPDATE_USER_ID;
	}

	public String getUPDATE_DT()
	{
		return UPDATE_DT;
	}

	public void setUPDATE_DT(String uPDATE_DT)
	{
		UPDATE_DT = uPDATE_DT;
	}

	public String getDISP_NM()
	{
		return DISP_NM;
	}

	public void setDISP_NM(String dISP_NM)
	{
		DISP_NM = dISP_NM;
	}

	public double getIMG_LAT()
	{
		return IMG_LAT;
	}

	public void setIMG_LAT(double iMG_LAT)
	{
		IMG_LAT = iMG_LAT;
	}

	public double getIMG_LON()
	{
		return IMG_LON;
	}

	public void setIMG_LON(double iMG_LON)
	{
		IMG_LON = iMG_LON;
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}
	
}
