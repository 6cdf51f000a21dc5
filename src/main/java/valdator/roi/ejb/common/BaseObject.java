/*
 * Common contract for stored objects. It covers name and description, parent folders and
 * attachments, and extended attributes. Extended attributes are read and set one by one and saved
 * by a separate call. Every method may throw.
 */
package valdator.roi.ejb.common;

public interface BaseObject
{
  public FolderObject[] parents() throws Exception;

  public String id() throws Exception;

  public BaseObject getMainObject() throws Exception;

  public String getName() throws Exception;

  public void setName(String value) throws Exception;

  public String getDescription() throws Exception;

  public void setDescription(String value) throws Exception;

  public String getDisplayName() throws Exception;

  public boolean isMutable() throws Exception;

  public Object getExtendedAttribute(final String name,
                                     final boolean unwrap)
    throws Exception;

  public void setExtendedAttribute(final String name,
                                   final Object value,
                                   final boolean inherit)
    throws Exception;

  public void saveExtendedAttributes() throws Exception;

  public boolean hasAttachments() throws Exception;

  public BaseObject[] attachments() throws Exception;

  public boolean isAttached() throws Exception;

  public BaseObject[] attachedTo() throws Exception;

  public boolean isOrdinaryFolder()
    throws Exception;
}
