/*
 * Standalone command-line test of the parseXML operation; it does not extend the base class and
 * logs in on its own. runTest builds an ObjectList document inline, with one FileObject referenced
 * by path "/valdator" and four requested return values. It sends the document as the inner XML of
 * a ParseXMLRequestBean using the session from login, then prints each returned value numbered
 * from 1.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceParseXML
{
  private String userName = null;
  private String passWord = null;
  private String serviceUrl = null;
  private String xmlFile = null;

  /**
   * Arguments are taken in the order user name, password, service URL; main ensures at least three
   * are given.
   */
  public TestWebServiceParseXML(String[] args)
  {
    userName = args[0];
    passWord = args[1];
    serviceUrl = args[2];
  }

  public void runTest()
  {
    WebServiceUtils wsu = new WebServiceUtils();

    LoginRequestBean loginRequestBean = new LoginRequestBean();
    loginRequestBean.setUserName(userName);
    loginRequestBean.setPassWord(passWord);

    // No session exists yet, so the login call passes null as the session id.
    LoginResponseBean loginResponseBean = (LoginResponseBean) wsu.callWebService(null, serviceUrl, loginRequestBean, "NgFSWebService", "login", LoginResponseBean.class);

    ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();

    // The XML is assembled line by line with newlines. The XMLReturn element carries the path with
    // RefType "Path", and each XMLReturnValue names one attribute to return.
    String xmlFile = "";
    xmlFile += "<ObjectList>\n";
    xmlFile += "  <FileObject>\n";
    xmlFile += "    <XMLReturn RefType=\"Path\">/valdator</XMLReturn>\n";
    xmlFile += "    <XMLReturnValue>ID</XMLReturnValue>\n";
    xmlFile += "    <XMLReturnValue>NAME</XMLReturnValue>\n";
    xmlFile += "    <XMLReturnValue>Description</XMLReturnValue>\n";
    xmlFile += "    <XMLReturnValue>LastModifyDate</XMLReturnValue>\n";
    xmlFile += "  </FileObject>\n";
    xmlFile += "</ObjectList>\n";

    parseXMLRequestBean.setInnerXML(xmlFile);

    ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wsu.callWebService(loginResponseBean.getWsSessionId(), serviceUrl, parseXMLRequestBean,
        "NgFSWebService", "parseXML", ParseXMLResponseBean.class);

    String[] attributes = parseXMLResponseBean.getReturnValues();

    if (attributes != null)
    {
      int len = attributes.length;

      for (int i = 0; i < len; i++)
      {
        // Numbering starts at 1, so the first value prints as "1tes Attribut: ..." followed by the
        // value.
        System.err.println((i + 1) + "tes Attribut: " + attributes[i]);
      }
    }

    System.err.println("Test has finished");
  }

  public static void main(String[] args)
  {
    if (args.length < 3)
    {
      System.err.println("Usage: TestWebServiceParseXML <UserName> <PassWord> <WebService-Url>");
    }
    else
    {
      TestWebServiceParseXML parseXML = new TestWebServiceParseXML(args);
      parseXML.runTest();
    }
  }
}
