/*
 * Copies access control lists from the folders of a source tree onto the same-named folders of a
 * destination tree, and also copies the object text key. setAcl resolves both paths through the
 * session and checks that they are two distinct folders. It then hands off to setAclRecursiv,
 * which walks both trees in parallel by child name. main builds a session from four command-line
 * arguments and runs setAcl once.
 */
package valdator.roi.tools;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class SetAclFromFolderToFolder {

	/**
	 * Used to resolve the two paths and to create the definition passed to leaveAcl.
	 */
	private SessionController sessionController = null;

	public SetAclFromFolderToFolder(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void setAcl(String sourcePath, String destinationPath)
			throws Exception {

		// The cast throws ClassCastException if a path resolves to an object that is not a folder.
		FolderObjectClientBean sourceFolder = (FolderObjectClientBean) sessionController
				.findGlobalObjectByPath(sourcePath);
		FolderObjectClientBean destinationFolder = (FolderObjectClientBean) sessionController
				.findGlobalObjectByPath(destinationPath);

		// Comparing ids rejects copying a tree onto itself. A missing folder or identical ids only
		// prints a message to stderr; nothing is thrown.
		if (sourceFolder != null && destinationFolder != null
				&& sourceFolder.getId().longValue() != destinationFolder.getId().longValue()) {
			setAclRecursiv(sourceFolder, destinationFolder);
		} else {
			System.err.println("Source oder DestinationFolder nicht korrekt");
		}
	}

	/**
	 * Only child folders that have a same-named folder in the destination are handled. Other
	 * items, and folders with no counterpart, are skipped together with their subtrees. The two
	 * root folders' own ACLs are never changed.
	 */
	private void setAclRecursiv(FolderObjectClientBean sourceFolder,
			FolderObjectClientBean destinationFolder) throws Exception {
		GlobalObjectClientBean[] items = sourceFolder.getItems();
		if (items != null) {
			int len = items.length;
			for (int i = 0; i < len; i++) {
				System.err.println("Object: " + items[i].getAnyFolderPath());
				if (items[i] instanceof FolderObjectClientBean) {
					FolderObjectClientBean sFolder = (FolderObjectClientBean) items[i];
					FolderObjectClientBean dFolder = (FolderObjectClientBean) destinationFolder
							.getItem(sFolder.getName());
					if (dFolder != null) {
						System.err
								.println("Destination: " + dFolder.getAnyFolderPath());
						AccessControlListObjectClientBean aclSource = sFolder
								.getAcl();
						AccessControlListObjectClientBean aclDestination = dFolder
								.getAcl();
						// Compared by id. When both already share an ACL nothing is set, but
						// recursion below still visits the children.
						if (aclSource.getId().longValue() != aclDestination.getId().longValue()) {
							AccessControlListObjectClientBean acl = aclSource;
							System.err.println("set ACL :" + acl.getName());
							SuperObjectClientBeanDefinition def = null;
							// A source folder with no subfolders is applied through leaveAcl with
							// a definition carrying a system option. Any other folder gets setAcl
							// directly.
							if (sFolder.getItemsCountOnlyFolder() <= 0) {
								def = dFolder.getNewDefinition(sessionController);
								def.setSystemOption("leaveAclToObjectsWithThisAcl ", "");
								dFolder.leaveAcl(acl, def);
								System.err.println("ACL wird durchvererbt");
							} else {
								dFolder.setAcl(acl);
							}

							// The text key is copied only when the ACLs differed.
							dFolder.setAttribute(GlobalObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE, AttributeValue.newAttributeValueObject(sFolder.getObjectTextKey()));
						}
						// Recursion depth equals the nesting depth of matching folder pairs.
						this.setAclRecursiv(sFolder, dFolder);
					}
				}

			}
		}
	}

	public static void main(String[] args) {
	  String userName = null;
	  String password = null;
	  String sourcePath  = null;
	  String destinationPath = null;
	    
		try {
		  
		  // The test is true only when args is non-null and has at least four entries. Any extra
		  // arguments are ignored.
		  if (args != null && (args == null || args.length >= 4)) {
  		  userName = args[0];
  			password = args[1];
  			sourcePath  = args[2];
  			destinationPath = args[3];

  			System.setProperty("org.jboss.mq.il.oil.localAddr", "1.1.1.1");
  			System.setProperty("org.jboss.mq.il.oil.localPort","9876");

  			new RoiProperties();
  			CredentialObject credential = new CredentialObject();
  			credential.setUserName(userName);
  			credential.setPassWord(password);
  			credential.setModulInfo("SetAclFromFolderToFolder");
  			// The module info name is sent along with the user credentials when connecting.
  			SessionController sessionController = SessionController
  					.connect(credential);

  			SetAclFromFolderToFolder setAclFromFolderToFolder = new SetAclFromFolderToFolder(
  					sessionController);

  			setAclFromFolderToFolder.setAcl(sourcePath, destinationPath);
		  } else {
        System.err.println("Aufruf:\n" +
            "SetAclFromFolderToFolder UserName UserPassword sourcePath destinationPath\n");
		  }

		} catch (Exception e) {
			// Any failure, including a failed connection or cast, is printed, and the closing
			// message is still written.
			e.printStackTrace(System.err);
		}
		System.err.println("Programm ende");
	}
}
