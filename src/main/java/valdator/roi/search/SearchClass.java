package valdator.roi.search;

import valdator.roi.ejb.common.SessionController;

/**
 * The search API the client beans, EJBs and programs use: a query on the class tables built
 * from class names, joins, attribute conditions, clauses and sort specifications, run through
 * the Search EJB. The query building and the run are those of SearchLowLevel.
 */
public class SearchClass extends SearchLowLevel {

  /**
   * Adds nothing to SearchLowLevel; the session controller is handed on unchanged.
   */
  public SearchClass(SessionController sessionController) {
    super(sessionController);
  }
}
