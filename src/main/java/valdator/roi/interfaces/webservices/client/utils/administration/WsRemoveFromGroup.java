/*
 * Removes members from a group through removeFromGroup. setMembers and setGroup store their
 * arguments in fields; doWs copies both, plus the transaction id, into a new
 * RemoveFromGroupRequestBean, sends it with the login's session id, keeps the reply in
 * genericResponseBean and returns it as an AdministrationResponseBean. Both setters must be called
 * before doWs, otherwise null is sent for the missing part.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromGroupRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Call webservice removeFromGroup of Roi groupware web services.
 */
public class WsRemoveFromGroup extends WsBase {
    /**
     * Stored by reference, so changes the caller makes to the array before doWs become part of
     * what is sent.
     */
    private ObjectLookupBean[] members = null;
    private ObjectLookupBean group = null;

    public WsRemoveFromGroup( final LoginResponseBean loginResponseBean, final String url, final String transactionId ) {
        super( loginResponseBean, url, transactionId );
    }

    @Override
    public AdministrationResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // Built on every call from the current field values, so the instance can be reused with a
        // different group or different members.
        final RemoveFromGroupRequestBean rfgrb = new RemoveFromGroupRequestBean();
        rfgrb.setMembers( this.members );
        rfgrb.setGroup( this.group );
        rfgrb.setTransactionId( this.getTransactionId() );
        // Lists the request, response and lookup beans, plus AccessControlEntryBean, handed to
        // callWebService with the request.
        final Class[] classes = { RemoveFromGroupRequestBean.class, AccessControlEntryBean.class,
                AdministrationResponseBean.class, ObjectLookupBean.class, BaseRequestBean.class, BaseResponseBean.class };
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), rfgrb,
                        "NgFSWebService", "removeFromGroup", classes );

        // The cast throws ClassCastException if the stored reply is of another type.
        return (AdministrationResponseBean) this.genericResponseBean;
    }

    /**
     * Returns the same array that was passed to setMembers, not a copy.
     */
    public ObjectLookupBean[] getMembers() {
        return this.members;
    }

    /**
     * Specifies the members to be removed from group.
     * 
     * @param members:
     *            an array of ObjectLookupBean. Each ObjectLookupBean contains
     *            information to identify a member which shall
     *            be removed.
     */
    public void setMembers( final ObjectLookupBean[] members ) {
        this.members = members;
    }

    public ObjectLookupBean getGroup() {
        return this.group;
    }

    /**
     * Specifies the group from which the members shall be removed.
     * 
     * @param group:
     *            the ObjectLookupBean which addresses the group.
     */
    public void setGroup( final ObjectLookupBean group ) {
        this.group = group;
    }
}
