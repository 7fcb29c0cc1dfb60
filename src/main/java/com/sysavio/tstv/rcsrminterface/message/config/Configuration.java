package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Root of a configuration message: it carries either an update or a delete.
 */
public class Configuration {
	private ConfigUpdate configUpdate;
	private ConfigDelete configDelete;

	/**
	 * The update or the delete this message carries, or null when it has neither.
	 */
	public Config getConfig() {
		return configUpdate != null ? configUpdate : configDelete;
	}

	public ConfigUpdate getConfigUpdate() {
		return configUpdate;
	}
	public void setConfigUpdate(ConfigUpdate configUpdate) {
		this.configUpdate = configUpdate;
	}
	public ConfigDelete getConfigDelete() {
		return configDelete;
	}
	public void setConfigDelete(ConfigDelete configDelete) {
		this.configDelete = configDelete;
	}
}
