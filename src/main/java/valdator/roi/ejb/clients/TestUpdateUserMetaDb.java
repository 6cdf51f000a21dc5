/*
 * Makes sure each directory user has a meta-db entry at MAIN_USER_MANAGEMENT/<user name>. For each
 * user it derives a group path from the first parent folder that has a path below
 * /valdator/roi/Administration/User, then looks up the entry with MetaDbUtils.findByPath. When no
 * entry is found, it creates MAIN_USER_MANAGEMENT/<group segments>/<user name>, with
 * property-group objects for the segments and property bundles at both ends. Everything runs
 * inside the constructor; the first exception is printed and stops processing of the remaining
 * users.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.StringTokenizer;
import java.util.Vector;

public class TestUpdateUserMetaDb
{

    public TestUpdateUserMetaDb()
    {

        try
        {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateUserMetaDb");
            SessionController sessionController = SessionController.connect(credential);

            DirectoryUserObjectClientBean[] allUsers = sessionController.getAllDirectoryUsers();

            if (allUsers != null)
            {
                // The folder whose id is passed to getAllFolderPath, so that the parent paths are
                // computed relative to it.
                FolderObjectClientBean offset  = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User");
                int len = allUsers.length;
                for (int i=0; i<len; i++)
                {

                    FolderObjectClientBean[] parents = allUsers[i].getParents();
                    String myGroupPath = "";
                    if (parents != null)
                    {
                        int len1 = parents.length;
                        for (int j=0; j<len1; j++)
                        {
                            // The first parent that returns a non-null path decides the group
                            // path. Only its first path is used, and substring(1) drops the first
                            // character, e.g. "/Sales/North" becomes "Sales/North". A user with no
                            // such parent keeps an empty group path.
                            String[] allPath = parents[j].getAllFolderPath(offset.getId());
                            if (allPath != null)
                            {
                                myGroupPath = allPath[0].substring(1);
                                break;
                            }
                        }
                    }

                    String name = allUsers[i].getName();
                    MetaDbUtils mdbu = new MetaDbUtils(sessionController);
                    // The lookup path uses only the user name, not the group path, so a user
                    // counts as present wherever the entry sits.
                    MetaDbPropertyBean mdbuEntryBean = mdbu.findByPath("MAIN_USER_MANAGEMENT" + "/" + name);
                    GlobalObjectClientBean mdbuEntry = null;
                    // If findByPath returns null, getId throws and the exception is swallowed.
                    // mdbuEntry then stays null, and the user is treated as missing, the same as
                    // when getGlobalObjectById fails.
                    try
                    {
                        mdbuEntry = sessionController.getGlobalObjectById(mdbuEntryBean.getId());
                    }
                    catch( Exception e)
                    {

                    }
                    if (mdbuEntry == null)
                    {

                        System.err.println("GroupPath : " + myGroupPath + ", user:" + allUsers[i].getName());

                        // StringTokenizer skips empty segments, so an empty group path yields no
                        // tokens, and "Sales//North" yields Sales and North.
                        StringTokenizer st = new StringTokenizer(myGroupPath, "/");
                        Vector v = new Vector();
                        while(st.hasMoreElements())
                        {
                            v.addElement((String)st.nextElement());
                        }

                        // Two extra slots are reserved, one for the root bundle and one for the
                        // user bundle. For example, the group path "Sales/North" for user alice
                        // gives names [MAIN_USER_MANAGEMENT, Sales, North, alice] and classes
                        // [bundle, group, group, bundle]. An empty group path gives
                        // [MAIN_USER_MANAGEMENT, alice].
                        int len2 = v.size() + 2;

                        String[] myNameArray = new String[len2];
                        String[] myClassArray = new String[len2];

                        myNameArray[0] = "MAIN_USER_MANAGEMENT";
                        myClassArray[0] = MetaDbPropertyBundleObjectClientBean.CLASS_NAME;

                        for (int ii=1; ii<(v.size() + 1); ii++)
                        {
                            myNameArray[ii] = (String)v.elementAt(ii - 1);
                            myClassArray[ii] = MetaDbPropertyGroupObjectClientBean.CLASS_NAME;
                        }

                        myNameArray[len2 - 1] = name;
                        myClassArray[len2 - 1] = MetaDbPropertyBundleObjectClientBean.CLASS_NAME;

                        // The name and class arrays are parallel: entry k of one belongs with
                        // entry k of the other, and both always have the same length.
                        mdbu.createMetaDbPath(
                            myNameArray,
                            myClassArray);
                    }

                }
            }

            System.err.println("Finished");

        }
        catch (Exception e)
        {
            // Reached on the first failure outside the inner lookup; users after the failing one
            // are not processed.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
    }


    public static void main(String[] args)
    {
        new TestUpdateUserMetaDb();
    }
}
