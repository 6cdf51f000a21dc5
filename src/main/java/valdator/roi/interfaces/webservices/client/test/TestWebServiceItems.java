/*
 * Command-line test that lists folder contents through the getItemsFromFolder operation. runTest
 * logs in, then asks for items under "/valdator/roi/Files". The items are sorted by NAME in the
 * GLOBALOBJECT class, ascending and ignoring case. It requests six attributes and prints the
 * server error log, then one comma-separated line per returned item. main repeats the whole run
 * ten times with a fresh instance each time, so each run logs in again, and it prints the total
 * elapsed milliseconds.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceItems extends TestWebServiceBase
{
  private String query = null;

  public TestWebServiceItems(String[] args)
  {
    super(args);
  }

  public void runTest()
  {
    WebServiceUtils wsu = new WebServiceUtils();

    LoginResponseBean loginResponseBean = null;

    try
    {
      loginResponseBean = login();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }

    GetItemsFromFolderRequestBean lfBean = new GetItemsFromFolderRequestBean();
    ObjectLookupBean folder = new ObjectLookupBean();
    folder.setFullPath("/valdator/roi/Files");
    lfBean.setFolder(folder);
    lfBean.setSortAttribute("NAME");
    lfBean.setSortClassname("GLOBALOBJECT");
    lfBean.setSortOrder("ascending_ignorecase");
    // The order of these names fixes the attribute positions 0 to 5 that are read when the items
    // are printed.
    lfBean.setRequestAttributes(new String[] { "ID", "NAME", "ISFOLDER", "SUBJECT", "LASTMODIFYDATE", "DESCRIPTION" });
    // Paging starts at item 0 and asks for 20 items, so only the first page of the folder is
    // listed.
    lfBean.setItemsPerRequest(20);
    lfBean.setStartItem(0);

    ItemsResponseBean itemsResponseBean = (ItemsResponseBean) wsu.callWebService(loginResponseBean.getWsSessionId(), webServiceUrl, lfBean, "NgFSWebService",
        "getItemsFromFolder", ItemsResponseBean.class);

    System.err.println("Errors: " + itemsResponseBean.getLogError());

    ItemBean[] items = itemsResponseBean.getItems();

    if (items != null)
    {
      int len = items.length;

      for (int i = 0; i < len; i++)
      {
        // Reads positions 0 to 5, matching the six requested attributes: ID, NAME, ISFOLDER,
        // SUBJECT, LASTMODIFYDATE, DESCRIPTION.
        System.err.println(items[i].getAttributes()[0] + "," + items[i].getAttributes()[1] + "," + items[i].getAttributes()[2] + "," + items[i].getAttributes()[3] + ","
            + items[i].getAttributes()[4] + "," + items[i].getAttributes()[5]);
      }
    }

    System.err.println("Test has finished");
  }

  public static void main(String[] args)
  {
    if (args.length < 3)
    {
      System.err.println("Usage: TestWebServiceItems <UserName> <PassWord> <WebServiceUrl>");
    }
    else
    {
      // The measured time covers all ten runs, each including its own login, and is printed as one
      // total rather than an average.
      long time = System.currentTimeMillis();
      for (int i = 0; i < 10; i++)
      {
        TestWebServiceItems test = new TestWebServiceItems(args);
        test.runTest();
      }
      System.err.println(System.currentTimeMillis() - time);
    }
  }
}
