package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedAclsOfDirectoryGroupRequestBean;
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
 * Calls the interface method getAssociatedAclsOfDirectoryGroup of the Roi <br/>
 * groupware webservices.
 */
public class WsGetAssociatedAclsOfDirectoryGroup extends WsBase {
    /**
     * Created once in the constructor and filled by the setters, so every setter call lands in the
     * same bean that doWs sends; values set before one call are still present on the next.
     */
    private GetAssociatedAclsOfDirectoryGroupRequestBean requestBean = null;

    /**
     * No transaction id is copied into the request bean here, unlike the callers that build their
     * request in doWs.
     */
    public WsGetAssociatedAclsOfDirectoryGroup( final LoginResponseBean loginResponseBean, final String url,
            final String transactionId ) {
        super( loginResponseBean, url, transactionId );
        requestBean = new GetAssociatedAclsOfDirectoryGroupRequestBean();
    }

    @Override
    public ItemsResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // Classes the web service layer needs to map request and response; a bean type that
        // appears in the exchange but is missing here may not be converted.
        final Class[] classes = { GetAssociatedAclsOfDirectoryGroupRequestBean.class, BaseItemsRequestBean.class,
                ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class,
                BaseRequestBean.class, BaseResponseBean.class };
        // The result is also stored in genericResponseBean before the cast, so it stays available
        // from the base class even if the cast fails.
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), this.requestBean,
                        "NgFSWebService", "getAssociatedAclsOfDirectoryGroup", classes );
        return (ItemsResponseBean) this.genericResponseBean;
    }

    /**
     * Sets the directOnly parameter. The width of search (if only direct members
     * shall be
     * returned OR if nested associations shall be included).
     * 
     * @param directOnly:
     *            the value of the directOnly parameter.
     */
    public void setDirectOnly( final boolean directOnly ) {
        // True restricts the result to direct members; false includes nested associations.
        this.requestBean.setDirectOnly( directOnly );
    }

    /**
     * Sets the directoryGroup parameter. The directory group whose associated Acls
     * shall be
     * returned.
     * 
     * @param directoryGroup:
     *            the value of this parameter.
     */
    public void setDirectoryGroup( final ObjectLookupBean directoryGroup ) {
        this.requestBean.setDirectoryGroup( directoryGroup );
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
        // Stored as the request attributes; these names decide which static values each returned
        // ItemBean carries.
        this.requestBean.setRequestAttributes( attributeNames );
    }
}
