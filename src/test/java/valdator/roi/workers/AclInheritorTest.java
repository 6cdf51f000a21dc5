/*
 * Creates a folder under the root and sets an extended attribute on it. This gives the folder an
 * attached metadata object, reached through an attribute relation. The test then changes the
 * folder's ACL and polls until the attached object's ACL follows. Finally it runs SetACLAction
 * with parameters written to MetaDb and checks that the folder gets the named ACL.
 */
package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.SessionControllerStatistic;
import valdator.roi.timephasedaction.actions.SetACLAction;

// ACL inheritance, the AclInheritor worker (queued by GlobalObjectCallBack on an ACL change) and the SetACLAction.
public class AclInheritorTest {

	private static GlobalObjectClientBean folder(SessionController sc) throws Exception {
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName("aclinherit" + System.nanoTime());
		def.setAddToFolderOption((FolderObjectClientBean) sc.findGlobalObjectByPath("/"));
		return sc.createGlobalObject(def);
	}

	/**
	 * Reads the ACL id of the right-hand object of the first attribute relation, loading the
	 * object fresh by id; an object without such a relation makes this throw instead of returning
	 * null.
	 */
	private static Long attachedAcl(SessionController sc, GlobalObjectClientBean object) throws Exception {
		RelationObjectClientBean[] rel = sc.getGlobalObjectById(object.getId()).getRightwardRelations(AttributeRelationObjectClientBean.CLASS_NAME);
		return rel[0].getRightObject().getAcl().getId();
	}

	@Test
	public void aclChangeReachesTheAttachedMetadata() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		GlobalObjectClientBean folder = folder(sc);
		folder.setExtendedAttributeAndSave("inherit", "value");
		assertNotNull(attachedAcl(sc, folder));

		AccessControlListObjectClientBean acl = sc.getAclByName("Private");
		folder.setAcl(acl);
		// The ACL change is applied in the background, so the loop polls up to 600 times at 100
		// ms, about a minute, before the final assertion.
		for (int i = 0; i < 600 && !acl.getId().equals(attachedAcl(sc, folder)); i++)
			Thread.sleep(100);
		assertEquals(acl.getId(), attachedAcl(sc, folder));

		// the time-phased action sets the ACL named in its MetaDb parameters
		String action = "SetACLTest" + System.nanoTime();
		// The bundle path ends in Parameters/, so Active and ACLName are stored under the action's
		// Parameters subtree.
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + action + "/Parameters/")) {
			mdu.setString("Active", "true");
			mdu.setString("ACLName", "Published");
			mdu.commit();
		}
		SystemStatistic stat = SessionControllerStatistic.getInstance();
		new SetACLAction().invoke(stat, sc, folder, action);
		assertEquals(sc.getAclByName("Published").getId(), sc.getGlobalObjectById(folder.getId()).getAcl().getId());
	}
}
