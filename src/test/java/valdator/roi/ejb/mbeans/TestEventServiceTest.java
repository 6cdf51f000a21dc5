/*
 * Fires ten events from the TestEvent bean inside a transaction, then waits up to about 60 seconds
 * (600 polls of 100 ms) until the static TestEventService.counter has grown by at least ten.
 */
package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.interfaces.home.TestEventHome;
import valdator.roi.ejb.interfaces.remote.TestEventRemote;

// The developer event test (as ejb/clients/TestEvents runs it): events fired by the TestEvent bean reach the TestEventService MBean over JMS.
public class TestEventServiceTest {

	@Test
	public void firedTestEventsAreReceived() throws Exception {
		RoiTestServer.connect().disconnect();
		// The counter's value is taken as a baseline and only the increase is checked, so events
		// counted before this test do not matter.
		long before = TestEventService.counter;
		RoiTransactionHandler th = new RoiTransactionHandler();
		th.begin();
		TestEventHome eventHome = (TestEventHome) EJBHomeHolder.getHome("ejb/TestEvent");
		TestEventRemote remote = eventHome.create();
		remote.fireTestEvents(10);
		remote.remove();
		th.end();
		for (int i = 0; i < 600 && TestEventService.counter < before + 10; i++)
			Thread.sleep(100);
		assertTrue(TestEventService.counter >= before + 10, "received " + (TestEventService.counter - before));
	}
}
