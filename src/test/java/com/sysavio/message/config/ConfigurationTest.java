/*
 * Drives the webapp's configuration, status, channel-info and licence servlets over HTTP through
 * WebAppServer and checks both the code attribute in each XML answer and the rows left in the
 * shared H2 database. Rows that the RM core would normally write are seeded straight into the
 * tables with SQL. The server is shared by the whole JVM, so every test that talks to the webapp
 * starts with reset() or configureUpRM() and does not depend on the order in which tests run.
 */
package com.sysavio.message.config;

import static com.sysavio.WebAppServer.configUpdate;
import static com.sysavio.WebAppServer.configureUpRM;
import static com.sysavio.WebAppServer.get;
import static com.sysavio.WebAppServer.post;
import static com.sysavio.WebAppServer.reset;
import static com.sysavio.WebAppServer.sql;
import static com.sysavio.WebAppServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.WebAppServer;
import com.sysavio.WebAppServer.Answer;
import com.sysavio.model.HibernateSessionFactory;
import com.sysavio.util.DateTimeZoneType;
import com.sysavio.util.RMWebUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.junit.Test;

/**
 * Configuration, channel info, licence and RM status, through the servlets as web.xml maps them.
 */
public class ConfigurationTest {

	/**
	 * Smallest pool child that a config update accepts. Its id 1 matches POOL_ID 1 in the rows
	 * that insertChannel and insertRtc write.
	 */
	private static final String POOL = "<Pool id=\"1\" name=\"pool1\" keepRunning=\"true\"/>";

	/**
	 * With an empty children string the message names only the RM, and
	 * deleteRemovesOneLevelPerMessage shows that this deletes the RM itself.
	 */
	private static String configDelete(long rmId, String children) {
		return "<Configuration><ConfigDelete><RM id=\"" + rmId + "\">" + children + "</RM></ConfigDelete></Configuration>";
	}

	/**
	 * The closing quote in the searched text stops "100" from also matching a longer code such as
	 * "1000". The whole body is the failure message, so a failed assert shows the full answer.
	 */
	private static void assertCode(String code, Answer answer) {
		assertTrue(answer.body, answer.body.contains("code=\"" + code + "\""));
	}

	/**
	 * Writes the channel directly because a config update that carries a channel is refused with
	 * 107. It expects RM 1 with pool 1 to be configured first.
	 */
	private static void insertChannel(long id) throws Exception {
		sql("INSERT INTO CHANNEL (ID, RM_ID, POOL_ID, NAME, MULTICAST_IP_ADDRESS, MULTICAST_PORT, SD_MIN_BITRATE, SD_MAX_BITRATE,"
				+ " HD_MIN_BITRATE, HD_MAX_BITRATE) VALUES (" + id + ", 1, 1, 'News', '239.1.1.5', 5000, 1, 2, 3, 4)");
	}

	private static void insertRtc(long id) throws Exception {
		sql("INSERT INTO RTC (ID, RM_ID, POOL_ID, NAME, IP_ADDRESS, PORT, SERVICE_NAME, KEEP_RUNNING)"
				+ " VALUES (" + id + ", 1, 1, 'rtc', '127.0.0.1', 1, 'store', 1)");
	}

	@Test
	public void configureThenReadStatusChannelsAndLicence() throws Exception {
		// With no RM stored, the status servlet answers 2001.
		reset();
		assertCode("2001", get("/RMStatus"));

		// After the first accepted config, status answers 2000 but the state is still Down,
		// because STATUS_UPDATE has never been set.
		assertCode("100", post("/RMConfig", configUpdate(1, "rmType=\"RTI\"", POOL)));
		Answer status = get("/RMStatus");
		assertCode("2000", status);
		// the RM core has not reported yet
		assertTrue(status.body, status.body.contains("operationalState=\"Down\""));
		assertTrue(status.body, status.body.contains("version=\"1.0\""));

		insertChannel(5);
		Answer channels = get("/ChannelInfo");
		assertEquals(200, channels.code);
		assertTrue(channels.body, channels.body.contains("<Pool id=\"1\"") && channels.body.contains("<Channel id=\"5\""));
		// the declared length is the count of bytes written, also for multi-byte characters
		sql("UPDATE CHANNEL SET NAME = 'Z\u00fcrich \u00c4'");
		// The new name is 9 characters but 11 UTF-8 bytes. A length counted in characters would be
		// 2 short, and the flag would be false.
		assertTrue(get("/ChannelInfo").lengthIsBytesSent);

		Answer licence = get("/RMLicense");
		// Both licences report a maxCount of 0. configuredCount counts the one channel inserted
		// above and no RTC.
		assertTrue(licence.body, licence.body.contains("<ChannelLicense maxCount=\"0\" configuredCount=\"1\"/>"));
		assertTrue(licence.body, licence.body.contains("<RtcLicense maxCount=\"0\" configuredCount=\"0\"/>"));
	}

