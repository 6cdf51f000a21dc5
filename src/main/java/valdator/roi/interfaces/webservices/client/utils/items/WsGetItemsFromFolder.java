package valdator.roi.interfaces.webservices.client.utils.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Lists the items of a folder through getItemsFromFolder of NgFSWebService, with optional sorting
 * and paging.
 */
public class WsGetItemsFromFolder extends WsBase {

  private ObjectLookupBean folder = null;

  private String[] attributeNames = null;

  private String sortAttribute = null;

  private String sortClassName = null;

  private String sortOrder = null;

  /**
   * With these defaults, all items starting at position 0 are requested in a single call.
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
  public WsGetItemsFromFolder(LoginResponseBean loginResponseBean, String url, String transactionId) {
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
    GetItemsFromFolderRequestBean lfBean = new GetItemsFromFolderRequestBean();

    lfBean.setFolder(this.folder);
    lfBean.setTransactionId(this.getTransactionId());

    // Sorting is only sent when sortAttribute, sortClassName and sortOrder are all set. If any of
    // them is null, the request carries no sort values at all.
    if(this.sortAttribute != null && this.sortClassName != null && this.sortOrder != null){
      lfBean.setSortAttribute(this.sortAttribute);
      // The class name is upper-cased, so callers may pass it in any case.
      lfBean.setSortClassname(this.sortClassName.toUpperCase());
      lfBean.setSortOrder(this.sortOrder);
    }
    // attributeNames is forwarded as given, including null.
    lfBean.setRequestAttributes(this.attributeNames);

    // Paging values are forwarded without checks. Negative numbers are not rejected here, and for
    // the next page startItem has to be moved on by itemsPerRequest, e.g. 0 + 20 = 20.
    lfBean.setItemsPerRequest(this.itemsPerRequest);
    lfBean.setStartItem(this.startItem);

    // Request, response and nested bean classes handed to callWebService together with the
    // request. This list matches the one in the relation and attribute lookups except for the
    // request bean.
    Class[] classes = { GetItemsFromFolderRequestBean.class,
        BaseItemsRequestBean.class,
        ItemsResponseBean.class,
        BaseItemsResponseBean.class,
        ObjectLookupBean.class,
        ItemBean.class,
        BaseRequestBean.class,
        BaseResponseBean.class };

    // The transaction id and the session id are read at call time, not when setters are called.
    ItemsResponseBean itemsResponseBean = (ItemsResponseBean)wsu.callWebService(this.getLoginResponseBean()
        .getWsSessionId(), this.getUrl(), lfBean, "NgFSWebService", "getItemsFromFolder", classes);

    return itemsResponseBean;
  }

  /**
   * Liefert die ObjectLookupBean vom Folder
   * 
   * @return ObjectLookupBean
   */
  public ObjectLookupBean getFolder() {
    return folder;
  }

  /**
   * Setzt die ObjectLookupBean vom Folder
   * 
   * @param folder
   */
  public void setFolder(ObjectLookupBean folder) {
    this.folder = folder;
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
   * Setzt zum abrufen der Attribute
   * 
   * @param attributeNames
   */
  public void setAttributeNames(String[] attributeNames) {
    this.attributeNames = attributeNames;
  }

  /**
   * 
   * Liefert die Atribute die sortiert werden sollen.
   * 
   * Hinweis: nur zusammen mit sortClassName und sortOrder
   * 
   * @return String sortAttribute
   */
  public String getSortAttribute() {
    // The getter returns the value as stored. It is not upper-cased; only the value sent in doWs
    // is.
    return this.sortAttribute;
  }

  /**
   * Setzt das Atribute für die Sortierung
   * 
   * Hinweis: Nur zusammen mit sortClassName und sortOrder
   * 
   * @param sortAttribute
   */
  public void setSortAttribute(String sortAttribute) {
    this.sortAttribute = sortAttribute;
  }

  /**
   * Liefert die Klasse des Atributs für die Sortierung
   * 
   * Hinweis: Nur zusammen mit SortAttribute und SortOrder
   * 
   * @return String sortClassName
   */
  public String getSortClassName() {
    return sortClassName;
  }

  /**
   * Setzt die Klasse fuer die Sortierung
   * 
   * Hinweis: Nur zusammen mit sortAttribute und sortOrder
   * 
   * @param sortClassName
   */
  public void setSortClassName(String sortClassName) {
    this.sortClassName = sortClassName;
  }

  /**
   * Liefert sortOrder
   * 
   * @return String
   */
  public String getSortOrder() {
    return sortOrder;
  }

  /**
   * Setzt die sort Order
   * 
   * Hinweis: nur zu sammen mit sortClassname und sortAttribute
   * 
   * @param sortOrder
   */
  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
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
