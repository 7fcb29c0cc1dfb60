/*
 * Deletes an RM's configuration inside the transaction that ConfigProcessor.process(resp, lock)
 * opens, then deletes the supplied system settings. A forced reset removes every row tied to the
 * RM at once; otherwise deleteRM removes only one level per call.
 */
package com.sysavio.message.config;

import com.sysavio.tstv.rcsrminterface.message.config.RMException;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.SystemSetting;

import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.Session;

public class ConfigDeleteProcessor extends ConfigProcessor {

	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean forceReset;

	public ConfigDeleteProcessor(Set<SystemSetting> systemSettings, RM rm) {
		super(systemSettings, rm);
	}

	public ConfigDeleteProcessor(Set<SystemSetting> systemSettings, RM rm,
			boolean forceReset) {
		super(systemSettings, rm);

		this.forceReset = forceReset;
	}

	@Override
	protected void process(Session session, ReentrantLock connectLock) throws RMException {
		// delete RM with all its props and props of all other related objects
		// from DB
		if (forceReset) {
			deleteRmCompletely(session, rm.getId());
		} else {
			deleteRM(session);
		}
		deleteSystemSettings(session);
	}
}
