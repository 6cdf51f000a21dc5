package valdator.roi.parser.common;

import java.util.Vector;

/**
 * The result of RoiXMLParser: the entries of an &lt;ObjectList&gt; in document order. Each entry
 * is a ClassObject, RoiXMLObject, UserManagerBean, CopyObjectBean, MetaDbBean or
 * ParseXmlServiceObject.
 */
public class ParserObject {

  private Vector parserObjects = new Vector();

  public void addParserObject(Object o) {
    parserObjects.addElement(o);
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when i is outside 0 to size() - 1.
   */
  public Object getParserObject(int i) {
    return parserObjects.elementAt(i);
  }

  public int size() {
    return parserObjects.size();
  }
}
