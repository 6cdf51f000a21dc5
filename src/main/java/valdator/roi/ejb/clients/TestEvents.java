/*
 * Fires test events through the TestEvent EJB in 100 rounds of 1000 events, each round in its own
 * transaction. Every round creates a fresh remote bean from the home looked up under
 * "ejb/TestEvent" and removes it before the transaction ends.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.interfaces.home.TestEventHome;
import valdator.roi.ejb.interfaces.remote.TestEventRemote;

public class TestEvents
{

  public TestEvents()
  {

  }

  public static void main(String[] args)
  {
    System.err.println("Starting ...");
    try
    {
      System.err.println("Starting...");
      for (int i=0;i<100;i++)
      {
        RoiTransactionHandler th = new RoiTransactionHandler();
        th.begin();
        TestEventHome eventHome = (TestEventHome)EJBHomeHolder.getHome("ejb/TestEvent");
        TestEventRemote remote = eventHome.create();
        remote.fireTestEvents(1000);
        // The printed count is cumulative: after round i it is (i+1)*1000, so 1000 after the first
        // round and 100000 after the last.
        System.err.println("Fired "+(i+1)*1000+" events");
        remote.remove();
        th.end();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    System.err.println("Ende Programm");
  }
}
