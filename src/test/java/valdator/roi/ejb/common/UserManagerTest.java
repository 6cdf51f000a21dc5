/*
 * Tests cover user and directory administration on a test installation: creating a user and
 * logging in, changing the password through UserManager.update, and granting or refusing folder
 * access through a group and ACLs. They also cover locking with TestLockUser, leaving locked users
 * out of the mail lookup, and listing members of groups nested in a cycle. An admin session makes
 * the changes inside RoiTransactionHandler or Transaction blocks, and fresh logins through
 * RoiTestServer check the results. Names carry a time suffix so the tests can run repeatedly on
 * one installation.
 */
package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBeanDefinition;
import valdator.roi.ejb.clients.TestLockUser;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;

// User, group and ACL administration through SystemSessionRemote.createUser, UserManager and the session facades.
public class UserManagerTest {

	@Test
	public void createdUserLogsInChangesPasswordAndGetsAccessThroughItsGroup() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		// The millisecond suffix keeps the user name unique across runs.
		String name = "um" + System.currentTimeMillis();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		UserManagerBean umb = new UserManagerBean();
		umb.setCredentialManager("roi");
		umb.setUserName(name);
		umb.setDestinationFolder("/valdator/roi/Administration/User");
		umb.setPassWord("first1");
		umb.setGivenName("Test");
		umb.setFamilyName("User");
		DirectoryUserObjectClientBean user = admin.createUser(umb);
		rth.end();
		assertNotNull(admin.getUserByName(name));
		// Creating the user also created its home path with a tmp folder.
		assertNotNull(admin.findGlobalObjectByPath("/Home/" + name + "/tmp"));

		SessionController sc = RoiTestServer.connect(name, "first1");
		assertEquals(name, sc.getLoginUser().getName());
		sc.disconnect();

		// the password change of TestJSP
		rth = new RoiTransactionHandler();
		rth.begin();
		UserManagerBean pw = new UserManagerBean();
		pw.setPassWord("second2");
		// Only the password is set on the bean; the user is fetched again by name as the target.
		new UserManager(admin).update(pw, admin.getUserByName(name));
		rth.end();
		// The old password is refused after the change.
		assertThrows(Exception.class, () -> RoiTestServer.connect(name, "first1"));

