/*
 * Validates, creates and updates directory groups, with the member changes and the group-ACL
 * choice handed to the inherited create or update as system options inside one transaction. The
 * setters only fill fields, so call them before create or update. check runs before the
 * transaction is opened. After the inherited call returns the group, setDestinationGroupIntern
 * adds it, by id, to another group within the same transaction.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class DirectoryGroupObjectSessionFacade extends DirectoryObjectSessionFacade
{

  /**
   * Id of the group to add the result to, as a decimal string; it is parsed with new Long, so
   * non-numeric text throws NumberFormatException.
   */
  private String       destinationGroup  = null;

  /**
   * Defaults to false, so create sets the groupCreateGroupAcl option unless
   * setNotCreateGroupAcl(true) was called; update never reads it.
   */
  private boolean      notCreateGroupAcl = false;

  private String       directoryGroup    = null;

  /**
   * Object ids as decimal strings, resolved one by one in getMembersFromStringArray; only update
   * reads this field.
   */
  private String[]     removeMembers     = null;

  private String[]     addMembers        = null;

  public DirectoryGroupObjectSessionFacade(SessionController _sessionController) throws Exception
  {
    super(_sessionController);
    // Installs the group definition on the shared gosfc, which check reads the new name from.
    gosfc.setGlobalObjectClientBeanDefinition(new DirectoryGroupObjectClientBeanDefinition(_sessionController));
  }

  public void setDestinationGroup(String dg)
  {
    destinationGroup = dg;
  }

  public void setDirectoryGroup(String dg)
  {
    directoryGroup = dg;
  }

  public void setRemoveMembers(String[] _removeMembers)
  {
    removeMembers = _removeMembers;
  }

  public void setAddMembers(String[] _addMembers)
  {
    addMembers = _addMembers;
  }

  /**
   * Only the name from the definition is checked; if it cannot be read, newName stays null and
   * both checks are skipped.
   */
  public void check() throws Exception
  {
    String newName = null;
    try
    {
      // Any failure, such as a missing NAME attribute making toString fail, is swallowed and
      // leaves newName null.
      newName = getGlobalObjectClientBeanDefinition().getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE).toString();
    }
    catch (Exception ex)
    {}
    String checkName = null;
    String oldName = null;
    if (gosfc.getGlobalObject() != null)
    {
      oldName = gosfc.getGlobalObject().getName();
      checkName = oldName;
    }
    else
    {
      checkName = newName;
    }

    FolderObjectClientBean destFolderObject = null;
    // An explicit destination wins; otherwise an existing group's first parent is used, and an
    // empty parents array would throw ArrayIndexOutOfBoundsException.
    if (gosfc.getDestinationFolder() != null)
    {
      destFolderObject = gosfc.getDestinationFolder();
    }
    else if (gosfc.getGlobalObject() != null)
    {
      destFolderObject = gosfc.getGlobalObject().getParents()[0];
    }
    // Applies only to a new group (no old name) that has a name but no folder.
    if ((oldName == null) && (destFolderObject == null) && (newName != null))
    {
      ExceptionUtils.handleException("Destination folder does not exist.", "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
    }
    // Case-insensitive: renaming "Sales" to "sales" skips the lookup, while renaming it to "Ops"
    // or creating "Ops" queries isObjectExistant.
    if ((newName != null) && ((oldName == null) || !oldName.equalsIgnoreCase(newName)))
    {
      if (sessionController.isObjectExistant("DIRECTORYGROUPOBJECT", newName))
      {
        ExceptionUtils.handleException("Group \"" + newName + "\" already exists.", "valdator.roi.remote.exception.GroupAlreadyExists", 300);
      }
    }
  }

  public GlobalObjectClientBean create() throws Exception
  {
    // Validation happens before the transaction begins, so a rejected name leaves no transaction
    // to unwind.
    check();
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      if (!notCreateGroupAcl)
      {
        // The option gets an empty string as its value.
        setSystemOption("groupCreateGroupAcl", "");
      }

      // Registered before super.create so the option is set when the object is built.
      addMembers();
      DirectoryGroupObjectClientBean dg = (DirectoryGroupObjectClientBean) super.create();

      // Runs inside the same transaction, so a failed lookup or addMember reaches the catch before
      // completeTransaction.
      setDestinationGroupIntern(dg);

      poRet = dg;

      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      // Runs on success too, receiving whatever completeTransaction returned.
      rth = abortTransaction(rth);
    }
    return poRet;
  }

  public void setDestinationGroupIntern(DirectoryGroupObjectClientBean dg) throws Exception
  {

    if (destinationGroup != null)
    {
      // The cast fails with ClassCastException if the id names a non-group object.
      DirectoryGroupObjectClientBean dgDestination = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(new Long(destinationGroup));
      dgDestination.addMember(dg);
    }

  }

  private void addMembers() throws Exception
  {
    if (addMembers != null)
    {
      setSystemOption("groupAddMembers", getMembersFromStringArray(addMembers));
    }
  }

  private void removeMembers() throws Exception
  {
    if (removeMembers != null)
    {
      setSystemOption("groupRemoveMembers", getMembersFromStringArray(removeMembers));
    }
  }

  /**
   * Returns an array of the same length, one lookup per id; an empty input gives an empty array.
   */
  private DirectoryObjectClientBean[] getMembersFromStringArray(String[] sArr) throws Exception
  {
    DirectoryObjectClientBean[] doArr = null;
    int len = sArr.length;
    doArr = new DirectoryObjectClientBean[len];
    for (int i = 0; i < len; i++)
    {
      // Throws NumberFormatException for non-numeric ids and ClassCastException for objects that
      // are not directory objects.
      doArr[i] = (DirectoryObjectClientBean) sessionController.getGlobalObjectById(new Long(sArr[i]));
    }
    return doArr;
  }

  public GlobalObjectClientBean update() throws Exception
  {
    check();
    GlobalObjectClientBean poRet = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);

      // Unlike create, update also applies removals and never sets the group-ACL option; additions
      // are set before removals.
      addMembers();
      removeMembers();

      DirectoryGroupObjectClientBean dg = (DirectoryGroupObjectClientBean) super.update();

      setDestinationGroupIntern(dg);

      poRet = dg;

      rth = completeTransaction(rth);
    }
    catch (Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }
    return poRet;
  }

  public void setNotCreateGroupAcl(boolean newNotCreateGroupAcl)
  {
    notCreateGroupAcl = newNotCreateGroupAcl;
  }
}
