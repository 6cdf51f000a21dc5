/*
 * Command-line test of the search operation. It takes a query as a fourth argument. It logs in
 * through the base class, sends the query asking for items 0 onward, 100 per request, with four
 * attributes. It prints the result count from the response and, for each returned item, its id,
 * name, last modify date and path.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceSearch extends TestWebServiceBase
{
  private String query = null;

  public TestWebServiceSearch(String[] args)
  {
    super(args);
    // Requires a fourth argument; main checks for at least four before constructing.
    query = args[3];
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


    SearchRequestBean searchRequestBean = new SearchRequestBean();
    searchRequestBean.setQuery(query);
    searchRequestBean.setStartItem(0);
    // Only one request is sent, so at most the first page of 100 items, starting at item 0, is
    // printed.
    searchRequestBean.setItemsPerRequest(100);

    // The positions in this array fix the indexes 0 to 3 read from each item's attribute values
    // below.
    String[] attributes = { "ID", "NAME", "LASTMODIFYDATE", "ANYPATH" };
    searchRequestBean.setRequestAttributes(attributes);

    SearchResponseBean searchResponseBean = (SearchResponseBean) wsu.callWebService(loginResponseBean.getWsSessionId(), webServiceUrl, searchRequestBean,
        "NgFSWebService", "search", SearchResponseBean.class);

    System.err.println("Number of Items: " + searchResponseBean.getResultCount());

    ItemBean[] items = searchResponseBean.getItems();

    if (items != null)
    {
      int len = items.length;

      for (int i = 0; i < len; i++)
      {
        String[] attributeValues = items[i].getAttributes();
        System.err.println("ID: " + attributeValues[0]);
        System.err.println("Name: " + attributeValues[1]);
        System.err.println("LastModifyDate: " + attributeValues[2]);
        System.err.println("Path: " + attributeValues[3]);
      }
    }

    System.err.println("Test has finished");
  }

  public static void main(String[] args)
  {
    // Four arguments are needed here, one more than the other tests, because of the query.
    if (args.length < 4)
    {
      System.err.println("Usage: TestWebServiceSearch <UserName> <PassWord> <WebServiceUrl> <Query>");
    }
    else
    {
      TestWebServiceSearch testSearch = new TestWebServiceSearch(args);
      testSearch.runTest();
    }
  }
}
