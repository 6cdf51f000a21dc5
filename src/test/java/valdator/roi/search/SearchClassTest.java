/*
 * Creates one folder with a unique nanoTime name. It then finds it four ways: by one attribute
 * with exact and LIKE matching, by two attributes joined with AND, and through a count-only
 * SearchClass query.
 */
package valdator.roi.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

// Attribute / database search through SystemSessionRemote.getSuperObjectByAttribute(s), SearchClass and the Search EJB.
public class SearchClassTest {

	@Test
	public void findsObjectsByAttributes() throws Exception {
		SessionController sc = RoiTestServer.connect();
		String name = "SearchClassTest-" + System.nanoTime();
		FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sc);
		def.setName(name);
		def.setDescription("attribute search");
		FolderObjectClientBean folder = (FolderObjectClientBean) sc.createGlobalObject(def);

		// The upper-cased name with the flag true still finds exactly this folder. The search is
		// limited to the folder class.
		SuperObjectClientBean[] hits = sc.getSuperObjectByAttribute(sc, GlobalObjectClientBean.NAME_ATTRIBUTE, name.toUpperCase(), true,
				sc.getClassObject(FolderObjectClientBean.CLASS_NAME));
		assertEquals(1, hits.length);
		assertEquals(folder.getId(), hits[0].getId());

		// a '%' makes it a LIKE search
		hits = sc.getSuperObjectByAttribute(sc, GlobalObjectClientBean.NAME_ATTRIBUTE, name.substring(0, name.length() - 3) + "%", false,
				sc.getClassObject(GlobalObjectClientBean.CLASS_NAME));
		assertEquals(1, hits.length);

		// two conditions joined by AND: the description has to match too
		hits = sc.getSuperObjectByAttributes(sc, sc.getClassObject(FolderObjectClientBean.CLASS_NAME),
				new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE },
				new Object[] { name, "other" }, new int[] { SearchClass.EQUAL, SearchClass.EQUAL }, new boolean[] { false, false },
				new int[] { SearchClass.NOP, SearchClass.AND, SearchClass.AND }, null, null);
		assertNull(hits); // an empty result is null

		SearchClass search = new SearchClass(sc);
		// With count only, the search yields a count instead of objects, read back by
		// getSelectCounter.
		search.setCountOnly();
		search.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
		search.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, "NAME", name, false);
		search.openSearch(GlobalObjectClientBean.CLASS_NAME);
		assertEquals(1, search.getSelectCounter());
		sc.disconnect();
	}
}
