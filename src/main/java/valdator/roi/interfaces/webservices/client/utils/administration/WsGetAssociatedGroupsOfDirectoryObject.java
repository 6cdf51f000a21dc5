package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.GetAssociatedGroupsOfDirectoryObjectRequestBean;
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
 * Calls the interface method getAssociatedGroupsOfDirectoryObject of the Roi
 * groupware <br/>
 * webservices.
 */
public class WsGetAssociatedGroupsOfDirectoryObject extends WsBase {
    /**
     * Created once in the constructor; depth, unique, object and attributes accumulate here and
     * are sent together on each doWs call.
     */
    private GetAssociatedGroupsOfDirectoryObjectRequestBean requestBean = null;

    public WsGetAssociatedGroupsOfDirectoryObject( final LoginResponseBean loginResponseBean, final String url,
            final String transactionId ) {
        super( loginResponseBean, url, transactionId );
        requestBean = new GetAssociatedGroupsOfDirectoryObjectRequestBean();
    }

    @Override
    public ItemsResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // Classes the web service layer needs to map request and response; leaving out a bean type
        // used in the exchange may break its conversion.
        final Class[] classes = { GetAssociatedGroupsOfDirectoryObjectRequestBean.class, BaseItemsRequestBean.class,
                ItemsResponseBean.class, BaseItemsResponseBean.class, ObjectLookupBean.class, ItemBean.class,
                BaseRequestBean.class, BaseResponseBean.class };
        // Stored in genericResponseBean before the cast so the raw result stays reachable from the
        // base class.
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), this.requestBean,
                        "NgFSWebService", "getAssociatedGroupsOfDirectoryObject", classes );
        return (ItemsResponseBean) this.genericResponseBean;
    }

    /**
     * Sets the directoryObject parameter. The directory-object whose associated
     * groups shall be returned.
     * 
     * @param directoryObject:
     *            the value of this parameter.
     */
    public void setDirectoryObject( final ObjectLookupBean directoryObject ) {
        this.requestBean.setDirectoryObject( directoryObject );
    }

    /**
     * Sets the depth parameter. The depth of the search through nested groups.
     * 
     * @param depth:
     *            the value of the depth parameter.
     */
    public void setDepth( final int depth ) {
        // Controls how far the search follows nested groups; the int is passed through unchecked,
        // so any range limits are up to the service.
        this.requestBean.setDepth( depth );
    }

    /**
     * Sets the unique parameter. If set to 'true', every associated group shall be
     * returned only once.
     * 
     * @param unique:
     *            boolean to control uniqueness of result.
     */
    public void setUnique( final boolean unique ) {
        // True asks for every associated group once, even if it is reached through several nesting
        // paths.
        this.requestBean.setUnique( unique );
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
        // Stored as the request attributes; these names decide which values each returned ItemBean
        // carries.
        this.requestBean.setRequestAttributes( attributeNames );
    }
}
