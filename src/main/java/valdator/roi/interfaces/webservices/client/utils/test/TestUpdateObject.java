/*
 * Runs a create, read, update and read sequence inside one server transaction, then aborts that
 * transaction. After a connected login, test begins a transaction and passes its id to every later
 * call. It creates a folder under "/" and looks it up by its returned ID. It then sets the
 * folder's DESCRIPTION to an empty string and looks it up again by NAME, printing ID, NAME and
 * DESCRIPTION each time. The transaction id is set right after a successful begin and never
 * cleared in the try block, so the finally block aborts the transaction on the normal path as well
 * as after a failure.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUpdateObject;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;

public class TestUpdateObject extends TestBaseClass 
{
  public TestUpdateObject(String[] args) {
    this.setUserName( args[0]);
    this.setPassWord( args[1]);
    WsProperties prop = new WsProperties();
    this.setUrl( prop.getWebServiceUrl());
  }

  public void test(LoginResponseBean loginResponseBean) throws  Exception {

    StringUtils su = new StringUtils();
    String transactionId = null;
    
    WsBeginTransaction wsBeginTransaction = null;

    try {
      wsBeginTransaction = new WsBeginTransaction( loginResponseBean, this.getUrl());
      // A shorter timeout than the 30 used in TestTransactions.
      int transactionTimeout = 5;
      wsBeginTransaction.setTransactionTimeout( transactionTimeout);
      TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
      // Checked before the id is taken; a failed begin leaves transactionId null, so finally then
      // sends no abort.
      checkResponseError( beginResponse);
      transactionId = beginResponse.getTransactionId();
      
      WsGetObjectByAttribute wsgoba = null;
      ItemsResponseBean itemsResponseBean = null;
      ItemBean[] items = null;
      
      // The same literal is used to create the folder and later to find it by NAME.
      String TESTFOLDERNAME = "WSCreateObjectTestFolderXXXXXXXXXXX";
      
      // Create a folder
      WsCreateFolder wscf = new WsCreateFolder( loginResponseBean, this.getUrl(), transactionId);
      wscf.setName( TESTFOLDERNAME);
      wscf.setDescription( "Test");
      ObjectLookupBean destinationFolder = new ObjectLookupBean();
      destinationFolder.setFullPath( "/");
      wscf.setDestinationFolder( destinationFolder);
      ParseXMLResponseBean parseXMLResponseBean = wscf.doWs();
      checkResponseError( parseXMLResponseBean);
      String[] folderId = parseXMLResponseBean.getReturnValues();
      Long fuId = null;
      
      if ( folderId != null ) {
        // The returned id comes quoted, so quotes are stripped before parsing: "\"1234\"" becomes
        // "1234" and then 1234. If no values come back, fuId stays null.
        fuId = new Long( su.strReplace(folderId[0], "\"", "") );
      }
      
      System.err.println("Folder has been created with Id :" + fuId );

      wsgoba = new WsGetObjectByAttribute( loginResponseBean, this.getUrl(), transactionId);
      wsgoba.setAttributeName( "ID");
      // Concatenation gives the decimal id, or the text "null" when the create returned nothing.
      wsgoba.setAttributeValue("" + fuId );
      wsgoba.setOperator("=");
      // The ID lookup uses data type 2, while the NAME lookup below uses 0.
      wsgoba.setAttributeValueDataType( 2);
      wsgoba.setIgnoreCase(false);
      wsgoba.setObjectClassName("FolderObject");
      // This order fixes the attribute indexes read below: 0 is ID, 1 is NAME and 2 is
      // DESCRIPTION.
      wsgoba.setAttributeNames( new String[] { "ID", "NAME", "DESCRIPTION"});
      itemsResponseBean = wsgoba.doWs();
        
      checkResponseError( itemsResponseBean);
      items = itemsResponseBean.getItems();
      long userID = 0;
      
      if ( items != null ) {
        int len = items.length;
        for ( int i=0; i<len; i++ ) {
          System.err.println("ID : " + su.strReplace( items[i].getAttributes()[0], "\"", ""));
          // Overwritten for each item, so after the loop it holds the last item's id.
          userID = new Long( su.strReplace( items[i].getAttributes()[0], "\"", ""));
          System.err.println("NAME : " + su.strReplace( items[i].getAttributes()[1], "\"", ""));
          System.err.println("DESCRIPTION : " + su.strReplace( items[i].getAttributes()[2], "\"", ""));
        }
      }

      // Update object
      WsUpdateObject wsuo = new WsUpdateObject( loginResponseBean, this.getUrl(), transactionId);
      ObjectLookupBean fileObject = new ObjectLookupBean();
      // Targets the folder just created by its parsed id.
      fileObject.setObjectId( fuId);
      fileObject.setClassName("FileObject");
      wsuo.setObject( fileObject);
      // An empty description is written, which is why the second read guards against a null
      // DESCRIPTION.
      wsuo.addAttribute("DESCRIPTION", "");
      parseXMLResponseBean = wsuo.doWs();
      checkResponseError( parseXMLResponseBean);

      wsgoba = new WsGetObjectByAttribute( loginResponseBean, this.getUrl(), transactionId);
      wsgoba.setAttributeName( "NAME");
      // Finds the same folder again by name, inside the same transaction, to show the updated
      // attributes.
      wsgoba.setAttributeValue("" + TESTFOLDERNAME );
      wsgoba.setOperator("=");
      wsgoba.setAttributeValueDataType( 0);
      wsgoba.setIgnoreCase(false);
      wsgoba.setObjectClassName("FolderObject");
      wsgoba.setAttributeNames( new String[] { "ID", "NAME", "DESCRIPTION"});
      itemsResponseBean = wsgoba.doWs();
        
      checkResponseError( itemsResponseBean);
      items = itemsResponseBean.getItems();
      userID = 0;
      
      if ( items != null ) {
        int len = items.length;
        for ( int i=0; i<len; i++ ) {
          System.err.println("ID : " + su.strReplace( items[i].getAttributes()[0], "\"", ""));
          userID = new Long( su.strReplace( items[i].getAttributes()[0], "\"", ""));
          System.err.println("NAME : " + su.strReplace( items[i].getAttributes()[1], "\"", ""));
          // DESCRIPTION may come back null after the update, so an empty string is substituted
          // before strReplace.
          System.err.println("DESCRIPTION : " + su.strReplace( items[i].getAttributes()[2] == null ? "": items[i].getAttributes()[2] , "\"", ""));
        }
      }

    } catch ( Exception e ) {
      e.printStackTrace(System.err);
    } finally {
      // Reached with a non-null id whenever begin succeeded, including full success, so the
      // created folder is never left under a committed transaction here.
      if ( transactionId != null ) {
        // transaction has not been ended
        System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
        WsAbortTransaction wsAbortTransaction = new WsAbortTransaction( loginResponseBean, this.getUrl(), transactionId);
        // The abort reply is not checked; an exception thrown here leaves test and is printed by
        // main's catch.
        wsAbortTransaction.doWs();
        transactionId = null;
      }
    }

  }
 
  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
    } else {
      try {
        TestUpdateObject test = new TestUpdateObject(args);
        LoginResponseBean loginResponseBean = test.runLogin( test.getUserName(), test.getPassWord(), test.getUrl());
        // Without a connected login, test is skipped and only the closing message is printed.
        if ( loginResponseBean.getConnected()) {
          test.test( loginResponseBean);
        } 
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
      System.err.println("ende test");
    }
  }
  
}
