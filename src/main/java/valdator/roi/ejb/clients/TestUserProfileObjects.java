/*
 * Connects to the server with the system user and password read from RoiProperties, looks up one
 * directory user by a fixed name and prints its name, ACL name and owner name to stderr. It then
 * prints each of that user's profile objects with id, name, class name, referenced user, ACL and
 * owner. All work runs in the constructor, which catches and prints any exception without
 * rethrowing, so main ends normally after a failure.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestUserProfileObjects {
	public TestUserProfileObjects() {
		try {
			
			RoiProperties rp = new RoiProperties();
			
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestUserProfileObjects");


			SessionController sessionController = SessionController.connect(credential);

			DirectoryUserObjectClientBean user = sessionController.getUserByName("d4wdemo_gl");
			System.err.println("USER NAME :"+user.getName());
			System.err.println("USER ACL :"+user.getAcl().getName());
			System.err.println("USER Owner :"+user.getOwner().getName());
			
			GlobalObjectClientBean[] userProfiles=user.getUserProfileObjects();

			int len=userProfiles.length;
			
			for (int i=0; i<len;i++)
			{
				System.err.println(userProfiles[i].getId()+", "+userProfiles[i].getName()+", "+userProfiles[i].getClassName());
				// The profile's directory-user attribute is resolved to its object through the
				// open session controller, which is why the controller stays in use after the
				// first lookup.
				System.err.println("User :"+userProfiles[i].getAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController).getName());
				System.err.println("ACL :"+userProfiles[i].getAcl().getName());
				System.err.println("Owner :"+userProfiles[i].getOwner().getName());
			}
			
			
			System.err.println("Finished");
				
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
	}

	public static void main(String args[]) {
		new TestUserProfileObjects();
	}

}
