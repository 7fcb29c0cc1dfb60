/*
 * Posts schedule, delete, stop, get-status and status requests for RM 1, pool 1 and channel 5 to
 * /RecordingRequest. Each test checks the numeric code in the answer together with the RECORDING,
 * RECORDING_LOGS, TRIAL_USE_FIELDS and related rows. setUp rebuilds the RM before every test and
 * inserts channel 5 straight into the table. Tests put a recording into a given state by writing
 * its STATUS and COMMAND columns with SQL, then expect the code the webapp answers for that state.
 * Message times are built from the current clock in UTC, so each run schedules a window relative
 * to now.
 */
package com.sysavio.message.soMd;

import static com.sysavio.WebAppServer.post;
import static com.sysavio.WebAppServer.sql;
import static com.sysavio.WebAppServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.WebAppServer;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.util.HibernateHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.hibernate.HibernateException;
import org.junit.Before;
import org.junit.Test;

/**
 * Recording requests (schedule, delete, stop, get status, status) posted to /RecordingRequest
 * for RM 1, pool 1, channel 5.
 */
public class RecordingRequestTest {
	/**
	 * A and B are asset ids of the same form. Where B is never scheduled it serves as the unknown
	 * asset, which is answered with 1413.
	 */
	private static final String A = "ABCD0000000000000001";
	private static final String B = "ABCD0000000000000009";

	@Before
	public void setUp() throws Exception {
		WebAppServer.configureUpRM(1, "rmType=\"RTI\"");
		addChannel();
	}

	/**
	 * configureUpRM empties every table, so any test that calls it again must also add the channel
	 * again.
	 */
	private static void addChannel() throws Exception {
		sql("INSERT INTO CHANNEL (ID, RM_ID, POOL_ID, NAME, MULTICAST_IP_ADDRESS, MULTICAST_PORT, SD_MIN_BITRATE, SD_MAX_BITRATE,"
				+ " HD_MIN_BITRATE, HD_MAX_BITRATE) VALUES (5, 1, 1, 'ch5', '127.0.0.1', 5000, 1, 2, 3, 4)");
	}

	/** Now plus the given minutes, as the messages write times. */
	private static String at(int minutes) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The multiplication is done in long: at(50000) needs 3,000,000,000 ms, which is more than
		// the int maximum of 2,147,483,647.
		return sdf.format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	private static String app(String name, String value) {
		return "<App_Data App=\"MOD\" Name=\"" + name + "\" Value=\"" + value + "\"/>";
	}

	/** A schedule that passes validation; extra App_Data go into the title's metadata. */
	private static String schedule(String asset, long channel, int start, int end, String mode, String extra) {
		// The package wraps a title asset, whose App_Data carry the licensing windows, and a movie
		// asset inside it. VOD is licensed from an hour ago for 30 days and RTI for one day.
		return "<ScheduleRequest><Schedule assetId=\"" + asset + "\" rmId=\"1\" poolId=\"1\" channelId=\"" + channel
				+ "\" startTime=\"" + at(start) + "\" endTime=\"" + at(end) + "\" recordPriority=\"1\" redundancyCount=\"1\" mode=\""
				+ mode + "\"><ADI><Metadata><AMS Provider=\"Sysavio\" Product=\"SVOD\" Version_Major=\"1\" Version_Minor=\"0\""
				+ " Provider_ID=\"sysavio.com\" Asset_ID=\"" + asset + "\" Asset_Class=\"package\"/></Metadata>"
				+ "<Asset><Metadata><AMS Asset_ID=\"ABCD0000000000000002\" Asset_Class=\"title\"/>" + app("Title", "News")
				+ app("Run_Time", "01:00:00") + app("Licensing_Window", "VOD=" + at(-60) + "/" + at(43200) + ";RTI=" + at(-60) + "/" + at(1440))
				+ app("Program_Name", "News") + app("Contract_ID", "C-1") + app("Recording_Regions", "R1") + app("Delete_Time", at(50000))
				+ extra + "</Metadata><Asset><Metadata><AMS Asset_ID=\"ABCD0000000000000003\" Asset_Class=\"movie\"/>"
				+ app("Type", "movie") + app("HDContent", "N") + "</Metadata></Asset></Asset></ADI></Schedule></ScheduleRequest>";
	}