	@Test
	public void updateRules() throws Exception {
		reset();
		// first configuration must carry this web server's address
		assertCode("105", post("/RMConfig", configUpdate(1, "", POOL).replace("port=\"8080\"", "port=\"9090\"")));
		// The refused first configuration must not have stored an RM row.
		assertNull(value("SELECT ID FROM RM"));
		// A truncated document answers 102.
		assertCode("102", post("/RMConfig", "<Configuration><ConfigUpdate>"));

		// every missing value is listed
		Answer missing = post("/RMConfig",
				"<Configuration><ConfigUpdate><RM id=\"1\" ipAddress=\"127.0.0.1\" port=\"8080\"><Pool id=\"1\"/></RM></ConfigUpdate></Configuration>");
		assertCode("104", missing);
		// Each expected text is the bundle message without its first two characters, so only the
		// rest has to appear in the answer.
		for (String key : new String[] { "ConfigUpdateProcessor.4", "ConfigUpdateProcessor.6", "ConfigUpdateProcessor.36", "ConfigUpdateProcessor.16" }) {
			assertTrue(key + " in " + missing.body, missing.body.contains(RMWebUtil.getMessage(key).substring(2)));
		}

		assertCode("100", post("/RMConfig", configUpdate(1, "", POOL)));
		// licensed items are refused as a whole
		assertCode("107", post("/RMConfig", configUpdate(1, "", "<Pool id=\"1\" keepRunning=\"true\"><Channel id=\"5\""
				+ " multicastIpAddress=\"239.1.1.5\" multicastPort=\"5000\" sdMinBitrate=\"1\" sdMaxBitrate=\"2\" hdMinBitrate=\"3\" hdMaxBitrate=\"4\"/></Pool>")));
		// The refused update stores none of its channels.
		assertNull(value("SELECT ID FROM CHANNEL"));

		// an RTC kept running cannot change its connection
		insertRtc(7);
		Answer keptRunning = post("/RMConfig", configUpdate(1, "rmType=\"L2V\"", "<Pool id=\"1\" keepRunning=\"true\"><RTC id=\"7\" name=\"rtc\""
				+ " ipAddress=\"127.0.0.2\" port=\"1\" serviceName=\"store\" keepRunning=\"true\"/></Pool>"));
		assertCode("104", keptRunning);
		assertTrue(keptRunning.body, keptRunning.body.contains(RMWebUtil.getMessage("ConfigUpdateProcessor.33").substring(2)));
		// The stored address is left as it was.
		assertEquals("127.0.0.1", value("SELECT IP_ADDRESS FROM RTC WHERE ID = 7"));

		// another RM is refused unless it asks for a force reset
		assertCode("106", post("/RMConfig", configUpdate(2, "", POOL)));
		assertCode("100", post("/RMConfig", configUpdate(2, "forceReset=\"true\"", POOL)));
		// A force reset removes the old RM together with its RTC rows.
		assertNull(value("SELECT ID FROM RM WHERE ID = 1"));
		assertNull(value("SELECT ID FROM RTC"));
		assertTrue(get("/RMStatus").body.contains("<RM id=\"2\""));
	}

