/*
 * Prints, for each named directory object, the ACL entries that name it as grantee, then
 * recursively the groups it belongs to, with each group's own entries indented one level deeper.
 * test finds the object by name inside one RoiTransactionHandler transaction and starts the walk
 * with a fresh Hashtable. printAllGroupsAndAcls shares that table across the recursion to record
 * visited object ids, so a group reached a second time, or through a membership cycle, is marked
 * with "GRP: ..." instead of being expanded again. main connects once, runs test for three fixed
 * names and disconnects in finally.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class TestUserGruppenzuordnung
{

  private SessionController sessionController = null;


  public TestUserGruppenzuordnung(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  public void test(String objectname) throws Exception
  {
    System.err.println("Start with : " + objectname);

    // rth is set to null only after end() succeeds, so the finally block aborts the transaction
    // exactly when the lookup or the walk failed.
    RoiTransactionHandler rth = null;

    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();


      // Takes the first object matching the name. A null or empty result throws here, which leads
      // to an abort in the finally block and a rethrow to the caller.
      DirectoryObjectClientBean dobj = (DirectoryObjectClientBean)(this.sessionController.getSuperObjectByAttribute(
          this.sessionController,
          GlobalObjectClientBean.NAME_ATTRIBUTE,
          objectname,
          true,
          this.sessionController.getClassObject((DirectoryObjectClientBean.CLASS_NAME))))[0];

      // A fresh table is used for each call to test, so objects visited for one name are printed
      // again for the next.
      printAllGroupsAndAcls(dobj,
                            "",
                            new Hashtable());

      rth.end();
      rth = null;
    }
    catch (Exception e)
    {
      // The exception is rethrown unchanged; the finally block runs first and aborts the open
      // transaction.
      throw e;
    }
    finally
    {
      if (rth != null)
      {
        try
        {
          // Errors from abort are ignored so they cannot replace the exception that is already
          // propagating.
          rth.abort();
          rth = null;
        }
        catch (Exception e) { }

      }
    }




  }

  private void printAllGroupsAndAcls(DirectoryObjectClientBean bean,
                                          String offset,
                                          Hashtable h) throws Exception
  {
    // Finds all access control entries whose grantee attribute is this bean. The instanceof check
    // below skips any result of another type.
    SuperObjectClientBean[] allAces = this.sessionController.getSuperObjectByAttribute(
                                        this.sessionController,
                                        AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE,
                                        bean,
                                        false ,
                                        this.sessionController.getClassObject(
                                        (AccessControlEntryObjectClientBean.CLASS_NAME)));

    if (allAces != null)
    {
      int lenA = allAces.length;
      for (int i=0; i<lenA; i++)
      {
        if (allAces[i] instanceof AccessControlEntryObjectClientBean)
        {
          AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean)allAces[i];

          AccessControlListObjectClientBean acl = ace.getAcl();
          if (acl != null)
          {
            if (!h.containsKey(bean.getId()))
            {
              String s = acl.getAnyFolderPath();

              // The printed line has the form "<acl path> : Grant Access: <bundle names>". For
              // example, bundles named READ and WRITE give "... : Grant Access: READ WRITE", and a
              // revoking entry shows Revoke instead.
              s += " : " + (ace.getGranted() ? "Grant" : "Revoke");
              String pbs = " Access:";
              PermissionBundleObjectClientBean[] pb = ace.getPermissionBundleObjects();
              if (pb != null)
              {
                int lenP = pb.length;
                for (int p=0; p<lenP; p++)
                {
                  pbs += " " + pb[p].getName();
                }
              }
              System.err.println(offset + "in ACL: " + s + pbs);

            }
          }
        }
      }
    }

    // The id is recorded after the entries are printed and before the groups are walked, so a
    // membership chain that leads back to this bean stops at it.
    if (!h.containsKey(bean.getId()))
    {
      h.put(bean.getId(), "");
    }


    // Takes the objects on the left side of group-member relations. Only
    // DirectoryGroupObjectClientBean results are followed.
    GlobalObjectClientBean[] allGroups = bean.getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);

    if (allGroups != null)
    {
      int len = allGroups.length;
      for(int i=0; i<len; i++)
      {
        if (allGroups[i] instanceof DirectoryGroupObjectClientBean)
        {
          DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)allGroups[i];

          System.err.println(offset + "GRP: " + group.getAnyFolderPath());

          if (!h.containsKey(group.getId()))
          {
            // Each level adds two spaces of indent, e.g. "" for the starting object, "  " for its
            // groups and "    " for their groups.
            printAllGroupsAndAcls(group, offset + "  ", h);
          }
          else
          {
            // A group that was already visited is listed once more with a "..." marker and is not
            // expanded again, which ends cycles in group membership.
            System.err.println(offset + "  GRP: ...");
          }
        }
      }
    }

  }



  public static void main(String[] args)
  {

    System.err.println("Hallo");

    SessionController sessionController = null;
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestLockUser");
      sessionController = SessionController.connect(credential);

      TestUserGruppenzuordnung testUserGruppenzuordnung = new TestUserGruppenzuordnung(sessionController);

      String username = "d4wdemo_vb";
      // Each name is looked up with an exact match. A failure on one name propagates to the catch
      // below and skips the names after it.
      testUserGruppenzuordnung.test(username);

      testUserGruppenzuordnung.test("d4wdemo_gl");
      testUserGruppenzuordnung.test("d4wdemoManagement");
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    finally
    {
      // Disconnects whether the tests succeeded or threw. Disconnect errors are ignored so that
      // the final message still prints.
      if (sessionController != null)
      {
        try
        {
          sessionController.disconnect();
        }
        catch (Exception e)
        {
        }
      }
    }
    System.err.println("Ende Programm");
  }

}
