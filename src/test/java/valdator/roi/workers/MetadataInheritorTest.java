/*
 * Creates a parent folder under the root and a child folder inside it. The test sets an
 * inheritable "color" attribute on the parent and polls until the child shows it, then changes the
 * value and polls again. Finally it waits until the metadata-inheritance queue table holds neither
 * object, which it reads with a direct JDBC query.
 */
package valdator.roi.workers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.QueueUtils;
import valdator.roi.ejb.common.SessionController;

// Metadata inheritance, the MetadataInheritor worker copies a folder's inheritable metadata to the objects in it.
public class MetadataInheritorTest {

	private static GlobalObjectClientBean folder(SessionController sc, FolderObjectClientBean parent) throws Exception {
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName("mdinherit" + System.nanoTime());
		def.setAddToFolderOption(parent);
		return sc.createGlobalObject(def);
	}

	/**
	 * Loads the object fresh by id and returns the first value of its "color" attribute, or null
	 * when it has none.
	 */
	private static String inherited(SessionController sc, GlobalObjectClientBean object) throws Exception {
		AttributeValue[] av = sc.getGlobalObjectById(object.getId()).getExtendedAttributeAll("color");
		return av == null ? null : av[0].getString();
	}

	@Test
	public void inheritableMetadataReachesTheChild() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean parent = (FolderObjectClientBean) folder(sc, (FolderObjectClientBean) sc.findGlobalObjectByPath("/"));
		GlobalObjectClientBean child = folder(sc, parent);
		parent.setInheritableExtendedAttributeAndSave("color", "red");
		// Each wait loop polls up to 600 times at 100 ms, about a minute, and the assertion after
		// it fails if the value has not arrived by then.
		for (int i = 0; i < 600 && inherited(sc, child) == null; i++)
			Thread.sleep(100);
		assertEquals("red", inherited(sc, child));

		// a change of the parent's metadata reaches the child (MetadataInheritanceAttachedService)
		parent.setInheritableExtendedAttributeAndSave("color", "blue");
		for (int i = 0; i < 600 && !"blue".equals(inherited(sc, child)); i++)
			Thread.sleep(100);
		assertEquals("blue", inherited(sc, child));
		// the queue may hold other tests' objects: only these two are waited for
		for (int i = 0; i < 600 && queued(parent, child) > 0; i++)
			Thread.sleep(100);
		// Once this count is zero, neither object is still waiting in the queue.
		assertEquals(0, queued(parent, child));
	}

	private static long queued(GlobalObjectClientBean parent, GlobalObjectClientBean child) throws Exception {
		try (Connection conn = new ConnectionUtils().getConnection();
				PreparedStatement ps = conn.prepareStatement("select count(*) from " + QueueUtils.QUEUE_TOMETADATAINHERITANCEINDEX + " where ID in (?, ?)")) {
			ps.setLong(1, parent.getId());
			ps.setLong(2, child.getId());
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}
}
