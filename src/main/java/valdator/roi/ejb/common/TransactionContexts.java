/*
 * Declares a single public string constant shared under this class.
 */
package valdator.roi.ejb.common;

public class TransactionContexts {

  public static final String ACCESSCOUNTER_READ_DISABLED = "AccessCounterReadDisabled";
}
