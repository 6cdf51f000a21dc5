/*
 * Reads an XML document into a DOM tree with a JAXP builder and turns each element child of the
 * root into one ParserObject entry, in document order. parse picks a builder method by tag name,
 * and every builder walks only element children and reads their text through the shared getText.
 * One of the setDocument or setXmlString methods must run before parse, and the latest call
 * replaces the input. In ClassObject, AttributeObject, CopyObject and Server tags an unknown child
 * aborts the whole parse with an exception. The loops of parseUser, parseAppUserProfile and
 * parseXmlService pass over children they do not match.
 */
package valdator.roi.parser.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerAppUserProfileBean;
import valdator.roi.ejb.common.UserManagerBean;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the Roi XML of an &lt;ObjectList&gt; into a ParserObject. Each child tag of the root is
 * one entry, tag names are matched without regard to case:
 * <ul>
 * <li>&lt;ClassObject&gt; - a class definition (ClassObject): Name, DataBaseObjectName,
 * Description, JndiNameHome, JndiNameEJB, EJBHomeClass, ClientBeanClass, CallBackClassPath,
 * ClassAcl, Abstract, Final, Partitioned, UniqueName, Active, SuperClass, PackageOffset,
 * UpdateClassName and &lt;Attributes&gt; with &lt;AttributeObject&gt; tags (Name,
 * DataBaseObjectName, Active, DataType, DataLength, IsUnique, Required, Indexed, Setable,
 * Updateable, UniqueDataBaseObjects, IndexedDataBaseObjects).</li>
 * <li>&lt;NewUser&gt; or &lt;UserManagerBean&gt; - a user to create or, with
 * MakeUpdateFromUserName, to update (UserManagerBean), plus &lt;AddAppUserProfiles&gt; with
 * &lt;AppUserProfile&gt; tags (Application, Keyword, Value).</li>
 * <li>&lt;CopyObject&gt; - SourceObject, DestinationObject, Acl, Owner, Creator.</li>
 * <li>&lt;MetaDb&gt; - a MetaDbBean.</li>
 * <li>&lt;ParseXmlService&gt; - &lt;Servers&gt; with &lt;Server&gt; tags (Url, Username,
 * Password, TransactionTimeout) and &lt;Jobs&gt; with &lt;Job&gt; tags, each holding the XML to
 * parse on the servers.</li>
 * <li>any other tag - an object of the class the tag names (RoiXMLObject), its child tags the
 * attributes and options.</li>
 * </ul>
 */
public class RoiXMLParser {

  private SessionController sessionController = null;

  /**
   * The input for the next parse call; it stays null until a setter runs, and each setter call
   * replaces the earlier input.
   */
  private InputSource inputSource = null;

