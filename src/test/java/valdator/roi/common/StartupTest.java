/*
 * Checks a started server from the outside. RoiTestServer.connect boots it; after that, every
 * mbean named in META-INF/jboss-service.xml must be registered with the platform MBean server, and
 * the three Startup flags must be set. The Configurations statistics group must hold an
 * ActiveServicesConfig. A second test reads the installed MetaDb: the worker bundles must name
 * loadable classes with the expected simple names, and three queue services must be on the
 * whenReady startup list.
 */
package valdator.roi.common;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;

// Server start - the service MBeans, the start phases and the statistics set-up.
class StartupTest {

	@Test
	void serverStartRunsServicesPhasesAndStatistics() throws Exception {
		assertNotNull(RoiTestServer.connect());

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		NodeList mbeans;
		// The expected MBeans come from the descriptor on the classpath, so the test follows that
		// file rather than a list of its own.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/jboss-service.xml")) {
			mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("mbean");
		}
		// The lower bound stops a wrong or near-empty descriptor from passing the loop with little
		// or nothing checked.
		assertTrue(mbeans.getLength() >= 17);
		for (int i = 0; i < mbeans.getLength(); i++) {
			String name = ((Element) mbeans.item(i)).getAttribute("name");
			// A malformed name attribute makes the ObjectName constructor throw, so the test
			// errors rather than fails the assert.
			assertTrue(server.isRegistered(new ObjectName(name)), name);
		}

		assertTrue(Startup.isApiReady() && Startup.isUpdatesFinished() && Startup.isReady());

		// RoiStatistics.getInstance() ran: the configs it touches near its end are registered
		boolean registered = false;
		for (Statistic config : CoreStatistic.getInstance().getGroup("Configurations").getChildren()) {
			// Compared by class name as a string, so the test needs no compile-time reference to
			// the config class.
			registered |= config.getClass().getName().equals("valdator.roi.statistic.config.ActiveServicesConfig");
		}
		assertTrue(registered);
	}

	@Test
	void theInstallationNamesTheWorkersAndQueueServicesTheServerStarts() throws Exception {
		MetaDb metaDb = RoiTestInstall.connect().getMetaDbInstance();
		// as Workers does at the start: each worker bundle names the class whose loading starts it
		List<String> classes = new ArrayList<String>();
		for (String worker : metaDb.listBundles("MAIN_MODULE_MANAGEMENT/workers")) {
			// Class.forName loads and initializes each class, so a missing class throws
			// ClassNotFoundException rather than failing the assert.
			classes.add(Class.forName(metaDb.getString("MAIN_MODULE_MANAGEMENT/workers/" + worker + "/Class")).getSimpleName());
		}
		// containsAll allows extra workers, and the message lists the simple names found.
		assertTrue(classes.containsAll(Arrays.asList("AclInheritor", "ContentExtractor", "MailCompressor", "MetadataInheritor", "ReindexWorker")), classes.toString());
		// the queue services that start from their static initializer are on the startup list
		String base = "MAIN_MODULE_MANAGEMENT/roi/control/startup/whenReady";
		List<String> startup = new ArrayList<String>();
		for (String name : metaDb.listEntries(base)) {
			// The entry values, not their names, hold the fully qualified class names compared
			// below.
			startup.add(metaDb.getString(base + "/" + name));
		}
		for (String service : new String[] { "MetadataInheritanceAttachedService", "PathIndexService", "TextIndexService" }) {
			assertTrue(startup.contains("valdator.roi.ejb.mbeans." + service), service);
		}
	}
}
