/*
 * Exercises scope ACLs on folders under a fixed repository path and prints each folder's ACL ids
 * and names recursively after every step. test builds a four-level chain of new folders, adds
 * three scope ACLs to the top one with leaveAcl, removes them again, deletes the tree and closes
 * with abort. test2 reuses or creates the same top folder, sets one scope ACL with update, repeats
 * the add and remove steps and closes with end. test3 only prints the ACLs of an existing folder,
 * and main runs just that one. Each test opens its own transaction and relies on its finally block
 * to abort it when an exception skips the closing call.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

public class TestLeaveScopeACL 
{
	/**
	 * The session comes from the caller, and this class never connects or disconnects it.
	 */
	private SessionController sessionController = null;
	
	public TestLeaveScopeACL(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}
	
	public void test() throws Exception
	{
		String offsetFolder = "/agorum/roi/Files/d4wdemo/Entwicklung";
		// The lookup path equals offsetFolder, and the cast below assumes the object found there
		// is a folder.
		GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo/Entwicklung");
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			String[] allFolders = { "MeinLeaveScopeACLTest", "A", "B", "C" };
			FolderObjectClientBean destinationFolder = (FolderObjectClientBean)gocb;
			FolderObjectClientBean myFolder = null;
			int lenF = allFolders.length;
			// Each created folder becomes the parent of the next, so the names nest as
			// MeinLeaveScopeACLTest/A/B/C.
			for (int iF = 0; iF < lenF; iF++)
			{
				FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionController);
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, allFolders[iF]);
				facade.setWithTransaction(true);
				facade.setDestinationFolder(destinationFolder);
				myFolder = (FolderObjectClientBean)facade.create();
				destinationFolder = myFolder;
			}
			// The top folder is read again by path because myFolder now holds the deepest folder,
			// C.
			myFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(offsetFolder + "/" + allFolders[0]);
			// zuerst ScopeACL's hinzufügen
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)myFolder.getNewDefinition(sessionController);
			def.setSystemOption("setScopeAcls", new String[]{ "ACLd4wdemoSales", "ACLd4wdemoDevelopment", "ACLd4wdemoInfo" });
			// The ACL names travel in the definition as a system option, and leaveAcl receives
			// that definition with a null first argument.
			myFolder.leaveAcl(null, def);
			printAllAcls(sessionController, myFolder);
			System.err.println("\n\n\n");
			def = (GlobalObjectClientBeanDefinition)myFolder.getNewDefinition(sessionController);
			def.setSystemOption("deleteScopeAcls", new String[]{ "ACLd4wdemoSales", "ACLd4wdemoDevelopment", "ACLd4wdemoInfo" });
			myFolder.leaveAcl(null, def);
			printAllAcls(sessionController, myFolder);
			myFolder.delete();
			// The transaction closes with abort rather than end, and clearing rth afterwards keeps
			// the finally block from aborting a second time.
			rth.abort();
			rth = null;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// rth is still set only when an exception struck before the closing call. Errors from
			// this abort are ignored, so the original exception is the one that propagates.
			if (rth != null)
			{
				try
				{
					rth.abort();
					rth = null;
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
	
	public void test2() throws Exception
	{
		String offsetFolder = "/agorum/roi/Files/d4wdemo/Entwicklung";
		GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo/Entwicklung");
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean myFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(offsetFolder + "/MeinLeaveScopeACLTest");
			FolderObjectSessionFacade facade = null;
			// isPathCreated stays true when the top folder already exists. When it is false, the
			// folder is created here and its A/B/C children are created below.
			boolean isPathCreated = true;
			if (myFolder == null)
			{
				isPathCreated = false;
				facade = new FolderObjectSessionFacade(sessionController);
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "MeinLeaveScopeACLTest");
				facade.setWithTransaction(true);
				facade.setDestinationFolder((FolderObjectClientBean)gocb);
				myFolder = (FolderObjectClientBean)facade.create();
			}
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)myFolder.getNewDefinition(sessionController);
			def.setSystemOption("setScopeAcls", new String[]{ "ACLd4wdemoSales"  });
			// Unlike the later steps, this one assigns a single scope ACL through update instead
			// of leaveAcl, and the first print shows the result.
			myFolder.update(def);
			System.err.println ("\n\n\nAnlegen prüfen \n\n");
			printAllAcls(sessionController, myFolder);
			String[] allFolders = { "A", "B", "C" };
			FolderObjectClientBean destinationFolder = myFolder;
			// Children are added only to a freshly created top folder, so a rerun against an
			// existing folder leaves its subtree as it is.
			if (isPathCreated == false)
			{
				int lenF = allFolders.length;
				for (int iF = 0; iF < lenF; iF++)
				{
					facade = new FolderObjectSessionFacade(sessionController);
					facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, allFolders[iF]);
					facade.setWithTransaction(true);
					facade.setDestinationFolder(destinationFolder);
					destinationFolder = (FolderObjectClientBean)facade.create();
				}
			}
			System.err.println ("\n\n\nVererbung prüfen \n\n");
			// The tree is printed again once the children exist, to show what they received from
			// the parent.
			printAllAcls(sessionController, myFolder);
			// zuerst ScopeACL's hinzufügen
			def = (GlobalObjectClientBeanDefinition)myFolder.getNewDefinition(sessionController);
			def.setSystemOption("setScopeAcls", new String[]{ "ACLd4wdemoSales", "ACLd4wdemoDevelopment", "ACLd4wdemoInfo" });
			myFolder.leaveAcl(null, def);
			System.err.println ("\n\n\nleave prüfen \n\n");
			printAllAcls(sessionController, myFolder);
			// This heading is printed ahead of the deleteScopeAcls step that follows.
			System.err.println ("\n\n\n Alle ScopeACL wurden gelöscht \n\n");
			def = (GlobalObjectClientBeanDefinition)myFolder.getNewDefinition(sessionController);
			def.setSystemOption("deleteScopeAcls", new String[]{ "ACLd4wdemoSales", "ACLd4wdemoDevelopment", "ACLd4wdemoInfo" });
			myFolder.leaveAcl(null, def);
			printAllAcls(sessionController, myFolder);
			// Unlike test, this method closes with end, so the folders and ACL changes it made are
			// kept.
			rth.end();
			rth = null;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					rth.abort();
					rth = null;
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
	
	public void test3() throws Exception
	{
		String offsetFolder = "/agorum/roi/Files/d4wdemo/Entwicklung/TestXY";
		// The path here is one level deeper than in the other tests, and gocb is not cast, because
		// printAllAcls accepts any object.
		GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath(offsetFolder);
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			printAllAcls(sessionController, gocb);
			rth.end();
			rth = null;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (rth != null)
			{
				try
				{
					rth.abort();
					rth = null;
				}
				catch(Exception ex)
				{
				}
			}
		}
	}

	
	/**
	 * Prints, for one user, the result of checkEffectiveAccess with four fixed masks labelled ALL,
	 * WRITE, PROTECTED and READ, then recurses depth first into the items of a folder.
	 */
	private void printAccess(GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception
	{
		System.err.println("PATH : " + clientBean.getAnyFolderPath());
		System.err.println(user.getName() + ", ALL : " + clientBean.checkEffectiveAccess(user, 16777215L));
		System.err.println(user.getName() + ", WRITE : " + clientBean.checkEffectiveAccess(user, 2L));
		System.err.println(user.getName() + ", PROTECTED : " + clientBean.checkEffectiveAccess(user, 16384L));
		System.err.println(user.getName() + ", READ : " + clientBean.checkEffectiveAccess(user, 1L));
		if (clientBean instanceof FolderObjectClientBean)
		{
			FolderObjectClientBean folder = (FolderObjectClientBean)clientBean;
			if (folder != null)
			{
				GlobalObjectClientBean[] items = folder.getItems();
				if (items != null)
				{
					int len = items.length;
					for (int i = 0; i < len; i++)
					{
						printAccess(items[i], user);
					}
				}
			}
		}
	}
	
	/**
	 * Walks the tree depth first. It prints each object's path and each of its ACL ids with the
	 * name that id resolves to, then descends into a folder's items. Non-folder objects and
	 * folders whose items are null end the recursion.
	 */
	private void printAllAcls(SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
	{
		System.err.println("PATH : " + clientBean.getAnyFolderPath());
		long[] allAcls = clientBean.getAllAclIDs();
		if (allAcls.length > 0)
		{
			int len = allAcls.length;
			for (int i = 0; i < len; i++)
			{
				// Each ACL id is resolved as a global object to print its name, which costs one
				// lookup per id.
				System.err.println("ACL[" + i + "] = " + allAcls[i] + ", " + sessionController.getGlobalObjectById(new Long(allAcls[i])).getName());
			}
		}
		if (clientBean instanceof FolderObjectClientBean)
		{
			FolderObjectClientBean folder = (FolderObjectClientBean)clientBean;
			if (folder != null)
			{
				GlobalObjectClientBean[] items = folder.getItems();
				if (items != null)
				{
					int len = items.length;
					for (int i = 0; i < len; i++)
					{
						printAllAcls(sessionController, items[i]);
					}
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		System.err.println("Hallo");
		try
		{
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestLeaveScopeACL");
			SessionController sessionController = null;
			sessionController = SessionController.connect(credential);
			TestLeaveScopeACL testLeaveScopeACL = new TestLeaveScopeACL(sessionController);
			// Only test3 runs; reaching test or test2 means changing this call.
			testLeaveScopeACL.test3();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}

}
