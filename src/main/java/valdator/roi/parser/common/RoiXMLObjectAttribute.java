package valdator.roi.parser.common;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One child tag of an object tag: its name, its text value, its XML attributes (keys in upper
 * case) and its own child tags.
 */
public class RoiXMLObjectAttribute {

  private String name = null;

  /**
   * Null for an empty tag, or for a tag with child tags and only whitespace text.
   */
  private String value = null;

  /**
   * Returned live. Keys are put upper-cased, as the parser does.
   */
  private Hashtable attribute = new Hashtable();

  private Vector roiXMLObjectAttribute = new Vector();

  public RoiXMLObjectAttribute(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Hashtable getAttribute() {
    return attribute;
  }

  public Vector getRoiXMLObjectAttribute() {
    return roiXMLObjectAttribute;
  }
}
