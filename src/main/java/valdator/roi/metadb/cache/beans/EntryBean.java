package valdator.roi.metadb.cache.beans;

/**
 * Class representing a MetaDB PropertyEntry with its value.
 *
 */
public class EntryBean extends NodeBean {

  /**
   * An array, so one entry can carry several values.
   */
  private String[] value;

  public String[] getValue() {
    return this.value;
  }

  public void setValue(String[] value) {
    this.value = value;
  }
}
