/*
 * Compares MetaDb reads made with and without the cache, logging through GenericCache and timing
 * each batch. main logs in with the system credentials and runs runCacheTest1, which reads
 * property entries through the MetaDb client. It then runs runCacheTest2, which reads folder items
 * through MetaDbUtils. runSCITest is an interactive check that reads the same bundle, waits, and
 * reads it again. The static GenericCache.doLog flag is global state that each cache test switches
 * on at its start and off at its end.
 */
package valdator.roi.ejb.clients;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;

import java.io.BufferedReader;
import java.util.Date;

public class TestMetaDbCache {
	
	private SessionController sessionController = null;
	
	public TestMetaDbCache(SessionController sessionController) {
		this.sessionController = sessionController;		
	}
	
	public void runSCITest() throws java.lang.Throwable {
		System.err.println("SCI Test:\n");
		System.err.println("Read Anzahl offene Akten (1):");
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String[] list = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/customers/SCI/cosirisimport/control/Anzahl offene Akten");
		if (list != null) {
			int len = list.length;
			for (int i=0;i<len;i++) {
				System.err.println("list["+i+"]: "+list[i]);
			}
		}
		System.err.println("\nChange something and press return...");
		// Blocks until a line is entered on standard input, so a change made in the meantime shows
		// up, or not, in the second read of the same bundle.
		BufferedReader din = new BufferedReader(new java.io.InputStreamReader(System.in));
		din.readLine();
		System.err.println("\nRead Anzahl offene Akten (2):");
		list = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/customers/SCI/cosirisimport/control/Anzahl offene Akten");
		if (list != null) {
			int len = list.length;
			for (int i=0;i<len;i++) {
				System.err.println("list["+i+"]: "+list[i]);
			}
		}
		System.err.println("\nSCI Test finished\n");
	}
	
	public void runCacheTest1() throws java.lang.Throwable {
		GenericCache.logGC("=== Cache Test:\n",null);
		// Turned on after the first log call and off before the last one; an exception thrown in
		// between leaves it on for the rest of the JVM.
		GenericCache.doLog = true;
		
		MetaDb metaDb = sessionController.getMetaDbInstance();
						
		GenericCache.logGC("==== Read d4wdemo users (NotCached) at "+new Date()+":",null);		
		Date startReadNotCached = new Date();
		// The log labels this pass, with the flag true, as not cached and the next pass, with
		// false, as cached. Both read "MAIN_TEST" 100 times and log every entry, so the logging
		// cost falls inside both timings.
		for (int i=0;i<100;i++) {
			String[] list = metaDb.listSimplePropertyEntry("MAIN_TEST",true);
			if (list != null) {
				int entriesLen = list.length;
				for (int j=0;j<entriesLen;j++) {
					GenericCache.logGC("===== list["+j+"]: "+list[j],null);
				}
			}
		}		
		// Elapsed time is the difference of two Date millisecond values, so its resolution is that
		// of the system clock.
		GenericCache.logGC("==== Time NotCached: "+(new Date().getTime()-startReadNotCached.getTime())+" ms\n\n\n",null);		
		
		GenericCache.logGC("==== Read d4wdemo users (Cached) at "+new Date()+":",null);
		Date startReadCached = new Date();
		for (int i=0;i<100;i++) {
			String[] list = metaDb.listSimplePropertyEntry("MAIN_TEST",false);
			if (list != null) {
				int entriesLen = list.length;
				for (int j=0;j<entriesLen;j++) {
					GenericCache.logGC("===== list["+j+"]: "+list[j],null);
				}
			}
		}
		GenericCache.logGC("==== Time Cached: "+(new Date().getTime()-startReadCached.getTime())+" ms",null);		
		
		GenericCache.doLog = false;
		GenericCache.logGC("=== \nCache1 Test finished\n",null);
	}
	
	public void runCacheTest2() throws java.lang.Throwable {
		GenericCache.logGC("=== Cache Test:\n",null);
		GenericCache.doLog = true;
		
		valdator.roi.metadb.common.MetaDbUtils metaDbUtils = new valdator.roi.metadb.common.MetaDbUtils(sessionController);
		FolderObjectClientBean fromFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_TEST");
		
		GenericCache.logGC("==== Read d4wdemo users (NotCached) at "+new Date()+":",null);
		Date startReadNotCached = new Date();
		for (int i=0;i<100;i++) {
			// The three-argument call with true is the not-cached pass and the two-argument
			// overload is the cached pass, the same pattern as runCacheTest1 but with folder
			// items.
			MetaDbPropertyBean[] mdpb = metaDbUtils.getItems(null, fromFolder, true);
			if (mdpb != null) {
				int mdpbLen = mdpb.length;
				for (int j=0;j<mdpbLen;j++) {
					GenericCache.logGC("===== mdpb["+j+"]: "+mdpb[j].getName(),null);
				}
			}
		}
		GenericCache.logGC("==== Time NotCached: "+(new Date().getTime()-startReadNotCached.getTime())+" ms\n\n\n",null);
		
		GenericCache.logGC("==== Read d4wdemo users (Cached) at "+new Date()+":",null);
		Date startReadCached = new Date();
		for (int i=0;i<100;i++) {
			MetaDbPropertyBean[] mdpb = metaDbUtils.getItems(null, fromFolder);
			if (mdpb != null) {
				int mdpbLen = mdpb.length;
				for (int j=0;j<mdpbLen;j++) {
					GenericCache.logGC("===== mdpb["+j+"]: "+mdpb[j].getName(),null);
				}
			}
		}
		GenericCache.logGC("==== Time Cached: "+(new Date().getTime()-startReadCached.getTime())+" ms",null);
		
		GenericCache.doLog = false;
		GenericCache.logGC("=== \nCache2 Test finished\n",null);
	}
	
	public static void main(String[] args) {
		try {
			RoiProperties rp = new RoiProperties();
			valdator.roi.ejb.common.CredentialObject credential = new valdator.roi.ejb.common.CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestMetaDbCache");
			
			SessionController sessionController = SessionController.connect(credential);
			
			TestMetaDbCache testMetaDbCache = new TestMetaDbCache(sessionController);
			System.err.println("===");
			testMetaDbCache.runCacheTest1();
			System.err.println("===");
			testMetaDbCache.runCacheTest2();
			System.err.println("===");
			System.err.println("finished");
		} catch (Throwable e) {
			// Any Throwable, including one from the first test, skips the remaining tests and is
			// printed to standard error.
			e.printStackTrace(System.err);
		}
	}
}
