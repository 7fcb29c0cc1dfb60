package com.sysavio.tstv.rcsrminterface.model;

/**
 * Operational state of an RM, as the RM core writes it.
 */
public enum RMStatus {
	Up, Down, DownForMaintenance
}
