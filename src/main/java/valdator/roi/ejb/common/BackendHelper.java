/*
 * Single global, mutable holder for the backend handler, which stays null until code assigns it.
 */
package valdator.roi.ejb.common;

public class BackendHelper
{
  public static BackendHandlerInterface backendInterface = null;
}
