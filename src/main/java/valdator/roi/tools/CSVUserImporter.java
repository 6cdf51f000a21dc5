package valdator.roi.tools;

import valdator.commons.utils.CSVParser;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Import users from a CSV file
 */
public class CSVUserImporter {
  /**
   * Must end with '/' because parentFolderName is appended directly: "Import" becomes
   * "valdator/roi/Administration/User/Import".
   */
  private static final String userAdminBasePath = "valdator/roi/Administration/User/";

  /**
   * @param sessionController
   * @param csvInputStream Input Stream of the CSV File
   * @param passwordDefault Default password for lines without a password
   * @param delim Delimiter between columns
   * @param parentFolderName Optional parent folder name for all users to be created.
   * @return Returns the list of created or updated users. Lines that failed are not contained.
   * @throws Exception
   */
  public List<Object> importUsersFromCsvFile(SessionController sessionController, InputStream csvInputStream,
      String passwordDefault, String delim, String parentFolderName) throws Exception {
    List<Object> resultList = new ArrayList<Object>();
    
		CSVParser csvParser = new CSVParser();
		if (delim != null && delim.trim().length() > 0) {
			csvParser.setDelimChar(delim.charAt(0));
		}
		ArrayList<Hashtable<Object, Object>> parsedLines = new ArrayList<Hashtable<Object, Object>>();
		try {
			// On a parse failure the exception is printed, the line list stays empty, and an empty
			// result is returned.
			parsedLines = csvParser.parseCSV(csvInputStream, true);
		} catch (Exception e) {
		  e.printStackTrace(System.err);
		}
		int len = parsedLines.size();
		RoiTransactionHandler transactionHandler = null;
		// Each line runs in its own transaction. A failing line is aborted and left out of
		// resultList, and the remaining lines still run.
		for (int i = 0; i < len; i++) {
		  try {
		    boolean create = true;
		    transactionHandler = new RoiTransactionHandler();
		    transactionHandler.begin();
  		  // This is checked per line, so with no parsed lines nothing is thrown.
  		  if (csvInputStream == null) {
  		    throw new Exception("No CSV-File specified"); 
  		  }
  		  
        // create with DirectoryUserObjectSessionFacade
        DirectoryUserObjectSessionFacade userFacade = new DirectoryUserObjectSessionFacade(sessionController);
        
  		  // get values of line
  		  Hashtable<Object, Object> lineHash = (Hashtable<Object, Object>) parsedLines.get(i);
        String firstName = (String) lineHash.get("FirstName");
        String lastName = (String) lineHash.get("LastName");
        String userName = (String) lineHash.get("UserName");
        String userEmail = (String) lineHash.get("MailAddress");
        String password = (String) lineHash.get("Password");
        String language = (String) lineHash.get("Language");
        
        // check values and set defaults if needed
        firstName = (firstName != null ? firstName : "");
        lastName = (lastName != null ? lastName : "");
        userEmail = (userEmail != null ? userEmail : "");
        // A missing user name is derived: "Anna" and "Berg" give "Anna.Berg", and a last name
        // alone gives "Berg". A first name alone gives no name, and the line is rejected.
        if (userName == null || userName.length() == 0) {
          if (firstName.length() > 0 && lastName.length() > 0) {
            userName = firstName + "." + lastName;
          } else if (firstName.length() == 0 && lastName.length() > 0) {
            userName = lastName;
          }
        }
        if (userName == null || userName.length() == 0) {
          throw new Exception("Found no User Name in CSV-File");
        }
	        
        // check if the user already exists
        DirectoryUserObjectClientBean user = null;
        try {  
          // A failing lookup is treated as "not found", so the user is created.
          user = sessionController.getUserByName(userName);
        } catch (Exception ex) {
          // Not necessary. If no user was found, just import below.
        }
        if(user != null) {
          // If the user already exists -> update
          System.out.println("CSVUserImporter: User found, update existing one.");
          userFacade.setGlobalObject(user);
          create = false;
        } 
        
        // set attributes in the user facade
        userFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, userName);
        userFacade.setGivenName(firstName);
        userFacade.setFamilyName(lastName);
        userFacade.setUserName(userName);
        String[] emailAddresses = null;
        if (userEmail.length() == 0) {
          throw new Exception("Found no mail address for user in CSV-File.");
        } else {
          emailAddresses = new String[] {userEmail};
        }
        userFacade.setEmailAddresses(emailAddresses);
        
        // A blank password falls back to the default. A non-blank password is used untrimmed.
        // Existing users also get this password set on update.
        if (password == null || password.trim().length() == 0) {
          if (passwordDefault != null && passwordDefault.trim().length() > 0) {
            password = passwordDefault;
          } else {
            throw new Exception("Found no password for user in CSV-File and no default password given.");
          }
        }
        if (language == null || language.trim().length() == 0) {
          language = "de"; 
        }
        userFacade.setPassWord(password);
        userFacade.setLanguage(language);

        // set the parent folder
        FolderObjectClientBean parentFolder = null;
        // The folder path is resolved once per line. It is also set as the destination for users
        // who already exist.
        if (parentFolderName != null && parentFolderName.trim().length() > 0) {
          // create a folder for the import if parentFolderName is set
          RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);
          parentFolder = roiFileSystem.createFullpath(userAdminBasePath + parentFolderName);
        } else {
          // use userAdminBasePath if parentFolderName is not set
          parentFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(userAdminBasePath);
        }
        userFacade.setDestinationFolder(parentFolder);

        if (create) {
          user = (DirectoryUserObjectClientBean) userFacade.create();
        } else {
          user = (DirectoryUserObjectClientBean) userFacade.update();
        }
        
        resultList.add(user);
      
        // Setting the handler to null after end() keeps the finally block from aborting a
        // committed transaction. Any earlier exception leaves it set, so the line is aborted.
        transactionHandler.end();
        transactionHandler = null;
        
      } catch(Exception ex) {
        ex.printStackTrace(System.err);
      } finally {
        if(transactionHandler != null) {
          transactionHandler.abort();
        }
      }
    }
		return resultList;
  }


}
