package valdator.roi.ejb.common;

/**
 * This class is a bean for the data of a generic multi queue entry
 *
 */
public class GenericMultiQueueBean {
  /**
   * Public fields with no accessors; delete defaults to false.
   */
  public Long id;
  public Long sortId;
  public String ident;
  public String data;
  public boolean delete;
}
