/*
 * Command-line test of file transfer over plain HTTP rather than the SOAP-style call. runTest logs
 * in through the base class and then runs testPdf. testPdf requests a stored document converted to
 * html and copies the response stream into a local zip file. testUpload first resolves a folder
 * path to its id with getIdFromFullPath, which is a getItemsAttributes web service call. It then
 * streams a local PDF to the upload action together with that folder id and the session id.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

public class TestWebServiceFiling extends TestWebServiceBase
{

  public TestWebServiceFiling(String[] args)
  {
    super(args);
  }

  public void runTest()
  {
    WebServiceUtils wsu = new WebServiceUtils();

    LoginResponseBean loginResponseBean = null;

    try
    {
      // A failed login is only printed to stderr, and the run goes on to the download step.
      loginResponseBean = login();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }

    testPdf(loginResponseBean);

    System.err.println("Test has finished");
  }

  private void testUpload(LoginResponseBean loginResponseBean)
  {
    try
    {
      long time = System.currentTimeMillis();

      String folderId = getIdFromFullPath(loginResponseBean.getWsSessionId(), "/valdator/roi/Files/samplearea/Entwicklung");

      System.err.println("Time getting id: " + (System.currentTimeMillis() - time));

      StringUtils stringUtils = new StringUtils();
      // Strips every double quote from the returned id before it goes into the upload query
      // string.
      folderId = stringUtils.strReplace(folderId, "\"", "");

      System.err.println("FolderId: " + folderId);

      HTTPUtils httpUtils = new HTTPUtils();

      File f = new File("c:\\ws_pdf.pdf");

      FileInputStream fis = new FileInputStream(f);

      // The file length is passed along with the stream; the returned string is printed as the id
      // of the stored file.
      String id = httpUtils.sendStream(fis, f.length(), "http://docserver.example/roiwebui/wsfiling?action=upload&name=hugo5.pdf&folderId=" + folderId + "&wsSessionId="
          + loginResponseBean.getWsSessionId());

      System.err.println("Id of File: " + id);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }

  }

  /**
   * Builds a lookup for a single object by full path and asks only for the "id" attribute. Index 0
   * of the items and index 0 of the attributes are therefore the one object and the one attribute
   * requested.
   */
  private String getIdFromFullPath(String wsSessionId, String fullPath)
  {
    GetItemsAttributesRequestBean giBean = new GetItemsAttributesRequestBean();

    ObjectLookupBean object = new ObjectLookupBean();
    object.setFullPath(fullPath);
    giBean.setObjects(new ObjectLookupBean[] { object });
    giBean.setRequestAttributes(new String[] { "id" });

    WebServiceUtils wsu = new WebServiceUtils();
    ItemsResponseBean itemsResponseBean = (ItemsResponseBean) wsu.callWebService(wsSessionId, webServiceUrl, giBean, "NgFSWebService", "getItemsAttributes",
        ItemsResponseBean.class);

    return itemsResponseBean.getItems()[0].getAttributes()[0];
  }

  private void testPdf(LoginResponseBean loginResponseBean)
  {
    try
    {
      HTTPUtils httpUtils = new HTTPUtils();

      // The object path is URL-encoded because it travels as a query parameter; targetFormat=html
      // asks for the html conversion of the document.
      InputStream is = httpUtils.sendGetRequest("http://docserver.example/roiwebui/wsfiling?action=download&objectFullPath="
          + URLEncoder.encode("/valdator/roi/Files/samplearea/Entwicklung/hugo11.doc") + "&targetFormat=html&wsSessionId=" + loginResponseBean.getWsSessionId());

      FileOutputStream fos = new FileOutputStream("c:\\test_html.zip");

      byte[] buffer = new byte[1024];
      int len;
      // read returns -1 at end of stream, which ends the loop; each pass writes only the len bytes
      // actually read from the 1024-byte buffer.
      while ((len = is.read(buffer)) >= 0)
      {
        fos.write(buffer, 0, len);
      }

      fos.close();

    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  public static void main(String[] args)
  {
    // With fewer than three arguments only the usage line is printed.
    if (args.length < 3)
    {
      System.err.println("Usage: TestWebServiceFiling <UserName> <PassWord> <WebServiceUrl>");
    }
    else
    {
      TestWebServiceFiling test = new TestWebServiceFiling(args);
      test.runTest();
    }
  }
}