	@Test
	public void partialUpdateKeepsStoredValues() throws Exception {
		reset();
		assertCode("100", post("/RMConfig", configUpdate(1, "rmType=\"RTI\"", POOL)));
		assertCode("100", post("/RMConfig", configUpdate(1, "", "<Pool id=\"1\" keepRunning=\"false\"/>")));
		// keepRunning="false" is stored as 0.
		assertEquals(0, ((Number) value("SELECT KEEP_RUNNING FROM POOL")).intValue());

		// values left out are unchanged: the update reaches the licence check (107), not 104 or 101
		insertRtc(7);
		// The RTC is given only its id and keepRunning, and the next post leaves out keepRunning.
		// The stored row has to supply the rest in both cases.
		assertCode("107", post("/RMConfig", configUpdate(1, "", "<Pool id=\"1\" keepRunning=\"true\"><RTC id=\"7\" keepRunning=\"true\"/></Pool>")));
		assertCode("107", post("/RMConfig", configUpdate(1, "", "<Pool id=\"1\" keepRunning=\"true\"><RTC id=\"7\" name=\"rtc\""
				+ " ipAddress=\"127.0.0.1\" port=\"1\" serviceName=\"store\"/></Pool>")));
		// The RTC is removed so that only the ADI site can reach the licence check.
		sql("DELETE FROM RTC", "INSERT INTO ADI_XML_SITE (ID, RM_ID, NAME, URL) VALUES (3, 1, 'site', '/tmp')");
		assertCode("107", post("/RMConfig", configUpdate(1, "", POOL + "<AdiXmlSite id=\"3\" rmId=\"1\" name=\"site\"/>")));
	}

	@Test
	public void deleteRemovesOneLevelPerMessage() throws Exception {
		configureUpRM(1, "rmType=\"RTI\"");
		insertChannel(5);
		insertRtc(7);
		sql("INSERT INTO ADI_XML_SITE (ID, RM_ID, NAME, URL) VALUES (3, 1, 'site', '/tmp')");

		// A delete for an RM that is not configured answers 101.
		assertCode("101", post("/RMConfig", configDelete(2, "")));
		// Deleting a pool that has children listed removes only those children, so the pool row is
		// kept.
		assertCode("100", post("/RMConfig", configDelete(1, "<Pool id=\"1\"><RTC id=\"7\"/><Channel id=\"5\"/></Pool>")));
		assertNull(value("SELECT ID FROM RTC"));
		assertNull(value("SELECT ID FROM CHANNEL"));
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM POOL")).longValue());

		// A second message removes the now empty pool, while the ADI site stays.
		assertCode("100", post("/RMConfig", configDelete(1, "<Pool id=\"1\"/>")));
		assertNull(value("SELECT ID FROM POOL"));
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM ADI_XML_SITE")).longValue());

		assertCode("100", post("/RMConfig", configDelete(1, "<AdiXmlSite id=\"3\"/>")));
		assertNull(value("SELECT ID FROM ADI_XML_SITE"));
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM RM")).longValue());

		// With no children listed, the RM row itself goes.
		assertCode("100", post("/RMConfig", configDelete(1, "")));
		assertNull(value("SELECT ID FROM RM"));
		// the RM is forgotten
		assertCode("2001", get("/RMStatus"));
	}

	@Test
	public void channelInfoErrors() throws Exception {
		reset();
		Answer answer = get("/ChannelInfo");
		// With no RM configured, ChannelInfo answers HTTP 500 with the ChannelInfo.0 message.
		assertEquals(500, answer.code);
		assertTrue(answer.body, answer.body.contains(RMWebUtil.getMessage("ChannelInfo.0")));

		// An RM with no pools gives the ChannelInfo.2 message.
		assertCode("100", post("/RMConfig", configUpdate(1, "", "")));
		answer = get("/ChannelInfo");
		assertEquals(500, answer.code);
		assertTrue(answer.body, answer.body.contains(RMWebUtil.getMessage("ChannelInfo.2")));

		// The RM row is deleted under the webapp, which still knows id 1, so the message names
		// that id.
		sql("DELETE FROM RM");
		answer = get("/ChannelInfo");
		assertEquals(500, answer.code);
		assertTrue(answer.body, answer.body.contains(RMWebUtil.getMessage("ChannelInfo.1", 1L)));
		assertCode("2001", get("/RMStatus"));
	}

