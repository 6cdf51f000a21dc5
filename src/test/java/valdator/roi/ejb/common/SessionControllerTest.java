/*
 * Tests cover session login and logout, acting in a role, reloading class tables and reporting a
 * failed class update, all against a running test server. Sessions come from RoiTestServer (login
 * with name and password) or RoiTestInstall (an admin session). Users, groups and class changes
 * are made inside a RoiTransactionHandler begin/end pair before the tests log in or check results.
 * userBean is also used by UserManagerTest as the template for a test user.
 */
package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.AttributeObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;

// Session login and logout through SystemSessionEJB.initSession and the credential manager.
public class SessionControllerTest {

	@Test
	public void systemUserLogsInAndOut() throws Exception {
		// The connect call without arguments logs in as the system user roi, as the name check
		// below shows.
		SessionController sc = RoiTestServer.connect();
		assertTrue(sc.isConnected());
		// Lowercased so the check does not depend on how the name's case is stored.
		assertEquals("roi", sc.getLoginUser().getName().toLowerCase());
		assertTrue(sc.isMainAdmin());
		sc.disconnect();
		// After disconnect the controller throws instead of reporting false.
		assertThrows(Exception.class, () -> sc.isConnected());
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertThrows(Exception.class, () -> RoiTestServer.connect("roi", "wrong"));
	}

	// A login "user/role" acts in the role only when the user holds it (its default role or a user of
	// its associated-roles group); acting as the system user, the session is admin-enabled
	@Test
	public void loginActsOnlyInARoleTheUserHolds() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		String name = "role" + System.nanoTime();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		// Both are plain users; the second one is later offered to the first as a role.
		DirectoryUserObjectClientBean user = admin.createUser(userBean(name));
		DirectoryUserObjectClientBean role = admin.createUser(userBean(name + "r"));
		rth.end();
		// Before the roles group exists the user holds neither role, so both "user/role" logins
		// are refused.
		assertThrows(Exception.class, () -> RoiTestServer.connect(name + "/roi", "first1"));
		assertThrows(Exception.class, () -> RoiTestServer.connect(name + "/" + name + "r", "first1"));

