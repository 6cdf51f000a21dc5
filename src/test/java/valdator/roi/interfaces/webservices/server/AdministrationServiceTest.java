/*
 * Exercises the administration web service from the client side. The first test creates a group,
 * adds the user roi to it and lists the members and roi's groups. It then creates an ACL, adds a
 * read entry for the group and removes it, takes roi out of the group, and finally asks for the
 * free database size. The second test checks that an unknown member and an unknown user each yield
 * the matching error key. Names get a nanoTime suffix so that runs do not collide.
 */
package valdator.roi.interfaces.webservices.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.interfaces.webservices.client.utils.administration.WsAddEntriesToAcl;
import valdator.roi.interfaces.webservices.client.utils.administration.WsAddToGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsCreateGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAclEntries;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAssociatedGroupsOfDirectoryObject;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetFreeDBSize;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetGroupMembers;
import valdator.roi.interfaces.webservices.client.utils.administration.WsModifyUser;
import valdator.roi.interfaces.webservices.client.utils.administration.WsRemoveFromGroup;
import valdator.roi.interfaces.webservices.client.utils.administration.WsRemoveMembersFromAcl;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateObject;

// Through the web service: group membership and ACL entries (WsAddToGroup … WsRemoveMembersFromAcl → AdministrationService).
public class AdministrationServiceTest {

	@Test
	public void groupMembersAndAclEntries() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		String name = "wsGroup" + System.nanoTime();
		WsCreateGroup createGroup = new WsCreateGroup(lrb, url, null);
		createGroup.setName(name);
		createGroup.setDestinationFolder(adminFolder(lrb, url, "Group"));
		WsTestServer.assertOk(createGroup.doWs());
		// The lookup beans carry only a class name and a name, no id.
		ObjectLookupBean group = byName("DirectoryGroupObject", name);
		ObjectLookupBean roi = byName("DirectoryUserObject", "roi");

		WsAddToGroup add = new WsAddToGroup(lrb, url, null);
		add.setGroup(group);
		add.setMembers(new ObjectLookupBean[] { roi });
		WsTestServer.assertOk(add.doWs());
		WsGetGroupMembers members = new WsGetGroupMembers(lrb, url, null);
		members.setGroup(group);
		ItemsResponseBean listed = members.doWs();
		WsTestServer.assertOk(listed);
		assertTrue(WsTestServer.contains(listed, 2, "\"roi\""));
		WsGetAssociatedGroupsOfDirectoryObject groupsOfRoi = new WsGetAssociatedGroupsOfDirectoryObject(lrb, url, null);
		groupsOfRoi.setDirectoryObject(roi);
		// Asks for roi's groups at depth 1 with the NAME and DEPTH attributes; the new group must
		// be among them.
		groupsOfRoi.setDepth(1);
		groupsOfRoi.setAttributeNames(new String[] { "NAME", "DEPTH" });
		ItemsResponseBean groups = groupsOfRoi.doWs();
		WsTestServer.assertOk(groups);
		assertTrue(WsTestServer.contains(groups, 0, "\"" + name + "\""));

		String aclName = "wsAcl" + System.nanoTime();
		WsCreateObject createAcl = new WsCreateObject(lrb, url, null);
		createAcl.setClassName("AccessControlListObject");
		createAcl.setName(aclName);
		createAcl.setDestinationFolder(adminFolder(lrb, url, "Role"));
		WsTestServer.assertOk(createAcl.doWs());
		ObjectLookupBean acl = byName("AccessControlListObject", aclName);
		// A single entry granting the AG_PB_READ bundle to the new group.
		AccessControlEntryBean entry = new AccessControlEntryBean();
		entry.setMember(group);
		entry.setMode("grant");
		entry.setPermissionBundle("AG_PB_READ");
		WsAddEntriesToAcl addEntry = new WsAddEntriesToAcl(lrb, url, null);
		addEntry.setAcl(acl);
		addEntry.setAccessControlEntryBeans(new AccessControlEntryBean[] { entry });
		WsTestServer.assertOk(addEntry.doWs());
		AccessControlEntryBean[] entries = aclEntries(lrb, url, acl);
		// The new ACL must hold exactly this one entry, naming the group and the bundle.
		assertEquals(1, entries.length);
		assertEquals(name, entries[0].getMember().getName());
		assertEquals("AG_PB_READ", entries[0].getPermissionBundle());

		WsRemoveMembersFromAcl removeEntry = new WsRemoveMembersFromAcl(lrb, url, null);
		removeEntry.setAcl(acl);
		removeEntry.setMembers(new ObjectLookupBean[] { group });
		WsTestServer.assertOk(removeEntry.doWs());
		entries = aclEntries(lrb, url, acl);
		// After the removal, either null or an empty array counts as no entries.
		assertTrue(entries == null || entries.length == 0);

		WsRemoveFromGroup remove = new WsRemoveFromGroup(lrb, url, null);
		remove.setGroup(group);
		remove.setMembers(new ObjectLookupBean[] { roi });
		WsTestServer.assertOk(remove.doWs());
		// Sends the same members request again, so the listing reflects the removal.
		assertFalse(WsTestServer.contains(members.doWs(), 2, "\"roi\""));

		// The free DB size call is only checked for success.
		WsTestServer.assertOk(new WsGetFreeDBSize(lrb, url, null).doWs());
	}

	@Test
	public void unknownMembersAndUsersAreReported() throws Exception {
		LoginResponseBean lrb = WsTestServer.login();
		String url = WsTestServer.url();
		WsAddToGroup add = new WsAddToGroup(lrb, url, null);
		// The member name has a nanoTime suffix, so no such user is expected. The failure is
		// checked through the response's error key, not through an exception.
		add.setGroup(byName("DirectoryGroupObject", "world"));
		add.setMembers(new ObjectLookupBean[] { byName("DirectoryUserObject", "nobody" + System.nanoTime()) });
		assertEquals(WebServiceErrorKeys.ADMINISTRATION_MEMBER_NOT_FOUND, add.doWs().getErrorKey());

		WsModifyUser modify = new WsModifyUser(lrb, url, null);
		modify.setUser(byName("DirectoryUserObject", "nobody" + System.nanoTime()));
		modify.setDescription("x");
		assertEquals(WebServiceErrorKeys.ADMINISTRATION_USER_NOT_FOUND, modify.doWs().getErrorKey());
	}

	/** The administration folder that groups (Group) or ACLs (Role) must be filed in, made on first use. */
	private static synchronized ObjectLookupBean adminFolder(LoginResponseBean lrb, String url, String name) throws Exception {
		if (WsTestServer.idOf(lrb, "/valdator/roi/Administration/" + name) == null)
			WsTestServer.createFolder(lrb, "/valdator/roi/Administration", name);
		return WsTestServer.path("/valdator/roi/Administration/" + name);
	}

	/**
	 * Asserts that the call succeeded and returns the entries; the array may be null, which the
	 * removal check allows.
	 */
	private static AccessControlEntryBean[] aclEntries(LoginResponseBean lrb, String url, ObjectLookupBean acl) throws Exception {
		WsGetAclEntries get = new WsGetAclEntries(lrb, url, null);
		get.setAcl(acl);
		GetAclEntriesResponseBean response = get.doWs();
		WsTestServer.assertOk(response);
		return response.getAccessControlEntries();
	}

	/**
	 * Builds a lookup bean from a class name and a name only.
	 */
	private static ObjectLookupBean byName(String className, String name) {
		ObjectLookupBean olb = new ObjectLookupBean();
		olb.setClassName(className);
		olb.setName(name);
		return olb;
	}
}
