package com.sysavio;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the webapp as web.xml joins it, once per test JVM, with a local RCS that records the XML
 * pushed to it. Tests talk to the webapp over HTTP and set the RM core's rows through JDBC.
 */
public final class WebAppServer {
	public static final String DB_URL = "jdbc:h2:./target/testdb;MODE=Oracle;NON_KEYWORDS=KEY,VALUE;AUTO_SERVER=TRUE";
	/** Bodies posted to the local RCS. */
	public static final List<String> RCS_RECEIVED = new CopyOnWriteArrayList<String>();
	private static WebAppContext context;
	private static int port;
	private static String rcsUrl;

	/** Status code and body of an answer, and whether its declared length is the count of bytes sent. */
	public static class Answer {
		public final int code;
		public final String body;
		public final boolean lengthIsBytesSent;

		Answer(int code, String body, boolean lengthIsBytesSent) {
			this.code = code;
			this.body = body;
			this.lengthIsBytesSent = lengthIsBytesSent;
		}
	}

	public static synchronized void start() throws Exception {
		if (context != null) {
			return;
		}
		HttpServer rcs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rcs.createContext("/rcs", exchange -> {
			RCS_RECEIVED.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		rcs.start();
		rcsUrl = "http://127.0.0.1:" + rcs.getAddress().getPort() + "/rcs";

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static ServletContext servletContext() {
		return context.getServletContext();
	}

	/**
	 * Empties every table and makes the webapp forget its RM, as on a fresh install.
	 */
	public static void reset() throws Exception {
		start();
		sql("DELETE FROM TRIAL_USE_FIELDS", "DELETE FROM RECORDING", "DELETE FROM RECORDING_LOGS", "DELETE FROM RTI_PROVISION",
				"DELETE FROM RTC_RECORDING", "DELETE FROM RTC", "DELETE FROM CHANNEL", "DELETE FROM POOL", "DELETE FROM ADI_XML_SITE",
				"DELETE FROM RM", "DELETE FROM SYSTEM_SETTING");
		servletContext().removeAttribute("RM_ID");
		servletContext().removeAttribute("RM_MAINTENANTC_WINDOW_START");
		servletContext().removeAttribute("RM_MAINTENANTC_WINDOW_DURATION");
	}

	/**
	 * A config-update message for an RM at this webapp's address, with the given RM attributes
	 * and children added.
	 */
	public static String configUpdate(long rmId, String attributes, String children) {
		return "<Configuration><ConfigUpdate><RM id=\"" + rmId + "\" name=\"rm" + rmId + "\" ipAddress=\"127.0.0.1\" port=\"8080\""
				+ " bfsIpAddress=\"127.0.0.1\" bfsPort=\"9000\" rcsUrl=\"" + rcsUrl + "\" keepRunning=\"true\""
				+ " preProvisioningInterval=\"0\" " + attributes + ">" + children + "</RM></ConfigUpdate></Configuration>";
	}

	/**
	 * Configures RM rmId with one pool, then marks it up with a fresh status time, as the RM core
	 * does.
	 */
	public static void configureUpRM(long rmId, String attributes) throws Exception {
		reset();
		Answer answer = post("/RMConfig", configUpdate(rmId, attributes, "<Pool id=\"1\" name=\"pool1\" keepRunning=\"true\"/>"));
		if (!answer.body.contains("code=\"100\"")) {
			throw new IllegalStateException(answer.body);
		}
		sql("UPDATE RM SET OPERATIONAL_STATE = 'Up', STATUS_UPDATE = CURRENT_TIMESTAMP");
	}

	public static Answer post(String path, String xml) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml");
		try (OutputStream os = conn.getOutputStream()) {
			os.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return read(conn);
	}

	public static Answer get(String path) throws Exception {
		return read((HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection());
	}

	private static Answer read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
		}
		return new Answer(code, out.toString("UTF-8"), conn.getContentLength() == out.size());
	}

	public static void sql(String... statements) throws Exception {
		try (Connection conn = DriverManager.getConnection(DB_URL, "sa", "")) {
			for (String statement : statements) {
				conn.createStatement().executeUpdate(statement);
			}
		}
	}

	/** The first column of the first row, or null when there is no row. */
	public static Object value(String query, Object... params) throws Exception {
		try (Connection conn = DriverManager.getConnection(DB_URL, "sa", "");
				PreparedStatement ps = conn.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Polls the query until it answers the expected value or the timeout passes. */
	public static Object await(Object expected, long timeoutMillis, String query, Object... params) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		Object current = value(query, params);
		while (!String.valueOf(expected).equals(String.valueOf(current)) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			current = value(query, params);
		}
		return current;
	}
}
