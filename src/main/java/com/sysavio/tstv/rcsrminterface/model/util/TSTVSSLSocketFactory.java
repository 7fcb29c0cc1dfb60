package com.sysavio.tstv.rcsrminterface.model.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory whose keys and trusted certificates both come from one keystore.
 */
public class TSTVSSLSocketFactory {

	private final String keystorePath;
	private final String keystorePassword;

	public TSTVSSLSocketFactory(String keystorePath, String keystorePassword) {
		this.keystorePath = keystorePath;
		this.keystorePassword = keystorePassword;
	}

	/**
	 * Loads the keystore (default type) and builds a TLS context from it.
	 * @throws IOException when the keystore cannot be read or used.
	 */
	public SSLSocketFactory getSSLSocketFactory() throws IOException {
		char[] password = keystorePassword == null ? null : keystorePassword.toCharArray();
		try (InputStream in = new FileInputStream(keystorePath)) {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot use keystore " + keystorePath, e);
		}
	}
}