  public RoiXMLParser(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * Sets the XML file to parse.
   */
  public void setDocument(String path) {
    // The path becomes a file URI used as system id, so the parser opens the file itself; the file
    // is not checked here, and a missing file only fails when parse runs.
    inputSource = new InputSource(new File(path).toURI().toString());
  }

  public void setDocument(InputStream is) {
    // The stream is only read when parse runs, so it has to stay open until then.
    inputSource = new InputSource(is);
  }

  public void setXmlString(String xml) {
    // The string is read as characters through a reader, so an encoding named in an XML
    // declaration inside it plays no part in decoding.
    inputSource = new InputSource(new StringReader(xml));
  }

  public ParserObject parse() throws Exception {
    // Calling parse before any setter ends here with a plain Exception.
    if (inputSource == null)
      throw new Exception("No XML document set");

    // The factory keeps its default of no namespace awareness, so getNodeName returns names as
    // written with any prefix; a tag such as x:ClassObject matches none of the names below and is
    // read as a RoiXMLObject.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // the import XML never carries a DOCTYPE; refusing it blocks external entity resolution
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    // Comment nodes are dropped while parsing, so they never show up in the child loops.
    factory.setIgnoringComments(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document document = builder.parse(inputSource);

    ParserObject po = new ParserObject();
    Element root = document.getDocumentElement();
    NodeList nodes = root.getChildNodes();
    int len = nodes.getLength();
    // Only element children count, so whitespace between the tags is skipped. Names that match
    // nothing reach the last branch: a misspelt reserved tag such as CopyObjects becomes a
    // RoiXMLObject for a class of that name instead of failing.
    for (int i = 0; i < len; i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = node.getNodeName();
      if (name.equalsIgnoreCase("ClassObject"))
        po.addParserObject(parseClassObject(node));
      else if (name.equalsIgnoreCase("NewUser") || name.equalsIgnoreCase("UserManagerBean"))
        po.addParserObject(parseUser(node));
      else if (name.equalsIgnoreCase("CopyObject"))
        po.addParserObject(parseCopyObject(node));
      else if (name.equalsIgnoreCase("MetaDb"))
        po.addParserObject(new MetaDbBean());
      else if (name.equalsIgnoreCase("ParseXmlService"))
        po.addParserObject(parseXmlService(node));
      else
        po.addParserObject(parseRoiXMLObject(node));
    }
    return po;
  }

  /**
   * Each known child tag sets one field, and a repeated tag overwrites the earlier value. Any
   * other tag throws, and since parse does not catch it, nothing of the document is returned.
   */
  private ClassObject parseClassObject(Node node) throws Exception {
    ClassObject co = new ClassObject();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = child.getNodeName();
      // The text is read before the name is matched, so it is also computed for Attributes, where
      // it is null when that tag holds only whitespace around its child tags.
      String value = getText(child);
      // For Active, Boolean.valueOf gives true only for the text true in any case, so yes, 1 or an
      // empty tag (null text) all set false.
      if (name.equalsIgnoreCase("Name"))
        co.setName(value);
      else if (name.equalsIgnoreCase("DataBaseObjectName"))
        co.setDataBaseObjectName(value);
      else if (name.equalsIgnoreCase("Description"))
        co.setDescription(value);
      else if (name.equalsIgnoreCase("JndiNameHome"))
        co.setJndiNameHome(value);
      else if (name.equalsIgnoreCase("JndiNameEJB"))
        co.setJndiNameEJB(value);
      else if (name.equalsIgnoreCase("EJBHomeClass"))
        co.setEJBHomeClass(value);
      else if (name.equalsIgnoreCase("ClientBeanClass"))
        co.setClientBeanClass(value);
      else if (name.equalsIgnoreCase("CallBackClassPath"))
        co.setCallBackClassPath(value);
      else if (name.equalsIgnoreCase("ClassAcl"))
        co.setClassAcl(value);
      else if (name.equalsIgnoreCase("Abstract"))
        co.setAbstract(value);
      else if (name.equalsIgnoreCase("Final"))
        co.setFinal(value);
      else if (name.equalsIgnoreCase("Partitioned"))
        co.setPartitioned(value);
      else if (name.equalsIgnoreCase("UniqueName"))
        co.setUniqueName(value);
      else if (name.equalsIgnoreCase("Active"))
        co.setActive(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("SuperClass"))
        co.setSuperClass(value);
      else if (name.equalsIgnoreCase("PackageOffset"))
        co.setPackageOffset(value);
      else if (name.equalsIgnoreCase("UpdateClassName"))
        co.setUpdateClassName(value);
      else if (name.equalsIgnoreCase("Attributes")) {
        // Every element child of Attributes is read as an attribute definition whatever its name,
        // and added in document order.
        NodeList attributes = child.getChildNodes();
        int lenA = attributes.getLength();
        for (int j = 0; j < lenA; j++) {
          Node attribute = attributes.item(j);
          if (attribute.getNodeType() == Node.ELEMENT_NODE)
            co.addAttribute(parseAttributeObject(attribute));
        }
      } else
        throw new Exception("Tag not supported in <ClassObject> '" + name + "'");
    }
    return co;
  }

  /**
   * Follows parseClassObject: one field per known tag, a later duplicate wins, and any other tag
   * throws.
   */
  private AttributeObject parseAttributeObject(Node node) throws Exception {
    AttributeObject ao = new AttributeObject();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = child.getNodeName();
      String value = getText(child);
      // The flags use Boolean.valueOf, true only for the text true. DataLength is trimmed and
      // parsed as an int: ' 40 ' gives 40, an empty tag gives null text and so a
      // NullPointerException on trim, and text such as 40a a NumberFormatException.
      if (name.equalsIgnoreCase("Name"))
        ao.setName(value);
      else if (name.equalsIgnoreCase("DataBaseObjectName"))
        ao.setDataBaseObjectName(value);
      else if (name.equalsIgnoreCase("Active"))
        ao.setActive(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("DataType"))
        ao.setDataType(value);
      else if (name.equalsIgnoreCase("DataLength"))
        ao.setDataLength(Integer.parseInt(value.trim()));
      else if (name.equalsIgnoreCase("IsUnique"))
        ao.setIsUnique(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("Required"))
        ao.setRequired(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("Indexed"))
        ao.setIndexed(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("Setable"))
        ao.setSetable(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("Updateable"))
        ao.setUpdateable(Boolean.valueOf(value).booleanValue());
      else if (name.equalsIgnoreCase("UniqueDataBaseObjects"))
        ao.setUniqueDataBaseObjects(value);
      else if (name.equalsIgnoreCase("IndexedDataBaseObjects"))
        ao.setIndexedDataBaseObjects(value);
      else
        throw new Exception("Tag not supported in <AttributeObject> '" + name + "'");
    }
    return ao;
  }

