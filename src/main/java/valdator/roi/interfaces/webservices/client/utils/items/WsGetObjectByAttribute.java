package valdator.roi.interfaces.webservices.client.utils.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Searches objects by one attribute value through getObjectByAttribute of NgFSWebService.
 */
public class WsGetObjectByAttribute extends WsBase {

  private String attributeName = null;

  private Object attributeValue = null;

  private ObjectLookupBean attributeValueObjectLookupBean = null;

  private String attributeValueFormat = null;

  private String objectClassName = null;

  private String operator = null;

  private boolean ignoreCase = false;

  private int attributeValueDataType = -1;

  private String[] attributeNames = null;

  private GetObjectByAttributeRequestBean reqBean = null;

  /**
   * Konstrucktor, hier wird die WsLoginResponseBean übergeben und die URL zum webService
   * 
   * @param loginResponseBean
   * @param url
   * @param transactionId
   */
  public WsGetObjectByAttribute(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url,transactionId);

    // The request bean is created once, and the transaction id is fixed here at construction.
    // Every setter writes straight into this bean, so values persist across repeated doWs calls on
    // the same instance.
    this.reqBean = new GetObjectByAttributeRequestBean();
    this.reqBean.setTransactionId(this.getTransactionId());
  }

  /**
   * DoWS, hier die Funktion welche im Webservice aufgerufen wird
   * 
   * @return ItemsResponseBean
   * @throws Exception
   */
  public ItemsResponseBean doWs() throws Exception {
    WebServiceUtils wsu = new WebServiceUtils();

    Class[] classes = { GetObjectByAttributeRequestBean.class,
        BaseItemsRequestBean.class,
        ItemsResponseBean.class,
        BaseItemsResponseBean.class,
        ObjectLookupBean.class,
        ItemBean.class,
        BaseRequestBean.class,
        BaseResponseBean.class };

    // Sends the bean as it has been filled so far. Values that were never set keep the bean's own
    // defaults.
    ItemsResponseBean itemsResponseBean = (ItemsResponseBean)wsu.callWebService(this.getLoginResponseBean()
        .getWsSessionId(), this.getUrl(), this.reqBean, "NgFSWebService", "getObjectByAttribute", classes);

    return itemsResponseBean;
  }

  /**
   * Setzt den AtributionamenN
   * 
   * @param attributeName
   */
  public void setAttributeName(String attributeName) {
    this.reqBean.setAttributeName(attributeName);
  }

  /**
   * Setzt den AtributeValue
   * 
   * @param attributeValue
   */
  public void setAttributeValue(String attributeValue) {
    // The value can be given as a string or as an ObjectLookupBean. Each goes into its own bean
    // field, and setting one does not clear the other.
    this.reqBean.setAttributeValue(attributeValue);
  }

  /**
   * setzt das AtributeFormat
   * 
   * @param attributeValueFormat
   */
  public void setAttributeValueFormat(String attributeValueFormat) {
    // The format string is forwarded unchanged; this class gives it no meaning.
    this.reqBean.setAttributeValueFormat(attributeValueFormat);
  }

  /**
   * Setzt die Object KlassenName
   * 
   * @param objectClassName
   */
  public void setObjectClassName(String objectClassName) {
    this.reqBean.setObjectClassName(objectClassName);
  }

  /**
   * Setzt den Operator
   * 
   * @param operator
   */
  public void setOperator(String operator) {
    this.reqBean.setOperator(operator);
  }

  /**
   * setzt ignore case. Hier werden Groß und klein schreibung ignoriert
   * 
   * @param ignoreCase
   */
  public void setIgnoreCase(boolean ignoreCase) {
    this.reqBean.setIgnoreCase(ignoreCase);
  }

  /**
   * Setzt den Datentyp des Wertes
   * 
   * @param attributeValueDataType
   */
  public void setAttributeValueDataType(int attributeValueDataType) {
    // The data type is forwarded as a plain int without checks.
    this.reqBean.setAttributeValueDataType(attributeValueDataType);
  }

  /**
   * Setzt die AttriutNamer
   * 
   * @param attributeNames
   */
  public void setAttributeNames(String[] attributeNames) {
    this.reqBean.setRequestAttributes(attributeNames);
  }

  /**
   * Setzt die AtributeValue als ObjectLookupBean
   * 
   * @param attributeValueObjectLookupBean
   */
  public void setAttributeValueObjectLookupBean(ObjectLookupBean attributeValueObjectLookupBean) {
    this.reqBean.setAttributeValueObjectLookupBean(attributeValueObjectLookupBean);
  }

}
