/*
 * Creates two sibling folders under the root, each holding a child named "a". The source child
 * gets the Private ACL and the destination child gets Published. After the command-line tool runs
 * with the system user's credentials and the two paths, the destination child must carry Private.
 */
package valdator.roi.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

// The command-line tool SetAclFromFolderToFolder copies each source folder's ACL onto the same-named destination folder.
public class SetAclFromFolderToFolderTest {

	/**
	 * Creates a folder under the given parent with its ACL already set, in a single
	 * createGlobalObject call.
	 */
	private static FolderObjectClientBean folder(SessionController sc, FolderObjectClientBean parent, String name, AccessControlListObjectClientBean acl)
			throws Exception {
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName(name);
		def.setAddToFolderOption(parent);
		def.setAcl(acl);
		return (FolderObjectClientBean) sc.createGlobalObject(def);
	}

	@Test
	public void aclIsCopiedToTheSameNamedFolder() throws Exception {
		SessionController sc = RoiTestServer.connect();
		FolderObjectClientBean root = (FolderObjectClientBean) sc.findGlobalObjectByPath("/");
		AccessControlListObjectClientBean published = sc.getAclByName("Published");
		AccessControlListObjectClientBean priv = sc.getAclByName("Private");
		String name = "setacl" + System.nanoTime();
		folder(sc, folder(sc, root, name + "src", published), "a", priv);
		FolderObjectClientBean dest = folder(sc, folder(sc, root, name + "dst", published), "a", published);

		RoiProperties rp = new RoiProperties();
		SetAclFromFolderToFolder.main(new String[] { rp.getRoiSystemUser(), rp.getRoiSystemPassword(), "/" + name + "src", "/" + name + "dst" });
		// The destination is fetched again by id, so the check reads the stored ACL instead of the
		// bean built before the tool ran.
		assertEquals(priv.getId(), sc.getGlobalObjectById(dest.getId()).getAcl().getId());
	}
}
