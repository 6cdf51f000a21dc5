package valdator.roi.metadb.cache.beans;

/**
 * Class representing a node of the MetaDB tree: its repository id and name.
 *
 */
public class NodeBean {

  /**
   * Boxed Long, so null means no id has been set.
   */
  private Long id;

  private String name;

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