		rth = new RoiTransactionHandler();
		rth.begin();
		DirectoryGroupObjectSessionFacade gsf = new DirectoryGroupObjectSessionFacade(admin);
		gsf.setWithTransaction(true);
		gsf.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Administration/Group"));
		gsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "-roles");
		// Members are passed as id strings; the group holds the role user and the system user, so
		// both become roles the user may act in.
		gsf.setAddMembers(new String[] { "" + role.getId(), "" + DirectoryUserObjectClientBean.ROI_USER_ID });
		gsf.create();
		UserManagerBean roles = new UserManagerBean();
		// Setting the group by name and applying it through UserManager.update makes it the user's
		// associated-roles group.
		roles.setAssoiciatedRolesName(name + "-roles");
		new UserManager(admin).update(roles, user);
		rth.end();

		// A "user/role" login uses the user's own password, not the role's.
		SessionController sc = RoiTestServer.connect(name + "/" + name + "r", "first1");
		assertEquals(role.getId(), sc.getRole().getId());
		// Acting in an ordinary user's role does not enable admin.
		assertFalse(sc.isAdminEnabled());
		sc.disconnect();
		sc = RoiTestServer.connect(name + "/roi", "first1");
		assertTrue(sc.isAdminEnabled());
		sc.disconnect();
	}

	/**
	 * Template bean for a test user with the roi credential manager, the standard user folder and
	 * password "first1". Callers may add fields, such as mail addresses, before createUser.
	 */
	static UserManagerBean userBean(String name) {
		UserManagerBean umb = new UserManagerBean();
		umb.setCredentialManager("roi");
		umb.setUserName(name);
		umb.setDestinationFolder("/valdator/roi/Administration/User");
		umb.setPassWord("first1");
		umb.setGivenName("Role");
		umb.setFamilyName(name);
		return umb;
	}

	// A class id the session does not know (as after an installation's new classes) reloads its class
	// tables; meanwhile its other threads find the attributes in the old or the new tables
	@Test
	public void classTablesReloadWhileRead() throws Exception {
		SessionController sc = RoiTestServer.connect();
		// The id is read once before the reloads start, so the reader always queries against a
		// fixed class.
		Long userClass = sc.getClassObject(DirectoryUserObjectClientBean.CLASS_NAME).getId();
		AtomicBoolean reloading = new AtomicBoolean(true);
		AtomicInteger misses = new AtomicInteger();
		// The reader counts each lookup that returns null or throws; any count above zero means a
		// reader met a table while it was being replaced.
		Thread reader = new Thread(() -> {
			while (reloading.get()) {
				try {
					if (sc.findClassIdByAttribute("ADMINENABLED", userClass) == null)
						misses.incrementAndGet();
				} catch (Exception e) {
					misses.incrementAndGet();
				}
			}
		});
		reader.start();
		try {
			// Ids -1 to -3 match no known class, so each call forces a reload while the reader
			// keeps querying.
			for (long i = 1; i <= 3; i++)
				sc.getClassObject(-i);
		} finally {
			// Stopping and joining in finally ends the reader even if a lookup throws; the join
			// also makes all its increments visible before misses is read.
			reloading.set(false);
			reader.join();
		}
		assertEquals(0, misses.get());
	}

	// Updating a class adds a column for each new attribute; when its table can't take the column
	// (here: the same update made again), the update fails instead of ending as if it were added
	@Test
	public void classUpdateReportsColumnNotAdded() throws Exception {
		SessionController sc = RoiTestServer.connect();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		// Minimal definition of a concrete class under GLOBALOBJECT, using the generic
		// GlobalObject bean, home and callback classes.
		ClassObjectClientBeanDefinition classDef = new ClassObjectClientBeanDefinition(sc);
		classDef.setDataBaseObjectName("COLUMNUPDATETEST");
		classDef.setName("COLUMNUPDATETEST");
		classDef.setUniqueName("COLUMNUPDATETEST");
		classDef.setJndiNameHome("GlobalObject");
		classDef.setJndiNameEJB("GlobalObject");
		classDef.setEJBHomeClass("valdator.roi.ejb.interfaces.home.GlobalObjectHome");
		classDef.setClientBeanClass("valdator.roi.ejb.client.beans.GlobalObjectClientBean");
		classDef.setCallBackClassPath("valdator.roi.ejb.callback.GlobalObjectCallBack");
		classDef.setClassAcl(Boolean.FALSE);
		classDef.setAbstract(Boolean.FALSE);
		classDef.setFinal(Boolean.FALSE);
		classDef.setPartitioned(Boolean.FALSE);
		classDef.setActive(true);
		classDef.setSuperClass(sc.getClassObject("GLOBALOBJECT"));
		sc.createDataBaseObject(classDef);
		ClassObjectClientBean classObject = sc.getClassObject("COLUMNUPDATETEST");
		// The first update adds the COLUMNUPDATENOTE column, which rth.end commits.
		sc.updateDataBaseObject(noteColumn(sc), classObject);
		rth.end();

		RoiTransactionHandler again = new RoiTransactionHandler();
		again.begin();
		try {
			// The same attribute is sent again, and its column already exists, so the update must
			// throw.
			assertThrows(Exception.class, () -> sc.updateDataBaseObject(noteColumn(sc), classObject));
		} finally {
			// abort rolls back the second transaction whether or not the assertion passed.
			again.abort();
		}
	}

	/**
	 * Builds a class update definition carrying one settable, updateable STRING attribute of
	 * length 255. Each call builds a new definition, so both updates send identical content.
	 */
	private static ClassObjectClientBeanDefinition noteColumn(SessionController sc) throws Exception {
		AttributeObjectClientBeanDefinition attrDef = new AttributeObjectClientBeanDefinition(sc);
		attrDef.setDataBaseObjectName("COLUMNUPDATENOTE");
		attrDef.setName("COLUMNUPDATENOTE");
		attrDef.setActive(true);
		attrDef.setDataType("STRING");
		attrDef.setDataLength(255);
		attrDef.setSetable(true);
		attrDef.setUpdateable(true);
		ClassObjectClientBeanDefinition classDef = new ClassObjectClientBeanDefinition(sc);
		classDef.addAttributeDefinition(attrDef);
		return classDef;
	}
}
