package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertNull;

import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogin;

/**
 * The web service tests' server: boots the host with its web server in this JVM once, logs in
 * through the web service as a client does, and the few calls the tests share.
 */
public class WsTestServer {

	/**
	 * Every URL goes through the server start, so whichever test runs first brings the server up.
	 */
	public static String url() throws Exception {
		host.Server.start(true);
		return new WsProperties().getWebServiceUrl();
	}

	/**
	 * Returns the response even when the login is refused; callers check getConnected or the error
	 * key.
	 */
	public static LoginResponseBean login(String user, String password) throws Exception {
		WsLogin wsl = new WsLogin();
		wsl.setUserName(user);
		wsl.setPassWord(password);
		wsl.setUrl(url());
		return wsl.doWs();
	}

	/** The system user's login. */
	public static LoginResponseBean login() throws Exception {
		RoiProperties rp = new RoiProperties();
		return login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
	}

	/**
	 * Builds a lookup by full path only. Callers that need a class name set it on the result.
	 */
	public static ObjectLookupBean path(String fullPath) {
		ObjectLookupBean olb = new ObjectLookupBean();
		olb.setFullPath(fullPath);
		return olb;
	}

	/** Creates the folder name in the folder parent (a full path) through the web service. */
	public static void createFolder(LoginResponseBean lrb, String parent, String name) throws Exception {
		WsCreateFolder create = new WsCreateFolder(lrb, url(), null);
		create.setName(name);
		create.setDestinationFolder(path(parent));
		assertOk(create.doWs());
	}

	/** The id of the object at the full path, null if there is none. */
	public static Long idOf(LoginResponseBean lrb, String fullPath) throws Exception {
		WsGetIdFromFullPath get = new WsGetIdFromFullPath(lrb, url(), null);
		get.setFullpath(fullPath);
		return get.doWs();
	}

	/**
	 * The server's log error becomes the failure message, so a failed call shows why it failed.
	 */
	public static void assertOk(BaseResponseBean response) {
		assertNull(response.getErrorKey(), response.getLogError());
	}

	/** Whether one of the items has the value (quoted as the web service sends it) at that attribute position. */
	public static boolean contains(BaseItemsResponseBean items, int attribute, String value) {
		if (items.getItems() == null)
			return false;
		for (int i = 0; i < items.getItems().length; i++) {
			if (value.equals(items.getItems()[i].getAttributes()[attribute]))
				return true;
		}
		return false;
	}
}
