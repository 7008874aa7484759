/*
 * Holds one factor record as three Strings, the factor key, its name and its description, each
 * stored and returned unchanged.
 */
package com.fenrotix.mitigation.beans;

public class DehuCalcFactors
{

	/**
	 * This has the same name and String type as the dehuFactor field in DehuFactorDetails.
	 */
	private String dehuFactor;
	private String dehuFactorName;
	private String dehuFactorDesc;

	public String getDehuFactor()
	{
		return dehuFactor;
	}

	public void setDehuFactor(String dehuFactor)
	{
		this.dehuFactor = dehuFactor;
	}

	public String getDehuFactorName()
	{
		return dehuFactorName;
	}

	public void setDehuFactorName(String dehuFactorName)
	{
		this.dehuFactorName = dehuFactorName;
	}

	public String getDehuFactorDesc()
	{
		return dehuFactorDesc;
	}

	public void setDehuFactorDesc(String dehuFactorDesc)
	{
		this.dehuFactorDesc = dehuFactorDesc;
	}

}
