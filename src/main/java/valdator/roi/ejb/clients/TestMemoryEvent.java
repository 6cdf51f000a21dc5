/*
 * Publishes messages and takes memory readings against the ROI server through a connected
 * SessionController. main logs in with the system credentials from RoiProperties and runs
 * updateAll. updateAll walks the folder tree depth first from "/" and, for each item, publishes an
 * "updateObjectListener" message inside its own transaction. The walk counts folders and documents
 * in fields shared across the recursion. memoryAllFolderPath and fireEvent are separate runs: one
 * repeats a folder-path lookup and compares free memory, the other publishes a burst of messages.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Date;

public class TestMemoryEvent {	
	private SessionController sessionController = null;
	/**
	 * The counters are instance fields, not locals, so every recursive call of updateAllRecursiv
	 * adds to the same totals; each entry method resets them first.
	 */
	private long countFolder = 0;
	private long countDocument = 0;
	private long sizeDocument = 0;
	
	public TestMemoryEvent(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void memoryAllFolderPath() throws Exception {
		countFolder = 0;
		countDocument = 0;
		sizeDocument = 0;
		
		FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/valdator/Entwicklung/t1/t2/t3/t4/t5/t6/t7/t8/t9/t10/t1/t2/t3/t4/t5/t6/t7/t8/t9/t10/t1/t2/t3/t4/t5/t6/t7/t8/t9/t10/t1/t2/t3/t4/t5/t6/t7/t8/t9/t10/txt/extern/projekte/cvs/Projekt Farao/farao/java_encrease/src/de/encrease/farao/commission/faraosystems/bankproducts/servlet");
		String[] allFolder = null;
		
		// Free memory is sampled once before the loop, so the printed difference is positive when
		// the free heap shrank over the 1000 calls; a garbage collection in between can make it
		// smaller or negative.
		long freeMem = Runtime.getRuntime().freeMemory(); 
		System.err.println("FreeMemory = "+freeMem+" / "+Runtime.getRuntime().maxMemory());
		for (int i=0;i<1000;i++) {
			focb.getAllFolderPathObjects();
		}
		System.err.println("FreeMemory diff = "+(freeMem-Runtime.getRuntime().freeMemory())+" / "+Runtime.getRuntime().maxMemory());		
	}
	
	public void updateAll() throws Exception {
		countFolder = 0;
		countDocument = 0;
		sizeDocument = 0;
		
		FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/");		
		updateAllRecursiv(focb);
		System.err.println("countFolder = "+countFolder+", countDocument = "+countDocument+", sizeDocument = "+sizeDocument);
	}
	
	public void updateAllRecursiv(FolderObjectClientBean focb) throws Exception {
		// A counter that is a multiple of 200, zero included, triggers the print, so until the
		// first document is counted every call prints.
		if (countDocument%200==0 || countFolder%200==0) {
			System.err.println("countFolder = "+countFolder+", countDocument = "+countDocument+", sizeDocument = "+sizeDocument);
		}
		if (focb != null) {
			GlobalObjectClientBean[] goArr = focb.getItems();
			if (goArr != null) {
				int len = goArr.length;
				for (int i=0;i<len;i++) {
					if (goArr[i] != null) {
						
						RoiTransactionHandler rth = null;
						try {
							rth = new RoiTransactionHandler();
							rth.begin();

							sendMessage(goArr[i].getId(),goArr[i].getClassName());
							
							rth.end();
						} catch (Exception e) {
							// errors are ignored, the transaction is aborted below
						} finally {
							// abort runs on every path, also after a successful end(), and its
							// exceptions are discarded, so a failure on one item never stops the
							// walk.
							try {rth.abort();} catch (Exception e){}
						}
						goArr[i].getAllFolderPath();
						// Only folders are descended into; an item that is neither a folder nor a
						// document is visited but not counted.
						if (sessionController.isFolder(goArr[i])) {
							countFolder++;
							updateAllRecursiv((FolderObjectClientBean)goArr[i]);
						} else if (sessionController.isDocument(goArr[i])) {
							countDocument++;
						}
						if (countDocument%100==0 || countFolder%100==0) {
							System.err.println("countFolder = "+countFolder+", countDocument = "+countDocument+", sizeDocument = "+sizeDocument);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each message carries the object's id as "value", the object's class name, and an event type
	 * equal to the topic name.
	 */
	private void sendMessage(java.lang.Long id, String classname) throws Exception {
		MessageUtils mu = new MessageUtils();
		MessageBean mb = new MessageBean();
		
		mb.setObjectProperty("value", id);
		mb.setObjectProperty("eventType", "updateObjectListener");
		mb.setObjectProperty("className", classname);
		
		mu.publishToTopic("updateObjectListener", mb, true);
	}
	
	public void fireEvent() throws Exception {
		
		GlobalObjectClientBean gocb = sessionController.getRootFolder();
		
		// Sends 100000 messages with values 0 to 99999, all naming the root folder's class, and
		// prints progress every 100.
		for (int i=0;i<100000;i++) {
			MessageUtils mu = new MessageUtils();
			MessageBean mb = new MessageBean();
		
			mb.setObjectProperty("value", new java.lang.Long(i));
			mb.setObjectProperty("eventType", "updateObjectListener");
			mb.setObjectProperty("className", gocb.getClassName());
		
			mu.publishToTopic("updateObjectListener", mb, true);
		
			if (i%100 == 0) System.err.println("anzahl : "+i);
		}
	}
	
	public static void main(String[] args) {
		try {
			long startMillis = (new Date()).getTime();
			
			RoiProperties rp = new RoiProperties();
			valdator.roi.ejb.common.CredentialObject credential = new valdator.roi.ejb.common.CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestMemoryEvent");
	
			SessionController sessionController = SessionController.connect(credential);
			TestMemoryEvent testMemoryEvent = new TestMemoryEvent(sessionController);
			testMemoryEvent.updateAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("Finished");
	}
}
