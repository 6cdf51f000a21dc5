/*
 * Command-line client for the NgFS web service: it logs in, stores the returned session id in a
 * file, runs one search and prints the results. The login call uses the session id given as the
 * first argument. The search uses the id returned by the login instead. Each hit is printed as one
 * stdout line of its requested attribute values, and the total count goes to stderr.
 */
package valdator.roi.tools;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchRequestBean;
import valdator.roi.interfaces.webservices.client.beans.search.SearchResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class NgFSFind
{
    private String     userName         = null;
    private String     passWord         = null;

    private String     query            = null;

    private String     webServiceUrl    = null;

    private String     startPath        = null;

    private String     attributes       = null;

    private int        numberOfItems    = 100;

    private String     sessionIdOutFile = null;

    private String     wsSessionId      = null;

    /**
     * Maps the nine positional arguments in order; main checks the count first. A non-numeric
     * eighth argument throws NumberFormatException.
     */
    public NgFSFind(String[] args)
    {
        wsSessionId = args[0];
        userName = args[1];
        passWord = args[2];
        webServiceUrl = args[3];
        query = args[4];
        startPath = args[5];
        attributes = args[6];
        numberOfItems = Integer.parseInt(args[7]);
        sessionIdOutFile = args[8];
    }

    public void find()
    {
        WebServiceUtils webServiceUtils = new WebServiceUtils();
        LoginRequestBean request1 = new LoginRequestBean();
        request1.setUserName(userName);
        request1.setPassWord(passWord);
        Class[] classes = { LoginRequestBean.class, LoginResponseBean.class, BaseRequestBean.class, BaseResponseBean.class };

        SearchResponseBean response1;
        LoginResponseBean loginResponse = (LoginResponseBean) webServiceUtils.callWebService(wsSessionId, webServiceUrl, request1, "NgFSWebService", "login", classes);
        try
        {
            // ------------------------------------------------------------------------------
            // -- Sessionid fuer den Folgeaufruf abspeichern
            FileOutputStream fos = new FileOutputStream(sessionIdOutFile);
            fos.write(loginResponse.getWsSessionId().getBytes());
            fos.close();
        }
        catch (Exception ex)
        {

        }

        SearchRequestBean searchRequest = new SearchRequestBean();
        searchRequest.setQuery(query);
        // Only the first page is requested, starting at item 0 with at most numberOfItems hits.
        searchRequest.setStartItem(0);
        searchRequest.setItemsPerRequest(numberOfItems);
        searchRequest.setStartPath(startPath);

        // Splits the comma list and skips empty tokens; names are uppercased, so "name,,size"
        // becomes ["NAME", "SIZE"].
        StringTokenizer stringTokenizer = new StringTokenizer(attributes, ",");
        int number = stringTokenizer.countTokens();
        String[] reqAttributes = new String[number];
        for (int i = 0; i < number; i++)
        {
            reqAttributes[i] = stringTokenizer.nextElement().toString().toUpperCase();
        }
        searchRequest.setRequestAttributes(reqAttributes);

        classes = new Class[] { SearchRequestBean.class,
                               SearchResponseBean.class,
                               BaseItemsRequestBean.class,
                               BaseItemsResponseBean.class,
                               ItemBean.class,
                               BaseRequestBean.class,
                               BaseResponseBean.class };

        String sessionId = loginResponse.getWsSessionId();
        response1 = (SearchResponseBean) webServiceUtils.callWebService(sessionId,
                                                                        webServiceUrl,
                                                                        searchRequest,
                                                                        "NgFSWebService",
                                                                        "search",
                                                                        classes);
        ItemBean[] items = response1.getItems();
        if (items != null)
        {
            int len = items.length;
            for (int i = 0; i < len; i++)
            {
                // Values are printed in the order they come back, separated by three spaces.
                String[] attributeValues = items[i].getAttributes();
                int attrLen = attributeValues.length;
                for (int j = 0; j < attrLen; j++)
                {
                    System.out.print(attributeValues[j] + "   ");
                }
                System.out.print("\n");
            }


        }
        // Written to stderr so that stdout holds only the item rows.
        System.err.println("Totally found: " + response1.getResultCount());

    }


    public static void main(String[] args)
    {

        // With fewer than nine arguments only the usage line is printed.
        if (args.length < 9)
        {
            System.err.println("Usage: NgFSFind <SessionId> <UserName> <PassWord> <WebServiceUrl> <Query> <Start-Path> <Attributes> <NumberOfItems> <OutFile for SessionId>");
        }
        else
        {
            NgFSFind find = new NgFSFind(args);
            find.find();
        }
    }
}