	private static String schedule(String asset, String extra) {
		// Default schedule: channel 5, starting in 10 minutes and ending in 70, in VOD mode.
		return schedule(asset, 5, 10, 70, "VOD", extra);
	}

	/** A Delete, Stop, GetStatus or Status request for one asset of RM 1, pool 1. */
	private static String request(String kind, String asset) {
		return "<" + kind + "Request><" + kind + " assetId=\"" + asset + "\" rmId=\"1\" poolId=\"1\"/></" + kind + "Request>";
	}

	/**
	 * Requires HTTP 200 and returns the first code attribute. The leading space in the pattern
	 * matches only an attribute named exactly code.
	 */
	private static int code(String xml) throws Exception {
		WebAppServer.Answer answer = post("/RecordingRequest", xml);
		assertEquals(answer.body, 200, answer.code);
		Matcher m = Pattern.compile(" code=\"(\\d+)\"").matcher(answer.body);
		assertTrue(answer.body, m.find());
		return Integer.parseInt(m.group(1));
	}

	private static Object column(String column, String asset) throws Exception {
		// Gives null when the asset has no row, so assertNull on it checks that no recording
		// exists.
		return value("SELECT " + column + " FROM RECORDING WHERE RM_ID = 1 AND POOL_ID = 1 AND ASSET_ID = ?", asset);
	}

	/** Status code and message of the newest recording log row of the asset. */
	private static String lastLog(String asset) throws Exception {
		// value returns the first row, so sorting by ID descending picks the newest log.
		return (String)value("SELECT STATUS_CODE || ' ' || STATUS_MESSAGE FROM RECORDING_LOGS WHERE ASSET_ID = ? ORDER BY ID DESC", asset);
	}

	private static long count(String table, String asset) throws Exception {
		return ((Number)value("SELECT COUNT(*) FROM " + table + " WHERE ASSET_ID = ?", asset)).longValue();
	}

	@Test
	public void scheduleCreatesThenUpdates() throws Exception {
		// A new schedule stores COMMAND 1 and STATUS 200, and its extra App_Data becomes a
		// trial-use field.
		assertEquals(200, code(schedule(A, app("Extra_A", "1"))));
		assertEquals(1, column("COMMAND", A));
		assertEquals(200, column("STATUS", A));
		assertEquals("VOD", column("RECORDING_MODE", A));
		assertEquals("Extra_A=1", value("SELECT NAME || '=' || VALUE FROM TRIAL_USE_FIELDS WHERE ASSET_ID = ?", A));
		assertTrue(lastLog(A), lastLog(A).startsWith("200 Request accepted for Schedule"));

		// Rescheduling the same asset from 20 to 90 minutes updates the one row in place. The end
		// time is checked against now plus 85 minutes to leave slack for the clock.
		assertEquals(200, code(schedule(A, 5, 20, 90, "VOD", app("Extra_A", "1"))));
		assertEquals(1L, count("RECORDING", A));
		assertEquals(1, column("COMMAND", A));
		long end = ((Timestamp)column("RECORD_END_TIME", A)).getTime();
		assertTrue(end > System.currentTimeMillis() + 85 * 60000L);
		// Each accepted schedule writes its own log row.
		assertEquals(2L, count("RECORDING_LOGS", A));
	}

	@Test
	public void deleteRemovesUnprocessedOrMarksProcessed() throws Exception {
		assertEquals(200, code(schedule(A, app("Extra_A", "1"))));
		// Adds provision and RTC rows so that the delete can be seen removing them.
		sql("INSERT INTO RTI_PROVISION (RM_ID, POOL_ID, ASSET_ID, FTP_URL) VALUES (1, 1, '" + A + "', 'ftp://127.0.0.1/a')",
				"INSERT INTO RTC_RECORDING (RM_ID, POOL_ID, ASSET_ID, RTC_ID) VALUES (1, 1, '" + A + "', 1)");
		// The recording still has COMMAND 1, so the delete removes the row from all four tables
		// and logs 300.
		assertEquals(200, code(request("Delete", A)));
		for (String table : new String[] { "RECORDING", "TRIAL_USE_FIELDS", "RTI_PROVISION", "RTC_RECORDING" }) {
			assertEquals(table, 0L, count(table, A));
		}
		assertTrue(lastLog(A), lastLog(A).startsWith("300 Request accepted"));

		assertEquals(200, code(schedule(B, "")));
		// With COMMAND 6 the delete keeps the row, marks it COMMAND 4 and logs 200.
		sql("UPDATE RECORDING SET COMMAND = 6");
		assertEquals(200, code(request("Delete", B)));
		assertEquals(4, column("COMMAND", B));
		assertTrue(lastLog(B), lastLog(B).startsWith("200 Request accepted for Delete"));
	}

