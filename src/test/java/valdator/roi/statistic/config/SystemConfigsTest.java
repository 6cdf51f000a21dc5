/*
 * Two tests drive dashboard configuration forms through formCreate, formLoad and formButton, as
 * the dashboard calls them, and read the results back from MetaDb with the read helper. The first
 * test checks that saved values reach MetaDb and then writes back the old cache size. The second
 * checks that licence-bound forms are missing from the Configurations group and that the content
 * extractor form refuses to save until the licence terms are accepted.
 */
package valdator.roi.statistic.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.workers.ContentExtractorConfig;
import valdator.roi.statistic.workers.MailCompressorConfig;

// System configuration forms, built and saved as the dashboard does, write their settings to MetaDb.
public class SystemConfigsTest {

	@Test
	public void formsStoreTheirSettings() throws Exception {
		SessionController sc = RoiTestServer.connect();
		try {
			SuperObjectCacheConfig cache = SuperObjectCacheConfig.getInstance();
			assertEquals(1, cache.formCreate(new HashMap<>()).size());
			String old = read(sc, "MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache", "CacheSize");
			// Adding nanoTime modulo 1000 to 5000 gives a value near 5000 that changes from run to
			// run, so the next assertion cannot pass on a value left over from an earlier run.
			String size = String.valueOf(5000 + System.nanoTime() % 1000);
			cache.formButton(Map.of("buttonId", "save", "cacheSize", size));
			assertEquals(size, read(sc, "MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache", "CacheSize"));
			// the other tests run without the cache, as before
			cache.formButton(Map.of("buttonId", "save", "cacheSize", old == null ? "0" : old));

			// the services keep their state: the loaded values are saved again
			ActiveServicesConfig services = ActiveServicesConfig.getInstance();
			// formLoad returns the values the form currently shows; formCreate on those values
			// must yield two entries.
			Map<String, Object> loaded = services.formLoad();
			assertEquals(2, services.formCreate(loaded).size());
			Map<String, Object> args = new HashMap<>(loaded);
			args.put("buttonId", "save");
			services.formButton(args);
			// Saving the loaded values unchanged must give back an equal map, so this save leaves
			// every service as it was.
			assertEquals(loaded, services.formLoad());
		} finally {
			sc.disconnect();
		}
	}

	@Test
	public void licensedFormsStayLocked() throws Exception {
		SessionController sc = RoiTestServer.connect();
		try {
			// without valdator core pro the module activation is not offered, nor the mail compression of an inactive module
			List<Statistic> configurations = CoreStatistic.getInstance().getGroup("Configurations").getChildren();
			assertFalse(configurations.contains(ModuleActivationConfig.getInstance()));
			assertFalse(configurations.contains(MailCompressorConfig.getInstance()));
			assertTrue(configurations.contains(ActiveServicesConfig.getInstance()));

			ContentExtractorConfig extractor = ContentExtractorConfig.getInstance();
			assertEquals(3, extractor.formCreate(new HashMap<>()).size());
			Map<String, Object> args = new HashMap<>();
			args.put("buttonId", "save");
			// licensed FALSE means the terms were not accepted; the form then answers with a
			// prompt instead of writing the concurrency values.
			args.put("licensed", Boolean.FALSE);
			args.put("concurrencyStandard", 7);
			args.put("concurrencyFast", 7);
			extractor.formButton(args);
			assertEquals("You have to accept the license terms before changing this configuration.",
					extractor.getPropertyMap(0, 0).get("promptAfterAction"));
			// The check only requires that the stored value is not "7", because the value present
			// before the test is unknown.
			assertFalse("7".equals(read(sc, "MAIN_MODULE_MANAGEMENT/workers/ContentExtractor", "ConcurrencyStandard")));
		} finally {
			sc.disconnect();
		}
	}

	/**
	 * Each call opens its own MetaDbUtil on the bundle and closes it through try-with-resources,
	 * so every read sees what has been committed so far.
	 */
	private static String read(SessionController sc, String bundle, String name) {
		try (MetaDbUtil mdb = new MetaDbUtil(sc, bundle, true)) {
			return mdb.getString(name);
		}
	}
}
