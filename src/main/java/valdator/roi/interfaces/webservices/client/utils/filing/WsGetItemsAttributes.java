/*
 * Reads chosen attributes of a set of objects through the getItemsAttributes operation of
 * NgFSWebService. Callers add objects and attribute names, then call doWs. doWs copies both lists
 * into arrays on a fresh request. It calls the service only when both lists are non-empty, and
 * otherwise returns null without contacting it. The lists live as long as the instance, so later
 * calls send everything added so far.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.util.Vector;

public class WsGetItemsAttributes extends WsBase {
	/**
	 * Raw Vectors; doWs casts their entries to ObjectLookupBean and String, so other types fail
	 * with a ClassCastException.
	 */
	private Vector objects = new Vector();
	private Vector attributes = new Vector();

	public WsGetItemsAttributes(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}
	public ItemsResponseBean doWs() throws Exception {
		GetItemsAttributesRequestBean giBean = new GetItemsAttributesRequestBean();
		
		int len = objects.size();
		// No objects means no call; the method falls through to return null.
		if(len>0){
			ObjectLookupBean[] objectLookupBeans = new ObjectLookupBean[len];

	
			for(int i=0;i<len;i++){
				objectLookupBeans[i]=(ObjectLookupBean)objects.elementAt(i);
			}
			giBean.setObjects(objectLookupBeans);
			// The transaction id is set only on this path, which is the only path that sends the
			// request.
			giBean.setTransactionId(getTransactionId());
			
			len = attributes.size();
			// Objects but no attribute names also returns null; both lists are needed for a call.
			if(len>0){
				String[] attributesArr = new String[len];
				
				for(int i=0;i<len;i++){
					attributesArr[i]=(String)attributes.elementAt(i);
				}
				giBean.setRequestAttributes(attributesArr);
		
				Class[] classes = { GetItemsAttributesRequestBean.class,
						                    BaseItemsRequestBean.class, 
						                    ItemsResponseBean.class,
																BaseItemsResponseBean.class,
						                    ObjectLookupBean.class,
						                    ItemBean.class, 
						                    BaseRequestBean.class, 
                                BaseResponseBean.class};
				WebServiceUtils wsu = new WebServiceUtils();
				// The reply is cast to ItemsResponseBean; any other reply type fails with a
				// ClassCastException.
				ItemsResponseBean itemsResponseBean =
          (ItemsResponseBean)wsu.callWebService(getLoginResponseBean().getWsSessionId(), getUrl(), giBean,
                                                "NgFSWebService", "getItemsAttributes", classes);
				
				return itemsResponseBean;
			}
		
		}
		return null;

	}
	/**
	 * Names are kept in the order added, duplicates included, and sent in that order.
	 */
	public void addAttribute(String attributeName)
	{
		attributes.addElement(attributeName);
	}
	/**
	 * Objects are appended in call order; a duplicate is sent twice.
	 */
	public void addObject(ObjectLookupBean objectLookupBean)
	{
		objects.addElement(objectLookupBean);
	}
	
}
