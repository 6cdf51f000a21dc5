/*
 * Creates five package folders under a temp directory, configures InvoiceObject extending
 * FileObject with that directory as the output root, generates the sources, and checks that the
 * EJB bean and remote interface files exist in their package folders.
 */
package valdator.roi.ejb.clients;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The sources of a new object class, written into their package folders.
public class MakeRoiJavaClassesForObjectTest {

	@Test
	public void sourcesGoIntoPackageFolders(@TempDir File dir) throws Exception {
		String[] packages = { "beans", "callback", "client/beans", "interfaces/home", "interfaces/remote" };
		// The package folders exist before generation, under valdator/roi/ejb of the temp
		// directory.
		for (int i = 0; i < packages.length; i++)
			new File(dir, "valdator/roi/ejb/" + packages[i]).mkdirs();
		MakeRoiJavaClassesForObject make = new MakeRoiJavaClassesForObject();
		make.setObjectName("InvoiceObject");
		make.setObjectExtend("FileObject");
		make.setClassId("4711");
		make.setOffsetFilePath(dir.getPath());
		make.makeJavaClasses();
		assertTrue(new File(dir, "valdator/roi/ejb/beans/InvoiceObjectEJB.java").isFile());
		assertTrue(new File(dir, "valdator/roi/ejb/interfaces/remote/InvoiceObjectRemote.java").isFile());
	}
}
