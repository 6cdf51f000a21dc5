/*
 * Creates and updates per-user application profile entries holding an application, a keyword and a
 * UTF-8 encoded value. Before either save, setAllAttributes links the entry to the logged-in user
 * unless setDirectoryUserObject already picked a user. On create, once the id exists, a $$ID$$
 * placeholder in the keyword can be replaced by that id.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.ExtendedUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class AppUserProfileObjectSessionFacade extends GlobalObjectSessionFacade
{
  /**
   * When true, create replaces $$ID$$ in the keyword with the new object's id.
   */
  private boolean keywordWithId = false;
  public void setKeywordWithId(boolean keywordWithId){
    this.keywordWithId = keywordWithId;
  }

  /**
   * Set by setDirectoryUserObject so that setAllAttributes does not replace that choice with the
   * login user.
   */
  private boolean isDirectoryUserSet = false;

  public AppUserProfileObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new AppUserProfileObjectClientBeanDefinition(sessionController));
  }

  public void setApplication(String application) throws Exception
  {
    setAttributeInternal(ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE,application);
  }

    public void setKeyword(String keyword) throws Exception
    {
        // A null keyword is rejected at once instead of being stored.
        if (keyword == null) throw new NullPointerException();
        setAttributeInternal("APPKEYWORD",keyword);
    }

    public void setValue(String value) throws Exception
    {
        // The value is stored as its UTF-8 bytes; null stays null.
        setAttributeInternal("APPVALUE",value != null ? value.getBytes("UTF-8") : null);
    }

  public void setDirectoryUserObject(DirectoryUserObjectClientBean du) throws Exception
  {
    // Only an admin may set another user; the chosen user also becomes the owner, while the
    // fallback in setAllAttributes sets no owner.
    if (sessionController.isAdminEnabled() || sessionController.getLoginUser().getId().longValue() == du.getId().longValue())
    {
      setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, du);
      setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, du);
      isDirectoryUserSet = true;
    }
    else
    {
      ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.AdminAccessNeeded", 23);
    }

  }

  public void setAllAttributes() throws Exception
  {
    if (!isDirectoryUserSet) setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, sessionController.getLoginUser());
  }

  public GlobalObjectClientBean create() throws Exception
  {
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;

    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      setAllAttributes();
      poRet =  super.create();
      // Runs after super.create because the placeholder needs the id the definition holds after
      // the create; e.g. 'prefs_$$ID$$' with id 17 becomes 'prefs_17'.
      setCreateKeyword();

      rth = completeTransaction(rth);

    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }

    return poRet;
  }

    private void setCreateKeyword()throws Exception
    {
        if (keywordWithId)
        {
            GlobalObjectClientBeanDefinition def = getGlobalObjectClientBeanDefinition();
            if (def.getAttribute("APPKEYWORD") != null)
            {
                String keyword = def.getAttribute("APPKEYWORD").getString();
                Long id = def.getId();
                keyword = su.strReplace(keyword, "$$ID$$", (id.longValue()+""));
                def.setAttribute("APPKEYWORD",AttributeValue.newAttributeValueObject(keyword));
            }
        }
    }

  public GlobalObjectClientBean update() throws Exception
  {
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;

    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      // update does not rewrite the keyword, so a placeholder is only replaced on create.
      setAllAttributes();
      poRet =  super.update();

      rth = completeTransaction(rth);

    }
    catch(Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }

    return poRet;
  }
}
