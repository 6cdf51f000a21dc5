package valdator.roi.interfaces.webservices.client.utils.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Lists the items related to one object through getItemsFromRelation of NgFSWebService, with
 * paging.
 */
public class WsGetItemsFromRelation extends WsBase {

  private ObjectLookupBean object = null;

  private String relationClass = null;

  private String listDirection = null;

  private String[] attributeNames = null;

  /**
   * With these defaults, all related items from position 0 are requested in one call.
   */
  private int itemsPerRequest = Integer.MAX_VALUE;

  private int startItem = 0;

  /**
   * Konstrucktor, hier wird die WsLoginResponseBean übergeben und die URL zum webService
   * 
   * @param loginResponseBean
   * @param url
   * @param transactionId
   */
  public WsGetItemsFromRelation(LoginResponseBean loginResponseBean, String url, String transactionId) {
    super(loginResponseBean, url,transactionId);
  }

  /**
   * DoWS, hier die Funktion welche im Webservice aufgerufen wird
   * 
   * @return ItemsResponseBean
   * @throws Exception
   */
  public ItemsResponseBean doWs() throws Exception {
    WebServiceUtils wsu = new WebServiceUtils();
    GetItemsFromRelationRequestBean lfBean = new GetItemsFromRelationRequestBean();

    // Unlike the folder listing, every value is set on the request unconditionally. relationClass,
    // listDirection and attributeNames therefore go out as null if they were never set.
    lfBean.setObject(this.object);
    lfBean.setRequestAttributes(this.attributeNames);
    // Paging values are forwarded unchecked; negative numbers are not rejected here.
    lfBean.setItemsPerRequest(this.itemsPerRequest);
    lfBean.setStartItem(this.startItem);
    // listDirection and relationClass are plain strings that this class neither checks nor
    // converts in case.
    lfBean.setListDirection(this.listDirection);
    lfBean.setRelationClass(this.relationClass);
    lfBean.setTransactionId(this.getTransactionId());

    // Classes passed along with the call for the request, the response and their nested beans. The
    // same set as in the folder listing, except for the request bean.
    Class[] classes = { GetItemsFromRelationRequestBean.class,
        BaseItemsRequestBean.class,
        ItemsResponseBean.class,
        BaseItemsResponseBean.class,
        ObjectLookupBean.class,
        ItemBean.class,
        BaseRequestBean.class,
        BaseResponseBean.class };

    // The session id is read from the login bean when the call is made.
    ItemsResponseBean itemsResponseBean = (ItemsResponseBean)wsu.callWebService(this.getLoginResponseBean()
        .getWsSessionId(), this.getUrl(), lfBean, "NgFSWebService", "getItemsFromRelation", classes);

    return itemsResponseBean;
  }

  /**
   * 
   * Liefert das Objekt von dem die Relation zum setzen is
   * 
   * @return ObjectLookupBean
   */
  public ObjectLookupBean getObject() {
    return object;
  }

  /**
   * Setzt das Objekt
   * 
   * @param object
   */
  public void setObject(ObjectLookupBean object) {
    this.object = object;
  }

  /**
   * Liefert die RelationKlasse
   * 
   * @return String
   */
  public String getRelationClass() {
    return relationClass;
  }

  /**
   * Setzt die RelationKlasse
   * 
   * @param relationClass
   */
  public void setRelationClass(String relationClass) {
    this.relationClass = relationClass;
  }

  /**
   * Liefert die Listenrichtung
   * 
   * @return String
   */
  public String getListDirection() {
    return listDirection;
  }

  /**
   * Setzt die Listenrichtung
   * 
   * @param listDirection
   */
  public void setListDirection(String listDirection) {
    this.listDirection = listDirection;
  }

  /**
   * Liefere alle abzurufenden Attirbute
   * 
   * @return String[] attributeNames
   */
  public String[] getAttributeNames() {
    return attributeNames;
  }

  /**
   * Setzt die abzufruenden Attribute
   * 
   * @param attributeNames
   */
  public void setAttributeNames(String[] attributeNames) {
    this.attributeNames = attributeNames;
  }

  /**
   * Liefert die Items die je request in dem ResponseBean hintergelegt werden
   * 
   * @return int
   */
  public int getItemsPerRequest() {
    return itemsPerRequest;
  }

  /**
   * Setzt die Anzahl der Items je Request
   * 
   * @param itemsPerRequest
   */
  public void setItemsPerRequest(int itemsPerRequest) {
    this.itemsPerRequest = itemsPerRequest;
  }

  /**
   * Liefert die Start Position vom dem Anfang der Ergibnisliste
   * 
   * @return int startItem
   */
  public int getStartItem() {
    return startItem;
  }

  /**
   * Setzt die Anfang Position
   * 
   * @param startItem
   */
  public void setStartItem(int startItem) {
    this.startItem = startItem;
  }
}
