/*
 * Wraps a stored note for client code. Typed setters and getters read and write the note's named
 * attributes through the inherited attribute store. Files, media, links and recipients are fetched
 * as rightward relation objects of the matching relation class. Those lookups feed the XML export,
 * the index attributes and the check in belongsToUser. When no custom name is set, the display
 * name is a shortened plain-text form of the HTML content. createNote builds and stores a new note
 * under a given object through a session facade with its transaction flag set.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.html.HtmlUtils;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ObjDoc(groups = { ObjDoc.Group.NOTE }, description = "Client Bean for the NoteObject Class")
public class NoteObjectClientBean extends FileObjectClientBean implements Serializable
{

  private static final long serialVersionUID = 1L;

  /**
   * Name of the ROI Class NoteObject.
   */
  public static String CLASS_NAME = "NOTEOBJECT";

  // Attribute keys used with setAttribute and getAttribute; each setter below writes the same key
  // its matching getter reads, so renaming one key affects both.
  public static final String USERNAME_ATTRIBUTE = "USERNAME";

  public static final String SUBJECT_ATTRIBUTE = "SUBJECT";

  public static final String TEXT_ATTRIBUTE = "TEXT";

  public static final String DATEFROM_ATTRIBUTE = "DATEFROM";

  public static final String DATETO_ATTRIBUTE = "DATETO";

  public static final String PRIORITAET_ATTRIBUTE = "PRIORITAET";

  /**
   * {@inheritDoc}
   */
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(final SessionController sessionController)
      throws Exception
  {
    return new NoteObjectClientBeanDefinition(sessionController);
  }

  // Wraps the value with AttributeValue.newAttributeValueObject before storing it; the date
  // setters below use the same call with a Date.
  public void setUserName(final String value) throws Exception
  {
    setAttribute(USERNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  public void setSubject(final String value) throws Exception
  {
    setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  public void setText(final String value) throws Exception
  {
    setAttribute(TEXT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  public void setDatefrom(final Date value) throws Exception
  {
    setAttribute(DATEFROM_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  public void setDateto(final Date value) throws Exception
  {
    setAttribute(DATETO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  public void setPrioritaet(final String value) throws Exception
  {
    setAttribute(PRIORITAET_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute(" the user name")
  public String getUserName() throws Exception
  {
    return getAttribute(USERNAME_ATTRIBUTE).getString();
  }

  @ObjDocAttribute("the subject")
  public String getSubject() throws Exception
  {
    return getAttribute(SUBJECT_ATTRIBUTE).getString();
  }

  @Override
  @ObjDocAttribute("the text")
  public String getText() throws Exception
  {
    return getAttribute(TEXT_ATTRIBUTE).getString();
  }

  // Reads the stored attribute as a Date; the string getters around it read theirs with getString.
  @ObjDocAttribute("the date from")
  public Date getDatefrom() throws Exception
  {
    return getAttribute(DATEFROM_ATTRIBUTE).getDate();
  }

  @ObjDocAttribute("the date to")
  public Date getDateto() throws Exception
  {
    return getAttribute(DATETO_ATTRIBUTE).getDate();
  }

  @ObjDocAttribute("the priority")
  public String getPrioritaet() throws Exception
  {
    return getAttribute(PRIORITAET_ATTRIBUTE).getString();
  }

  // Casts the rightward file-relation objects to NoteFileObjectClientBean[] via
  // JavaUtil.convertArray. On an exception it passes the error to ExceptionUtils.handleException
  // and, if that returns, yields null, so callers such as getXml must check for null.
  public NoteFileObjectClientBean[] getFiles() throws Exception
  {

    try
    {
      JavaUtil ju = new JavaUtil();
      return (NoteFileObjectClientBean[]) ju.convertArray(
        this.getRightwardRelationObjects(FileRelationObjectClientBean.CLASS_NAME),
        NoteFileObjectClientBean.class.getName());
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
      return null;
    }
  }

  // Same conversion as getFiles, but over the media relation and into NoteMediaObjectClientBean[],
  // with the same null result after a handled exception.
  public NoteMediaObjectClientBean[] getMedias() throws Exception
  {

    try
    {
      JavaUtil ju = new JavaUtil();
      return (NoteMediaObjectClientBean[]) ju.convertArray(
        this.getRightwardRelationObjects(MediaRelationObjectClientBean.CLASS_NAME),
        NoteMediaObjectClientBean.class.getName());
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
      return null;
    }
  }

  // Uses the same relation class as getRecipients, so both methods return the same objects.
  public GlobalObjectClientBean[] getReceivers() throws Exception
  {

    return this.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);
  }

  // Same conversion as getFiles, but over the link relation and into NoteLinkObjectClientBean[],
  // with the same null result after a handled exception.
  public NoteLinkObjectClientBean[] getLinks() throws Exception
  {

    try
    {
      JavaUtil ju = new JavaUtil();
      return (NoteLinkObjectClientBean[]) ju.convertArray(
        this.getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME),
        NoteLinkObjectClientBean.class.getName());
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
      return null;
    }
  }

  @Override
  public String getDisplayName() throws Exception
  {

    // A custom name, when present, wins over any text derived from the content.
    String customName = getCustomName();

    if (customName != null)
    {
      return customName;
    }

    // convert the html content to text and return at most 50 characters of the note
    String content = HtmlUtils.htmlToText(getContentStreamNoRead());

    // Trims first so leading blanks do not count toward the limit, then drops carriage returns and
    // turns line feeds into spaces, keeping the name on one line.
    content = content.trim();
    content = content.replaceAll("\r", "").replaceAll("\n", " ");
    // Example: a 120-character text becomes its first 47 characters plus "...", exactly 50
    // characters; text of 50 characters or fewer is returned whole.
    if (content.length() > 50)
      return content.substring(0, 47) + "...";
    else
      return content;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @ObjDocAttribute("the Object that should be dispalyed (e.g. in the EventAssistant)")
  public GlobalObjectClientBean getDisplayableObject() throws Exception
  {
    // The note is its own displayable object, while the list's main object is left to
    // getMainObject below.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @ObjDocAttribute("the Object that should be dispalyed as the \"main\" object(e.g. in the EventAssistant)")
  public GlobalObjectClientBean getMainObjectForList() throws Exception
  {
    return getMainObject();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @ObjDocAttribute("return the class as xml file")
  public String getXml() throws Exception
  {

    StringBuffer sb = new StringBuffer();

    // The base object's XML comes first and getXMLEndTag is appended last, so every section built
    // here lands between the two.
    sb.append(super.getXml(false));

    // With globalObjectOnly set, the file, media and link sections are left out, but the
    // recipients section below is still written.
    if (!this.globalObjectOnly)
    {

      // Files
      NoteFileObjectClientBean[] nfocb = getFiles();

      // The wrapper tags are written even when the getter returned null, which yields an empty
      // element.
      sb.append("<FILES>\n");

      if (nfocb != null)
      {
        int len = nfocb.length;
        for (int i = 0; i < len; i++)
        {
          sb.append(nfocb[i].getXml());
        }
      }

      sb.append("</FILES>\n");

      // Medias
      NoteMediaObjectClientBean[] nmocb = getMedias();

      sb.append("<MEDIAS>\n");

      if (nmocb != null)
      {
        int len = nmocb.length;
        for (int i = 0; i < len; i++)
        {
          sb.append(nmocb[i].getXml());
        }
      }

      sb.append("</MEDIAS>\n");

      // Links
      NoteLinkObjectClientBean[] nlocb = getLinks();

      sb.append("<LINKS>\n");

      if (nlocb != null)
      {
        int len = nlocb.length;
        for (int i = 0; i < len; i++)
        {
          sb.append(nlocb[i].getXml());
        }
      }

      sb.append("</LINKS>\n");
    }

    // Recipients
    GlobalObjectClientBean[] recArray = getRecipients();
    // Recipients are written only for a non-null array. IDs are space-separated with a trailing
    // space, e.g. "<RECIPIENTS>12 34 </RECIPIENTS>", and the second loop writes the UUIDs in the
    // same order.
    if (recArray != null)
    {
      sb.append("<RECIPIENTS>");
      for (GlobalObjectClientBean rec : recArray)
      {
        sb.append(rec.getID()).append(" "); // NOSONAR
      }
      sb.append("</RECIPIENTS>");
      sb.append("<RECIPIENTS_UUID>");
      for (GlobalObjectClientBean rec : recArray)
      {
        sb.append(rec.getUUID()).append(" "); // NOSONAR
      }
      sb.append("</RECIPIENTS_UUID>");
    }

    sb.append(getXMLEndTag(sessionController));

    return sb.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean findWithoutPath()
  {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean supportsPreview()
  {
    return false;
  }

  @ObjDocAttribute("return sub xml of class for index")
  public StringBuffer getSubXmlForIndex() throws Exception
  {
    String noteContent = getContentString();
    // Removes every angle bracket so the content can carry no markup and cannot contain "]]>",
    // which would end the CDATA section early.
    noteContent = noteContent.replaceAll("\\<", ""); // NOSONAR
    noteContent = noteContent.replaceAll("\\>", ""); // NOSONAR

    StringBuffer sb = new StringBuffer();
    // Returns the StringBuffer itself so the caller can keep appending to it.
    sb.append("<NOTE ID=\"" + getId() + "\">\n");
    sb.append("<NOTECONTENT><![CDATA[" + noteContent + "]]></NOTECONTENT>\n");
    sb.append(getMyAttributesAsXML());
    sb.append("</NOTE>\n");
    return sb;
  }

  // toObject must be non-null; its session controller drives the facade and it becomes the new
  // note's parent, and the content string is turned into the content stream.
  public static NoteObjectClientBean createNote(final String content,
      final GlobalObjectClientBean toObject) throws Exception
  {

    NoteObjectSessionFacade noteSessionFacade = new NoteObjectSessionFacade(
        toObject.getSessionController());
    noteSessionFacade.setWithTransaction(true);
    noteSessionFacade.setNameWithId(true);
    noteSessionFacade.setParentObject(toObject);
    // The name is CLASS_NAME followed by the "_$$ID$$.txt" placeholder, used together with
    // setNameWithId(true) above.
    noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
    noteSessionFacade.setContentStream(StringConverterUtils.toStream(content));
    // The cast assumes the facade creates a NoteObjectClientBean, as the NoteObjectSessionFacade
    // is built for notes.
    NoteObjectClientBean note = (NoteObjectClientBean) noteSessionFacade.create();
    return note;
  }

  public GlobalObjectClientBean[] getRecipients() throws Exception
  {
    return this.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);
  }

  // Returns null when there is no recipient array; otherwise the names match the recipients one
  // for one and in order. Each recipient must be a DirectoryUserObjectClientBean, or the cast
  // throws ClassCastException.
  public String[] getRecipientNames() throws Exception
  {
    GlobalObjectClientBean[] recipients = getRecipients();
    if (recipients == null)
    {
      return null;
    }

    int len = recipients.length;
    String[] result = new String[len];
    for (int i = 0; i < len; i++)
    {
      result[i] = ((DirectoryUserObjectClientBean) recipients[i]).getFullName();
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean shouldMakeHistory()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean countDownloadQuota()
  {
    return false;
  }

  /**
   * checks whether the login user is one of the recipients of the note
   */
  @Override
  public boolean belongsToUser() throws Exception
  {
    // Returns true on the first recipient whose id equals the login user's id, and false when
    // there are no recipients or none match.
    GlobalObjectClientBean rec[] = getRecipients();
    if (rec != null)
    {
      for (GlobalObjectClientBean r : rec)
      {
        if (r.getId().equals(sessionController.getLoginUserId()))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GlobalObjectClientBean getBelongingObject() throws Exception
  {
    // The first leftward note-relation object is the object the note is attached to; when there is
    // none, the base class decides.
    GlobalObjectClientBean[] objects = this.getLeftwardRelationObjects(
      NoteRelationObjectClientBean.CLASS_NAME);

    if (objects != null && objects.length > 0)
    {
      return objects[0];
    }

    return super.getBelongingObject();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillIndexAttributes(final Map<String, AttributeInfo> attributes,
      GlobalObjectClientBean mainObject) throws Exception
  {
    // Base attributes are filled first. "recipients" and "recipients_uuid" are then always put, as
    // empty lists when there are no recipients, with ids and UUIDs at matching positions.
    super.fillIndexAttributes(attributes, mainObject);
    List<Long> recipients = new ArrayList<Long>();
    List<String> recipientsUuid = new ArrayList<String>();

    GlobalObjectClientBean recArray[] = getRecipients();
    if (recArray != null)
    {
      for (GlobalObjectClientBean rec : recArray)
      {
        recipients.add(rec.getId());
        recipientsUuid.add(rec.getUUID());
      }
    }
    AttributeInfo.put(attributes, "recipients", recipients);
    AttributeInfo.put(attributes, "recipients_uuid", recipientsUuid);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DirectoryObjectClientBean getAssociatedUser() throws Exception
  {
    // for note objects the associated user is the creator
    return getCreator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String useLastAddedRelationClass()
  {
    // Newly added notes are attached through the note-relation class, the same class
    // getBelongingObject searches.
    return NoteRelationObjectClientBean.CLASS_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean supportsTrash()
  {
    return true;
  }

}
