package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceCreateUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceDeleteAllItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceIsUserControlObject;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceRemoveUserControlObjects;

// Job 37 (web-service part): watched folders and the news list (WsEventAssistance* → EventAssistanceService).
public class EventAssistanceServiceTest {

	@Test
	public void watchAndUnwatchAFolder() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String folder = "/wsWatched" + System.nanoTime();
		WsTestServer.createFolder(lrb, "/", folder.substring(1));
		ObjectLookupBean watched = WsTestServer.path(folder);

		WsEventAssistanceCreateUserControlObjects watch = new WsEventAssistanceCreateUserControlObjects(lrb, url, null);
		watch.addObjectLookupBean(watched);
		WsTestServer.assertOk(watch.doWs());
		assertTrue(isWatched(lrb, url, watched));
		WsEventAssistanceGetUserControlObjects list = new WsEventAssistanceGetUserControlObjects(lrb, url, null);
		list.setAttributeNames(new String[] { "ID" });
		assertTrue(WsTestServer.contains(list.doWs(), 0, "\"" + WsTestServer.idOf(lrb, folder) + "\""));

		// the news list (filled by the event assistance service) is read and cleared
		WsTestServer.assertOk(new WsEventAssistanceHasNewItems(lrb, url, null).doWs());
		assertFalse(hasNews(lrb, url, WsTestServer.idOf(lrb, folder)));
		WsTestServer.assertOk(new WsEventAssistanceDeleteAllItems(lrb, url, null).doWs());

		WsEventAssistanceRemoveUserControlObjects unwatch = new WsEventAssistanceRemoveUserControlObjects(lrb, url, null);
		unwatch.addObjectLookupBean(watched);
		WsTestServer.assertOk(unwatch.doWs());
		assertFalse(isWatched(lrb, url, watched));
	}

	private static boolean isWatched(LoginResponseBean lrb, String url, ObjectLookupBean object) throws Exception {
		WsEventAssistanceIsUserControlObject is = new WsEventAssistanceIsUserControlObject(lrb, url, null);
		is.setObject(object);
		return is.doWs().getIsUserControl();
	}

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
