/*
 * Holds the answer to a configuration message in two slots, one for an update and one for a
 * delete, each set on its own.
 */
package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Root of the answer to a configuration message.
 */
public class ConfigurationResponse {
	/**
	 * Both slots start null, and setting one never clears the other, so both can be set at once.
	 */
	private ConfigUpdateResponse configUpdateResponse;
	private ConfigDeleteResponse configDeleteResponse;

	public ConfigUpdateResponse getConfigUpdateResponse() {
		return configUpdateResponse;
	}
	public void setConfigUpdateResponse(ConfigUpdateResponse configUpdateResponse) {
		this.configUpdateResponse = configUpdateResponse;
	}
	public ConfigDeleteResponse getConfigDeleteResponse() {
		return configDeleteResponse;
	}
	public void setConfigDeleteResponse(ConfigDeleteResponse configDeleteResponse) {
		this.configDeleteResponse = configDeleteResponse;
	}
}
