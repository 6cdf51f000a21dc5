/*
 * Wraps the remote getAssociatedAclsOfDirectoryUser operation. The constructor creates one request
 * bean, the setters copy the target user and the wanted attribute names into it, and doWs sends it
 * with the session id of the login response and returns the reply as an ItemsResponseBean. The
 * setters must run before doWs, since the bean is only read at call time, and the same bean with
 * all values set so far is sent again if doWs is called twice.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Calls the interface method getAssociatedAclsOfDirectoryUser of the Roi
 * groupware webservices.
 */
public class WsGetAssociatedAclsOfDirectoryUser extends WsBase {
    /**
     * Created once per instance in the constructor and filled by the setters; it holds every
     * parameter that doWs sends.
     */
    private GetAssociatedAclsOfDirectoryUserRequestBean requestBean = null;

    public WsGetAssociatedAclsOfDirectoryUser( final LoginResponseBean loginResponseBean, final String url,
            final String transactionId ) {
        super( loginResponseBean, url, transactionId );
        requestBean = new GetAssociatedAclsOfDirectoryUserRequestBean();
    }

    @Override
    public ItemsResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // Lists the request bean, the response bean and the beans nested in them, handed to
        // callWebService together with the request.
        final Class[] classes = { GetAssociatedAclsOfDirectoryUserRequestBean.class, BaseItemsRequestBean.class,
                ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class,
                BaseRequestBean.class, BaseResponseBean.class };
        // The reply is stored in the inherited genericResponseBean before it is narrowed, so it
        // stays available on the instance after the call.
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), this.requestBean,
                        "NgFSWebService", "getAssociatedAclsOfDirectoryUser", classes );
        return (ItemsResponseBean) this.genericResponseBean;
    }

    /**
     * Sets the directoryUser parameter. The directory-user whose associated Acls
     * shall be returned.
     * 
     * @param directoryUser:
     *            value of this parameter.
     */
    public void setDirectoryUser( final ObjectLookupBean directoryUser ) {
        this.requestBean.setDirectoryUser( directoryUser );
    }

    /**
     * Sets the attributeNames. Defines the attribute-names of the resulting beans
     * (ItemBean) with
     * static values after performing operation.
     * 
     * @param attributeNames:
     *            the value of the requestAttribute parameter.
     */
    public void setAttributeNames( final String[] attributeNames ) {
        // The array is passed on as the request attributes, naming the ItemBean attributes that
        // each returned item should carry.
        this.requestBean.setRequestAttributes( attributeNames );
    }
}
