/*
 * Plain holder of one moisture mapping point's values as public mutable String fields, with no
 * behavior.
 */
package com.fenrotix.mitigation;

public class MoistureMappingPoints {
	public String _uniqueId;
	public String _parentId;
	public String _contentId;
	public String _removed, _active;
	public String _contentName;
	public String _parentType;
	public String _point_tx;
	public String _height;
	public String _materialUnit, _heightTx;
	public String _x, _y;
}
