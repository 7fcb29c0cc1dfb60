package com.sysavio.message.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.WebAppServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The two jobs that web.xml starts in the background: the recording status push to the RCS
 * (RecordingStatusPushThread) and the RTC host IP update (RTCHostIpAddressUpdateThread). The test
 * settings run both every second, with a push batch size of 2.
 */
public class BackgroundJobsTest {
	private static final long TIMEOUT = 5000;
	private static final String LAST_ID = "SELECT STATUS_PUSH_LAST_ID FROM RM WHERE ID = 1";
	private static final String HOST_IP = "SELECT HOST_IP_ADDRESS FROM RTC WHERE ID = ?";
	private static final String UNRESOLVABLE = "no-such-rtc.invalid";

	/**
	 * Log rows made by recording requests reach the RCS as StatusRequest XML, at most two per post,
	 * each once, with the row's values; the stored last id moves on and is the one the job goes by.
	 */
	@Test
	public void pushesNewLogRowsToTheRcsOnceInBatches() throws Exception {
		WebAppServer.configureUpRM(1, "rmType=\"RTI\"");
		// a recording the RM core has already marked deleted, with its content URL
		WebAppServer.sql("INSERT INTO RECORDING (RM_ID, POOL_ID, ASSET_ID, STATUS, CONTENT_URL)"
				+ " VALUES (1, 1, 'A1', 300, 'rtsp://127.0.0.1/a1')");
		WebAppServer.RCS_RECEIVED.clear();

		// three log rows: A1 (already being deleted) and two assets the RM does not have
		WebAppServer.post("/RecordingRequest", "<DeleteRequest>" + instance("Delete", "A1") + instance("Delete", "M1")
				+ instance("Delete", "M2") + "</DeleteRequest>");
		long a1 = logId("A1");
		long m1 = logId("M1");
		long m2 = logId("M2");
		assertEquals(String.valueOf(m2), String.valueOf(WebAppServer.await(m2, TIMEOUT, LAST_ID)));
		List<List<Element>> posts = received(a1);
		for (List<Element> post : posts) {
			assertTrue("more than the batch size in one post: " + WebAppServer.RCS_RECEIVED, post.size() <= 2);
		}
		List<Element> statuses = flatten(posts);
		assertEquals(Arrays.asList(a1, m1, m2), ids(statuses));
		checkStatus(statuses.get(0), a1, "A1", "rtsp://127.0.0.1/a1");
		checkStatus(statuses.get(1), m1, "M1", "");
		checkStatus(statuses.get(2), m2, "M2", "");

		// Rows up to the stored last id count as pushed (as after a restart): M3 is skipped, M4 sent.
		WebAppServer.sql("UPDATE RM SET STATUS_PUSH_LAST_ID = " + (m2 + 1) + " WHERE ID = 1");
		WebAppServer.post("/RecordingRequest", "<StopRequest>" + instance("Stop", "M3") + instance("Stop", "M4") + "</StopRequest>");
		assertEquals(m2 + 1, logId("M3"));
		long m4 = logId("M4");
		assertEquals(String.valueOf(m4), String.valueOf(WebAppServer.await(m4, TIMEOUT, LAST_ID)));
		// nothing pushed before is sent again
		statuses = flatten(received(a1));
		assertEquals(Arrays.asList(a1, m1, m2, m4), ids(statuses));
		checkStatus(statuses.get(3), m4, "M4", "");
	}

	/**
	 * While the last id cannot be saved, each row still reaches the RCS once; the id is saved with
	 * the next push that can.
	 */
	@Test
	public void pushesEachRowOnceWhileTheLastIdCannotBeSaved() throws Exception {
		WebAppServer.configureUpRM(1, "rmType=\"RTI\"");
		WebAppServer.sql("UPDATE RM SET STATUS_PUSH_LAST_ID = 0",
				"ALTER TABLE RM ADD CONSTRAINT NO_SAVE CHECK (STATUS_PUSH_LAST_ID = 0)");
		WebAppServer.RCS_RECEIVED.clear();
		long s1 = 0;
		try {
			WebAppServer.post("/RecordingRequest", "<StopRequest>" + instance("Stop", "S1") + "</StopRequest>");
			s1 = logId("S1");
			Thread.sleep(3000);
			assertEquals(Arrays.asList(s1), ids(flatten(received(s1))));
		} finally {
			WebAppServer.sql("ALTER TABLE RM DROP CONSTRAINT NO_SAVE");
		}
		WebAppServer.post("/RecordingRequest", "<StopRequest>" + instance("Stop", "S2") + "</StopRequest>");
		long s2 = logId("S2");
		assertEquals(String.valueOf(s2), String.valueOf(WebAppServer.await(s2, TIMEOUT, LAST_ID)));
		assertEquals(Arrays.asList(s1, s2), ids(flatten(received(s1))));
	}

	/** A receiver that takes a push with 204 and no body has taken it. */
	@Test
	public void pushTakesASuccessReplyWithoutBody() throws Exception {
		HttpServer rcs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rcs.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		rcs.start();
		try {
			Method send = RecordingStatusPushThread.class.getDeclaredMethod("sendRequest", String.class, String.class);
			send.setAccessible(true);
			send.invoke(new RecordingStatusPushThread(0, "127.0.0.1", 8080, 0),
					"http://127.0.0.1:" + rcs.getAddress().getPort() + "/", "<StatusRequest/>");
		} finally {
			rcs.stop(0);
		}
	}