		// a group with the user, an ACL that grants the group read access, a folder under that ACL
		rth = new RoiTransactionHandler();
		rth.begin();
		DirectoryGroupObjectSessionFacade gsf = new DirectoryGroupObjectSessionFacade(admin);
		gsf.setWithTransaction(true);
		gsf.setDestinationFolder((FolderObjectClientBean) admin.findGlobalObjectByPath("/valdator/roi/Administration/Group"));
		gsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "-group");
		// Member ids are passed as strings; the new user is the only member.
		gsf.setAddMembers(new String[] { "" + user.getId() });
		DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) gsf.create();
		AccessControlListObjectSessionFacade asf = new AccessControlListObjectSessionFacade(admin);
		asf.setWithTransaction(true);
		asf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "-read");
		// true grants AG_PB_READ to the group.
		asf.addGranteeOrRevokee(group.getId(), "AG_PB_READ", true);
		AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) asf.create();
		AccessControlListObjectSessionFacade rsf = new AccessControlListObjectSessionFacade(admin);
		rsf.setWithTransaction(true);
		rsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "-refuse");
		// This ACL grants read to principal 999 and revokes it for the group (false). The checks
		// below show the guest login can see the folder while group members cannot.
		rsf.addGranteeOrRevokee(999L, "AG_PB_READ", true);
		rsf.addGranteeOrRevokee(group.getId(), "AG_PB_READ", false);
		AccessControlListObjectClientBean refuse = (AccessControlListObjectClientBean) rsf.create();
		FolderObjectClientBeanDefinition fd = new FolderObjectClientBeanDefinition(admin);
		fd.setName(name + "-shared");
		// Both folders go directly under the root so they can be found as "/" plus their name.
		fd.setAddToFolderOption((FolderObjectClientBean) admin.findGlobalObjectByPath("/"));
		fd.setAcl(acl);
		admin.createGlobalObject(fd);
		FolderObjectClientBeanDefinition pd = new FolderObjectClientBeanDefinition(admin);
		pd.setName(name + "-refused");
		pd.setAddToFolderOption((FolderObjectClientBean) admin.findGlobalObjectByPath("/"));
		pd.setAcl(refuse);
		admin.createGlobalObject(pd);
		rth.end();
		// The group's only direct member is the user.
		assertEquals(user.getId(), group.getDirectMembers()[0].getId());

		// Logs in with the new password.
		sc = RoiTestServer.connect(name, "second2");
		assertNotNull(sc.findGlobalObjectByPath("/" + name + "-shared"));
		// A folder hidden by the ACL comes back as null instead of an exception.
		assertNull(sc.findGlobalObjectByPath("/" + name + "-refused"));
		// The same folder is visible to guest, so the revoke affects only the group.
		assertNotNull(RoiTestServer.connect("guest", "welcome").findGlobalObjectByPath("/" + name + "-refused"));
		sc.disconnect();

		// the lock state of TestLockUser
		new TestLockUser(admin).lock(name, 1);
		assertEquals(1, admin.getUserByName(name).getLockState());
		assertThrows(Exception.class, () -> RoiTestServer.connect(name, "second2"));
		new TestLockUser(admin).lock(name, 0);
		assertEquals(0, admin.getUserByName(name).getLockState());
		// Login works again after unlocking and is closed at once.
		RoiTestServer.connect(name, "second2").disconnect();
	}

	// The mail address lookup of directory users leaves out locked users, also for an empty query ("*" stripped)
	@Test
	public void lockedUserIsNoMailRecipient() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		String name = "ml" + System.currentTimeMillis();
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		UserManagerBean umb = SessionControllerTest.userBean(name);
		// Gives the user exactly one mail address, which the lookups below search for.
		umb.setEmailAddresses(new String[] { name + "@example.org" });
		admin.createUser(umb);
		rth.end();
		// The empty query lists all unlocked users' addresses, including the new one.
		assertTrue(mailAddresses(admin, "").contains(name + "@example.org"));

		new TestLockUser(admin).lock(name, 1);
		assertFalse(mailAddresses(admin, "").contains(name + "@example.org"));
		// A query for the user's own name also leaves the locked user out.
		assertFalse(mailAddresses(admin, name).contains(name + "@example.org"));
		new TestLockUser(admin).lock(name, 0);
		assertTrue(mailAddresses(admin, name).contains(name + "@example.org"));
	}

	/**
	 * getMailAddresses returns rows that are lists with the address as an AttributeValue at index
	 * 2; this collects those strings.
	 */
	private static List<String> mailAddresses(SessionController sc, String query) throws Exception {
		List<String> addresses = new ArrayList<>();
		for (Object row : new MailSearchImpl().getMailAddresses(sc, query))
			addresses.add(((AttributeValue) ((List) row).get(2)).getString());
		return addresses;
	}

	@Test
	public void groupsInAMembershipCycleListTheirMembers() throws Exception {
		SessionController admin = RoiTestInstall.connect();
		String name = "cycle" + System.nanoTime();
		// roi is the one user placed in the groups, so it is the only expected user member.
		DirectoryUserObjectClientBean roi = admin.getUserByName("roi");
		DirectoryGroupObjectClientBean outer, inner;
		try (Transaction t = new Transaction()) {
			outer = group(admin, name + "-outer");
			inner = group(admin, name + "-inner");
			outer.addMember(inner);
			inner.addMember(roi);
			// the outer group nested in its own subgroup, made with the cycle check switched off
			GroupMemberRelationObjectClientBeanDefinition rel = new GroupMemberRelationObjectClientBeanDefinition(admin);
			rel.setSystemOption("CheckForCycle", "false");
			// Adding outer under inner closes the cycle outer, inner, outer.
			inner.addRelationship(outer, rel);
			t.commit();
		}
		try {
			// The walk ends despite the cycle and includes outer itself, reached through inner;
			// comparing as sets ignores order and any repeats.
			assertEquals(Set.of(outer.getId(), inner.getId(), roi.getId()), ids(outer.getAllMembers()));
			// The user-only list drops both groups and keeps roi.
			assertEquals(Set.of(roi.getId()), ids(outer.getAllUserMembers()));
		} finally {
			try (Transaction t = new Transaction()) {
				// Removing the back link in finally keeps the cycle from staying in the
				// installation if an assertion fails.
				inner.removeMember(outer);
				t.commit();
			}
		}
	}

	/**
	 * Creates a group from a definition that sets only its name.
	 */
	private static DirectoryGroupObjectClientBean group(SessionController sc, String name) throws Exception {
		DirectoryGroupObjectClientBeanDefinition def = new DirectoryGroupObjectClientBeanDefinition(sc);
		def.setName(name);
		return (DirectoryGroupObjectClientBean) sc.createGlobalObject(def);
	}

	/**
	 * Collects ids into a set so results can be compared regardless of order.
	 */
	private static Set<Long> ids(DirectoryObjectClientBean[] objects) throws Exception {
		Set<Long> ids = new HashSet<>();
		for (DirectoryObjectClientBean o : objects)
			ids.add(o.getId());
		return ids;
	}
}
