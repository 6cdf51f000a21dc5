/*
 * Changes the attributes of an existing user through the modifyUser operation. The constructor
 * creates the ModifyUserRequestBean and copies the transaction id into it; each setter writes one
 * value straight into that bean, and doWs sends it with the login's session id and returns the
 * AdministrationResponseBean. Setters must be called before doWs, and since the bean is kept,
 * repeated doWs calls resend every value set so far.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.ModifyUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Call webservice modifyUser of Roi groupware web services.
 */
public class WsModifyUser extends WsBase {
    private ModifyUserRequestBean murb = null;

    public WsModifyUser( final LoginResponseBean loginResponseBean, final String url, final String transactionId ) {
        super( loginResponseBean, url, transactionId );
        this.murb = new ModifyUserRequestBean();
        // The transaction id is copied only here, so it stays fixed for the life of this instance.
        this.murb.setTransactionId( this.getTransactionId() );
    }

    @Override
    public AdministrationResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        final Class[] classes =
                { ModifyUserRequestBean.class, AdministrationResponseBean.class, ObjectLookupBean.class,
                        BaseRequestBean.class, BaseResponseBean.class };
        final AdministrationResponseBean administrationResponseBean =
                (AdministrationResponseBean) wsu.callWebService( this.getLoginResponseBean().getWsSessionId(),
                        this.getUrl(), this.murb, "NgFSWebService", "modifyUser", classes );
        return administrationResponseBean;
    }

    /**
     * Identifies the user to modify; the other setters supply the new values.
     */
    public void setUser( final ObjectLookupBean user ) {
        this.murb.setUser( user );
    }

    public void setEMailAddresses( final String value ) {
        this.murb.setEMailAddresses( value );
    }

    public void setPassWord( final String value ) {
        this.murb.setPassWord( value );
    }

    /**
     * The admin flag is passed on as the String given, without any conversion here.
     */
    public void setAdminEnabled( final String value ) {
        this.murb.setAdminEnabled( value );
    }

    public void setUserName( final String value ) {
        this.murb.setUserName( value );
    }

    public void setDescription( final String value ) {
        this.murb.setDescription( value );
    }

    public void setFamilyName( final String value ) {
        this.murb.setFamilyName( value );
    }

    public void setGivenName( final String value ) {
        this.murb.setGivenName( value );
    }

    public void setLanguage( final String value ) {
        this.murb.setLanguage( value );
    }

    /**
     * Passed through unchanged like the other string setters; a null argument is handed to the
     * bean as it is.
     */
    public void setMandatorIdent( final String value ) {
        this.murb.setMandatorIdent( value );
    }
}
