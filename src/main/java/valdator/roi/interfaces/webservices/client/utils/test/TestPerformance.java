/*
 * A command-line timing run for item-attribute requests against the web service. main builds the
 * object from the user name and password arguments and the URL from WsProperties, logs in through
 * runLogin, and only calls test when the login reports connected. test starts TestThread instances
 * that all share that one login response and read the enclosing object's URL. Each thread sends
 * 100 requests for one fixed object asking for three attributes and prints the average
 * milliseconds per request. It then repeats the 100 requests with nineteen attributes and prints
 * that second average.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetItemsAttributes;

public class TestPerformance extends TestBaseClass 
{
  /**
   * Needs at least two arguments, which main checks before constructing; the URL is set here
   * because runLogin and the threads read it through getUrl.
   */
  public TestPerformance(String[] args) {
    this.setUserName( args[0]);
    this.setPassWord( args[1]);
    WsProperties prop = new WsProperties();
    this.setUrl( prop.getWebServiceUrl());
  }

  public void test(LoginResponseBean loginResponseBean) throws  Exception {

  	
  	// The bound of 1 starts a single thread; raising it runs that many threads concurrently over
  	// the same login response.
  	for ( int i=0; i<1; i++ ) {
  		TestThread tt = new TestThread( loginResponseBean);	
  		tt.start();
  	}
  }
  
  public static void main(String[] args) {
  	
    if (args.length < 2) {
      System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
    } else {
      try {
        TestPerformance test = new TestPerformance(args);
        LoginResponseBean loginResponseBean = test.runLogin( test.getUserName(), test.getPassWord(), test.getUrl());
        // If the login is not connected, no thread starts and only the closing message is printed.
        if ( loginResponseBean.getConnected()) {
          test.test( loginResponseBean);
        } 
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
      System.err.println("ende test");
    }
  }
 

  /**
   * An inner, non-static class, so getUrl inside run reads the URL of the TestPerformance instance
   * that created it.
   */
  private class TestThread extends Thread
  {
  	private LoginResponseBean loginResponseBean = null;
  	
  	private TestThread( LoginResponseBean resp ) 	{
  		loginResponseBean = resp;
  	}
  	
  	public void run() {
  		
  		try {
    		long startTime = System.currentTimeMillis();
    		
    		// Both loops use this count, and it is also the divisor for the printed averages.
    		int count = 100;
    		for ( int i=0; i<count; i++ ) {
		    	// A new request object is built on every iteration, so setup cost is inside the
		    	// timed loop.
		    	WsGetItemsAttributes wsgi = new WsGetItemsAttributes( loginResponseBean, getUrl(), null );
		    	wsgi.addAttribute("ID");
		    	wsgi.addAttribute("NAME");
		    	wsgi.addAttribute("CLASSNAME");
		    	
		    	ObjectLookupBean objectLookupBean = new ObjectLookupBean();
		      objectLookupBean.setObjectId( 1003545L);
		      wsgi.addObject( objectLookupBean);
		      ItemsResponseBean resp = wsgi.doWs();
		      
		      ItemBean[] items = resp.getItems();
		      int length = items.length;
    		}
    		
    		// Integer division of the elapsed milliseconds, for example 2550 ms over 100 calls
    		// prints 25.
    		System.err.println("Time 1: " + (System.currentTimeMillis() - startTime)/count + "\n\n" );
    		// The timer is reset so the second average covers only the nineteen-attribute loop.
    		startTime = System.currentTimeMillis();
    		

    		for ( int i=0; i<count; i++ ) {
		    	WsGetItemsAttributes wsgi = new WsGetItemsAttributes( loginResponseBean, getUrl(), null );
		    	wsgi.addAttribute("ID");
		    	wsgi.addAttribute("NAME");
		    	wsgi.addAttribute("CLASSNAME");
		    	wsgi.addAttribute("DESCRIPTION");
		    	wsgi.addAttribute("OWNER");
		    	wsgi.addAttribute("CREATOR");
		    	wsgi.addAttribute("CREATEDATE");
		    	wsgi.addAttribute("LASTMODIFYDATE");
		    	wsgi.addAttribute("ACL");
		    	wsgi.addAttribute("LASTMODIFIER");
		    	wsgi.addAttribute("DELETOR");
		    	wsgi.addAttribute("LOCKSTATE");
		    	wsgi.addAttribute("FLAGS");
		    	wsgi.addAttribute("SYSTEMFLAGS");
		    	wsgi.addAttribute("LOCKEDFORSESSION");
		    	wsgi.addAttribute("MAINOBJECT");
		    	wsgi.addAttribute("EXPIRATIONDATE");
		    	wsgi.addAttribute("ISFOLDER");
		    	wsgi.addAttribute("OBJECTTEXTKEY");
		    	 
		    	ObjectLookupBean objectLookupBean = new ObjectLookupBean();
		      objectLookupBean.setObjectId( 1003545L);
		      wsgi.addObject( objectLookupBean);
		      ItemsResponseBean resp = wsgi.doWs();
		      
		      ItemBean[] items = resp.getItems();
		      int length = items.length;
    		}
    		
    		System.err.println("Time 2: " + (System.currentTimeMillis() - startTime)/count + "\n\n" );
    		
  		} catch ( Exception e ) {
  			
  		}
  	}
  	
  }
}
