/*
 * Tests a deployment by looking up "ProfileService" in the default JNDI initial context and
 * printing any failure to stderr.
 */
package valdator.roi.test;

import javax.naming.Context;
import javax.naming.InitialContext;

public class DeployTes {

	public static void main(String[] args) {
		try {
			Context ctx = new InitialContext();
			ctx.lookup("ProfileService");
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
