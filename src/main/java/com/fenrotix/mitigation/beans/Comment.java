/*
 * Plain holder for a comment attached to a parent record. It stores the comment's id, the parent's
 * id and type, the project id, the text, a timestamp string, and the author's name and id. Every
 * field is a String with a matching get_/set_ pair and no validation, so an unset field stays
 * null.
 */
package com.fenrotix.mitigation.beans;

public class Comment
{
	private String _commentId;
	private String _parentId;
	/**
	 * Together with _parentId, this names the record the comment belongs to. Any text is accepted
	 * here.
	 */
	private String _parentType;
	private String _projectId;
	private String _commentText;
	/**
	 * Kept as a string exactly as set; nothing here parses or orders it.
	 */
	private String _timeStamp;
	private String _userName;
	private String _userId;
	
	public String get_commentId()
	{
		return _commentId;
	}
	public void set_commentId(String _commentId)
	{
		this._commentId = _commentId;
	}
	public String get_parentId()
	{
		return _parentId;
	}
	public void set_parentId(String _parentId)
	{
		this._parentId = _parentId;
	}
	public String get_parentType()
	{
		return _parentType;
	}
	public void set_parentType(String _parentType)
	{
		this._parentType = _parentType;
	}
	public String get_projectId()
	{
		return _projectId;
	}
	public void set_projectId(String _projectId)
	{
		this._projectId = _projectId;
	}
	public String get_commentText()
	{
		return _commentText;
	}
	public void set_commentText(String _commentText)
	{
		this._commentText = _commentText;
	}
	public String get_timeStamp()
	{
		return _timeStamp;
	}
	public void set_timeStamp(String _timeStamp)
	{
		this._timeStamp = _timeStamp;
	}
	public String get_userName()
	{
		return _userName;
	}
	public void set_userName(String _userName)
	{
		this._userName = _userName;
	}
	public String get_userId()
	{
		return _userId;
	}
	public void set_userId(String _userId)
	{
		this._userId = _userId;
	}
	
}
