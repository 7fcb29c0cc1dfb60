/*
 * STAND-IN for the client of the licensing platform, which cannot be had here. It always
 * refuses, so every licensed maximum reads 0.
 */
package com.sysavio.tstv.rcsrminterface.message.license;

public class LicenseReader {

	public int getLicenseCount(String licenseName) throws Exception {
		throw new Exception("Licensing platform not available: no licence for " + licenseName);
	}
}
