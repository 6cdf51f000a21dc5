/*
 * Two tests drive the event-assistance web-service calls end to end against the server that
 * WsTestServer starts. The first marks a fresh folder as watched and checks it through both the
 * is-watched call and the watched-objects list. It then reads and clears the news list and
 * unwatches the folder. The second switches the service on through a MetaDb setting and creates a
 * second user who watches a folder; it polls until files the system user uploads appear in that
 * user's news list, then deletes one entry. The helpers keep no state: each builds its own client
 * object from the login bean and URL.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateNewUser;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceCreateUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceDeleteItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceDeleteAllItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceIsUserControlObject;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceRemoveUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.metadb.util.MetaDbUtil;

// Through the web service: watched folders and the news list (WsEventAssistance* → EventAssistanceService).
public class EventAssistanceServiceTest {

	@Test
	public void watchAndUnwatchAFolder() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		// The nanoTime suffix gives each run a folder name that does not exist yet, so
		// createFolder's assertOk does not fail on a leftover from an earlier run.
		String folder = "/wsWatched" + System.nanoTime();
		// createFolder takes the bare name under the parent, so substring(1) turns "/wsWatched123"
		// into "wsWatched123" under the root.
		WsTestServer.createFolder(lrb, "/", folder.substring(1));
		ObjectLookupBean watched = WsTestServer.path(folder);

		WsEventAssistanceCreateUserControlObjects watch = new WsEventAssistanceCreateUserControlObjects(lrb, url, null);
		watch.addObjectLookupBean(watched);
		WsTestServer.assertOk(watch.doWs());
		assertTrue(isWatched(lrb, url, watched));
		WsEventAssistanceGetUserControlObjects list = new WsEventAssistanceGetUserControlObjects(lrb, url, null);
		// With ID as the only requested attribute, position 0 of each item holds the id, quoted as
		// the service sends it, which is why the expected value is wrapped in quote characters.
		list.setAttributeNames(new String[] { "ID" });
		assertTrue(WsTestServer.contains(list.doWs(), 0, "\"" + WsTestServer.idOf(lrb, folder) + "\""));

		// the news list (filled by the event assistance service) is read and cleared
		WsTestServer.assertOk(new WsEventAssistanceHasNewItems(lrb, url, null).doWs());
		// A folder that was only created and watched must not show up under its own id in the news
		// list.
		assertFalse(hasNews(lrb, url, WsTestServer.idOf(lrb, folder)));
		WsTestServer.assertOk(new WsEventAssistanceDeleteAllItems(lrb, url, null).doWs());

		WsEventAssistanceRemoveUserControlObjects unwatch = new WsEventAssistanceRemoveUserControlObjects(lrb, url, null);
		unwatch.addObjectLookupBean(watched);
		WsTestServer.assertOk(unwatch.doWs());
		assertFalse(isWatched(lrb, url, watched));
	}

	@Test
	public void aWatcherGetsANewFileAndDeletesIt() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		// The finally block switches the service off again even when an assertion fails, so the
		// setting does not carry over to other tests.
		setActive(admin, true);
		try {
			LoginResponseBean lrb = WsTestServer.login();
			String url = WsTestServer.url();
			String name = "wsWatcher" + System.nanoTime();
			// A separate user does the watching, so the uploads made through lrb come from a
			// different user than the one whose news list is checked.
			WsCreateNewUser user = new WsCreateNewUser(lrb, url, null);
			user.setUserName(name);
			user.setPassWord("secret1");
			user.setDestinationFolder(WsTestServer.path("/valdator/roi/Administration/User"));
			WsTestServer.assertOk(user.doWs());
			String folder = "/wsNews" + System.nanoTime();
			WsTestServer.createFolder(lrb, "/", folder.substring(1));
			LoginResponseBean watcher = WsTestServer.login(name, "secret1");
			WsEventAssistanceCreateUserControlObjects watch = new WsEventAssistanceCreateUserControlObjects(watcher, url, null);
			watch.addObjectLookupBean(WsTestServer.path(folder));
			WsTestServer.assertOk(watch.doWs());

			// upload returns the new file's id, which is the value looked for among the watcher's
			// news entries.
			Long news = upload(lrb, folder, "news.txt");
			assertTrue(waitForNews(watcher, url, news));
			// a text object of the file (as the content extractor makes) leaves the file's entry
			((FileObjectClientBean) admin.getGlobalObjectById(news)).addDocumentText("news", "txt");
			// Waiting for a second upload's entry gives the service time to process the text
			// object added just before, so the following check that the first file's entry
			// survived is not made too early.
			assertTrue(waitForNews(watcher, url, upload(lrb, folder, "later.txt")));
			assertTrue(hasNews(watcher, url, news));

			WsEventAssistanceDeleteItems delete = new WsEventAssistanceDeleteItems(watcher, url, null);
			// The item to delete is identified by object id alone, with no path set.
			ObjectLookupBean item = new ObjectLookupBean();
			item.setObjectId(news);
			delete.addObjectLookupBean(item);
			WsTestServer.assertOk(delete.doWs());
			assertFalse(hasNews(watcher, url, news));
		} finally {
			setActive(admin, false);
		}
	}

	/**
	 * Writes Active under the module's MetaDb path and commits, then polls the cache every 500 ms
	 * for up to 35 s, a little longer than its 30-second pickup, until it reports the new value;
	 * if it never does, the method returns without failing.
	 */
	private static void setActive(SessionController admin, boolean active) throws Exception {
		try (MetaDbUtil mdu = new MetaDbUtil(admin, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance")) {
			mdu.setBoolean("Active", active);
			mdu.commit();
		}
		// read through MetaDbSuperCache, which picks up changes within 30 seconds
		long until = System.currentTimeMillis() + 35000;
		while (MetaDbSuperCache.isTrue(admin, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/Active") != active && System.currentTimeMillis() < until) {
			Thread.sleep(500);
		}
	}

	/**
	 * Uses the upload URL from WsProperties, not the service URL, and gives the file unique text
	 * content; returns the id the upload call answers.
	 */
	private static Long upload(LoginResponseBean lrb, String folder, String name) throws Exception {
		WsUploadFile upload = new WsUploadFile(lrb, new WsProperties().getUploadUrl(), null);
		upload.setFolderId(WsTestServer.idOf(lrb, folder));
		upload.setFileName(name);
		FilingServiceTest.setContent(upload, "news " + System.nanoTime());
		return upload.doWs();
	}

	/**
	 * Polls every 250 ms for up to 20 s; the result is a final hasNews call, so an entry that
	 * arrives right at the deadline still counts.
	 */
	private static boolean waitForNews(LoginResponseBean lrb, String url, Long id) throws Exception {
		long until = System.currentTimeMillis() + 20000;
		while (!hasNews(lrb, url, id) && System.currentTimeMillis() < until) {
			Thread.sleep(250);
		}
		return hasNews(lrb, url, id);
	}

	/**
	 * Asks the service whether the object is watched by the user of lrb and returns its flag.
	 */
	private static boolean isWatched(LoginResponseBean lrb, String url, ObjectLookupBean object) throws Exception {
		WsEventAssistanceIsUserControlObject is = new WsEventAssistanceIsUserControlObject(lrb, url, null);
		is.setObject(object);
		return is.doWs().getIsUserControl();
	}

	/**
	 * Requests only the ID attribute and fails the test if the call reports an error; id must not
	 * be null, and a null bean array counts as no entries, giving false.
	 */
	private static boolean hasNews(LoginResponseBean lrb, String url, Long id) throws Exception {
		WsEventAssistanceGetItems get = new WsEventAssistanceGetItems(lrb, url, null);
		get.setAttributeNames(new String[] { "ID" });
		EventAssistanceGetItemsResponseBean items = get.doWs();
		WsTestServer.assertOk(items);
		EventAssistanceBean[] beans = items.getEventAssistanceBeans();
		for (int i = 0; beans != null && i < beans.length; i++) {
			if (id.equals(beans[i].getId()))
				return true;
		}
		return false;
	}
}
