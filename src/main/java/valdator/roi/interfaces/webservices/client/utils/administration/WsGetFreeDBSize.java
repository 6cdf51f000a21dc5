/*
 * Asks the server for its free database size through the getFreeDBSize operation; doWs sends an
 * empty base request, identified only by the login's session id, and returns the reply as a
 * GetFreeDBSizeResponseBean.
 */
package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Call webservice getFreeDBSize of Roi groupware webservices.
 */
public class WsGetFreeDBSize extends WsBase {

    public WsGetFreeDBSize( final LoginResponseBean loginResponseBean, final String url, final String transactionId ) {
        super( loginResponseBean, url, transactionId );
    }

    @Override
    public GetFreeDBSizeResponseBean doWs() throws Exception {
        final WebServiceUtils wsu = new WebServiceUtils();
        // The operation takes no parameters, so a plain BaseRequestBean is built fresh on each
        // call.
        final BaseRequestBean durb = new BaseRequestBean();
        final Class[] classes = { GetFreeDBSizeResponseBean.class, BaseRequestBean.class, BaseResponseBean.class };
        this.genericResponseBean =
                wsu.callWebService( this.getLoginResponseBean().getWsSessionId(), this.getUrl(), durb, "NgFSWebService",
                        "getFreeDBSize", classes );
        // The cast throws ClassCastException if callWebService yields anything other than a
        // GetFreeDBSizeResponseBean.
        return (GetFreeDBSizeResponseBean) this.genericResponseBean;
    }

}