	@Test
	public void statusIsDownWhenStaleAndDownForMaintenanceInItsWindow() throws Exception {
		configureUpRM(1, "rmType=\"RTI\"");
		assertTrue(get("/RMStatus").body.contains("operationalState=\"Up\""));

		// A status time 61 seconds old makes the RM Down with an empty description, even though
		// the state stored in the row is Up.
		sql("UPDATE RM SET STATUS_UPDATE = CURRENT_TIMESTAMP - INTERVAL '61' SECOND");
		Answer stale = get("/RMStatus");
		assertTrue(stale.body, stale.body.contains("operationalState=\"Down\"") && stale.body.contains("description=\"\""));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The window started 10 seconds ago and lasts 3600 seconds, so now falls inside it. Times
		// are written in UTC with a trailing Z.
		String window = "<MaintenanceWindow startTime=\"" + format.format(new Date(System.currentTimeMillis() - 10000)) + "\" duration=\"3600\"/>";
		assertCode("100", post("/RMConfig", configUpdate(1, "", window)));
		assertTrue(get("/RMStatus").body.contains("operationalState=\"DownForMaintenance\""));

		// without the window it is down, and past the licence once it has a channel
		assertCode("100", post("/RMConfig", configUpdate(1, "", "")));
		insertChannel(5);
		Answer down = get("/RMStatus");
		// Once the window is gone, a channel beyond the licence maximum of 0 puts the
		// RMStatusServlet.2 message in the answer.
		assertTrue(down.body, down.body.contains("operationalState=\"Down\"") && down.body.contains(RMWebUtil.getMessage("RMStatusServlet.2")));
	}

	@Test
	public void servletErrorAnswersAnErrorStatus() throws Exception {
		configureUpRM(1, "rmType=\"RTI\"");
		// an RM without its id makes the servlet throw
		Answer answer = post("/RMConfig", configUpdate(1, "", POOL).replace("RM id=\"1\"", "RM"));
		// The failed update answers HTTP 500, and the RM stays configured.
		assertEquals(answer.body, 500, answer.code);
		assertTrue(get("/RMStatus").body.contains("<RM id=\"1\""));
	}

	@Test
	public void sessionFactoryRebuilds() throws Exception {
		reset();
		SessionFactory before = HibernateSessionFactory.getSessionFactory();
		// The old session is closed after the rebuild, so the next request opens a session from
		// the new factory.
		HibernateSessionFactory.rebuildSessionFactory();
		HibernateSessionFactory.closeSession();
		assertNotSame(before, HibernateSessionFactory.getSessionFactory());
		// The webapp still answers after the rebuild.
		assertCode("2001", get("/RMStatus"));
	}

	@Test
	public void missingSettingsGiveTheDefault() {
		// A key that is missing gives back the caller's default, both as a string and as an
		// integer.
		assertEquals("d", RMWebUtil.getConfigProperty("NO_SUCH_KEY", "d"));
		assertEquals(7, new RMWebUtil().getInteger("NO_SUCH_KEY", 7));
	}

	@Test(expected = HibernateException.class)
	public void zonedTimeIsNotWrittenAsNullWithoutTheVendorDriver() throws Exception {
		try (Connection conn = DriverManager.getConnection(WebAppServer.DB_URL, "sa", "")) {
			// Binds a Calendar on a plain H2 statement and expects HibernateException, not a null
			// being written.
			new DateTimeZoneType().nullSafeSet(conn.prepareStatement("SELECT ?"), Calendar.getInstance(), 1);
		}
	}

	@Test
	public void statusDeclaresTheLengthOfNonAsciiText() throws Exception {
		configureUpRM(1, "rmType=\"RTI\"");
		// Zürich is 6 characters but 7 UTF-8 bytes.
		sql("UPDATE RM SET NAME = 'Z\u00fcrich'");
		assertTrue(get("/RMStatus").lengthIsBytesSent);
	}
}
