package valdator.roi.parser.common;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One object tag of an &lt;ObjectList&gt;: the tag name is the class name, the XML attributes
 * (keys in upper case, e.g. SAVEPOINT) steer the handling, and the child tags are the attributes
 * and options of the object.
 */
public class RoiXMLObject {

  private String name = null;

  private Hashtable attribute = new Hashtable();

  /**
   * The child tags as RoiXMLObjectAttribute, in document order. Returned live.
   */
  private Vector roiXMLObjectAttribute = new Vector();

  public RoiXMLObject(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the value of the XML attribute, or null when the tag does not have it.
   */
  public String getAttribute(String attributeName) {
    // Both lookup and storage upper-case the key, so "savepoint" and "SavePoint" find the same
    // value. A null name throws.
    return (String) attribute.get(attributeName.toUpperCase());
  }

  public void setAttribute(String attributeName, String value) {
    // Names that differ only in case share one key, so the later value replaces the earlier one.
    attribute.put(attributeName.toUpperCase(), value);
  }

  public Vector getRoiXMLObjectAttribute() {
    return roiXMLObjectAttribute;
  }
}
