package valdator.roi.parser.common;

/**
 * A &lt;CopyObject&gt; tag: copies the source object to the destination path, optionally with
 * another ACL, owner or creator (given by name).
 */
public class CopyObjectBean {

  private String sourceObject = null;
  private String destinationObject = null;
  /**
   * A null field means the tag was absent or empty. ACL, owner and creator are names.
   */
  private String acl = null;
  private String owner = null;
  private String creator = null;

  public String getSourceObject() {
    return sourceObject;
  }

  public void setSourceObject(String sourceObject) {
    this.sourceObject = sourceObject;
  }

  public String getDestinationObject() {
    return destinationObject;
  }

  public void setDestinationObject(String destinationObject) {
    this.destinationObject = destinationObject;
  }

  public String getAcl() {
    return acl;
  }

  public void setAcl(String acl) {
    this.acl = acl;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }
}