	@Test
	public void stopSetsCommandStop() throws Exception {
		assertEquals(200, code(schedule(A, "")));
		sql("UPDATE RECORDING SET COMMAND = 6");
		// Stop turns COMMAND 6 into 5 and sets EXTEND_STOP_APPLIED.
		assertEquals(200, code(request("Stop", A)));
		assertEquals(5, column("COMMAND", A));
		assertEquals(1, column("EXTEND_STOP_APPLIED", A));
		assertTrue(lastLog(A), lastLog(A).startsWith("200 Request accepted for Stop"));
	}

	@Test
	public void getStatusAnswersTheRecordingStatus() throws Exception {
		assertEquals(200, code(schedule(A, "")));
		sql("UPDATE RECORDING SET STATUS = 203");
		WebAppServer.Answer answer = post("/RecordingRequest", request("GetStatus", A));
		// GetStatus reports the stored STATUS 203 with the description Recorded.
		assertTrue(answer.body, answer.body.contains("code=\"203\"") && answer.body.contains("errorDescription=\"Recorded\""));
		assertEquals(1413, code(request("GetStatus", B)));
		// GetStatus adds no log row, so only the schedule's row remains.
		assertEquals(1L, count("RECORDING_LOGS", A));
	}

	@Test
	public void statusAnswersZero() throws Exception {
		// A Status request answers code 0 and writes no log.
		assertEquals(0, code(request("Status", A)));
		assertEquals(0L, count("RECORDING_LOGS", A));
	}

	@Test
	public void scheduleValidationCodes() throws Exception {
		String valid = schedule(A, "");
		// Removing the ADI block gives 1400. The later lines each break one field: a short asset
		// id, channel 99, an unparsable start, a blank Program_ID, a window in the past, a
		// non-numeric Max_Copies and NPVR mode.
		assertEquals(1400, code(valid.replaceFirst("<ADI>.*</ADI>", "")));
		assertEquals(1403, code(schedule("ABCD12", "")));
		assertEquals(1404, code(schedule(A, 99, 10, 70, "VOD", "")));
		assertEquals(1409, code(valid.replaceFirst("startTime=\"[^\"]*\"", "startTime=\"soon\"")));
		assertEquals(1410, code(schedule(A, app("Program_ID", " "))));
		// The window from 3 hours ago to 2 hours ago is refused, and the refusal is logged as 599.
		assertEquals(1412, code(schedule(A, 5, -180, -120, "VOD", "")));
		assertTrue(lastLog(A), lastLog(A).startsWith("599 Request failed"));
		assertEquals(1414, code(schedule(A, app("Max_Copies", "many"))));
		assertEquals(1416, code(schedule(A, 5, 10, 70, "NPVR", "")));
		assertEquals(0L, ((Number)value("SELECT COUNT(*) FROM RECORDING")).longValue());
		// Seven of the posts above carry asset A, and each refused one is logged. The post with id
		// ABCD12 logs under that id instead.
		assertEquals(7L, count("RECORDING_LOGS", A));
		// A child asset whose class is poster instead of movie also gives 1403.
		assertEquals(1403, code(valid.replace("\"movie\"", "\"poster\"")));
	}

