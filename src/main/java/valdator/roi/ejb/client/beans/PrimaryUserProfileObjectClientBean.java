/*
 * Typed access to a user's primary profile. The home folder, temp folder, default ACL and
 * content-quota object are object-reference attributes resolved through the session controller.
 * The recycling, mail-filter and mail folders are looked up by name in the home folder. When one
 * is missing, it is created through UserManager inside a RoiTransactionHandler transaction,
 * passing the home folder's owner and ACL. deleteAllRecyclingFolders removes each recycling object
 * found directly in the home folder within a single transaction.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.USERMANAGEMENT }, description = "Client Bean for the PrimaryUserProfileObject Class")
public class PrimaryUserProfileObjectClientBean extends UserProfileObjectClientBean
    implements Serializable
{

  /**
   * Name of the ROI Class.
   */
  public static String CLASS_NAME = "PRIMARYUSERPROFILEOBJECT";

  public static String HOMEFOLDER_ATTRIBUTE = "HOMEFOLDER";

  public static String DEFAULTACLS_ATTRIBUTE = "DEFAULTACLS";

  public static String TMPFOLDER_ATTRIBUTE = "TMPFOLDER";

  public static String CONTENTQUOTAOBJECT_ATTRIBUTE = "CONTENTQUOTAOBJECT";

  @ObjDocAttribute("the HomeFolder of the user")
  public FolderObjectClientBean getHomeFolder() throws Exception
  {
    // The cast assumes the referenced object is a folder; the temp-folder, default-ACL and quota
    // getters below rely on the same kind of cast.
    return (FolderObjectClientBean) getAttribute(HOMEFOLDER_ATTRIBUTE)
        .getGlobalObjectClientBean(sessionController);
  }

  @ObjDocAttribute("the TmpFolder of the user")
  public FolderObjectClientBean getTmpFolder() throws Exception
  {
    return (FolderObjectClientBean) getAttribute(TMPFOLDER_ATTRIBUTE)
        .getGlobalObjectClientBean(sessionController);
  }

  @ObjDocAttribute("the RecyclingFolder of the user")
  public FolderObjectClientBean getRecyclingFolder() throws Exception
  {
    FolderObjectClientBean focb = null;
    FolderObjectClientBean homeFolder = getHomeFolder();

    String myrecycling = "MyRecycling";

    // Looks up the child named "MyRecycling"; a null result means it does not exist yet and
    // triggers creation below.
    focb = (FolderObjectClientBean) homeFolder.getItem(myrecycling);

    if (focb == null)
    {
      // if there is no recycling folder
      // we create a new one and return it
      RoiTransactionHandler rth = null;
      try
      {
        rth = new RoiTransactionHandler();

        // The transaction starts before UserManager is called, so creating the folder and anything
        // it sets up commit or abort together.
        rth.begin();

        UserManager um = new UserManager(sessionController);
        focb = um.getMyRecyclingFolder(homeFolder, getHomeFolder().getOwner(),
          getHomeFolder().getAcl());

        rth.end();

        // Clearing the handler after end() means the finally block aborts only when something
        // before this point threw.
        rth = null;
      }
      catch (Exception e)
      {
        // The exception is rethrown unchanged; the finally block still runs and aborts the open
        // transaction.
        throw e;
      }
      finally
      {
        try
        {
          if (rth != null)
          {
            // Any failure during abort is swallowed so it cannot hide the exception that caused
            // the abort.
            rth.abort();
            rth = null;
          }
        }
        catch (Exception e)
        { // ignore errors on abort
        }
      }
    }
    return focb;
  }

  @ObjDocAttribute("the MailFilterFolder of the user")
  public FolderObjectClientBean getMailFilterFolder() throws Exception
  {
    FolderObjectClientBean focb = null;
    FolderObjectClientBean homeFolder = getHomeFolder();

    String foldername = "MyMailFilter";

    // Same find-or-create pattern as getRecyclingFolder, for the child named "MyMailFilter" and
    // created by getMyMailFilterFolder.
    focb = (FolderObjectClientBean) homeFolder.getItem(foldername);

    if (focb == null)
    {
      // if there is no MailFilter folder
      // we create a new one and return it
      RoiTransactionHandler rth = null;
      try
      {
        rth = new RoiTransactionHandler();

        rth.begin();

        UserManager um = new UserManager(sessionController);
        focb = um.getMyMailFilterFolder(homeFolder, getHomeFolder().getOwner(),
          getHomeFolder().getAcl());

        rth.end();

        rth = null;
      }
      catch (Exception e)
      {
        throw e;
      }
      finally
      {
        try
        {
          if (rth != null)
          {
            rth.abort();
            rth = null;
          }
        }
        catch (Exception e)
        { // ignore errors on abort
        }
      }
    }
    return focb;
  }


  @ObjDocAttribute("the MailFilterFolder of the user")
  public FolderObjectClientBean getMailFolder() throws Exception
  {
    FolderObjectClientBean focb = null;
    FolderObjectClientBean homeFolder = getHomeFolder();

    String foldername = "Mail";

    // Same find-or-create pattern as getRecyclingFolder, for the child named "Mail" and created by
    // getMyMailFolder.
    focb = (FolderObjectClientBean) homeFolder.getItem(foldername);

    if (focb == null)
    {
      // if there is no Mail folder
      // we create a new one and return it
      RoiTransactionHandler rth = null;
      try
      {
        rth = new RoiTransactionHandler();

        rth.begin();

        UserManager um = new UserManager(sessionController);
        focb = um.getMyMailFolder(homeFolder, getHomeFolder().getOwner(), getHomeFolder().getAcl());

        rth.end();

        rth = null;
      }
      catch (Exception e)
      {
        throw e;
      }
      finally
      {
        try
        {
          if (rth != null)
          {
            rth.abort();
            rth = null;
          }
        }
        catch (Exception e)
        { // ignore errors on abort
        }
      }
    }
    return focb;
  }

  /** Deletes all | RECYCLINGFOLDER | Objects and its content. */
  public void deleteAllRecyclingFolders() throws Exception
  {
    /*
     * get all subobjects of the home folder test every object of the home folder on the type
     * RecyclingFolder if found then delete it if there are many, then delete all
     */

    RoiTransactionHandler rth = null;

    try
    {
      rth = new RoiTransactionHandler();

      rth.begin();

      // Only direct children of the home folder are checked; recycling objects nested deeper are
      // not reached.
      GlobalObjectClientBean[] allFolders = this.getHomeFolder().getItems();

      if (allFolders != null)
      {
        int len = allFolders.length;
        for (int i = 0; i < len; i++)
        {
          if (allFolders[i] != null && allFolders[i] instanceof RecyclingObjectClientBean)
          {
            // Every delete runs in the one transaction opened above, so if any delete throws, the
            // finally block aborts them all.
            allFolders[i].delete();
          }
        }
      }

      rth.end();

      rth = null;
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      { // ignore errors on abort
      }
    }
  }

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
      throws Exception
  {
    return new PrimaryUserProfileObjectClientBeanDefinition(sessionController);
  }

  @ObjDocAttribute("the user's default ACL")
  public AccessControlListObjectClientBean getDefaultAcl() throws Exception
  {
    return (AccessControlListObjectClientBean) getAttribute(DEFAULTACLS_ATTRIBUTE)
        .getGlobalObjectClientBean(sessionController);
  }

  public ContentQuotaObjectClientBean getContentQuotaObject() throws Exception
  {
    return (ContentQuotaObjectClientBean) getAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE)
        .getGlobalObjectClientBean(sessionController);
  }

  public void setContentQuotaObject(ContentQuotaObjectClientBean quota) throws Exception
  {
    // Stores a reference to the quota object, which getContentQuotaObject resolves again through
    // the session controller.
    setAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(quota));
  }

}
