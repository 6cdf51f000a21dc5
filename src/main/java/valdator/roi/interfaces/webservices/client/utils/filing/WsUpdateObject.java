/*
 * Builds an XML update request for one object and passes it to the inherited XML parse service.
 * Call setObject before doWs, because doWs reads the object's class name to name the enclosing
 * element. Values added through addAttribute become child elements of that element, written in a
 * form chosen by each value's type.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsXmlParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class WsUpdateObject extends WsXmlParserUtils {

  // Werte den Attribute
  private Hashtable attribute = new Hashtable();

  // Objekt, das aktualisiert werden soll
  private ObjectLookupBean object = null;

  public WsUpdateObject(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url, transactionId);
  }

  /**
   * DoWS, hier die Funktion welche im Webservice aufgerufen wird
   * 
   * @return ParseXMLResponseBean
   * @throws Exception
   */
  public ParseXMLResponseBean doWs() throws Exception {
    StringBuffer sb = new StringBuffer();

    sb.append("<ObjectList>\n");
    sb.append("<"+this.object.getClassName()+">\n");
    // The target object's own lookup tag comes first, under the tag name "Update", before any
    // attribute values.
    sb.append(this.createTagFromObjectLookupBean(this.object, "Update"));
    // Hashtable enumeration order is unspecified, so the attribute elements may come out in any
    // order.
    Enumeration en = this.attribute.keys();
    while(en.hasMoreElements()){
      String attr = (String)en.nextElement();
      Object o = this.attribute.get(attr);
      // Values that are not a String, ObjectLookupBean or Date are skipped and produce no element.
      if(o instanceof String){
        sb.append("<"+attr+">"+escapeXml((String)o)+"</"+attr+">\n");
      }
      else if(o instanceof ObjectLookupBean){
        sb.append(this.createTagFromObjectLookupBean((ObjectLookupBean)o, attr));
      }
      else if(o instanceof Date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The Format attribute repeats the 14-digit pattern so that the receiver can read the
        // timestamp.
        sb.append("<"+attr+" Format=\""+"yyyyMMddHHmmss"+"\">"+sdf.format((Date)o)+"</"+attr+">\n");
      }
    }
    sb.append("</"+this.object.getClassName()+">\n");
    sb.append("</ObjectList>\n");

    // The XML is stored on the instance before the service call runs with this instance's
    // transaction id.
    this.setXml(sb.toString());
    ParseXMLResponseBean parseXMLResponseBean = this.doParsXMLService(this.getTransactionId());

    return parseXMLResponseBean;
  }

  // Maskiert XML-Sonderzeichen im Textinhalt
  private static String escapeXml(String value) {
    // The ampersand is replaced first, so the ampersands added by &lt; and &gt; are not escaped a
    // second time.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public void setObject(ObjectLookupBean object) {
    this.object = object;
  }

  public void addAttribute(String attributeName, Object object) {
    // A null name or value is ignored, and a repeated name replaces the earlier value.
    if(attributeName != null && object != null){
      if(this.attribute.containsKey(attributeName)){
        this.attribute.remove(attributeName);
      }
      this.attribute.put(attributeName, object);
    }
  }
}
