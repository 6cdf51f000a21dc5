/*
 * Fetches the members of one group through getGroupMembers. setGroup stores the target, and doWs
 * builds a new request from it, adds the transaction id and a fixed attribute list, sends it with
 * the login's session id and returns the ItemsResponseBean. setGroup has to be called before doWs;
 * if it is not, the group field stays null and null is put into the request.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.GetGroupMembersRequestBean;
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
 * Call webservice getGroupMembers of Roi groupware web services.
 */
public class WsGetGroupMembers extends WsBase {
    /**
     * Only the lookup is kept here; the request bean is made per call in doWs, so changing the
     * group between calls affects the next call.
     */
    private ObjectLookupBean group = null;

    public WsGetGroupMembers( final LoginResponseBean loginResponseBean, final String url, final String transactionId ) {
        super( loginResponseBean, url, transactionId );
    }

    @Override
    public ItemsResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        final GetGroupMembersRequestBean ggmrb = new GetGroupMembersRequestBean();
        ggmrb.setGroup( this.group );
        ggmrb.setTransactionId( this.getTransactionId() );
        // Each returned member item is asked for only these three attributes; no setter of this
        // class changes the list.
        ggmrb.setRequestAttributes( new String[] { "ID", "CLASSNAME", "NAME" } );
        final Class[] classes = { GetGroupMembersRequestBean.class, ItemsResponseBean.class,
                BaseItemsResponseBean.class, ItemBean.class, BaseItemsRequestBean.class, ObjectLookupBean.class,
                BaseRequestBean.class, BaseResponseBean.class };
        // The reply is cast and returned directly; unlike most calls in this package, it is not
        // assigned to genericResponseBean.
        final ItemsResponseBean itemsResponseBean =
                (ItemsResponseBean) wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(),
                        ggmrb, "NgFSWebService", "getGroupMembers", classes );
        return itemsResponseBean;

    }

    public ObjectLookupBean getGroup() {
        return this.group;
    }

    /**
     * Specifies the group whose members shall be retrieved.
     * 
     * @param group:
     *            the ObjectLookupBean which addresses the group.
     */
    public void setGroup( final ObjectLookupBean group ) {
        this.group = group;
    }

}
