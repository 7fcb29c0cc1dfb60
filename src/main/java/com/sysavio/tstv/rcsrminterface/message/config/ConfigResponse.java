package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * The answer to a configuration message: the outcome for the RM.
 */
public abstract class ConfigResponse {
	private RMException rm;

	public RMException getRm() {
		return rm;
	}
	public void setRm(RMException rm) {
		this.rm = rm;
	}
}
