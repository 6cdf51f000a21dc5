/*
 * Contract for writing one audit record. A record covers an object, the acting directory user, an
 * action code and attribute maps keyed by Long, with a variant that also takes a uuid.
 */
package valdator.roi.ejb.audit;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.util.Map;

public interface AuditHelperInterface {

  public void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes) throws Exception;

  public void createAuditEntry(SuperObjectClientBean object,
			       DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes, String uuid) throws Exception;
  
}
