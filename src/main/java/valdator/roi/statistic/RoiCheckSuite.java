/*
 * Base for system check suites that need a dedicated test account. On first use in a check run,
 * getTestUser creates that account or resets an existing one. After the run, performCheck locks it
 * again. A new random password is generated on each first use and is held only in this object for
 * the current run.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemCheckSuite;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.util.Map;

public abstract class RoiCheckSuite extends SystemCheckSuite
{
	/*
 	 * Test user
 	 */
	private static final String TEST_USER_NAME = "valdator-support-test-user";
	/**
	 * Cached for one check run. performCheck clears it first, so each run looks the user up again
	 * and sets a fresh password.
	 */
	private DirectoryUserObjectClientBean testUser;
	private String testUserPassword;

	protected RoiCheckSuite(Statistic parent)
	{
		super(parent);
	}

	protected DirectoryUserObjectClientBean getTestUser() throws SystemTaskException
	{
		if (testUser == null)
		{
			try
			{
				SessionController sc = SessionControllerAdmin.getSessionControllerAdmin(RoiCheckSuite.class.getName());
				testUser = sc.getUserByName(TEST_USER_NAME);
				if (testUser == null)
				{
					// A missing user is created in a SystemUser folder under the administration
					// user folder, with a random password and an example mail address.
					FolderObjectClientBean target = (FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Administration/User");
					target = target.createPath("SystemUser");
					DirectoryUserObjectSessionFacade usf = new DirectoryUserObjectSessionFacade(sc);
					usf.setWithTransaction(true);
					usf.setDestinationFolder(target);
					usf.setUserName(TEST_USER_NAME);
					usf.setPassWord(testUserPassword = RandomIdGenerator.createId());
					usf.setEmailAddresses(new String[] { TEST_USER_NAME + "@mail.example" });
					testUser = (DirectoryUserObjectClientBean) usf.create();
				}
				else
				{
					// An existing user's old password is not known, so a new random one is set and
					// the user is unlocked for this run.
					DirectoryUserObjectSessionFacade usf = new DirectoryUserObjectSessionFacade(sc);
					usf.setPassWord(testUserPassword = RandomIdGenerator.createId());
					usf.setGlobalObject(testUser);
					usf.update();
					testUser.unlock();
				}
			}
			catch (Exception e)
			{
				// Any failure during lookup, creation or update, including a failed cast, is
				// wrapped in SystemTaskException.
				throw new SystemTaskException("Could not initialize test user", e);
			}
		}
		return testUser;
	}

	protected String getTestUserPassword() throws SystemTaskException
	{
		// Called only for its side effect, since the password is assigned while the user is being
		// initialized.
		getTestUser();
		return testUserPassword;
	}

	@Override
	protected void performCheck(Map<String, Object> args) throws SystemTaskException
	{
		// The user is locked only if some check requested it during super.performCheck. A lock
		// failure is reported through error instead of being thrown.
		testUser = null;
		super.performCheck(args);
		if (testUser != null)
		{
			try
			{
				testUser.lock();
			}
			catch (Exception e)
			{
				error("Could not lock test user", e);
			}
		}
	}
}
