/*
 * Tries three ways of finding mail addresses that match a search text. test2 uses MailSearchUtils
 * and prints each complete address, then prints the id of the mail class's FROMADDRESS attribute.
 * test3 runs a raw distinct search over stored from and to address values. test builds a
 * SearchClass join across user profile classes and formats each row as given name, family name and
 * address. main connects as the configured system user, runs test3 and disconnects in its finally
 * block.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TestMailAddressSelect 
{
	private SessionController sessionController = null;
	
	public TestMailAddressSelect(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}
	
	public void test2() throws Exception
	{
		test2Intern("tho");
		
		ClassObjectClientBean co = sessionController.getClassObject(MailObjectClientBean.CLASS_NAME);
		Hashtable h = co.getEffectiveAttributes();
		// The mail class's effective attributes are keyed by attribute name.
		AttributeObjectClientBean ao = (AttributeObjectClientBean)h.get("FROMADDRESS");
		System.err.println("From ID: " + ao.getId());
	}
	
	public void test3() throws Exception
	{
		// The bind values go in order: the two attribute beans fill the attributeID placeholders,
		// and the two patterns fill the like placeholders.
		Vector bindAttributes = new Vector();
		ClassObjectClientBean co = sessionController.getClassObject(MailObjectClientBean.CLASS_NAME);
		Hashtable h = co.getEffectiveAttributes();
		AttributeObjectClientBean ao1 = (AttributeObjectClientBean)h.get("FROMADDRESS");
		AttributeObjectClientBean ao2 = (AttributeObjectClientBean)h.get("TOADDRESS");
		bindAttributes.add(ao1);
		bindAttributes.add(ao2);
		bindAttributes.add("%ROI%");
		bindAttributes.add("%ROI%");
		SearchClass sc = new SearchClass(sessionController);
		// The select list puts two 'null' literals before roi_1.value, so the value sits at index
		// 2 of each row, which the loop below reads. "order by 3" sorts on that same column.
		ArrayList al = sc.specialSearch("distinct 'null','null',roi_1.value", "GLOBALOBJECT  roi_0, AVSTRINGARRAY roi_1", 
				   "roi_1.objectid = roi_0.id and (roi_1.attributeID=? or roi_1.attributeID=?) and (upper(cast(roi_1.value as char)) like ? and upper(cast(roi_1.value as char)) like ?)", 
				   " order by 3 limit 10", 
				   new String[]{"STRING", "STRING", "STRING"}, bindAttributes, true);
		if (al != null)
		{
			int len = al.size();
			for (int i = 0; i < len; i++)
			{
				ArrayList alRow = (ArrayList)al.get(i);
				// The cast requires the value column to come back as a string attribute value.
				AttributeValueString av = (AttributeValueString)alRow.get(2);
				System.err.println(": " + av.getString());
			}
		}
	}
	
	public void test2Intern(String query) throws Exception
	{
		MailSearchUtils msu = new MailSearchUtils(sessionController);
		ArrayList sArr = msu.getMailAddresse(query);
		
		// A null result prints nothing.
		if (sArr != null)
		{
			int len = sArr.size();
			for (int i=0; i < len; i++)
			{
				MailSearchBean msb = (MailSearchBean)sArr.get(i);
				System.err.println("" + i + ": " + msb.getCompleteAddress());
			}
		}
	}
	
	public void test() throws Exception
	{
		ArrayList al1 = selectDirectoryUserMailData("tho");
		// The formatted array is only printed inside the helper, and test drops the returned
		// array.
		getStringArrayFromList(al1);
	}
	
	/**
	 * Five class slots are used: the global object, the info profile, the email profile and the
	 * user profile class twice. Slots are paired 1 with 3 and 2 with 4, and slots 3 and 4 are
	 * joined on the directory user attribute. Each join is followed by an AND, as with the search
	 * clauses below.
	 */
	private ArrayList selectDirectoryUserMailData(String query) throws Exception
	{
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		String[] className = new String[]{GlobalObjectClientBean.CLASS_NAME, 
				                          InfoUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.CLASS_NAME, UserProfileObjectClientBean.CLASS_NAME, 
				                          UserProfileObjectClientBean.CLASS_NAME};
		sc.setClassname(className );
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, InfoUserProfileObjectClientBean.CLASS_NAME, null);
		sc.setJoin(1, null, 3, null);
		sc.setSearchClauseAND();
		sc.setJoin(2, null, 4, null);
		sc.setSearchClauseAND();
		sc.setJoin(3, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, 4, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE);
		sc.setSearchClauseAND();
		// The distinct columns are given name, family name and email address, in that order, and
		// getStringArrayFromList reads them at indexes 0, 1 and 2.
		sc.setDistinctSpezification(new String[]{InfoUserProfileObjectClientBean.CLASS_NAME, InfoUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.CLASS_NAME}, 
                                    new String[]{"GIVENNAME", "FAMILYNAME", EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE});
		
		// The query is split on spaces. For each token, the given and family name LIKEs are ORed,
		// then ORed with the email LIKE, and the final AND ties that group to what came before.
		// For "ab cd" this gives two such groups. Surrounding the token with % lets it match
		// anywhere in the value.
		StringTokenizer st = new StringTokenizer(query, " ");
    	while(st.hasMoreElements())
    	{
    		String q = (String)st.nextElement();
    		System.err.println("token: " + q);
    		
    		sc.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "GIVENNAME", "%" + q + "%", true);
    		sc.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "FAMILYNAME", "%" + q + "%", true);
    		sc.setSearchClauseOR();
    		sc.setAttributeLIKE(EmailUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, "%" + q + "%", true);
    		sc.setSearchClauseOR();
    		
    		sc.setSearchClauseAND();
    	}
    	
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
		ArrayList al = sc.getDistinctList();
		System.err.println("SQL\n" + sc.getSQL());
		// The select counter is printed after the generated SQL.
		int count = sc.getSelectCounter();
		System.err.println("\u017dcount : " + count);
		return al;
	}
	
	/**
	 * Builds one "given family <address>" string per row, so a row of A, B and c@d gives "A B
	 * <c@d>". An empty list returns null rather than an empty array.
	 */
	private String[] getStringArrayFromList(ArrayList al) throws Exception
	{
		int count = al.size();
		String[] sArr = null;
		if (count > 0)
		{
			sArr = new String[count];
			for (int i = 0; i < count; i++)
			{
				String str = "";
				ArrayList alRow = (ArrayList)al.get(i);
				alRow.size();
				AttributeValue av = (AttributeValue)alRow.get(0);
				str += av.getString();
				str += " ";
				av = (AttributeValue)alRow.get(1);
				str += av.getString();
				str += " <";
				av = (AttributeValue)alRow.get(2);
				str += av.getString();
				str += ">";
				System.err.println("" + i + ": " + str);
				sArr[i] = str;
			}
		}
		return sArr;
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
			credential.setModulInfo("TestMailAddressSelect");
			sessionController = SessionController.connect(credential);
			TestMailAddressSelect test = new TestMailAddressSelect(sessionController);
			// Only test3 runs. test and test2 are reached only by changing this call.
			test.test3();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		finally
		{
			if (sessionController != null)
			{
				try
				{
					sessionController.disconnect();
				}
				catch(Exception ex)
				{
				}
			}
		}
		System.err.println("Ende Programm");
	}

}
