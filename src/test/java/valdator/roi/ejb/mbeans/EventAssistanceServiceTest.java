package valdator.roi.ejb.mbeans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

// Event assistance - a user who follows a folder gets a "what's new" entry for a new item and can mark it read.
class EventAssistanceServiceTest {

	@Test
	void followerGetsAnEntryForANewItemAndMarksItRead() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		try (MetaDbUtil mdu = new MetaDbUtil(admin, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance")) {
			// The service is switched on here. The finally block switches it off again even when
			// the test fails.
			mdu.setBoolean("Active", true);
			mdu.commit();
		}
		// settings are read through MetaDbSuperCache, which picks up changes within 30 seconds
		long until = System.currentTimeMillis() + 35000;
		// This waits up to 35 seconds, five more than the cache's pickup time.
		while (!MetaDbSuperCache.isTrue(admin, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/Active") && System.currentTimeMillis() < until) {
			Thread.sleep(500);
		}
		try {
			String name = "ea" + System.nanoTime();
			RoiTransactionHandler rth = new RoiTransactionHandler();
			rth.begin();
			UserManagerBean umb = new UserManagerBean();
			umb.setCredentialManager("roi");
			umb.setUserName(name);
			umb.setDestinationFolder("/valdator/roi/Administration/User");
			umb.setPassWord("ea-pass1");
			DirectoryUserObjectClientBean user = admin.createUser(umb);
			rth.end();
			// createUser creates the user's home folder, and this folder is the one the user
			// follows.
			FolderObjectClientBean folder = (FolderObjectClientBean) admin.findGlobalObjectByPath("/Home/" + name);

			// the user follows the folder, as UserManager sets it up for an inbox
			AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(admin);
			auposf.setWithTransaction(true);
			auposf.setApplication("EventAssistance");
			// The keyword is the folder id as text. An empty value is stored with it.
			auposf.setKeyword(String.valueOf(folder.getId()));
			auposf.setValue("");
			auposf.setDirectoryUserObject(user);
			auposf.create();
			MessageBean mb = new MessageBean();
			mb.setObjectProperty("value", user.getId());
			mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
			mb.setObjectProperty("className", "");
			// The message names the user id, so the service reloads that user's settings.
			new MessageUtils().publishToTopic("eventAssistanceSettingsListener", mb, true);

			// the service takes the rule from that message in the background, and its work on other events may meet the
			// test's (the content extractor's text object of a new file rewrites the file's entry): new files are added until
			// one is listed and, marked read before its text object exists, is no longer listed
			SessionController sc = RoiTestServer.connect(name, "ea-pass1");
			boolean listedOnce = false, markedRead = false;
			until = System.currentTimeMillis() + 90000;
			while (!markedRead && System.currentTimeMillis() < until) {
				FileObjectClientBean file = FileObjectClientBean.createFile(admin, "news" + System.nanoTime() + ".txt", folder, new ByteArrayInputStream("news".getBytes()));
				boolean listed = false;
				// Each new file is polled for up to 5 seconds.
				for (long next = System.currentTimeMillis() + 5000; !(listed = listed(sc, file.getId())) && System.currentTimeMillis() < next;) {
					Thread.sleep(250);
				}
				if (listed) {
					listedOnce = true;
					sc.setEventAssistanceEntryRead(file.getId());
					// This counts only if the entry is gone and the file has no text object yet. A
					// text object created later could list the entry again, so otherwise another
					// file is tried.
					markedRead = !listed(sc, file.getId()) && file.getDocumentText() == null;
				}
			}
			assertTrue(listedOnce);
			assertTrue(markedRead);
			sc.disconnect();
		} finally {
			try (MetaDbUtil mdu = new MetaDbUtil(admin, "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance")) {
				mdu.setBoolean("Active", false);
				mdu.commit();
			}
		}
	}

	private static boolean listed(SessionController sc, Long id) throws Exception {
		// Only the first 100 entries are read. The user is new, so its list is expected to stay
		// shorter.
		List<?> list = sc.getEventAssistanceList(100);
		for (Object o : list) {
			if (id.equals(((EventAssistanceBean) o).getId())) {
				return true;
			}
		}
		return false;
	}
}