  private UserManagerBean parseUser(Node node) throws Exception {
    UserManagerBean bean = new UserManagerBean();
    bean.setDataToBean(node);
    // Only AddAppUserProfiles children are walked here, and inside them only AppUserProfile tags
    // count; other tags are skipped without error.
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase("AddAppUserProfiles")) {
        NodeList profiles = child.getChildNodes();
        int lenP = profiles.getLength();
        for (int j = 0; j < lenP; j++) {
          Node profile = profiles.item(j);
          if (profile.getNodeType() == Node.ELEMENT_NODE && profile.getNodeName().equalsIgnoreCase("AppUserProfile"))
            bean.addToAppUserProfile(parseAppUserProfile(profile));
        }
      }
    }
    return bean;
  }

  /**
   * Unlike the ClassObject loop, unknown child tags are skipped here, and a tag given twice leaves
   * its last text in the bean.
   */
  private UserManagerAppUserProfileBean parseAppUserProfile(Node node) throws Exception {
    UserManagerAppUserProfileBean appBean = new UserManagerAppUserProfileBean();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = child.getNodeName();
      if (name.equalsIgnoreCase("Application"))
        appBean.setApplication(getText(child));
      else if (name.equalsIgnoreCase("Keyword")) {
        appBean.setKeyword(getText(child));
        // the keyword's own attributes (RefType, ToString) as written
        Hashtable keywordAttribute = new Hashtable();
        NamedNodeMap attributes = child.getAttributes();
        for (int j = 0; j < attributes.getLength(); j++)
          keywordAttribute.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
        // The map is handed over only when the Keyword tag carries at least one attribute; a
        // Keyword tag without attributes leaves the bean's keyword attributes as they were.
        if (keywordAttribute.size() > 0)
          appBean.setKeywordAttribute(keywordAttribute);
      } else if (name.equalsIgnoreCase("Value"))
        appBean.setValue(getText(child));
    }
    return appBean;
  }

  /**
   * Same pattern as parseClassObject: every value stays text, a repeated tag overwrites, and an
   * unknown child tag throws.
   */
  private CopyObjectBean parseCopyObject(Node node) throws Exception {
    CopyObjectBean cob = new CopyObjectBean();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = child.getNodeName();
      String value = getText(child);
      if (name.equalsIgnoreCase("SourceObject"))
        cob.setSourceObject(value);
      else if (name.equalsIgnoreCase("DestinationObject"))
        cob.setDestinationObject(value);
      else if (name.equalsIgnoreCase("Acl"))
        cob.setAcl(value);
      else if (name.equalsIgnoreCase("Owner"))
        cob.setOwner(value);
      else if (name.equalsIgnoreCase("Creator"))
        cob.setCreator(value);
      else
        throw new Exception("Tag not supported in <CopyObject> '" + name + "'");
    }
    return cob;
  }

  private ParseXmlServiceObject parseXmlService(Node node) throws Exception {
    ParseXmlServiceObject serviceObject = new ParseXmlServiceObject();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      // Each element child is a section whose entries count only as Server inside Servers or as
      // Job inside Jobs; anything else, such as a Job under Servers, is ignored. Sections may
      // repeat, and servers and jobs accumulate in document order.
      NodeList entries = child.getChildNodes();
      int lenE = entries.getLength();
      for (int j = 0; j < lenE; j++) {
        Node entry = entries.item(j);
        if (entry.getNodeType() != Node.ELEMENT_NODE)
          continue;
        if (child.getNodeName().equalsIgnoreCase("Servers") && entry.getNodeName().equalsIgnoreCase("Server"))
          serviceObject.addServer(parseServer(entry));
        else if (child.getNodeName().equalsIgnoreCase("Jobs") && entry.getNodeName().equalsIgnoreCase("Job"))
          serviceObject.addJob(getJob(entry));
      }
    }
    return serviceObject;
  }

  private ParseXmlServerBean parseServer(Node node) throws Exception {
    ParseXmlServerBean server = new ParseXmlServerBean();
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = child.getNodeName();
      // A server without a TransactionTimeout tag keeps the timeout 0; an empty tag gives null
      // text, so trim throws, and non-numeric text fails in Long.parseLong.
      String value = getText(child);
      if (name.equalsIgnoreCase("Url"))
        server.setUrl(value);
      else if (name.equalsIgnoreCase("Username") || name.equalsIgnoreCase("UserName"))
        server.setUsername(value);
      else if (name.equalsIgnoreCase("Password"))
        server.setPassword(value);
      else if (name.equalsIgnoreCase("TransactionTimeout"))
        server.setTransactionTimeout(Long.parseLong(value.trim()));
      else
        throw new Exception("Tag not supported in <Server> '" + name + "'");
    }
    return server;
  }

  /**
   * A job is the XML inside the Job tag: its child tags written out, or its text (e.g. a CDATA
   * section) when it has no child tags.
   */
  private String getJob(Node node) throws Exception {
    StringWriter sw = new StringWriter();
    boolean hasElements = false;
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    // Without this each serialized child would begin with its own XML declaration, and a
    // declaration in the middle of the joined string would make it unparsable as XML.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    // All element children are written one after another into the same writer with nothing between
    // them, and text between them is dropped. Example: a Job tag holding one ObjectList tag gives
    // exactly the serialized ObjectList element, a complete document on its own.
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        hasElements = true;
        transformer.transform(new DOMSource(child), new StreamResult(sw));
      }
    }
    // Without child tags the result comes from getText, so CDATA content stays untrimmed, and an
    // empty Job gives null, which addJob stores like any other entry.
    return hasElements ? sw.toString() : getText(node);
  }

  private RoiXMLObject parseRoiXMLObject(Node node) throws Exception {
    RoiXMLObject rxo = new RoiXMLObject(node.getNodeName());
    // The tag name, as written, becomes the class name. Its XML attributes go through
    // setAttribute, which upper-cases the keys, so an attribute savePoint is found by
    // getAttribute("SavePoint").
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      rxo.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    // Text placed directly inside the object tag is not kept; only element children become
    // attributes, each read recursively.
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE)
        rxo.getRoiXMLObjectAttribute().addElement(parseRoiXMLObjectAttribute(child));
    }
    return rxo;
  }

  /**
   * Recurses into child tags with no depth limit. XML attribute keys are upper-cased directly on
   * the map, matching the way RoiXMLObject.setAttribute stores them.
   */
  private RoiXMLObjectAttribute parseRoiXMLObjectAttribute(Node node) throws Exception {
    RoiXMLObjectAttribute rxoa = new RoiXMLObjectAttribute(node.getNodeName());
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      rxoa.getAttribute().put(attributes.item(i).getNodeName().toUpperCase(), attributes.item(i).getNodeValue());
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE)
        rxoa.getRoiXMLObjectAttribute().addElement(parseRoiXMLObjectAttribute(child));
    }
    // The value is set even when child tags exist: a tag holding only whitespace around a child
    // tag gets null, while text beside child tags is kept, e.g. a before and b after a child give
    // ab.
    rxoa.setValue(getText(node));
    return rxoa;
  }

  /**
   * The text of a tag: its text and CDATA parts joined, plain text trimmed. Null when the tag has
   * none, or only whitespace beside child tags.
   */
  private String getText(Node node) {
    // Examples: a Name tag with text ' Foo ' gives Foo; one holding only spaces gives the empty
    // string, not null, because a text node was found and there are no child tags; an empty Name
    // tag gives null; a CDATA section ' x ' stays ' x '.
    StringBuffer sb = new StringBuffer();
    boolean found = false;
    boolean cdata = false;
    boolean hasElements = false;
    NodeList nodes = node.getChildNodes();
    int len = nodes.getLength();
    for (int i = 0; i < len; i++) {
      Node child = nodes.item(i);
      // Only direct text and CDATA children are joined; text inside nested tags is left out, so
      // text a followed by a child tag holding c gives a.
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(child.getNodeValue());
        found = true;
        cdata |= child.getNodeType() == Node.CDATA_SECTION_NODE;
      } else if (child.getNodeType() == Node.ELEMENT_NODE)
        hasElements = true;
    }
    if (!found)
      return null;
    // A single CDATA part turns trimming off for the whole joined text, plain text parts included.
    String text = cdata ? sb.toString() : sb.toString().trim();
    // The second trim makes whitespace-only content between child tags count as no text even when
    // CDATA kept the first result untrimmed.
    if (hasElements && text.trim().length() == 0)
      return null;
    return text;
  }
}
