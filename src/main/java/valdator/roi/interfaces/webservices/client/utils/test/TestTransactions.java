/*
 * A repeated transaction round trip over one login. main logs in with the argument credentials and
 * the WsProperties URL, and only calls testTransactions when connected. Each of the 300 iterations
 * begins a transaction, checks the reply, takes its id, and ends that same transaction, checking
 * the end reply too. Any exception stops the loop and prints a stack trace, so later iterations do
 * not run.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestTransactions extends TestBaseClass 
{
  public TestTransactions(String[] args) {
    this.setUserName( args[0]);
    this.setPassWord( args[1]);
    WsProperties prop = new WsProperties();
    this.setUrl( prop.getWebServiceUrl());
  }

  public void testTransactions(LoginResponseBean loginResponseBean) throws  Exception {

    String transactionId = null;
    try {
    	
    	// The iterations run one after another, and each begin is matched by an end before the
    	// next begin.
    	for ( int i=0; i<300; i++ ) {
	      // Transaction begin
	      WsBeginTransaction wsBeginTransaction = new WsBeginTransaction( loginResponseBean, this.getUrl());
	      // set the transaction timeout
	      int transactionTimeout = 30;
	      wsBeginTransaction.setTransactionTimeout( transactionTimeout);
	      // call the webservice
	      TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
	      // Checked before reading the id, so a failed begin is reported rather than passing a
	      // missing id to the end call.
	      checkResponseError( beginResponse);
	      // The id ties the following end call to the transaction just begun.
	      transactionId = beginResponse.getTransactionId();
	
	      System.err.println("began transaction: " + i);
	
	      // End the transaction
	      WsEndTransaction wsEndTransaction = new WsEndTransaction( loginResponseBean, this.getUrl(), transactionId);
	      // This checks the end response, so an error in ending the transaction is detected
	      // here.
	      checkResponseError( wsEndTransaction.doWs());
	      // Cleared after a checked end, so a non-null value means a transaction was begun but not
	      // confirmed ended.
	      transactionId = null;
    	}
    } catch ( Exception e ) {
    	// Because failures are caught here, main's catch only sees errors from construction or
    	// login.
    	e.printStackTrace(System.err);
    }

    
  }
 
  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("Usage: TestTransactions <UserName> <PassWord>");
    } else {
      try {
        TestTransactions test = new TestTransactions(args);
        LoginResponseBean loginResponseBean = test.runLogin( test.getUserName(), test.getPassWord(), test.getUrl());
        if ( loginResponseBean.getConnected()) {
          test.testTransactions( loginResponseBean);
        } 
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
      System.err.println("ende test");
    }
  }
  
}
