/*
 * Waits up to 60 s for the index generation callback to report generation 1 or higher. It then
 * checks that the stored generation key holds 1 and toggles the maintenance mode on and off.
 */
package valdator.roi.searchengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.common.SessionController;

// The index generation upgrade re-indexes every object and reaches generation 1; admins switch the maintenance mode.
public class IndexGenerationTest {

	@Test
	public void indexIsUpgradedToTheCurrentGeneration() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		CompletableFuture<Void> upgraded = new CompletableFuture<>();
		// The callback completes the future. get throws a TimeoutException after 60 s if the
		// upgrade never reports.
		IndexGeneration.whenAtLeast(1, () -> upgraded.complete(null));
		upgraded.get(60, TimeUnit.SECONDS);
		// The default of -1 makes a missing key fail the assertion.
		assertEquals(1, sc.getMetaDbInstance().getInt("MAIN_MODULE_MANAGEMENT/textindexservice/control/Generation", -1));

		IndexHelper.maintenanceMode(sc, true);
		assertTrue(IndexHelper.isInMaintenanceMode());
		IndexHelper.maintenanceMode(sc, false);
		assertFalse(IndexHelper.isInMaintenanceMode());
		sc.disconnect();
	}
}
