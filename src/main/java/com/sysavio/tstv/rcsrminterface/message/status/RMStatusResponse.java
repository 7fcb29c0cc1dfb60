package com.sysavio.tstv.rcsrminterface.message.status;

import com.sysavio.tstv.rcsrminterface.model.RM;

/**
 * The RM status answer: a code (2000 found, 2001 not configured), a description and the RM.
 */
public class RMStatusResponse {
	private int code;
	private String description;
	private RM rm;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public RM getRm() {
		return rm;
	}
	public void setRm(RM rm) {
		this.rm = rm;
	}
}
