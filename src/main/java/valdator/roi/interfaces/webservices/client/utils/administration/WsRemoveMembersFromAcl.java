package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AccessControlEntryBean;
import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.RemoveFromAclRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Call webservice removeFromAcl of Roi groupware web services.
 */
public class WsRemoveMembersFromAcl extends WsBase {
    private ObjectLookupBean[] members = null;
    private ObjectLookupBean acl = null;

    public WsRemoveMembersFromAcl( final LoginResponseBean loginResponseBean, final String url,
            final String transactionId ) {
        super( loginResponseBean, url, transactionId );
    }

    @Override
    public AdministrationResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // Built fresh on each call from the current fields, so members or ACL changed between
        // calls apply to the next call.
        final RemoveFromAclRequestBean rfarb = new RemoveFromAclRequestBean();
        // The array is passed by reference; editing it before doWs changes what is sent, and a
        // null field is sent as null.
        rfarb.setMembers( this.members );
        rfarb.setAcl( this.acl );
        rfarb.setTransactionId( this.getTransactionId() );
        final Class[] classes = { RemoveFromAclRequestBean.class, AccessControlEntryBean.class,
                AdministrationResponseBean.class, ObjectLookupBean.class, BaseRequestBean.class, BaseResponseBean.class };
        // Stored in genericResponseBean before the cast so the raw result stays reachable from the
        // base class.
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), rfarb,
                        "NgFSWebService", "removeFromAcl", classes );
        return (AdministrationResponseBean) this.genericResponseBean;
    }

    public ObjectLookupBean getAcl() {
        return this.acl;
    }

    /**
     * Specifies the Acl from which the members shall be removed.
     * 
     * @param acl:
     *            the ObjectLookupBean which addresses the Acl.
     */
    public void setAcl( final ObjectLookupBean acl ) {
        this.acl = acl;
    }

    public ObjectLookupBean[] getMembers() {
        return this.members;
    }

    /**
     * Specifies the members to be removed from the Acl.
     * 
     * @param members:
     *            an array of ObjectLookupBean. Each ObjectLookupBean contains
     *            information to identify a member which shall
     *            be removed.
     */
    public void setMembers( final ObjectLookupBean[] members ) {
        // The array is kept as given, not copied, so later edits by the caller reach the next
        // request.
        this.members = members;
    }
}
