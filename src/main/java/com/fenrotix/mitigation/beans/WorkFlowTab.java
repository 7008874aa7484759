/*
 * One workflow tab: id, display name, code, owning project id and an int active flag.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.string.StringUtil;

public class WorkFlowTab {

	private String id;
	private String tabName;
	private String tabCode;
	private String projectId;
	private int active;

	/**
	 * The string getters return the field passed through StringUtil.toString, not the raw field,
	 * while the setters store exactly what they are given. The active flag skips this step.
	 */
	public String getId() {
		return StringUtil.toString(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTabName() {
		return StringUtil.toString(tabName);
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabCode() {
		return StringUtil.toString(tabCode);
	}

	public void setTabCode(String tabCode) {
		this.tabCode = tabCode;
	}

	public String getProjectId() {
		return StringUtil.toString(projectId);
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
