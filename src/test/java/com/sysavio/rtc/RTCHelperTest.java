package com.sysavio.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.WebAppServer;
import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.twc.isa.ContentModule.ContentStoreFactoryHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jacorb.naming.NameServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POAHelper;

/**
 * The RTC reachability check against a JacORB NameServer on a loopback port, and the L2V and CMI
 * checks against a local HTTP server.
 */
public class RTCHelperTest {
	private static final NameComponent[] FACTORIES = { new NameComponent("Factories", "Context") };
	private static int nsPort;
	/** The test's own ORB: looks into the name service and makes the factory reference. */
	private static ORB orb;
	private static NamingContext root;

	@BeforeClass
	public static void startNameServer() throws Exception {
		WebAppServer.start();
		nsPort = freePort();
		// The NameServer keeps its contexts in files under db_dir: start from none.
		File db = new File("target/rtc-ns");
		db.mkdirs();
		for (File f : db.listFiles()) {
			f.delete();
		}
		// Properties as -D arguments go to the NameServer's ORB only, not to the JVM.
		String[] args = { "-DOAIAddr=127.0.0.1", "-DOAPort=" + nsPort, "-Djacorb.naming.db_dir=" + db.getPath() };
		Thread ns = new Thread(() -> NameServer.main(args), "NameServer");
		ns.setDaemon(true);
		ns.start();
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", nsPort)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		props.put("OAIAddr", "127.0.0.1");
		orb = ORB.init(new String[] { "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + nsPort + "/NameService" }, props);
		root = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
	}

	@AfterClass
	public static void stopOrb() {
		if (orb != null) {
			orb.destroy();
		}
	}

	/** The job: a config update with a new RTC checks it over CORBA, then the licence refuses it. */
	@Test
	public void configUpdateChecksNewRtcThenLicenceRefuses() throws Exception {
		WebAppServer.reset();
		unbindFactories();
		String pool = "<Pool id=\"1\" name=\"pool1\" keepRunning=\"true\"><RTC id=\"1\" name=\"rtc1\" ipAddress=\"127.0.0.1\" port=\""
				+ nsPort + "\" serviceName=\"X\" capacity=\"1\" keepRunning=\"false\"/></Pool>";
		WebAppServer.Answer answer = WebAppServer.post("/RMConfig", WebAppServer.configUpdate(1, "rmType=\"RTI\"", pool));
		assertTrue(answer.body, answer.body.contains("code=\"107\""));
		// The check ran: it bound the Factories context (NotFound here if it did not).
		root.resolve(FACTORIES);
		assertEquals(0, ((Number) WebAppServer.value("SELECT COUNT(*) FROM RTC")).intValue());
	}

	@Test
	public void corbaCheckNeedsAContentStoreFactoryAtFactoriesServiceName() throws Exception {
		RTCHelper helper = RTCHelper.getInstance();
		unbindFactories();

		long start = System.currentTimeMillis();
		assertFalse("no name service", helper.checkRTCConnectivity(rtc(freePort())));
		long took = System.currentTimeMillis() - start;
		assertTrue("no name service took " + took + " ms", took < 10000);

		RTC rtc = rtc(nsPort);
		assertFalse("no factory", helper.checkRTCConnectivity(rtc));
		// The check created the context, kind "Context", and left it bound.
		NamingContext factories = NamingContextHelper.narrow(root.resolve(FACTORIES));

		org.omg.CORBA.Object ref = POAHelper.narrow(orb.resolve_initial_references("RootPOA"))
				.create_reference(ContentStoreFactoryHelper.id());
		// Bound without the kind "Factory": not found.
		factories.rebind(new NameComponent[] { new NameComponent("X", "") }, ref);
		assertFalse("factory without kind", helper.checkRTCConnectivity(rtc));
		// Bound with the kind, but not a ContentStoreFactory: the narrow fails.
		factories.rebind(new NameComponent[] { new NameComponent("X", "Factory") }, factories);
		assertFalse("not a factory", helper.checkRTCConnectivity(rtc));

		factories.rebind(new NameComponent[] { new NameComponent("X", "Factory") }, ref);
		assertTrue("factory bound", helper.checkRTCConnectivity(rtc));
	}

	@Test
	public void httpChecksCountOnly404And5xxAsDown() throws Exception {
		RTCHelper helper = RTCHelper.getInstance();
		AtomicInteger status = new AtomicInteger();
		List<String> paths = new CopyOnWriteArrayList<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(status.get(), -1);
			exchange.close();
		});
		http.start();
		try {
			RTC rtc = rtc(http.getAddress().getPort());
			for (int code : new int[] { 200, 404, 500 }) {
				status.set(code);
				assertEquals("L2V " + code, code == 200, helper.checkL2VConnectivity(rtc));
				assertEquals("CMI " + code, code == 200, helper.checkCMIConnectivity(rtc));
			}
		} finally {
			http.stop(0);
		}
		// L2V_WS_URL and CMI_REQUEST_SUFFIX are "/" in the test settings.
		assertEquals(6, paths.size());
		for (String path : paths) {
			assertEquals("GET /", path);
		}

		RTC nothing = rtc(freePort());
		assertFalse("L2V, nothing listening", helper.checkL2VConnectivity(nothing));
		assertFalse("CMI, nothing listening", helper.checkCMIConnectivity(nothing));
	}

	private static RTC rtc(int port) {
		RTC rtc = new RTC();
		rtc.setIpAddress("127.0.0.1");
		rtc.setPort(port);
		rtc.setServiceName("X");
		return rtc;
	}

	private static void unbindFactories() throws Exception {
		try {
			root.unbind(FACTORIES);
		} catch (NotFound e) {
			// not bound yet
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}
}
