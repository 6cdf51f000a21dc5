/*
 * Generates an XML object list of test users, groups and access control lists. The user count is
 * rounded down to a multiple of 10, with a minimum of 10. The users are divided into consecutive,
 * equal-sized blocks, and each block becomes the member list of one group. Each ACL then grants a
 * fixed permission bundle to two neighbouring groups. Groups and ACLs declare SavePoint names that
 * later entries refer to as ${name}.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class TestCreateXMLForUsersGroupAndACL
{

    public static String userKey    = "RoiUser";
    public static String groupKey   = "RoiTestGroup";
    public static String aclKey     = "RoiTestAcl";

    public TestCreateXMLForUsersGroupAndACL(String[] args)
    {
        try
        {
            int anzUser         = new Integer(args[0]).intValue();
            // Worked example: 1000 gives 1000 users and 100 groups. 25 becomes 20 users in 2
            // groups. 15 becomes 10 users, and because 10/10 is 1 the group count falls back to
            // 10, one user per group. Anything below 10 becomes 10 users.
            anzUser             = (anzUser/10)*10;
            anzUser             = (anzUser<10)?10:anzUser;
            int anzGroup        = anzUser/10;
            anzGroup            = (anzGroup<=1)?anzUser:anzGroup;

            // There is one ACL per user, so for 1000 users there are 1000 ACLs.
            int anzAcl          = anzUser;

    		File 			    fOut	= new File(args[1]);
    		FileOutputStream    fo		= new FileOutputStream(fOut);
    		fileWrite(fo,"<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>");
    		fileWrite(fo,"<ObjectList>");
    		File f          = new File(args[0]);
    		String          off  = "";

            // Five-digit zero padding keeps names aligned, so i=7 becomes "00007", giving
            // RoiUser00007; indices of 100000 and above simply get more digits.
            DecimalFormat       df      = new DecimalFormat("00000");

            for(int i=0; i<anzUser; i++)
            {
                String          iStr = df.format(new Long(""+i).longValue());
    			fileWrite(fo,"  <NewUser>");
    			fileWrite (fo,"    <UserName>"+userKey+iStr+"</UserName>");
    			fileWrite (fo,"    <Password>"+userKey+iStr+"</Password>");
    			fileWrite (fo,"    <DirectoryUserDescription>"+userKey+iStr+"</DirectoryUserDescription>");
    			fileWrite (fo,"    <AdminEnabled>false</AdminEnabled>");
    			fileWrite (fo,"  </NewUser>");
    		}

            // The division is exact, because the user count is a multiple of 10 and the group
            // count is either count/10 or the count itself. Group g therefore holds users g*k to
            // g*k+k-1, where k is the group size.
            int          anzUserProGroup = anzUser/anzGroup;
            int          startUser  = 0;
            int          endUser    = anzUserProGroup;
            for(int i=0; i<anzGroup; i++)
            {
                String          iStr = df.format(new Long(""+i).longValue());
    			// The SavePoint name is what the ACL entries below use to refer to this group.
    			fileWrite(fo,"  <DirectoryGroupObject SavePoint=\"${"+groupKey+iStr+"}\">");
    			fileWrite (fo,"    <Name>"+groupKey+iStr+"</Name>");
    			fileWrite (fo,"    <Description>Testgruppe</Description>");
    			fileWrite (fo,"    <Members>");
                for(int j=startUser; j<endUser; j++)
    			{
                    iStr = df.format(new Long(""+j).longValue());
    				fileWrite (fo,"      <Ref  RefType=\"Name\" ClassName=\"DirectoryUserObject\">"+userKey+iStr+"</Ref>");
    			}
                startUser += anzUserProGroup;
                endUser   += anzUserProGroup;
    			fileWrite (fo,"    </Members>");
    			fileWrite (fo,"  </DirectoryGroupObject>");
    		}

    		for(int i=0; i<anzAcl; i++)
			{
                String          iStr = df.format(new Long(""+i).longValue());
				fileWrite(fo,"  <AccessControlListObject SavePoint=\"${"+aclKey+iStr+"}\">");
				fileWrite (fo,"    <Name>"+aclKey+iStr+"</Name>");
				fileWrite (fo,"    <Description>Testacl</Description>");
				fileWrite (fo,"\t<ACEs>");
                for(int j=0; j<2; j++)
    			{
                    // Entry j grants group (i+j) mod groupCount, so ACL i covers groups i and i+1,
                    // wrapping around. With 100 groups, ACL 99 grants groups 99 and 0.
                    String iGroup = df.format(new Long(""+(i+j)%anzGroup).longValue());
					fileWrite (fo,"      <AccessControlEntryObject>");
					fileWrite (fo,"        <Grantee RefType=\"SavePoint\">${"+groupKey+iGroup+"}</Grantee>");
					fileWrite (fo,"        <Granted>true</Granted>");
					fileWrite (fo,"        <Acl RefType=\"SavePoint\">${"+aclKey+iStr+"}</Acl>");
					fileWrite (fo,"        <PermissionBundleObjects>");
					fileWrite (fo,"          <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_ALL</ArrayElement>");
					fileWrite (fo,"        </PermissionBundleObjects>");
					fileWrite (fo,"      </AccessControlEntryObject>");
				}
				fileWrite(fo,"\t</ACEs>");
				fileWrite(fo,"  </AccessControlListObject>");
			}

            fileWrite(fo,"</ObjectList>");
            fo.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void fileWrite(FileOutputStream fo, String str) throws Exception
    {
        // As in the other generators, this uses the platform default charset.
        fo.write((str + "\n").getBytes());
    }


    public static void main(String[] args)
    {
            // Running main with 1000 produces 1000 users, 100 groups of 10 members each, and 1000
            // ACLs.
            String[] str = new String[2];
            str[0] = "1000";
            str[1] = "c:\\UserGroupAndAcl.xml";

            new TestCreateXMLForUsersGroupAndACL(str);
    }

}
