/*
 * Contract for checking credentials over a given database connection.
 */
package valdator.roi.ejb.common;

import java.sql.Connection;

public interface AuthenticationHandler
{
  public boolean checkWithLoginLogoutHandler();

  public boolean authenticate(Connection conn,
                              CredentialObject co)
    throws Exception;

}