	/**
	 * Each RTC of the RM gets a host IP: its service name resolved, else the first IP in the content
	 * URL of its latest RTC recording, else 0.0.0.0; an RTC of an L2V RM gets its own IP.
	 */
	@Test
	public void updatesRtcHostIps() throws Exception {
		WebAppServer.configureUpRM(1, "rmType=\"RTI\"");
		WebAppServer.sql(rtc(1, "localhost"), rtc(2, UNRESOLVABLE), rtc(3, UNRESOLVABLE),
				rtcRecording(2, "NEW", "rtsp://127.0.0.5/x/127.0.0.1", "CURRENT_TIMESTAMP"),
				rtcRecording(2, "OLD", "rtsp://127.0.0.1/old", "TIMESTAMP '2020-01-01 00:00:00'"));
		assertEquals("127.0.0.1", WebAppServer.await("127.0.0.1", TIMEOUT, HOST_IP, 1));
		assertEquals("127.0.0.5", WebAppServer.await("127.0.0.5", TIMEOUT, HOST_IP, 2));
		assertEquals("0.0.0.0", WebAppServer.await("0.0.0.0", TIMEOUT, HOST_IP, 3));

		// an L2V RM: its RTC's own IP, though the service name does not resolve
		WebAppServer.configureUpRM(1, "rmType=\"L2V\"");
		WebAppServer.sql(rtc(4, UNRESOLVABLE));
		assertEquals("127.0.0.1", WebAppServer.await("127.0.0.1", TIMEOUT, HOST_IP, 4));
	}

	private static String instance(String type, String assetId) {
		return "<" + type + " assetId=\"" + assetId + "\" rmId=\"1\" poolId=\"1\"/>";
	}

	private static long logId(String assetId) throws Exception {
		Object id = WebAppServer.value("SELECT ID FROM RECORDING_LOGS WHERE ASSET_ID = ?", assetId);
		assertTrue("no recording log row for " + assetId, id != null);
		return ((Number) id).longValue();
	}

	/** The Status elements of each post to the RCS, leaving out rows older than fromId. */
	private static List<List<Element>> received(long fromId) throws Exception {
		List<List<Element>> posts = new ArrayList<List<Element>>();
		for (String body : WebAppServer.RCS_RECEIVED) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			assertEquals(body, "StatusRequest", root.getTagName());
			List<Element> statuses = new ArrayList<Element>();
			NodeList nodes = root.getElementsByTagName("Status");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element status = (Element) nodes.item(i);
				if (Long.parseLong(status.getAttribute("id")) >= fromId) {
					statuses.add(status);
				}
			}
			if (!statuses.isEmpty()) {
				posts.add(statuses);
			}
		}
		return posts;
	}

	private static List<Element> flatten(List<List<Element>> posts) {
		List<Element> all = new ArrayList<Element>();
		for (List<Element> post : posts) {
			all.addAll(post);
		}
		return all;
	}

	private static List<Long> ids(List<Element> statuses) {
		List<Long> ids = new ArrayList<Long>();
		for (Element status : statuses) {
			ids.add(Long.valueOf(status.getAttribute("id")));
		}
		return ids;
	}

	/** The pushed status carries the log row's asset, RM, pool, code, message and time. */
	private static void checkStatus(Element status, long id, String assetId, String contentUrl) throws Exception {
		String row = " FROM RECORDING_LOGS WHERE ID = ?";
		assertEquals(assetId, status.getAttribute("assetId"));
		assertEquals("1", status.getAttribute("rmId"));
		assertEquals("1", status.getAttribute("poolId"));
		assertEquals(String.valueOf(WebAppServer.value("SELECT STATUS_CODE" + row, id)), status.getAttribute("status"));
		assertEquals(WebAppServer.value("SELECT STATUS_MESSAGE" + row, id), status.getAttribute("message"));
		OffsetDateTime created = (OffsetDateTime) WebAppServer.value("SELECT CREATE_DATE" + row, id);
		assertEquals(created.toInstant().truncatedTo(ChronoUnit.SECONDS),
				OffsetDateTime.parse(status.getAttribute("time")).toInstant());
		assertEquals(contentUrl, status.getAttribute("contentUrl"));
	}

	private static String rtc(long id, String serviceName) {
		return "INSERT INTO RTC (ID, RM_ID, POOL_ID, NAME, IP_ADDRESS, PORT, SERVICE_NAME, CAPACITY, KEEP_RUNNING)"
				+ " VALUES (" + id + ", 1, 1, 'rtc" + id + "', '127.0.0.1', 9000, '" + serviceName + "', 10, 1)";
	}

	private static String rtcRecording(long rtcId, String assetId, String contentUrl, String createDate) {
		return "INSERT INTO RTC_RECORDING (RM_ID, POOL_ID, ASSET_ID, RTC_ID, CONTENT_URL, CREATE_DATE)"
				+ " VALUES (1, 1, '" + assetId + "', " + rtcId + ", '" + contentUrl + "', " + createDate + ")";
	}
}
