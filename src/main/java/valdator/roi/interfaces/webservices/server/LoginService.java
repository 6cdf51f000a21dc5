/*
 * Opens, refreshes and closes the SessionController held in a web service session under the key
 * "SessionController", which the item, XML and search services read afterwards. Login connects
 * with the given user name and password only when the session has no controller yet, and otherwise
 * asks the existing one to reconnect if needed. Logout removes the controller from the session and
 * disconnects it if it still answers.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.common.MultiFactorAuthentication;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * This service is used for login (creating the session object),
 * checking an available session and logout (disable the session)
 *
 */
public class LoginService
{
  /**
   * Session that login writes the new controller into; both methods read an existing controller
   * from the request's own session bean.
   */
  private WebServiceSessionBean wsSessionBean = null;
  
  public LoginService(WebServiceSessionBean wsSessionBean)
  {
    this.wsSessionBean = wsSessionBean;
  }
  
  public LoginResponseBean login(LoginRequestBean requestBean)
  {
    // Read before the try, so a request without a session bean fails here rather than inside the
    // error handlers below.
    SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");
    LoginResponseBean responseBean = new LoginResponseBean();
    
    try
    {
      if(sessionController == null)
      {
        // The module info tags the connection with this service's name.
        CredentialObject credential = new CredentialObject();
        credential.setUserName(requestBean.getUserName());
        credential.setPassWord(requestBean.getPassWord());
        credential.setModulInfo("LoginService");
        
        sessionController = SessionController.connect(credential);

        // Stored under the same key that the other services and logout read.
        wsSessionBean.setAttribute("SessionController", sessionController);
      }
      else
      {
        // An existing controller is reused, so the credentials in this request are not checked
        // again.
        sessionController.reconnectIfNeeded();
      }

      responseBean.setConnected(true);
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: "+re.getErrorKey()+", "+re.getErrorMessage());
      
      responseBean.setConnected(false);
    }
    catch(MultiFactorAuthentication.Setup setup)
    {
      // multi-factor authentication without a secret yet: the URL to set up the authenticator
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError(setup.getUrl());
      
      responseBean.setConnected(false);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: "+e.getLocalizedMessage());
      
      responseBean.setConnected(false);
    }

    return(responseBean);
  }
  
  /**
   * Ends the session and clears the controller from it, even when the underlying connection is
   * already gone.
   */
  public BaseResponseBean logout(LogoutRequestBean requestBean)
  {
    BaseResponseBean responseBean = new BaseResponseBean();
    
    try
    {
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");
    
      if(sessionController != null)
      {
        // check first whether the session is still valid
        try
        {
          // The result is ignored; only an exception counts, marking the connection as unusable so
          // that disconnect is skipped.
          sessionController.isConnected();
        }
        catch (Exception e)
        {
          sessionController = null;
        }
        
        // Removed before disconnecting, so a disconnect that throws still leaves the session
        // without a controller.
        requestBean.getWsSessionBean().removeAttribute("SessionController");
        
        if(sessionController != null)
        {
          sessionController.disconnect();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: "+e.getLocalizedMessage());
    }

    return(responseBean);
  }
}