	@Test
	public void formPostedXmlKeepsItsAmpersands() throws Exception {
		// The port is read from Jetty through the servlet context, since WebAppServer keeps its
		// own port private.
		int port = ((ServerConnector)((ContextHandler.Context)WebAppServer.servletContext()).getContextHandler().getServer()
				.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/RecordingRequest").openConnection();
		// No content type is set, so HttpURLConnection posts as a form. The &amp; entities must
		// still reach the stored title as plain ampersands.
		conn.setDoOutput(true);
		conn.getOutputStream().write(("<?xml version=\"1.0\"?>" + schedule(A, app("Title_Brief", "A &amp; B &amp; C"))).getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
		assertEquals("A & B & C", column("TITLE_BRIEF", A));
	}

	@Test
	public void failedSaveOrDeleteIsNotHidden() throws Exception {
		try {
			// Updating an empty Recording has to throw HibernateException. The helper's session is
			// closed whether or not the call throws.
			new DeleteProcessor().update(new Recording());
			fail("update hid the failure");
		} catch (HibernateException expected) {
		} finally {
			HibernateHelper.getInstance().closeSession();
		}
		// the RM core holds the recording row, so the last of the four deletes fails
		assertEquals(200, code(schedule(A, app("Extra_A", "1"))));
		try (Connection conn = DriverManager.getConnection(WebAppServer.DB_URL, "sa", "")) {
			// A second connection with autocommit off holds its update on the row open while the
			// Delete runs. That Delete answers 1500, and the connection closes without a commit.
			conn.setAutoCommit(false);
			conn.createStatement().executeUpdate("UPDATE RECORDING SET COMMAND = 1");
			assertEquals(1500, code(request("Delete", A)));
		}
		// The trial-use row is still there after the failed delete.
		assertEquals(1L, count("TRIAL_USE_FIELDS", A));
	}

	@Test
	public void scheduleCreateAgainstUpdate() throws Exception {
		// a new recording whose start has passed is refused, an existing one is checked by its state
		assertEquals(1412, code(schedule(A, 5, -10, 60, "VOD", "")));
		// The refused schedule stores no row.
		assertNull(column("COMMAND", A));
		assertEquals(200, code(schedule(A, "")));
		sql("UPDATE RECORDING SET COMMAND = 6");
		// Rescheduling a recording with COMMAND 6 sets COMMAND 2 and EXTEND_STOP_APPLIED.
		assertEquals(200, code(schedule(A, "")));
		assertEquals(2, column("COMMAND", A));
		assertEquals(1, column("EXTEND_STOP_APPLIED", A));
		String[] states = { "STATUS = 300", "STATUS = 201", "COMMAND = 7", "COMMAND = 0" };
		int[] codes = { 1452, 1411, 1415, 1412 };
		for (int i = 0; i < states.length; i++) {
			// Each case first returns the row to STATUS 200 and COMMAND 1, then applies one
			// change. The pairs are STATUS 300 with 1452, STATUS 201 with 1411, COMMAND 7 with
			// 1415, and COMMAND 0 with 1412.
			sql("UPDATE RECORDING SET STATUS = 200, COMMAND = 1", "UPDATE RECORDING SET " + states[i]);
			assertEquals(states[i], codes[i], code(schedule(A, "")));
		}
		// a stored start that has passed can't be moved
		sql("UPDATE RECORDING SET STATUS = 200, COMMAND = 1, RECORD_START_TIME = DATEADD('MINUTE', -5, LOCALTIMESTAMP)");
		assertEquals(1412, code(schedule(A, "")));
	}

	@Test
	public void trialUseFieldsMerge() throws Exception {
		assertEquals(200, code(schedule(A, app("Extra_A", "1") + app("Extra_B", "2"))));
		// The second schedule's fields replace the first's: Extra_A goes, Extra_B becomes 3 and
		// Extra_C is added. Every row has ASSET_TYPE 2, and LISTAGG orders the rows by name.
		assertEquals(200, code(schedule(A, app("Extra_B", "3") + app("Extra_C", "4"))));
		assertEquals("2 Extra_B=3 " + A + ",2 Extra_C=4 " + A, value("SELECT LISTAGG(ASSET_TYPE || ' ' || NAME || '=' || VALUE || ' '"
				+ " || ASSET_ID, ',') WITHIN GROUP (ORDER BY NAME) FROM TRIAL_USE_FIELDS"));
	}

	@Test
	public void l2vRmStoresVodModeWithNotice() throws Exception {
		// configureUpRM rebuilds the RM as L2V and empties the tables, so the channel is added
		// again.
		WebAppServer.configureUpRM(1, "rmType=\"L2V\"");
		addChannel();
		WebAppServer.Answer answer = post("/RecordingRequest", schedule(A, 5, 10, 70, "RTI", ""));
		assertTrue(answer.body, answer.body.contains("code=\"200\"") && answer.body.contains("RTI was changed to VOD"));
		assertEquals("VOD", column("RECORDING_MODE", A));
		String window = (String)column("LICENSING_WINDOW", A);
		// The stored licensing window keeps only its VOD part.
		assertTrue(window, window.startsWith("VOD=") && !window.contains("RTI"));
	}

	@Test
	public void deleteAndStopStateChecks() throws Exception {
		assertEquals(200, code(schedule(A, "")));
		String[] states = { "STATUS = 300", "STATUS = 201", "COMMAND = 8", "STATUS = 202" };
		// Each pair is the code for Stop and then for Delete. Only STATUS 202 lets the Delete
		// through (200), which leaves COMMAND 4.
		int[][] codes = { { 1452, 1452 }, { 1411, 1411 }, { 1415, 1415 }, { 1415, 200 } };
		for (int i = 0; i < states.length; i++) {
			sql("UPDATE RECORDING SET STATUS = 200, COMMAND = 1", "UPDATE RECORDING SET " + states[i]);
			assertEquals(states[i], codes[i][0], code(request("Stop", A)));
			if (i == 0) {
				// A Stop refused with 1452 is logged as 510.
				assertTrue(lastLog(A), lastLog(A).startsWith("510 Request already processed"));
			}
			assertEquals(states[i], codes[i][1], code(request("Delete", A)));
		}
		assertEquals(4, column("COMMAND", A));
		sql("UPDATE RECORDING SET STATUS = 200, COMMAND = 1");
		// Stop on a recording that is only scheduled (STATUS 200, COMMAND 1) answers 1412, and an
		// unknown asset answers 1413.
		assertEquals(1412, code(request("Stop", A)));
		assertEquals(1413, code(request("Stop", B)));
		assertEquals(1413, code(request("Delete", B)));
	}

	@Test
	public void rmDownOrStaleAnswers777() throws Exception {
		assertEquals(200, code(schedule(A, "")));
		// A status time 5 minutes old makes every request answer 777 without touching the row.
		sql("UPDATE RM SET STATUS_UPDATE = DATEADD('MINUTE', -5, CURRENT_TIMESTAMP)");
		for (String kind : new String[] { "Stop", "Delete", "GetStatus" }) {
			assertEquals(kind, 777, code(request(kind, A)));
		}
		// A fresh status marked Down also answers 777, for a schedule as well. A keeps COMMAND 1,
		// and no row is created for B.
		sql("UPDATE RM SET OPERATIONAL_STATE = 'Down', STATUS_UPDATE = CURRENT_TIMESTAMP");
		assertEquals(777, code(schedule(B, "")));
		assertEquals(1, column("COMMAND", A));
		assertNull(column("COMMAND", B));
	}

	@Test
	public void controllerRefusals() throws Exception {
		WebAppServer.Answer answer = post("/RecordingRequest", "<ScheduleRequest><Schedule assetId=");
		// An XML body cut off mid-attribute answers HTTP 400, not a coded answer.
		assertEquals(400, answer.code);
		// A request for any RM other than the configured one answers 1451.
		assertEquals(1451, code(schedule(A, "").replace("rmId=\"1\"", "rmId=\"2\"")));
		assertEquals(1451, code(request("Delete", A).replace("rmId=\"1\"", "rmId=\"2\"")));
		// a config update counts the channels against the licence (always 0 here), so none is set meanwhile
		sql("DELETE FROM CHANNEL");
		String pool = "<Pool id=\"1\" name=\"pool1\" keepRunning=\"true\"/>";
		answer = post("/RMConfig", WebAppServer.configUpdate(1, "rmType=\"RTI\"",
				"<MaintenanceWindow startTime=\"" + at(-10) + "\" duration=\"3600\"/>" + pool));
		assertTrue(answer.body, answer.body.contains("code=\"100\""));
		assertEquals(778, code(schedule(A, "")));
		assertEquals(778, code(request("GetStatus", A)));
		answer = post("/RMConfig", WebAppServer.configUpdate(1, "rmType=\"RTI\"",
				"<MaintenanceWindow startTime=\"" + at(-70) + "\" duration=\"3600\"/>" + pool));
		assertTrue(answer.body, answer.body.contains("code=\"100\""));
		assertEquals(0L, count("RECORDING", A));
		// Once channel 5 is back, the same schedule is accepted.
		addChannel();
		assertEquals(200, code(schedule(A, "")));
	}
}
