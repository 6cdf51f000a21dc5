package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Plug-in contract for turning a document text object into plain text and for a follow-up step on
 * the same object.
 */
public interface DocumentTextPlainTextParserInterface
{
  /**
   * should parse the DocumentTextClientBean and return its plain text
   * 
   * @param documentText the DocumentTextClientBean to parse
   * @param globalObject the GlobalObjectClientBean which is the parent object of the DocumentTextClientBean
   * @param position the position of the DocumentTextClientBean in the file
   * @return a string containing the plain text
   * @throws Exception if necessary
   */
  public String getPlainText( DocumentTextObjectClientBean documentText, GlobalObjectClientBean globalObject,int position ) throws Exception;
  
  /**
   * called for post processing the DocumentTextObjectClientBean
   *
   * @param documentText the DocumentTextObjectClientBean
   * @param globalObject the parent GlobalObjectClientBean
   * @throws Exception if necessary
   */
  public void postProcess( DocumentTextObjectClientBean documentText, GlobalObjectClientBean globalObject ) throws Exception;
}
