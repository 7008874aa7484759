/*
 * Stores a parent id and two float values passed to the constructor; the class exposes no
 * accessors for them.
 */
package com.fenrotix.mitigation.beans;

public class MMapMapping {

	  private String _parentId;	
	  private float _v1;
	  private float _v2;
	  private float _x1;
	  private float _x2;
	  private float _y1;
	  private float _y2;
	  
	  public MMapMapping(String parentId,float v1,float v2){
		  _parentId=parentId;
		  _v1=v1;
		  _v2=v2;
	  }
	  
	  public void createRow(){
		  
	  }
	  
}
