package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.cache.GenericCache;
import valdator.commons.cron.SystemTimer;
import valdator.commons.cron.Trace;
import valdator.commons.logging.Log;
import valdator.commons.logging.TimeSpanLogger;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.tuple.Pair;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.commons.xml.XMLUtils;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.roi.behavior.Behavior;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.ObjectUpdateCollector;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.common.AXOCache;
import valdator.roi.ejb.common.AttachmentRelationBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueList;
import valdator.roi.ejb.common.AttributeValueMap;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RemoteRelationUtils;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.UnlockSessionLockByTimer;
import valdator.roi.ejb.common.UpdateCounterCacheHandler;
import valdator.roi.ejb.interfaces.remote.GlobalObjectRemote;
import valdator.roi.ejb.mbeans.PathDateService;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.lucene.common.Personalize;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.sessionfacade.beans.AttributeXMLObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DocumentTextObjectSessionFacade;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.roi.util.annotations.ObjDocAttribute;
import valdator.roi.util.annotations.ObjDocExternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

@ObjDocExternal({
  "<h3>Restore object</h3>" + "Restore an object to a former version. The database primary key of " + "the former object is needed. In the data properties of an object the history can be " + "restored in this way: \"restorehistory\": 1123123",
  "<h3>Latest Note</h3>" + "To get the latest note of the object, \"latestnote\" must be set as attribute for an \"parameters\".",
  GlobalObjectClientBean.METADATA
})
public class GlobalObjectClientBean extends SuperObjectClientBean implements Serializable, BaseObject {

  // TODO REMOVE ME
  public static boolean REMOVE_ME_DISABLE_EA_CONCURRENT_MODIFICATION_CHECK = false;

  public static boolean enableLogEA = false;

  private static Boolean supportsAdvancedSearch = null;

  private static final IndexStatistic statIndex = IndexStatistic.getInstance();
  private static final String MEASUREMENT_FILLINDEX_ATTRIBUTES = "Indexing: fillIndexAttributes";
  private static final String MEASUREMENT_UPDATE_AXOS = "Indexing: update AttributeXMLObjects";
  private static final String MEASUREMENT_GET_PATHINFO = "Indexing: getPathInfo";
  private static final String MEASUREMENT_AXOPAIRS_UPDATED = "Indexing: amount of AttributeXMLObjects updated";

  private static class PathInfo {
    private Integer depth;
    private final List<Long> pathIds = new ArrayList<>();
    private final List<String> pathIdsUuid = new ArrayList<>();
    private final List<Long> inFolder = new ArrayList<>();
    private final List<String> inFolderUuid = new ArrayList<>();
  }

  public static final String METADATA = "<h3>Custom metadata</h3>You can add, retrieve, update or delete direct and inheritable custom metadata of an object. Direct     metadata is set for one object only. Its starts with an ~ (tilde). Inheritable metadata is set     for the object and recusively for its existing or later added sub objects. It starts with ~~ (two     tildes). To retrieve metadata, use the following syntax: &lt;~|~~&gt;[&lt;name&gt;]. If the name is omitted, all available metadata for this object is returned.<h4>       Datatypes     </h4>Primitive and complex datatypes can be declared.     <h5>       Primitive datatype:     </h5>     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;[:&lt;type&gt;]\": &lt;value&gt;     </p>     <ul>       <li>name: name of the metadatum (required).       </li>       <li>value: value of the metadatum (required). A metadatum will be deleted, when the value is 'null'.       </li>       <li>type: datatype of the persistent value (optional). When no type is defined, following       default datatypes will be used:         <ul>           <li>true/false as boolean, e.g. \"~attr\": true           </li>           <li>non floating numbers as long, e.g. \"~attr\": 123           </li>           <li>floating point numbers as double, e.g. \"~attr\": 123.45           </li>           <li>values in a double quote as a string, e.g. \"~attr\": \"abc\"           </li>         </ul><br />         Following datatypes can be set:         <ul>           <li>string, e.g. \"~attr:string\": \"abc\"           </li>           <li>boolean, e.g. \"~attr:boolean\": true           </li>           <li>int, e.g. \"~attr:int\": 123           </li>           <li>long, e.g. \"~attr:long\": 123           </li>           <li>float, e.g. \"~attr:float\": 123.45           </li>           <li>double, e.g. \"~attr:double\": 123.45           </li>           <li>date, e.g. \"~attr:date\": \"2014-01-29T15:00:00.0Z\"           </li>         </ul>       </li>     </ul>     <h5>       Complex datatype     </h5>Complex datatypes include multiple data. Values of a complex datatype can be declared with     inline elements (see Inline), otherwise they will be persisted as one of the default types as     in primitive datatypes introduced.     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;[:&lt;type&gt;]\": [ &lt;data1&gt;, ...,       &lt;dataN&gt;]     </p>Example:     <pre> \t<code class=\"json\"> \"~attr\":<br />   [<br />     {<br />       \"row\": 1,  // type format long<br />       \"title\": \"Row 1\", // type format String<br />       \"active\": true // type format boolean<br />     },<br />     {<br />       \"row\": 2, // type format long<br />       \"title\": \"Row 2\",  // type format String<br />       \"active\": false // type format boolean<br />     }<br />   ] </code>  </pre>     <h5>       Inline:     </h5>The datatype of values can be declared inline. There are different ways of declaring     inline elements.     <p>       Syntax schema: \"&lt;~|~~&gt;&lt;name&gt;:[inline]\" : {&lt;value&gt;, \"type\":       &lt;type&gt;}     </p>inline: paramter is optional<br />     <br />     <ul>       <li>         <p>           Declaring the type for one value         </p>Example:         <pre> \t\t<code class=\"json\"> \"~attr:inline\":<br />   {<br />     \"value\": \"2014-01-13T12:26:59.0Z\",<br />     \"type\": \"date\"<br />   } \t</code>   </pre>or         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\": \"2014-01-13T12:26:59.0Z\",<br />     \"type\": \"date\"<br />   } </code>   </pre>       </li>       <li>         <p>           Declaring the type for a value of several values         </p>Example:         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       {<br />         \"a\": \"123\", //type format long<br />         \"b\": \"456\" // type format string<br />       },<br />     \"type\":<br />       {<br />         \"a\": \"long\"<br />       }<br />   } </code> </pre>       </li>       <li>         <p>           Declaring for a complex datatype         </p>         <blockquote>           <h4>             Caution!           </h4>When only one type is declared, all values of the array will be persisted in this           datatype format. When several datatypes are declared, only the value at the same position           as the datatype will be persisted in the datatype format. Are there more values than           types, values without a type at the same array position will be persisted in the last           datatype format.         </blockquote>Example:         <pre> <code class= \"json\"> \"~attr\":<br />   {<br />     \"value\": <br />     [<br />       1, // type format string<br />       2, // type format string<br />       3, // type format string<br />       4 // type format string<br />     ],<br />     \"type\": [\"string\"]<br />   } </code> </pre>         <pre> \t\t<code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       [<br />         1, // type format int<br />         2, // type format string<br />         3, // type format string<br />         4 // type format string<br />       ],<br />     \"type\": [\"int\", \"string\"]<br />   } </code>  </pre>       </li>       <li>         <p>           Nested complex datatype         </p>         <p>           Example:         </p>         <pre>         <code class=\"json\"> \"~attr:\":<br />   {<br />     \"value\":<br />       [<br />         {<br />           \"row\": 1,<br />           \"title\": \"Row 1\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-01T12:00:00.0Z\"<br />         },<br />         {<br />           \"row\": 2,<br />           \"title\": \"Row 2\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-02T12:00:00.0Z\"<br />         },<br />         {<br />           \"row\": 3,<br />           \"title\": \"Row 3\",<br />           \"active\": true,<br />           \"updated\": \"2014-01-03T12:00:00.0Z\"<br />         }<br />       ],<br />       \"type\": [{\"updated\": \"date\"}]<br />   }   </code> </pre>       </li>     </ul>";

  public static final String HISTORY = "<h3>Restore object</h3>" + "Restore an object to a former version. The database primary key of " + "the former object is needed. In the data properties of an object the history can be " + "restored in this way: \"restorehistory\": 1123123";

  public static final String NOTE = "<h3>Latest Note</h3>" + "To get the latest note of the object, \"latestnote\" must be set as attribute for an \"parameters\".";

  public static final long serialVersionUID = 1L;

  private static final String METADATA_SHAREDLOCK_IDENTIFIER = "valdator_sharedlock_identifier";

  public static String CLASS_NAME = "GLOBALOBJECT";

  public static String NAME_ATTRIBUTE = "NAME";

  public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";

  public static String LASTMODIFYDATE_ATTRIBUTE = "LASTMODIFYDATE";

  public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";

  public static String CREATOR_ATTRIBUTE = "CREATOR";

  public static String UUID_ATTRIBUTE = "UUID";

  public static String OWNER_ATTRIBUTE = "OWNER";

  public static String LASTMODIFIER_ATTRIBUTE = "LASTMODIFIER";

  public static String ACL_ATTRIBUTE = "ACL";

  public static String MAINOBJECT_ATTRIBUTE = "MAINOBJECT";

  public static String ISFOLDER_ATTRIBUTE = "ISFOLDER";

  // epoche, so lange nicht gelöscht, ansonsten löschzeitpunkt
  public static String EXPIRATIONDATE_ATTRIBUTE = "EXPIRATIONDATE";

  // für i18n, mit TEXTKEY: anfang
  public static String OBJECTTEXTKEY_ATTRIBUTE = "OBJECTTEXTKEY";

  public static String FLAGS_ATTRIBUTE = "FLAGS";

  public static String SYSTEMFLAGS_ATTRIBUTE = "SYSTEMFLAGS";

  public static String LOCKSTATE_ATTRIBUTE = "LOCKSTATE";

  public static String LOCKEDFOR_ATTRIBUTE = "LOCKEDFORSESSION";

  /**
   * DELETOR_ATTRIBUTE The deletorUser (User, who deleted the object with expiration
   * date)
   */
  public static String DELETOR_ATTRIBUTE = "DELETOR";

  // date set when context is updated (e.g. setExtendedAttributes)
  public static String UPDATEDATE_ATTRIBUTE = "UPDATEDATE";

  // defines a time phased action on this object (e.g. active_copy, archive ...)
  public static String TIMEPHASEDACTION_ATTRIBUTE = "TIMEPHASEDACTION";

  // date, when the time phased action should be executed
  public static String TIMEPHASEDACTIONDATE_ATTRIBUTE = "TIMEPHASEDACTIONDATE";

  /**
   * behavior name of the object
   */
  public static String BEHAVIOR_ATTRIBUTE = "BEHAVIOR";

  private long globalAccessLevel = -1;

  private long globalAccessLevelIgnoreSharedLock = -1;

  public static int SYSTEMFLAGSMODE_ADD = 0;

  public static int SYSTEMFLAGSMODE_REMOVE = 1;

  public static long SYSTEMFLAGS_NOFLAGS = 0;

  public static long SYSTEMFLAG_NOTDELETE = 1;

  public static long SYSTEMFLAG_NOTCHANGE = 2;

  public static long SYSTEMFLAG_ADMINDELETEONLY = 4;

  public static long SYSTEMFLAG_ADMINCHANGEONLY = 8;

  public static long SYSTEMFLAG_ADMINREMOVEITEMONLY = 16;

  public static long SYSTEMFLAG_NOTCHANGENAME = 32;

  public static long SYSTEMFLAG_NOTREMOVEITEM = 64;

  public static long SYSTEMFLAG_HISTORYOBJECT = 128;

  public static long SYSTEMFLAG_HISTORYOBJECTRESTORE = 256;

  public static long SYSTEMFLAG_INHISTORYOBJECT = 512;

  public static long SYSTEMFLAG_EMPTYPASSWORDLOCK = 1024;

  public static long SYSTEMFLAG_NOTDELETELOCK = 2048;

  public static long SYSTEMFLAG_PROTOHISTORYOBJECT = 4096;

  public static long SYSTEMFLAG_SPECIALBEHAVIOUR = 8192;

  // Object wird nur zum Löschen vorgesehen, jeder kann anlegen, aber keiner erben
  public static long SYSTEMFLAG_TEMPORARY = 16384;

  // Object can only be renamed by the owner.
  public static long SYSTEMFLAG_ONLYOWNERCHANGENAME = 32768;

  // Object can only be added by an administrator.
  public static long SYSTEMFLAG_ADMINADDITEMONLY = 65536;

  public static long SYSTEMFLAG_COMPRESSED = 131072;

  // object's content is not suitable for (repeated) zipping
  public static long SYSTEMFLAG_INCOMPRESSIBLE = 262144;

  // object content is readonly
  public static long SYSTEMFLAG_CONTENTREADONLY = 524288;

  // object is not listed in folders neither for browse nor for search, can only
  // be found if accessed directly (e.g. configuration settings such as the usergroup that may login to web.ui)
  public static long SYSTEMFLAG_HIDDEN = 1048576;

  public static int FLAG_READONLY = 0x0000001;

  public static int FLAG_HIDDEN = 0x0000002;

  public static int FLAG_SYSTEM = 0x0000004;

  public static int FLAG_DIRECTORY = 0x0000010;

  public static int FLAG_ARCHIVE = 0x0000020;

  public static int FLAG_DEVICE = 0x0000040;

  public static int FLAG_NORMAL = 0x0000080;

  public static int FLAG_TEMPORARY = 0x0000100;

  public static int FLAG_SPARSE_FILE = 0x0000200;

  public static int FLAG_REPARSE_POINT = 0x0000400;

  public static int FLAG_COMPRESSED = 0x0000800;

  public static int FLAG_OFFLINE = 0x0001000;

  public static int FLAG_NOT_CONTENT_INDEXED = 0x0002000;

  public static int FLAG_ENCRYPTED = 0x0004000;

  public static int FLAG_INTEGRITY_STREAM = 0x0008000;

  public static int FLAG_VIRTUAL = 0x0010000;

  public static int FLAG_NO_SCRUB_DATA = 0x0020000;

  public static final int LOCKSTATE_NOLOCK = 0;

  public static final int LOCKSTATE_HARDLOCK = 1;

  public static final int LOCKSTATE_LOCKEDFORSESSION = 4;

  public static final int LOCKSTATE_SHAREDLOCK = 8;

  protected long updateCounterExtendedAttributes = -2;
  private transient CaseInsensitiveHashMap<Object> extendedAttributes;
  private transient CaseInsensitiveHashMap<Object> localExtendedAttributes;

  protected long updateCounterExtendedAttributesAll = -2;
  private transient CaseInsensitiveHashMap<Object> extendedAttributesAll;

  private transient CaseInsensitiveHashMap<Object> extendedAttributesInheritable;
  private transient CaseInsensitiveHashMap<Object> localExtendedAttributesInheritable;

  protected long updateCounterExtendedAttributesInheritable = -2;

  private String personalPrefix;
  private boolean nonPersonalChanged;
  private boolean nonInheritableChanged;
  private boolean inheritableChanged;

  private transient long lastCheckAccessLevelDirectoryObject = -1;

  public static String SYSTEMOPTION_NOEVENT = "SENDNOEVENT";

  public long lastModifierId = -1;

  @Override
  @ObjDocAttribute("the name of the Object")
  public String getName() throws Exception {
    return getAttribute(NAME_ATTRIBUTE).getString();
  }

  public static interface DisplayHandler {
    String get(GlobalObjectClientBean gocb) throws Exception;
  }

  private final static List<DisplayHandler> displayHandlers = new ArrayList<>();

  public static void registerDisplayHandler(DisplayHandler handler) {
    displayHandlers.add(handler);
  }

  protected String getCustomName() throws Exception {
    for (DisplayHandler handler : displayHandlers) {
      String name = handler.get(this);
      if (name != null && !name.isEmpty()) {
        return sessionController.translate(name);
      }
    }
    String textKey = getObjectTextKey();
    if (textKey != null && !textKey.isEmpty()) {
      if (textKey.startsWith("TEXTKEY:")) {
        textKey = textKey.substring("TEXTKEY:".length());
      }
      return sessionController.translate(textKey);
    }
    return null;
  }

  @Override
  @ObjDocAttribute("the name of the object")
  public String getDisplayName() throws Exception {
    try {
      String name = getCustomName();
      if (name == null) {
        name = getName();
      }
      String extension = "";
      boolean hasVersionNumberAttribute = Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(getSessionController(), "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttributeEnabled", "false"));
      if (!hasVersionNumberAttribute) {
        extension = getNameExtension() + "/";
        hasVersionNumberAttribute = Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(getSessionController(), "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/" + extension + "VersionNumberAttributeEnabled", "false"));
      }
      if (hasVersionNumberAttribute) {
        String versionNumberAttributes[] = MetaDbSuperCache.getSimplePropertyValues(getSessionController(), "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/" + extension + "VersionNumberAttribute");
        StringBuilder versionNumber = null;
        for (String versionNumberAttribute : versionNumberAttributes) {
          AttributeValue av = getExtendedAttribute(versionNumberAttribute);
          if (av != null && av.getObject() != null) {
            if (versionNumber == null) {
              versionNumber = new StringBuilder();
            } else {
              versionNumber.append(", ");
            }
            versionNumber.append(av.getObject().toString());
          }
        }
        if (versionNumber != null) {
          name += " (" + versionNumber.toString() + ")";
        }
      }
      return name;
    } catch (Exception e) {
      Log.debug(e);
    }
    return getName();
  }

  /**
   * the Textkey of the Object
   */
  @ObjDocAttribute("the Textkey of the Object")
  public String getObjectTextKey() throws Exception {
    return getAttribute(OBJECTTEXTKEY_ATTRIBUTE).getString();
  }

  /**
   * the ACL of this Object
   */
  @ObjDocAttribute("the ACL of this Object")
  public AccessControlListObjectClientBean getAcl() throws Exception {
    return (AccessControlListObjectClientBean) getAttribute(ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }

  @Override
  public void setName(String name) throws Exception {
    setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
  }

  public void setObjectTextKey(String name) throws Exception {
    setAttribute(OBJECTTEXTKEY_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
  }

  public void setMainObject(GlobalObjectClientBean value) throws Exception {
    setAttribute(MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * the MainObject of the Object
   */
  @Override
  @ObjDocAttribute("the MainObject of the Object")
  public GlobalObjectClientBean getMainObject() throws Exception {
    Long moId = getMainObjectId();
    if (!moId.equals(getId())) {
      try {
        return sessionController.getGlobalObjectById(moId);
      } catch (RoiException e) {
        if (e.getErrorCode() == 101) {
          return this;
        } else {
          throw e;
        }
      }
    } else {
      return this;
    }
  }

  /**
   * get main object to use for indexing
   *
   * @return object to use for indexing
   */
  public GlobalObjectClientBean getIndexMainObject() throws Exception {
    GlobalObjectClientBean mainObj = this;
    while (true) {
      GlobalObjectClientBean nextMainObj;
      if (mainObj.isHistoryObject()) {
        nextMainObj = mainObj.getBelongingObject();
      } else if (mainObj.isMainObject()) {
        return mainObj;
      } else {
        nextMainObj = mainObj.getMainObj();
      }
      if (nextMainObj.equals(mainObj)) {
        return mainObj;
      }
      mainObj = nextMainObj;
    }
  }

  /**
   * get main objects to use for indexing
   */
  public List<GlobalObjectClientBean> getIndexMainObjects() throws Exception {
    List<GlobalObjectClientBean> objects = new ArrayList<>();
    objects.add(getIndexMainObject());
    return objects;
  }

  /**
   * get sub objects to use for indexing
   */
  public SuperObjectClientBean[] getIndexSubObjects() throws Exception {
    SuperObjectClientBean[] socbMo = sessionController.getSuperObjectByAttribute(sessionController, MAINOBJECT_ATTRIBUTE, this, false, sessionController.getClassObject(CLASS_NAME));
    SuperObjectClientBean[] socbHist = getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
    if (socbMo == null) {
      return socbHist == null ? new SuperObjectClientBean[0] : socbHist;
    } else if (socbHist == null) {
      return socbMo;
    } else {
      SuperObjectClientBean[] merged = Arrays.copyOf(socbMo, socbMo.length + socbHist.length);
      System.arraycopy(socbHist, 0, merged, socbMo.length, socbHist.length);
      return merged;
    }
  }

  /**
   * the MainObject ID of the Object
   */
  @ObjDocAttribute("the MainObject ID of the Object")
  public Long getMainObjectId() throws Exception {
    return getAttribute(MAINOBJECT_ATTRIBUTE).getLong();
  }

  /**
   * Alias for getMainObject
   *
   * @return the MainObject of the Object
   */
  @ObjDocAttribute("the MainObject ID of the Object")
  public GlobalObjectClientBean getMainObj() throws Exception {
    return getMainObject();
  }

  /**
   * the Object that should be displayed
   *
   * @return the MainObject of the Object
   */
  @ObjDocAttribute("the Object that should be dispalyed (e.g. in the EventAssistant)")
  public GlobalObjectClientBean getDisplayableObject() throws Exception {
    return getMainObject();
  }

  /**
   * the Object that should be displayed as the "main" object in lists
   *
   * @return null by default
   */
  @ObjDocAttribute("the Object that should be dispalyed as the \"main\" object (e.g. in the" + "Event" + "Assistant)")
  public GlobalObjectClientBean getMainObjectForList() throws Exception {
    return null;
  }

  /**
   * the description of the Object
   */
  @Override
  @ObjDocAttribute("the description of the Object")
  public String getDescription() throws Exception {
    return getAttribute(DESCRIPTION_ATTRIBUTE).getString();
  }

  /**
   * the lastmodifydate of the Object
   */
  @ObjDocAttribute("the lastmodifydate of the Object")
  public Date getLastModifyDate() throws Exception {
    return getAttribute(LASTMODIFYDATE_ATTRIBUTE).getDate();
  }

  public void setLastModifyDate(Date d) throws Exception {
    setAttribute(LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
  }

  /**
   * the updatedate of the Object
   *
   * @return the updatedate from an Object
   */
  @ObjDocAttribute("the updatedate of the Object")
  public Date getUpdateDate() throws Exception {
    return getAttribute(UPDATEDATE_ATTRIBUTE).getDate();
  }

  public void setUpdateDate(Date date) throws Exception {
    setAttribute(UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
  }

  /**
   * the time phased action, defines what should be done with the object when the date
   * has passed.
   *
   * @return the time phased action
   */
  @ObjDocAttribute("the timephasedaction of the Object")
  public String getTimePhasedAction() throws Exception {
    return getAttribute(TIMEPHASEDACTION_ATTRIBUTE).getString();
  }

  public void setTimePhasedAction(String value) throws Exception {
    setAttribute(TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * date when the time phased action should be executed
   *
   * @return the time phased action date
   */
  @ObjDocAttribute("the updatedate of the Object")
  public Date getTimePhasedActionDate() throws Exception {
    return getAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE).getDate();
  }

  public void setTimePhasedActionDate(Date date) throws Exception {
    setAttribute(TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
  }

  private transient Behavior behavior;

  public void setBehaviorName(String value) throws Exception {
    behavior = null;
    setAttribute(BEHAVIOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /*
   * Behavior of the Object
   */
  public String getBehaviorName() throws Exception {
    return getAttribute(BEHAVIOR_ATTRIBUTE).getString();
  }

  public Behavior getBehavior() throws Exception {
    getBehaviorName();
    if (behavior == null) {
      behavior = BehaviorManager.getBehavior(this);
    }
    return behavior;
  }

  /**
   * createdate from the Object
   *
   * @return the createdate from the Object
   */
  @ObjDocAttribute("the createdate of the Object")
  public Date getCreateDate() throws Exception {
    return getAttribute(CREATEDATE_ATTRIBUTE).getDate();
  }

  public void setCreateDate(Date date) throws Exception {
    setAttribute(CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
  }

  /**
   * sets the Discription
   * <P>
   *
   * @param description the new Description
   */
  @Override
  public void setDescription(String description) throws Exception {
    setAttribute(DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(description));
  }

  /**
   * Sets the owner User of this Object
   *
   * @param user of new owner
   */
  public void setOwner(DirectoryUserObjectClientBean user) throws Exception {
    setAttribute(OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
  }

  /**
   * Sets the Owner User of this Object by the given name
   *
   * @param userName name of new owner
   */
  public void setOwnerByName(String userName) throws Exception {
    setAttribute(OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionController.getUserByName(userName)));
  }

  private DirectoryUserObjectClientBean getUserObject(String attribute) throws Exception {
    try {
      return (DirectoryUserObjectClientBean) getAttribute(attribute).getDirectoryObjectClientBean(sessionController);
    } catch (RoiException e) {
      if (e.getErrorCode() == 101 || e.getErrorCode() == 21) {
        return sessionController.getUnknownUserObject();
      }
      throw e;
    }
  }

  /**
   * returns the owner user of this Object
   *
   * @return the owner of this Object
   */
  @ObjDocAttribute("the Owner of the Object")
  public DirectoryUserObjectClientBean getOwner() throws Exception {
    return getUserObject(OWNER_ATTRIBUTE);
  }

  /**
   * returns the owner user Id of this Object
   *
   * @return the owner id of this Object
   */
  @ObjDocAttribute("the Owner id of the Object")
  public Long getOwnerId() throws Exception {
    return getAttribute(OWNER_ATTRIBUTE).getLong();
  }

  /**
   * Sets the ACL of this Object
   *
   * @param acl of the new Acl
   */
  public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
    setAttribute(ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));

  }

  /**
   * Sets the ACL of this Object
   *
   * @param aclName name of the new Acl
   */
  public void setAclByName(String aclName) throws Exception {
    AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
    setAttribute(ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
  }

  /**
   * Sets the Creator User of this Object
   *
   * @param user new creator of this object
   */
  public void setCreator(DirectoryUserObjectClientBean user) throws Exception {
    setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));

  }

  /**
   * Sets the Creator User of this Object by the given name
   *
   * @param userName name of creator of this object
   */
  public void setCreatorByName(String userName) throws Exception {
    setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionController.getUserByName(userName)));
  }

  /**
   * Sets the uuid of this Object
   *
   * @param uuid of this object
   */
  @Override
  public void setUUID(String uuid) throws Exception {
    setAttribute(UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(uuid));

  }

  /**
   * Retuns the uuid of this Object
   *
   * @return the UUID
   */
  @Override
  @ObjDocAttribute("the uuid of the Object")
  public String getUUID() {
    try {
      return getAttribute(UUID_ATTRIBUTE).getString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Retuns the creator user of this Object
   *
   * @return the Creator
   */
  @ObjDocAttribute("the Creator of the Object")
  public DirectoryUserObjectClientBean getCreator() throws Exception {
    return getUserObject(CREATOR_ATTRIBUTE);
  }

  /**
   * Sets the lastModifier of this Object
   *
   * @param user new last modifier of this object
   */
  public void setLastModifier(DirectoryUserObjectClientBean user) throws Exception {
    setAttribute(LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));

  }

  /**
   * Sets the last modifier User of this Object by the given name
   *
   * @param userName name of the last modifier of this object
   */
  public void setLastModifierByName(String userName) throws Exception {
    setAttribute(LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionController.getUserByName(userName)));
  }

  /**
   * Retuns the last modifiere User of this Object
   *
   * @return the lastModifier of this Object
   */
  @ObjDocAttribute("the Last Modifier of the Object")
  public DirectoryUserObjectClientBean getLastModifier() throws Exception {
    return getUserObject(LASTMODIFIER_ATTRIBUTE);
  }

  private static final FolderObjectClientBean[] emptyParents = new FolderObjectClientBean[0];

  @Override
  public FolderObjectClientBean[] parents() throws Exception {
    FolderObjectClientBean[] parents = getParents();
    if (parents != null) {
      return parents;
    }
    return emptyParents;
  }

  public FolderObjectClientBean[] getParents() throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    FolderObjectClientBean fob[] = remObj.getParents(sessionController, this);
    return fob;
  }

  public SuperObjectClientBean[] getSpecificParents(String className) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getSpecificParents(sessionController, this, className);
  }

  @ObjDocAttribute("the first parent of the Object")
  public FolderObjectClientBean getFirstParent() throws Exception {
    try {
      GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
      FolderObjectClientBean fob = remObj.getParents(sessionController, this)[0];
      return fob;
    } catch (Exception e) {
      return null;
    }
  }

  public FolderObjectClientBean getParent(String name) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    FolderObjectClientBean fob = remObj.getParent(sessionController, this, name);
    return fob;
  }

  /**
   * Return any folder path
   *
   * @return first path
   */
  @ObjDocAttribute("One of the object's folder paths")
  public String getAnyFolderPath() throws Exception {
    return getAnyFolderPath(sessionController.getRootFolder().getId());
  }

  public String getAnyFolderPath(Long rootFolderId) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getAnyFolderPath(sessionController, this, rootFolderId);
  }

  /**
   * Return all folder paths
   *
   * @return all folder paths
   */
  @ObjDocAttribute("All of the object's folder paths")
  public String[] getAllFolderPath() throws Exception {
    return getAllFolderPath(sessionController.getRootFolder().getId());
  }

  public String[] getAllFolderPath(Long rootFolderId) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getAllFolderPath(sessionController, this, rootFolderId);
  }

  @ObjDocAttribute("All of the objects on this object's folder paths")
  public Hashtable<String, List<GlobalObjectClientBean>> getAllFolderPathObjects() throws Exception {
    FolderObjectClientBean rootFolder = sessionController.getRootFolder();
    return getAllFolderPathObjects(rootFolder.getId(), rootFolder.getId());
  }

  public Hashtable<String, List<GlobalObjectClientBean>> getAllFolderPathObjects(Long startFolderId) throws Exception {
    return getAllFolderPathObjects(startFolderId, sessionController.getRootFolder().getId());
  }

  public Hashtable<String, List<GlobalObjectClientBean>> getAllFolderPathObjects(Long startFolderId, Long rootFolderId) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getAllFolderPathObjects(sessionController, this, startFolderId, rootFolderId);
  }

  public RelationObjectClientBean[] getRightwardRelations() throws Exception {
    return getRightwardRelations(RelationObjectClientBean.CLASS_NAME);
  }

  public RelationObjectClientBean[] getRightwardRelations(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRightwardRelations(sessionController, this, relationName);
  }

  public Long[] getRightwardIdsFromRelations(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRightwardIdsFromRelations(getId(), relationName);
  }

  public RelationObjectClientBean[] getRightwardRelationsByClassId(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRightwardRelationsByClassId(sessionController, this, relationName);
  }

  public RelationObjectClientBean[] getLeftwardRelations() throws Exception {
    return getLeftwardRelations(RelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getRightwardRelationObjects() throws Exception {
    return getRightwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getRightwardRelationObjects(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRightwardRelationObjects(sessionController, this, relationName);
  }

  public int getLeftwardRelationCount(String relationName) throws Exception {
    return ((GlobalObjectRemote) getRemoteReference()).getLeftwardRelationCount(sessionController, this, relationName);
  }

  public RelationObjectClientBean[] getLeftwardRelations(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getLeftwardRelations(sessionController, this, relationName);
  }

  public RelationObjectClientBean[] getLeftwardRelationsByClassId(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getLeftwardRelationsByClassId(sessionController, this, relationName);
  }

  public RelationObjectClientBean[] getRelations(String relationName, String attributeNameThis, String attributeNameObject, Object valueObject) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRelations(sessionController, relationName, attributeNameThis, this, attributeNameObject, valueObject);
  }

  public RelationObjectClientBean[] getRelations(String relationName, String attributeNameThis, String classNameObject, String attributeNameObject, Object valueObject) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getRelations(sessionController, relationName, attributeNameThis, this, classNameObject, attributeNameObject, valueObject);
  }

  public GlobalObjectClientBean[] getLefttwardRelationObjects() throws Exception {
    return getLeftwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getLeftwardRelationObjects() throws Exception {
    return getLeftwardRelationObjects(RelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getLeftwardRelationObjects(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getLeftwardRelationObjects(sessionController, this, relationName);
  }

  public GlobalObjectClientBean[] getLeftwardGenericRelationObjects(String relationType) throws Exception {
    return ((GlobalObjectRemote) getRemoteReference()).getLeftwardGenericRelationObjects(sessionController, this, relationType);
  }

  public GlobalObjectClientBean[] getRightwardGenericRelationObjects(String relationType) throws Exception {
    return ((GlobalObjectRemote) getRemoteReference()).getRightwardGenericRelationObjects(sessionController, this, relationType);
  }

  public RelationObjectClientBean[] getLeftwardGenericRelations(String relationType) throws Exception {
    return ((GlobalObjectRemote) getRemoteReference()).getLeftwardGenericRelations(sessionController, this, relationType);
  }

  public RelationObjectClientBean[] getRightwardGenericRelations(String relationType) throws Exception {
    return ((GlobalObjectRemote) getRemoteReference()).getRightwardGenericRelations(sessionController, this, relationType);
  }

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new GlobalObjectClientBeanDefinition(sessionController);
  }

  @Override
  public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws Exception {
    SuperObjectClientBeanDefinition superObjectClientBeanDefinition = super.getDefinition(sessionController);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE, null);
    long specialBehaviour = this.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR;
    long hidden = this.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HIDDEN;
    AttributeValue flags = AttributeValue.newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAGS_NOFLAGS | specialBehaviour | hidden);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, flags);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, null);
    return superObjectClientBeanDefinition;
  }

  public SuperObjectClientBeanDefinition getHistoryDefinition(SessionController sessionController) throws Exception {
    SuperObjectClientBeanDefinition superObjectClientBeanDefinition = super.getDefinition(sessionController);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, null);
    superObjectClientBeanDefinition.setAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE, null);
    return superObjectClientBeanDefinition;
  }

  public SuperObjectClientBean copy(SessionController altSessionController, SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {
    GlobalObjectClientBean result = null;
    try (
      Transaction t = new Transaction();) {
      DirectoryUserObjectClientBean loginUser = sessionController.getLoginUser();
      GlobalObjectClientBean gocb = altSessionController.getGlobalObjectById(this.getId());
      superObjectClientBeanDefinition.setAttribute(OWNER_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(loginUser));
      GlobalObjectClientBean gocbCopy = (GlobalObjectClientBean) gocb.copy(superObjectClientBeanDefinition);
      SuperObjectClientBeanDefinition newDef = gocbCopy.getNewDefinition(altSessionController);
      newDef.setSystemOption("makeNoHistory", "");
      newDef.setAttribute(OWNER_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(loginUser));
      newDef.setAttribute(LASTMODIFIER_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(loginUser));
      gocbCopy.update(newDef);
      result = sessionController.getGlobalObjectById(gocbCopy.getId());
      t.commit();
    }
    return result;
  }

  @Override
  public SuperObjectClientBean copy(SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception {
    SuperObjectClientBean sRet = null;
    try (
      Transaction t = new Transaction();) {
      sRet = super.copy(superObjectClientBeanDefinition);
      // only adjust the attributes if a new object was created
      if (!this.equals(sRet)) {
        SuperObjectClientBeanDefinition newDef = sRet.getNewDefinition(this.sessionController);
        newDef.setSystemOption("makeNoHistory", "");
        if (superObjectClientBeanDefinition.getAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE) == null) {
          newDef.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, new AttributeValueDirectoryObjectClientBean(this.getCreator()));
        }
        if (superObjectClientBeanDefinition.getAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE) == null) {
          newDef.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, new AttributeValueDate(this.getCreateDate()));
        }
        newDef.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, new AttributeValueDate(this.getLastModifyDate()));
        sRet.update(newDef);
      }
      t.commit();
    }
    return sRet;
  }

  /**
   * creats a relationship
   *
   * @return relationobject
   */
  public RelationObjectClientBean addRelationship(GlobalObjectClientBean rightObject, RelationObjectClientBeanDefinition relDef) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.addRelationship(sessionController, this, rightObject, relDef);
  }

  /**
   * remove a relationship
   */
  public void removeRelationship(GlobalObjectClientBean rightObj, String className) throws Exception {
    RelationObjectClientBean relations[] = getRightwardRelations(className);
    if (relations != null) {
      for (int i = 0; i < relations.length; i++) {
        if (relations[i].getRightObject().getId().equals(rightObj.getId())) {
          rightObj.removeRelationship(relations[i]);
          return;
        }
      }
    }
  }

  public void removeAllRelationships(String className) throws Exception {
    RelationObjectClientBean relations[] = getRightwardRelations(className);
    if (relations != null) {
      for (int i = 0; i < relations.length; i++) {
        relations[i].getRightObject().removeRelationship(relations[i]);
      }
    }
  }

  /**
   * creats a relationship to an array of objects
   *
   * @return relationobjects
   */
  public RelationObjectClientBean[] addRelationship(GlobalObjectClientBean[] rightObjects, RelationObjectClientBeanDefinition relDef) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    int len = rightObjects.length;
    RelationObjectClientBean[] relArr = new RelationObjectClientBean[len];
    for (int i = 0; i < len; i++) {
      if (rightObjects[i] != null)
        relArr[i] = remObj.addRelationship(sessionController, this, rightObjects[i], relDef);
    }
    return relArr;
  }

  /**
   * remove a relationship
   */
  public void removeRelationship(RelationObjectClientBean rocb) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.removeRelationship(sessionController, this, rocb);
  }

  /**
   * remove relationships
   */
  public void removeRelationship(RelationObjectClientBean[] rocb) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.removeRelationship(sessionController, this, rocb);
  }

  /**
   * sets ISFOLDER_ATTRIBUTE
   */
  public void setIsFolder(boolean value) throws Exception {
    setAttribute(ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * return if Object is a folder Object
   *
   * @return true if object is a folder Object
   */
  @ObjDocAttribute("return if Object is a folder Object")
  public boolean getIsFolder() throws Exception {
    return getAttribute(ISFOLDER_ATTRIBUTE).getBoolean();
  }

  @Override
  public boolean isOrdinaryFolder() throws Exception {
    return getIsFolder() && (this instanceof FolderObject);
  }

  /**
   * sets EXPIRATIONDATE_ATTRIBUTE
   */
  public void setExpirationDate(Date value) throws Exception {
    setAttribute(EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  /**
   * returns the expirationdate
   *
   * @return expirationdate of object
   */
  @ObjDocAttribute("the ExpirationDate of the Object")
  public Date getExpirationDate() throws Exception {
    return getAttribute(EXPIRATIONDATE_ATTRIBUTE).getDate();
  }

  /**
   * sets expirationDate without notification
   *
   * @param value The expiration Date
   */
  public void setExpirationDateSilent(Date value) throws Exception {
    SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
    def.setAttribute(EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    def.setSystemOption("silentUpdate", "");
    this.update(def);
  }

  public void unlockSilent() throws Exception {
    if (isLocked()) {
      lock(LOCKSTATE_NOLOCK, null, true);
    }
  }

  /**
   * Set Attachments to an object
   *
   * @param attachments Attachments to add
   * @throws Exception error
   */
  public void setAttachments(GlobalObjectClientBean[] attachments) throws Exception {
    addRelationship(attachments, new AttachmentsRelationObjectClientBeanDefinition(sessionController));
  }

  /**
   * Set Attachments to an object
   *
   * @param attachment Attachment to add
   * @throws Exception error
   */
  public void addAttachment(GlobalObjectClientBean attachment) throws Exception {
    addRelationship(attachment, new AttachmentsRelationObjectClientBeanDefinition(sessionController));
  }

  /**
   * Removes the attachment relations to the given objects
   */
  public void removeAttachments(GlobalObjectClientBean[] attachments) throws Exception {
    if (attachments != null) {
      int len = attachments.length;
      for (int i = 0; i < len; i++) {
        this.removeRelationship(this.getRelations(AttachmentsRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, attachments[i]));
      }
    }

  }

  private static final GlobalObjectClientBean[] noObjects = new GlobalObjectClientBean[0];

  @Override
  public GlobalObjectClientBean[] attachments() throws Exception {
    GlobalObjectClientBean[] attachments = getAllAttachments();
    if (attachments != null) {
      return attachments;
    } else {
      return noObjects;
    }
  }

  @Override
  public GlobalObjectClientBean[] attachedTo() throws Exception {
    GlobalObjectClientBean[] attachments = getAllAttachedTo();
    if (attachments != null) {
      return attachments;
    } else {
      return noObjects;
    }
  }

  /**
   * returns a list of attatchedFiles
   *
   * @return attached objects or null
   */
  @ObjDocAttribute("get a list of all attached objects")
  public GlobalObjectClientBean[] getAllAttachments() throws Exception {
    return getAllocationFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
  }

  @Override
  public boolean hasAttachments() throws Exception {
    return hasRightwardRelated(AttachmentsRelationObjectClientBean.CLASS_NAME);
  }
  
  @Override
  public boolean isAttached() throws Exception {
    return hasLeftwardRelated(AttachmentsRelationObjectClientBean.CLASS_NAME);
  }

  @ObjDocAttribute("check if there are attachments (API usage)")
  public boolean getHasAttachments() throws Exception {
    return hasAttachments();
  }


  /**
   * @return true if this object has own attachments
   */
  public boolean hasOwnAttachments() throws Exception {
    return false;
  }

  public GlobalObjectClientBean[] getAllAttachedTo() throws Exception {
    return getAllocatedToFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getAnyObjectObjects() throws Exception {
    return getAllocationFromType(AnyObjectRelationObjectClientBean.CLASS_NAME);
  }

  public GlobalObjectClientBean[] getAllocationFromType(String allocationtype) throws Exception {
    GlobalObjectClientBean[] goRet = null;
    RelationObjectClientBean[] relArr = getRightwardRelations(allocationtype);
    if (relArr != null) {
      int len = relArr.length;
      Vector<GlobalObjectClientBean> objects = new Vector<>();
      GlobalObjectClientBean gocb;
      for (int i = 0; i < len; i++) {
        gocb = null;
        try {
          gocb = relArr[i].getRightObject();
        } catch (Exception e) {
        }
        if (gocb != null) {
          objects.addElement(gocb);
        }
      }
      len = objects.size();
      if (len > 0) {
        goRet = new GlobalObjectClientBean[len];
        for (int i = 0; i < len; i++) {
          goRet[i] = objects.elementAt(i);
        }
      }
    }
    return goRet;
  }

  public GlobalObjectClientBean[] getAllocatedToFromType(String allocationtype) throws Exception {
    GlobalObjectClientBean[] goRet = null;
    RelationObjectClientBean[] relArr = getLeftwardRelations(allocationtype);
    if (relArr != null) {
      int len = relArr.length;
      Vector<GlobalObjectClientBean> objects = new Vector<>();
      GlobalObjectClientBean gocb;
      for (int i = 0; i < len; i++) {
        gocb = null;
        try {
          gocb = relArr[i].getLeftObject();
        } catch (Exception e) {
        }
        if (gocb != null) {
          objects.addElement(gocb);
        }
      }
      len = objects.size();
      if (len > 0) {
        goRet = new GlobalObjectClientBean[len];
        for (int i = 0; i < len; i++) {
          goRet[i] = objects.elementAt(i);
        }
      }
    }
    return goRet;
  }

  /**
   * get attached Notes
   *
   * @return attachedNotes
   * @throws Exception error
   */
  public NoteObjectClientBean[] getNotes() throws Exception {
    try {
      JavaUtil ju = new JavaUtil();
      return (NoteObjectClientBean[]) ju.convertArray(getRightwardRelationObjects(NoteRelationObjectClientBean.CLASS_NAME), NoteObjectClientBean.class.getName());
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * get attached Note relations
   *
   * @return note relations
   * @throws Exception error
   */
  public RelationObjectClientBean[] getNotesRelation() throws Exception {
    try {
      JavaUtil ju = new JavaUtil();
      return (RelationObjectClientBean[]) ju.convertArray(getRightwardRelations(NoteRelationObjectClientBean.CLASS_NAME), NoteRelationObjectClientBean.class.getName());
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * @return true if there are notes
   */
  @ObjDocAttribute("check if there are notes")
  public boolean getHasNotes() throws Exception {
    return hasRightwardRelated(NoteRelationObjectClientBean.CLASS_NAME);
  }

  /**
   * @return true if there are related objects (rightward relation)
   */
  @ObjDocAttribute("check if this object has rightward related objects (visible for the user) with the given relationName")
  public boolean hasRightwardRelated(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.hasRelated(sessionController, this, relationName, false);
  }

  /**
   * @return true if there are related objects (leftward relation)
   */
  @ObjDocAttribute("check if this object has leftward related objects (visible for the user) with the given relationName")
  public boolean hasLeftwardRelated(String relationName) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.hasRelated(sessionController, this, relationName, true);
  }

  /**
   * Add a note to an object
   *
   * @param nocb note object
   * @throws Exception error
   */
  public void setNote(NoteObjectClientBean nocb) throws Exception {
    addRelationship(nocb, new NoteRelationObjectClientBeanDefinition(sessionController));
  }

  public void copyExtendedAttributes(GlobalObjectClientBean src) throws Exception {
    setExtendedAttributesXml(src.getExtendedAttributesXml(), null, false, null, true);
  }

  /**
   * sets extendedAttribues to a given extended attribute Xml Format
   *
   * @throws Exception Errorhandling
   */
  public void setExtendedAttributesXml(String attributeXml, SuperObjectClientBeanDefinition def, boolean inherit, GlobalObjectClientBeanDefinition updateDef, boolean inUpdate) throws Exception {
    if (!supportsAXOs()) {
      ExceptionUtils.handleException("this object does not support AXOs (metadata objects)", "valdator.roi.remote.exception.NotAllowed", 20);
    }

    boolean stealthUpdate = false;
    if (def != null && def.getSystemOption("stealthUpdate") != null) {
      // LastModifier/LastModifyDate are not updated in a stealth update
      stealthUpdate = true;
    } else if (updateDef != null && updateDef.getSystemOption("stealthUpdate") != null) {
      stealthUpdate = true;
    }

    if (def == null) {
      def = getNewDefinition(sessionController);
      if (updateDef != null && updateDef.getSystemOption("") != null) {
        def.setSystemOption("", "");
      }
    }

    CaseInsensitiveHashMap<Object> newAttributes = new CaseInsensitiveHashMap<>();
    if (attributeXml != null) {
      try {
        parseExtendedAttributesXml(attributeXml, sessionController, false, newAttributes, null, null);
      } catch (SAXParseException e) {
        ExceptionUtils.handleException("The ExtendedAttributesXml is invalid: " + e.getMessage() + ", XML: " + attributeXml, "valdator.roi.remote.exception.InvalideExtendedAttributesXML", 113);
      }
    }

    try (
      Transaction t = new Transaction();) {
      if (!stealthUpdate && (updateDef == null || updateDef.getSystemOption("preventUserChange") == null)) {
        if (inUpdate && !sessionController.isInSychronization() && !sessionController.isService()) {
          /*
           * Update LastModifierDate des Hauptobjektes
           */
          boolean changeLastModifyInfo = true;
          if (updateDef != null && updateDef.getAttribute(LASTMODIFIER_ATTRIBUTE) != null && updateDef.getAttribute(LASTMODIFYDATE_ATTRIBUTE) != null) {
            Date lmDate = updateDef.getAttribute(LASTMODIFYDATE_ATTRIBUTE).getDate();
            GlobalObjectClientBean lmUser = updateDef.getAttribute(LASTMODIFIER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
            if (lmDate.equals(getLastModifyDate()) && lmUser.getId().equals(getLastModifier().getId())) {
              changeLastModifyInfo = false;
            }
          }
          if (changeLastModifyInfo) {
            GlobalObjectClientBean mo = getMainObj();
            GlobalObjectClientBeanDefinition gdef = (GlobalObjectClientBeanDefinition) mo.getNewDefinition(sessionController);
            if (def.getSystemOption("") != null) {
              gdef.setSystemOption("", "");
            }
            gdef.setLastModifyDate(new Date());
            gdef.setLastModifier(sessionController.getLoginUser());
            gdef.setSystemOption("suggestMakeHistory", "");
            mo.update(gdef);
          }
        }
      }
      AttributeXMLObjectClientBean axmlocb = null;
      if (inherit) {
        axmlocb = getAttributeXmlObjectInheritable();
      } else {
        axmlocb = getAttributeXmlObject();
      }
      logEA("setExtendedAttributesXml, inhertit=" + inherit + "" + axmlocb);
      if (axmlocb == null) {
        String xmlString = attributeXml;
        if (xmlString == null || xmlString.trim().length() == 0)
          return;
        AttributeXMLObjectSessionFacade facade = new AttributeXMLObjectSessionFacade(this.sessionController);
        facade.setWithTransaction(true);
        facade.setNameWithId(true);
        facade.setSystemOption("setExplicitMainObject", this);
        facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, this.getOwner());
        facade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, this.getAcl());
        long contentSize = xmlString.getBytes(SystemProperties.getCharset()).length;
        facade.setAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE, contentSize);
        String[] scopeAclNames = this.getScopeAclNames();
        if (scopeAclNames != null) {
          facade.setSystemOption("setScopeAcls", scopeAclNames);
          facade.setSystemOption("leaveAclToAllObjects", "true");
        }
        facade.setAttribute(NAME_ATTRIBUTE, AttributeXMLObjectClientBean.CLASS_NAME + "_" + "");
        if (inherit) {
          facade.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, new Long(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR));
        }
        AttributeRelationObjectClientBeanDefinition attrDef = new AttributeRelationObjectClientBeanDefinition(sessionController);
        if (def.getSystemOption("") != null) {
          facade.setSystemOption("", "");
          attrDef.setSystemOption("", "");
        }
        axmlocb = (AttributeXMLObjectClientBean) facade.create();
        this.addRelationship(axmlocb, attrDef);
      } else {
        long preSize = axmlocb.getContentSize();
        long newSize = attributeXml != null ? attributeXml.length() : 0;
        logEA("setExtendedAttributesXml, update=" + axmlocb + ", size before=" + preSize + ", new size=" + newSize);
        if (preSize - newSize > preSize / 2) {
          String msg = "setExtendedAttributesXml, axo size reduced dramatically, maybe metadata loss? size before=" + preSize + ", size after=" + newSize;
          logEA(msg);
        }
      }

      Hashtable<Object, Object> hash = new Hashtable<>();
      if (def.getSystemOption("") != null) {
        hash.put("", "");
      }
      if (updateDef != null && updateDef.getSystemOption("FolderTasksRun") != null) {
        hash.put("FolderTasksRun", "");
      }
      if (!hash.isEmpty()) {
        axmlocb.setSystemOptions(hash);
      }
      axmlocb.setContentString(attributeXml);
      ObjectUpdateCollector.changed(this.getUUID(), "ExtendedAttributes");
      invalidateExtendedAttributesCache(inherit);
      // send update event
      MessageUtils mu = new MessageUtils();
      mu.sendUpdateEvent(this, def);
      t.commit();
    }
    try (
      Transaction t = new Transaction();) {
      checkDuplicateAttributeXmlObject(inherit);
      t.commit();
    }
  }

  /**
   * @param inherit true to invalidate the inheritable extended attributes
   */
  private void invalidateExtendedAttributesCache(boolean inherit) {
    this.extendedAttributesAll = null;
    this.updateCounterExtendedAttributes = -2;
    this.updateCounterExtendedAttributesAll = -2;
    this.updateCounterExtendedAttributesInheritable = -2;

    UpdateCounterCacheHandler.removeUpdateCounter(this.id);
    ObjectUpdateHandler.incrementUpdateCounterStatic(this.id);

    SuperObjectClientCachedBean cachedBean = getCachedBean();

    this.extendedAttributesAll = null;
    logEA("invalidateExtendedAttributesCache: inherit=" + inherit);
    if (inherit) {
      this.extendedAttributesInheritable = null;
      if (cachedBean != null) {
        cachedBean.setExtendedAttributesInheritable(null);
        cachedBean.setUpdateCounterExtendedAttributesInheritable(-2);
        cachedBean.setExtendedAttributesAll(null);
        cachedBean.setUpdateCounterExtendedAttributesAll(-2);
      }
    } else {
      this.extendedAttributes = null;
      if (cachedBean != null) {
        cachedBean.setExtendedAttributes(null);
        cachedBean.setUpdateCounterExtendedAttributes(-2);
        cachedBean.setExtendedAttributesAll(null);
        cachedBean.setUpdateCounterExtendedAttributesAll(-2);
      }
    }
  }

  public void checkAndCleanDuplicateAttributeXmlObject() throws Exception {
    checkDuplicateAttributeXmlObject(false);
    checkDuplicateAttributeXmlObject(true);
  }

  private void checkDuplicateAttributeXmlObject(boolean inherit) throws Exception {
    logEA("checkDuplicateAttributeXmlObject, inherit=" + inherit);
    // prevent infinite loops if something is wrong
    for (int i = 0; i < 10; i++) {
      AttributeXMLObjectClientBean[] axmlocb;
      if (inherit) {
        axmlocb = getAllAttributeXmlObjectsAsAdmin(true, true, true, false);
      } else {
        axmlocb = getAllAttributeXmlObjectsAsAdmin(true, true, false, true);
      }
      if (axmlocb == null || axmlocb.length <= 1) {
        return;
      }
      logEA("checkDuplicateAttributeXmlObject, has double metadata, cleanup: inherit=" + inherit);
      try {
        AttributeXMLObjectClientBean axoToUse = null;
        CaseInsensitiveHashMap<Object> merged = new CaseInsensitiveHashMap<>();
        int c = 0;
        for (AttributeXMLObjectClientBean axo : axmlocb) {
          parseExtendedAttributesXml(getExtendedAttributesXmlAsString(axo), sessionController, false, merged, null, null);
          axoToUse = axo;
          if (c < axmlocb.length - 1) {
            logEA("checkDuplicateAttributeXmlObject, removing double AXO" + axo);
            axo.delete();
          }
          c++;
        }

        if (axoToUse == null) {
          return;
        }

        logEA("checkDuplicateAttributeXmlObject, have duplicates, merge metadata");
        axoToUse.setContentString(attributesToXml(merged));
        invalidateExtendedAttributesCache(inherit);
      } catch (Exception e) {
        throw e;
      }
    }
  }

  private AttributeXMLObjectClientBean getAttributeXmlObject() throws Exception {
    return getAttributeXmlObject(true);
  }

  private AttributeXMLObjectClientBean getAttributeXmlObject(boolean sameObjectOnly, boolean inheritable) throws Exception {
    AttributeXMLObjectClientBean axmlocb = null;
    try {
      axmlocb = getAllAttributeXmlObjectsAsAdmin(sameObjectOnly, true, inheritable, !inheritable)[0];
    } catch (Exception e) {
    }
    return axmlocb;
  }

  private AttributeXMLObjectClientBean getAttributeXmlObject(boolean sameObjectOnly) throws Exception {
    AttributeXMLObjectClientBean axmlocb = null;
    try {
      axmlocb = getAllAttributeXmlObjectsAsAdmin(sameObjectOnly, true, false, true)[0];
    } catch (Exception e) {
    }
    return axmlocb;
  }

  private AttributeXMLObjectClientBean getAttributeXmlObjectInheritable() throws Exception {
    AttributeXMLObjectClientBean axmlocb = null;
    try {
      axmlocb = getAllAttributeXmlObjectsAsAdmin(true, true, true, false)[0];
    } catch (Exception e) {
    }
    return axmlocb;
  }

  public AttributeXMLObjectClientBean[] getAllAttributeXmlObjects(boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable) throws Exception {
    return getAllAttributeXmlObjects(true, onlyDirectAttached, onlyInheritable, onlyNonInheritable);
  }

  public AttributeXMLObjectClientBean[] getAllAttributeXmlObjects(boolean sameObjectOnly, boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable) throws Exception {
    return getAllAttributeXmlObjects(sameObjectOnly, onlyDirectAttached, onlyInheritable, onlyNonInheritable, false);
  }

  private AttributeXMLObjectClientBean[] getAllAttributeXmlObjectsAsAdmin(boolean sameObjectOnly, boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable) throws Exception {
    return getAllAttributeXmlObjects(sameObjectOnly, onlyDirectAttached, onlyInheritable, onlyNonInheritable, true);
  }

  private AttributeXMLObjectClientBean[] getAllAttributeXmlObjects(boolean sameObjectOnly, boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable,
                                                                   boolean asAdmin) throws Exception {
    if (asAdmin && !this.sessionController.isMainAdmin()) {
      return this.sessionController.asAdmin().asService().getGlobalObjectById(this.getId()).getAllAttributeXmlObjects(sameObjectOnly, onlyDirectAttached, onlyInheritable,
        onlyNonInheritable, false);
    }
    Set<AttributeXMLObjectClientBean> set = new HashSet<>();
    getAllAttributeXmlObjects(onlyDirectAttached, onlyInheritable, onlyNonInheritable, set);
    if (!sameObjectOnly && !onlyNonInheritable) {
      GlobalObjectClientBean mo = getIndexMainObject();
      if (!mo.getId().equals(getId())) {
        mo.getAllAttributeXmlObjects(onlyDirectAttached, true, false, set);
      }
    }
    if (set.isEmpty()) {
      return null;
    }
    return set.toArray(new AttributeXMLObjectClientBean[set.size()]);
  }

  private void getAllAttributeXmlObjects(boolean onlyDirectAttached, boolean onlyInheritable, boolean onlyNonInheritable, Set<AttributeXMLObjectClientBean> result) {
    if (!supportsAXOs()) {
      // ignore calls for this object
      return;
    }

    try {
      GlobalObjectClientBean[] axos = getRightwardRelationObjects(AttributeRelationObjectClientBean.CLASS_NAME);
      if (axos == null) {
        return;
      }
      for (GlobalObjectClientBean axoGo : axos) {
        logEA("getAllAttributeXmlObjects: onlyDirectAttached=" + onlyDirectAttached + ", onlyHinheritable=" + onlyInheritable + ", onlyNonInheritable=" + onlyNonInheritable + "" + axoGo);
        AttributeXMLObjectClientBean attributeXmlObject = (AttributeXMLObjectClientBean) axoGo;
        if (onlyDirectAttached && !attributeXmlObject.isDirectAttached(this)) {
          continue;
        }
        if (onlyInheritable && !attributeXmlObject.isInheritable()) {
          continue;
        }
        if (onlyNonInheritable && attributeXmlObject.isInheritable()) {
          continue;
        }
        logEA("getAllAttributeXmlObjects: use axo: " + attributeXmlObject.getID());
        result.add(attributeXmlObject);
      }
    } catch (Exception e) {
      logEA("getAllAttributeXmlObjects: error: " + e.getMessage());
      CoreStatistic.getInstance().error(e);
    }
  }

  /**
   * Gets the unwrapped value of an extended attribute
   *
   * @param key         name of extended attribute
   * @param inheritable true: look for inheritable extended attributes
   * @return value of the extended attribute or null
   */
  @Override
  public Object getExtendedAttribute(String key, boolean inheritable) throws Exception {
    AttributeValue av;
    if (inheritable) {
      av = getExtendedAttributeInheritable(key);
    } else {
      av = getExtendedAttribute(key);
    }
    if (av != null) {
      return av.unwrap();
    }
    return null;
  }

  @Override
  public void setSessionController(SessionController sessionController) {
    personalPrefix = null;
    super.setSessionController(sessionController);
  }

  public void setExtendedAttributePersonalized(String key, Object value, boolean inheritable) throws Exception {
    if (personalPrefix == null) {
      personalPrefix = Personalize.getPrefix(sessionController);
    }
    key = Personalize.field(personalPrefix, key);
    if (!key.startsWith(personalPrefix)) {
      // non user-specific change: update for everyone
      nonPersonalChanged = true;
    }
    if (inheritable) {
      inheritableChanged = true;
    } else {
      nonInheritableChanged = true;
    }
    setExtendedAttribute(key, value, inheritable);
  }

  public Object getExtendedAttributePersonalized(String key, boolean inheritable) throws Exception {
    if (personalPrefix == null) {
      personalPrefix = Personalize.getPrefix(sessionController);
    }
    return getExtendedAttribute(Personalize.field(personalPrefix, key), inheritable);
  }

  public void commitExtendedAttributesPersonalized() throws Exception {
    GlobalObjectClientBeanDefinition def = null;
    SessionController oldSc = null;
    logEA("commitExtendedAttributesPersonalized");
    SessionController sca = sessionController.asAdmin();
    def = (GlobalObjectClientBeanDefinition) getNewDefinition(sca);
    if (!nonPersonalChanged) {
      def.setSystemOption("preventUserChange", true);
    } else if (!isMutable()) {
      // non-personalized changes require at least attribute
      // updates to be allowed on this object
      ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
    }

    oldSc = sessionController;
    sessionController = sca;
    try {
      if (nonInheritableChanged) {
        saveExtendedAttributes(def);
      }
      if (inheritableChanged) {
        saveExtendedAttributesInheritable(def);
      }
    } finally {
      if (oldSc != null) {
        sessionController = oldSc;
      }
      nonPersonalChanged = false;
      nonInheritableChanged = false;
      inheritableChanged = false;
    }
  }

  @Override
  public void setExtendedAttribute(String key, Object value, boolean inheritable) throws Exception {
    if (inheritable) {
      setInheritableExtendedAttribute(key, value);
    } else {
      setExtendedAttribute(key, value);
    }
  }

  public AttributeValue getExtendedAttribute(String attributeName) throws Exception {
    AttributeValue avRet = null;

    parseExtendedAttributes();
    if ((localExtendedAttributes != null) && (attributeName != null)) {
      avRet = (AttributeValue) localExtendedAttributes.get(attributeName);
    }
    if ((avRet == null) && (extendedAttributes != null) && (attributeName != null)) {
      avRet = (AttributeValue) extendedAttributes.get(attributeName);
    }
    return avRet;
  }

  public AttributeValue getExtendedAttributeInheritable(String attributeName) throws Exception {
    parseExtendedAttributesInheritable();

    AttributeValue avRet = null;
    if ((localExtendedAttributesInheritable != null) && (attributeName != null)) {
      avRet = (AttributeValue) localExtendedAttributesInheritable.get(attributeName);
    }
    if ((avRet == null) && (extendedAttributesInheritable != null) && (attributeName != null)) {
      avRet = (AttributeValue) extendedAttributesInheritable.get(attributeName);
    }
    return avRet;
  }

  public AttributeValue[] getExtendedAttributeAll(String attributeName) throws Exception {
    parseExtendedAttributesAll();

    if ((extendedAttributesAll != null) && (attributeName != null)) {
      return (AttributeValue[]) extendedAttributesAll.get(attributeName);
    }
    return null;
  }


  private CaseInsensitiveHashMap<Object> filterStructuredAttributes(CaseInsensitiveHashMap<Object> extendedAttributes) {
    CaseInsensitiveHashMap<Object> result = new CaseInsensitiveHashMap<>();
    Iterator<Map.Entry<String, Object>> iter = extendedAttributes.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Object> entry = iter.next();
      Object value = entry.getValue();
      if (value instanceof Object[] && ((Object[]) value).length > 0) {
        value = ((Object[]) value)[0];
      }
      if (value instanceof AttributeValueList || value instanceof AttributeValueMap) {
        continue;
      }
      result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  public Hashtable<String, AttributeValue> getAllExtendedAttributes() throws Exception {
    return (Hashtable<String, AttributeValue>) getAllExtendedAttributes(false);
  }

  public Map<String, AttributeValue> getStructuredExtendedAttributes() throws Exception {
    return (Map<String, AttributeValue>) getAllExtendedAttributes(true);
  }

  public Hashtable<String, ?> getAllExtendedAttributes(boolean structured) throws Exception {
    parseExtendedAttributes();
    CaseInsensitiveHashMap<Object> attributes = getAllExtendedAttributesCI(structured);
    return convertExtendedAttributesCI(attributes);
  }

  private CaseInsensitiveHashMap<Object> getAllExtendedAttributesCI(boolean structured) throws Exception {
    parseExtendedAttributes();
    if (structured) {
      return mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes);
    } else {
      return filterStructuredAttributes(mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes));
    }
  }

  private Hashtable<String, ?> convertExtendedAttributesCI(CaseInsensitiveHashMap<Object> attributes) {
    Map<String, Object> result = new Hashtable<>();
    if (attributes != null) {
      result.putAll(attributes);
    }
    return (Hashtable<String, ?>) result;
  }

  private CaseInsensitiveHashMap<Object> mergeWithLocalExtendedAttributes(CaseInsensitiveHashMap<Object> extAttributes, CaseInsensitiveHashMap<Object> localExtAttributes) {
    if (extAttributes == null) {
      return localExtAttributes;
    }
    if (localExtAttributes == null) {
      return extAttributes;
    }
    CaseInsensitiveHashMap<Object> result = new CaseInsensitiveHashMap<>();
    result.putAll(extAttributes);
    result.putAll(localExtAttributes);
    return result;
  }

  public Hashtable<String, ?> getAllExtendedAttributesAll() throws Exception {
    return convertExtendedAttributesCI(getAllExtendedAttributesAll(false));
  }

  public Map<String, AttributeValue[]> getStructuredExtendedAttributesAll() throws Exception {
    return (Map<String, AttributeValue[]>) convertExtendedAttributesCI(getAllExtendedAttributesAll(true));
  }

  public CaseInsensitiveHashMap<Object> getAllExtendedAttributesAll(boolean structured) throws Exception {
    parseExtendedAttributesAll();

    if (structured) {
      return extendedAttributesAll.clone();
    } else {
      return filterStructuredAttributes(extendedAttributesAll);
    }
  }

  /**
   * setExtendedAttribute
   *
   * @param key   Name of extened attribute
   * @param value Value of extended attribute
   */
  public void setExtendedAttribute(String key, Object value) throws Exception {
    setExtendedAttribute(key, AttributeValue.newAttributeValueObject(value), true);
  }

  /**
   * setExtendedAttribute
   *
   * @param key   Name of extened attribute
   * @param value Value of extended attribute
   */
  public void setExtendedAttributeAndSave(String key, Object value) throws Exception {
    setExtendedAttribute(key, AttributeValue.newAttributeValueObject(value), false);
  }

  /**
   * setExtendedAttribute
   *
   * @param key   Name of extened attribute
   * @param value Value of extended attribute
   */
  public void setInheritableExtendedAttribute(String key, Object value) throws Exception {
    setExtendedAttributeInheritable(key, AttributeValue.newAttributeValueObject(value), true);
  }

  /**
   * setExtendedAttribute
   *
   * @param key   Name of extened attribute
   * @param value Value of extended attribute
   */
  public void setInheritableExtendedAttributeAndSave(String key, Object value) throws Exception {
    setExtendedAttributeInheritable(key, AttributeValue.newAttributeValueObject(value), false);
  }

  public void setExtendedAttributes(Map<String, ?> attributes, boolean inheritable, boolean save) throws Exception {
    for (Map.Entry<String, ?> entry : attributes.entrySet()) {
      if (inheritable) {
        setInheritableExtendedAttribute(entry.getKey(), entry.getValue());
      } else {
        setExtendedAttribute(entry.getKey(), entry.getValue());
      }
    }
    if (save) {
      if (inheritable) {
        saveExtendedAttributesInheritable();
      } else {
        saveExtendedAttributes();
      }
    }
  }

  /**
   * setExtendedAttribute
   *
   * @param attributeName  Extended Attribute Name
   * @param attributeValue Value for this Attribute
   * @param doNotStore     if true changes will not stored permanently
   */
  @Deprecated
  public void setExtendedAttribute(String attributeName, AttributeValue attributeValue, boolean doNotStore) throws Exception {
    if (localExtendedAttributes == null) {
      localExtendedAttributes = new CaseInsensitiveHashMap<>();
    }
    if (attributeValue == null || attributeValue.getAttributeValue() == null) {
      attributeValue = new AttributeValueNull();
    }
    if ((localExtendedAttributes != null) && (attributeName != null)) {
      localExtendedAttributes.put(attributeName, attributeValue);
    }
    if (!doNotStore) {
      saveExtendedAttributes();
    }
  }

  /**
   * setExtendedAttribute AttributeValue
   *
   * @param attributeName  Extended Attribute Name
   * @param attributeValue Value for this Attribute
   * @param doNotStore     if true changes will not stored permanently
   */
  public void setExtendedAttributeInheritable(String attributeName, AttributeValue attributeValue, boolean doNotStore) throws Exception {
    if (localExtendedAttributesInheritable == null) {
      localExtendedAttributesInheritable = new CaseInsensitiveHashMap<>();
    }
    if (attributeValue == null || attributeValue.getAttributeValue() == null) {
      attributeValue = new AttributeValueNull();
    }
    if ((localExtendedAttributesInheritable != null) && (attributeName != null)) {
      localExtendedAttributesInheritable.put(attributeName, attributeValue);
    }
    if (!doNotStore) {
      saveExtendedAttributesInheritable();
    }
  }

  /**
   * setExtendedAttribute
   *
   * @param attributes Table with names and Values for extended Attribute
   * @param doNotStore if true changes will not stored permanently
   * @throws Exception error
   */
  public void setExtendedAttributes(Hashtable<?, ?> attributes, boolean doNotStore) throws Exception {
    if (attributes != null) {
      if (localExtendedAttributes == null) {
        localExtendedAttributes = new CaseInsensitiveHashMap<>();
      }
      String newName;
      Enumeration<?> newAttrNameEnum = attributes.keys();
      while (newAttrNameEnum.hasMoreElements()) {
        newName = (String) newAttrNameEnum.nextElement();
        localExtendedAttributes.put(newName, attributes.get(newName));
      }

      if (!doNotStore) {
        saveExtendedAttributes();
      }
    }
  }

  /**
   * setExtendedAttribute
   *
   * @param attributes Table with names and Values for extended Attribute
   * @param doNotStore if true changes will not stored permanently
   * @throws Exception error
   */
  public void setExtendedAttributesInheritable(Hashtable<?, ?> attributes, boolean doNotStore) throws Exception {
    if (localExtendedAttributesInheritable == null) {
      localExtendedAttributesInheritable = new CaseInsensitiveHashMap<>();
    }
    if (attributes != null) {
      String newName;
      Enumeration<?> newAttrNameEnum = attributes.keys();
      while (newAttrNameEnum.hasMoreElements()) {
        newName = (String) newAttrNameEnum.nextElement();
        localExtendedAttributesInheritable.put(newName, attributes.get(newName));
      }
      if (!doNotStore) {
        saveExtendedAttributesInheritable();
      }
    }
  }

  @Override
  public void saveExtendedAttributes() throws Exception {
    saveExtendedAttributes(null);
  }

  public void saveExtendedAttributes(GlobalObjectClientBeanDefinition updateDef) throws Exception {
    logEA("saveExtendedAttributes");
    if (localExtendedAttributes != null) {
      try (
        Transaction t = new Transaction();) {
        logEA("saveExtendedAttributes, localExtendedAttributes=" + localExtendedAttributes.size());
        checkEAConcurrentModification();
        parseExtendedAttributes();
        CaseInsensitiveHashMap<Object> eaToStore = new CaseInsensitiveHashMap<>();
        if (extendedAttributes != null) {
          eaToStore.putAll(extendedAttributes);
        }
        eaToStore.putAll(localExtendedAttributes);
        logEA("saveExtendedAttributes, localExtendedAttributes merged=" + eaToStore.size());
        setExtendedAttributesXml(attributesToXml(eaToStore), null, false, updateDef, true);
        localExtendedAttributes = null;
        t.commit();
      }
    }
  }

  public void saveExtendedAttributesInheritable() throws Exception {
    saveExtendedAttributesInheritable(null);
  }

  public void saveExtendedAttributesInheritable(GlobalObjectClientBeanDefinition updateDef) throws Exception {
    logEA("saveExtendedAttributesInheritable");
    if (localExtendedAttributesInheritable != null) {
      try (
        Transaction t = new Transaction();) {
        logEA("saveExtendedAttributesInheritable, localExtendedAttributesInheritable=" + localExtendedAttributesInheritable.size());
        checkEAConcurrentModification();
        parseExtendedAttributesInheritable();
        CaseInsensitiveHashMap<Object> eaToStore = new CaseInsensitiveHashMap<>();
        if (extendedAttributesInheritable != null) {
          eaToStore.putAll(extendedAttributesInheritable);
        }
        eaToStore.putAll(localExtendedAttributesInheritable);
        logEA("saveExtendedAttributesInheritable, localExtendedAttributesInheritable merged=" + eaToStore.size());
        setExtendedAttributesXml(attributesToXml(eaToStore), null, true, updateDef, true);
        localExtendedAttributesInheritable = null;
        t.commit();
      }
    }
  }

  private static Map<Long, Long> eaConcurrentModificationInfo = new ConcurrentHashMap<>();

  private void checkEAConcurrentModification() throws Exception {
    if (REMOVE_ME_DISABLE_EA_CONCURRENT_MODIFICATION_CHECK) {
      return;
    }

    RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
    long transId = RoiTransactionHandler.getTransactionInternalId();

    Long modTransId = eaConcurrentModificationInfo.putIfAbsent(getId(), transId);
    if (modTransId != null && modTransId != transId) {
      throw new ConcurrentModificationException("Metadata have been modified in another transaction. Commit-ID: " + modTransId);
    }

    String key = "metadata.concurrent.modification.check." + this.getId();

    rth.afterCommit(key, () -> eaConcurrentModificationInfo.remove(getId()));
    rth.afterRollback(key, () -> eaConcurrentModificationInfo.remove(getId()));
  }

  private String attributesToXml(CaseInsensitiveHashMap<Object> attributes) throws Exception {
    StringBuffer sBuffer = new StringBuffer();
    String xmlLine;
    Set<String> keySet = attributes.keySet();
    Iterator<String> keyIter = keySet.iterator();
    while (keyIter.hasNext()) {
      String attributeName = keyIter.next();
      AttributeValue attributeValue = (AttributeValue) attributes.get(attributeName);
      if (attributeValue instanceof AttributeValueNull) {
        continue;
      }
      xmlLine = attributeValue.getXMLTag(sessionController, attributeName, false);
      sBuffer.append(xmlLine + "\n");
    }
    return sBuffer.toString();
  }

  /**
   * parses the extended attributes, unless the cached ones match the current update
   * counter
   */
  private void parseExtendedAttributes() throws Exception {
    checkInitialized();
    long update = getUpdateCounter();
    logEA("parseExtendedAttributes, update=" + update + ", updateCounterExtendedAttributes=" + updateCounterExtendedAttributes);
    if (update == updateCounterExtendedAttributes && extendedAttributes != null) {
      // nothing to do
      logEA("parseExtendedAttributes, is cached, return");
      return;
    }
    parseExtendedAttributes(update, getAttributeXmlObject());
  }

  private void parseExtendedAttributesAll() throws Exception {
    checkInitialized();
    long update = getUpdateCounter();
    logEA("parseExtendedAttributesAll, update=" + update + ", updateCounterExtendedAttributesAll=" + updateCounterExtendedAttributesAll);
    if (update == updateCounterExtendedAttributesAll && extendedAttributesAll != null) {
      // nothing to do
      logEA("parseExtendedAttributesAll, is cached, return");
      return;
    }
    parseExtendedAttributesAll(update, sortAxos(getAllAttributeXmlObjects(false, false, false, false, true)));
  }

  private void parseExtendedAttributesInheritable() throws Exception {
    checkInitialized();
    long update = getUpdateCounter();
    logEA("parseExtendedAttributesInheritable, update=" + update + ", updateCounterExtendedAttributesInheritable=" + updateCounterExtendedAttributesInheritable);
    if (update == updateCounterExtendedAttributesInheritable && extendedAttributesInheritable != null) {
      // nothing to do
      logEA("parseExtendedAttributesInheritable, is cached, return");
      return;
    }
    parseExtendedAttributesInheritable(update, sortAxos(getAllAttributeXmlObjects(true, true, true, false, true)));
  }

  private void parseExtendedAttributes(long update, AttributeXMLObjectClientBean axo) throws Exception {
    if (extendedAttributes != null) {
      invalidateAllAttributes();
    }
    CaseInsensitiveHashMap<Object> myExtendedAttributes = new CaseInsensitiveHashMap<>();
    parseExtendedAttributesXml(getExtendedAttributesXmlAsString(axo), sessionController, false, myExtendedAttributes, null, null);
    SuperObjectClientCachedBean cachedBean = getCachedBean();
    extendedAttributes = myExtendedAttributes;
    updateCounterExtendedAttributes = update;
    logEA("parseExtendedAttributes: update=" + update + "" + axo);
    if (cachedBean != null) {
      cachedBean.setExtendedAttributes(myExtendedAttributes.clone());
      cachedBean.setUpdateCounterExtendedAttributes(update);
    }
  }

  private void parseExtendedAttributesAll(long update, AttributeXMLObjectClientBean[] axos) throws Exception {
    if (extendedAttributesAll != null) {
      invalidateAllAttributes();
    }
    CaseInsensitiveHashMap<Object> myExtendedAttributesAll = new CaseInsensitiveHashMap<>();
    String axoIds = "";
    if (axos != null) {
      for (AttributeXMLObjectClientBean attrObj : axos) {
        parseExtendedAttributesXml(getExtendedAttributesXmlAsString(attrObj), sessionController, true, myExtendedAttributesAll, attrObj, this);
        axoIds += ", " + attrObj.getID();
      }
    }
    SuperObjectClientCachedBean cachedBean = getCachedBean();
    extendedAttributesAll = myExtendedAttributesAll;
    updateCounterExtendedAttributesAll = update;
    logEA("parseExtendedAttributesAll: update=" + update + "" + axoIds);
    if (cachedBean != null) {
      cachedBean.setExtendedAttributesAll(myExtendedAttributesAll.clone());
      cachedBean.setUpdateCounterExtendedAttributesAll(update);
    }
  }

  private void parseExtendedAttributesInheritable(long update, AttributeXMLObjectClientBean[] axos) throws Exception {
    if (extendedAttributesInheritable != null) {
      invalidateAllAttributes();
    }
    CaseInsensitiveHashMap<Object> myExtendedAttributesInheritable = new CaseInsensitiveHashMap<>();
    String axoIds = "";
    if (axos != null) {
      for (AttributeXMLObjectClientBean attrObj : axos) {
        parseExtendedAttributesXml(getExtendedAttributesXmlAsString(attrObj), sessionController, false, myExtendedAttributesInheritable, attrObj, this);
        axoIds += ", " + attrObj.getID();
      }
    }
    SuperObjectClientCachedBean cachedBean = getCachedBean();
    extendedAttributesInheritable = myExtendedAttributesInheritable;
    updateCounterExtendedAttributesInheritable = update;
    logEA("parseExtendedAttributesInheritable: update=" + update + "" + axoIds);
    if (cachedBean != null) {
      cachedBean.setExtendedAttributesInheritable(myExtendedAttributesInheritable.clone());
      cachedBean.setUpdateCounterExtendedAttributesInheritable(update);
    }
  }

  public static void parseExtendedAttributesXml(String xml, SessionController sessionController, boolean all, Map<String, Object> extendedAttributes, AttributeXMLObjectClientBean attrObj,
                                                GlobalObjectClientBean obj) throws Exception {
    if (xml != null) {
      xml = "<ExtendedAttributes>\n" + xml + "\n</ExtendedAttributes>";
      logEAStatic("parseExtendedAttributesXml: size=" + xml.length() + "" + attrObj, obj);
      XMLUtils xmlUtils = new XMLUtils();
      Document xmlDocument = xmlUtils.parseXML(xml);
      NodeList nodeList = xmlDocument.getChildNodes();
      int len = nodeList.getLength();
      Node node;
      String nodeName;
      for (int i = 0; i < len; i++) {
        node = nodeList.item(i);
        nodeName = node.getNodeName();
        if (node.getNodeType() != Node.ELEMENT_NODE || nodeName == null) {
          continue;
        }

        if (nodeName.equals("ExtendedAttributes") == true) {
          iterateExtendedAttributes(node, sessionController, all, extendedAttributes, attrObj, obj, xmlUtils);
        }
      }
    }
  }

  private static void iterateExtendedAttributes(Node node, SessionController sessionController, boolean all, Map<String, Object> extendedAttributes, AttributeXMLObjectClientBean attrObj,
                                                GlobalObjectClientBean obj, XMLUtils xmlUtils) throws Exception {
    Node attrNode;
    NodeList attrNodes = node.getChildNodes();
    int len1 = attrNodes.getLength();
    String attrName;
    Map<String, AttributeValue> toAdd = new HashMap<>();
    for (int j = 0; j < len1; j++) {
      attrNode = attrNodes.item(j);
      if (attrNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      attrName = attrNode.getNodeName();
      AttributeValue attributeValue = readExtendedAttribute(attrNode, sessionController, attrObj, obj, xmlUtils);
      if (attributeValue == null) {
        continue;
      }

      if (all) {
        // an attribute prefixed with "_-" removes the given value (or the values
        // matching a /regex/) from the attributes collected so far
        if (attrName.startsWith("_-")) {
          removeExtendedAttribute(attrName.substring(2), attributeValue, extendedAttributes);
        } else {
          toAdd.put(attrName, attributeValue);
        }
      } else {
        extendedAttributes.put(attrName, attributeValue);
      }
    }
    for (Map.Entry<String, AttributeValue> entry : toAdd.entrySet()) {
      addExtendedAttribute(entry.getKey(), entry.getValue(), extendedAttributes);
    }

  }

  private static void iterateExtendedAttributes(Node node, SessionController sessionController, List<AttributeValue> extendedAttributes, AttributeXMLObjectClientBean attrObj, GlobalObjectClientBean obj,
                                                XMLUtils xmlUtils) throws Exception {
    Node attrNode;
    NodeList attrNodes = node.getChildNodes();
    int len1 = attrNodes.getLength();
    for (int j = 0; j < len1; j++) {
      attrNode = attrNodes.item(j);
      if (attrNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      AttributeValue attributeValue = readExtendedAttribute(attrNode, sessionController, attrObj, obj, xmlUtils);
      if (attributeValue == null) {
        continue;
      }
      extendedAttributes.add(attributeValue);
    }
  }

  private static AttributeValue readExtendedAttribute(Node node, SessionController sessionController, AttributeXMLObjectClientBean attrObj, GlobalObjectClientBean obj, XMLUtils xmlUtils)
    throws Exception {
    AttributeValue attributeValue;
    String dataType;

    String nodeValue = xmlUtils.getValueFromNodeParsed(node);

    Map<?, ?> nodeAttributes = xmlUtils.getNodeAttributes(node);
    if (nodeAttributes.containsKey("REMOVE") && ((String) nodeAttributes.get("REMOVE")).equalsIgnoreCase("true")) {
      attributeValue = new AttributeValueString();
    } else {
      dataType = (String) nodeAttributes.get("DATATYPE");
      if (dataType == null) {
        return null;
      }

      if ("LIST".equalsIgnoreCase(dataType)) {
        List<AttributeValue> items = new ArrayList<>();
        iterateExtendedAttributes(node, sessionController, items, attrObj, obj, xmlUtils);
        attributeValue = new AttributeValueList(items);
      } else if ("MAP".equalsIgnoreCase(dataType)) {
        Map<String, ?> pairs = new HashMap<>();
        iterateExtendedAttributes(node, sessionController, false, (Map) pairs, attrObj, obj, xmlUtils);
        attributeValue = new AttributeValueMap((Map) pairs);
      } else if (dataType.endsWith("_ARRAY")) {
        List<AttributeValue> items = new ArrayList<>();
        iterateExtendedAttributes(node, sessionController, items, attrObj, obj, xmlUtils);
        attributeValue = AttributeValue.newAttributeValueObject(sessionController, dataType, (String) nodeAttributes.get("FORMAT"),
          items.toArray(new AttributeValue[items.size()]));
      } else {
        attributeValue = AttributeValue.newAttributeValueObject(sessionController, null, dataType, (String) nodeAttributes.get("FORMAT"), nodeValue);
      }
    }
    if (attrObj != null && obj != null) {
      attributeValue.setInheritable(attrObj.isInheritable());
      attributeValue.setInheritedFrom(attrObj.getMainObjectId());
      attributeValue.setInherited(!attrObj.isDirectAttached(obj));
    }
    return attributeValue;
  }

  private static void addExtendedAttribute(String attrName, AttributeValue attributeValue, Map<String, Object> extendedAttributes) throws Exception {
    AttributeValue[] values = (AttributeValue[]) extendedAttributes.get(attrName);
    if (values != null) {
      int len = values.length;
      AttributeValue[] newValues = new AttributeValue[len + 1];
      for (int i = 0; i < len; i++) {
        newValues[i] = values[i];
      }
      newValues[len] = attributeValue;
      values = newValues;
    } else {
      values = new AttributeValue[] { attributeValue };
    }
    extendedAttributes.put(attrName, values);
  }

  private static void removeExtendedAttribute(String attrName, AttributeValue attributeValue, Map<String, Object> extendedAttributes) throws Exception {
    if (attributeValue instanceof AttributeValueList) {
      for (AttributeValue item : (AttributeValueList) attributeValue) {
        removeExtendedAttribute(attrName, item, extendedAttributes);
      }
    } else {
      AttributeValue[] values = (AttributeValue[]) extendedAttributes.get(attrName);
      if (values == null || values.length <= 0) {
        return;
      }
      Object toRemove = attributeValue;
      if (attributeValue instanceof AttributeValueString) {
        String str = attributeValue.getString();
        if (str != null && str.startsWith("/")) {
          if (str.endsWith("/")) {
            toRemove = Pattern.compile(str.substring(1, str.length() - 1));
          } else if (str.endsWith("")) {
            toRemove = Pattern.compile(str.substring(1, str.length() - 2), Pattern.CASE_INSENSITIVE);
          }
        }
      }
      Object myToRemove = toRemove;

      // skip all elements that equal or match
      values = Arrays.stream(values) //
        .map(value -> removeValue(value, myToRemove)) //
        .filter(value -> value != null) //
        .toArray(AttributeValue[]::new);
      if (values.length > 0) {
        extendedAttributes.put(attrName, values);
      } else {
        extendedAttributes.remove(attrName);
      }
    }
  }

  private static AttributeValue removeValue(AttributeValue value, Object toRemove) {
    if (value.equals(toRemove)) {
      return null;
    }
    if (value instanceof AttributeValueList) {
      List<AttributeValue> filtered = ((AttributeValueList) value).stream().map(item -> removeValue(item, toRemove)).filter(item -> item != null).collect(Collectors.toList());
      if (filtered.isEmpty()) {
        return null;
      } else {
        return new AttributeValueList(filtered);
      }
    }
    if (value instanceof AttributeValueString && toRemove instanceof Pattern && ((Pattern) toRemove).matcher(value.getString()).matches()) {
      // string removal pattern match existing string
      return null;
    }
    return value;
  }

  public String getExtendedAttributesXmlAsString(AttributeXMLObjectClientBean attributeXML) {
    String attributeXMLRet = null;
    try {
      if (attributeXML != null) {
        attributeXMLRet = StringConverterUtils.toString(attributeXML.getContentStream());
      }
      if (attributeXMLRet != null) {
        attributeXMLRet = attributeXMLRet.replaceAll("\u0000", " ");
      }
    } catch (Exception e) {
    }
    return attributeXMLRet;
  }

  /**
   * returns the extended attributes XML of this object
   *
   * @return extended attributes XML
   */
  public String getExtendedAttributesXml() throws Exception {
    return getExtendedAttributesXml(true);
  }

  public String getExtendedAttributesXml(boolean sameObjectOnly) throws Exception {
    return getExtendedAttributesXmlAsString(getAttributeXmlObject(sameObjectOnly));
  }

  public String getExtendedAttributesXml(boolean sameObjectOnly, boolean inheritable) throws Exception {
    return getExtendedAttributesXmlAsString(getAttributeXmlObject(sameObjectOnly, inheritable));
  }

  @Override
  @ObjDocAttribute("the Object as XML string")
  public String getXml() throws Exception {
    return getXml(true);
  }

  public String getXml(GlobalObjectClientBean mainObject) throws Exception {
    return getXml(true, mainObject);
  }

  @Override
  public String getXml(boolean withEndTag) throws Exception {
    return getXml(withEndTag, null);
  }

  @ObjDocAttribute("extension of object")
  public String getNameExtension() throws Exception {
    if (getIsFolder()) {
      // we do not allow folders to have name extensions
      return null;
    }
    String name = getName();
    if (name != null) {
      int pos = name.lastIndexOf(".");
      if (pos != -1) {
        return name.substring(pos + 1);
      }
    }
    // no name or no extension
    return null;
  }

  public boolean isConvertablePDF() throws Exception {
    String extension = getNameExtension();
    String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services";
    try {
      MetaDb metaDb = getSessionController().getMetaDbInstance();
      String cServices[] = metaDb.listSimplePropertyBundle(key);
      int counter = cServices.length;
      for (int i = 0; i < counter; i++) {
        String metaDbService = key + "/" + cServices[i];
        if (!cServices[i].equalsIgnoreCase("settings")) {
          String pValue[] = metaDb.getSimplePropertyValue(metaDbService + "/ParameterValues");
          if (pValue[0].equalsIgnoreCase(extension) && pValue[1].equalsIgnoreCase("pdf")) {
            return true;
          }
        }
      }
      return false;
    } catch (MetaDbException e) {
      e.printStackTrace();
    }
    return false;
  }

  @ObjDocAttribute("name without extension")
  public String getBaseName() throws Exception {
    String name = getName();
    if (getIsFolder()) {
      // we do not allow folders to have name extensions
      return name;
    }
    if (name != null) {
      int pos = name.lastIndexOf(".");
      if (pos != -1) {
        return name.substring(0, pos);
      }
      return name;
    }
    // no name
    return null;
  }

  @Override
  public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
    try (
      TimeSpanLogger.Auto tsl = new TimeSpanLogger(statIndex).name(MEASUREMENT_FILLINDEX_ATTRIBUTES).logAs("DEBUG").alertAs("WARNING").alertAt(500)
        .measurement().auto();) {

      super.fillIndexAttributes(attributes, mainObject);
      if (this instanceof ContentInterface) {
        Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
        if (hashes != null) {
          List<String> contentHashes = new ArrayList<>();
          for (ContentHashObjectClientBean hash : hashes) {
            contentHashes.add(hash.getIdent() + ":" + hash.getHash());
          }
          if (contentHashes.size() > 0) {
            AttributeInfo.put(attributes, "contenthash", AttributeInfo.getFromObject(contentHashes));
          }
        }
      }

      String nameExt = getNameExtension();
      String baseName = getBaseName();
      if (baseName != null) {
        AttributeInfo.put(attributes, "basename", AttributeInfo.getFromObject(baseName));
      }
      if (nameExt != null) {
        AttributeInfo.put(attributes, "nameextension", AttributeInfo.getFromObject(nameExt));
      }
      AttributeInfo.put(attributes, "ishistoryobject", Boolean.valueOf(isHistoryObject()));
      AttributeInfo.put(attributes, "systemflag", getSystemFlag());
      CaseInsensitiveHashMap<Object> allExtAttributes = getAllExtendedAttributesAll(true);

      if (allExtAttributes != null) {
        Set<String> allMetaDataFields = new HashSet<>();
        Set<String> keySet = allExtAttributes.keySet();
        Iterator<String> keyIter = keySet.iterator();
        String key;
        while (keyIter.hasNext()) {
          key = keyIter.next();
          if (key.startsWith("_")) {
            // attributes starting with _ are not indexed
            continue;
          }
          try {
            AttributeValue[] avs = (AttributeValue[]) allExtAttributes.get(key);
            for (AttributeValue av : avs) {
              if (!av.isInheritable() && !av.isInherited()) {
                key = key.toLowerCase();
                if (av instanceof AttributeValueArray) {
                  AttributeValueArray avArr = (AttributeValueArray) av;
                  Object[] vals = avArr.getValueArray();
                  if (vals != null) {
                    List<Object> valObjs = new ArrayList<>();
                    for (Object v : vals) {
                      valObjs.add(v);
                    }
                    allMetaDataFields.add(key);
                    AttributeInfo.put(attributes, key, valObjs, avArr);
                  }
                } else if (av instanceof AttributeValueList) {
                  fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
                } else if (av instanceof AttributeValueMap) {
                  fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
                } else {
                  Object v = av.getAttributeValue();
                  allMetaDataFields.add(key);
                  AttributeInfo.put(attributes, key, v, av);
                }
              } else {
                key = key.toLowerCase();
                AttributeInfo o = attributes.get(key);
                List<Object> valObjs = new ArrayList<>();
                if (o != null && o.value instanceof List) {
                  valObjs = (List<Object>) o.value;
                }
                if (av instanceof AttributeValueArray) {
                  AttributeValueArray avArr = (AttributeValueArray) av;
                  Object[] vals = avArr.getValueArray();
                  if (vals != null) {
                    for (Object v : vals) {
                      valObjs.add(v);
                    }
                    allMetaDataFields.add(key);
                    AttributeInfo.put(attributes, key, valObjs, avArr);
                  }
                } else if (av instanceof AttributeValueList) {
                  fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
                } else if (av instanceof AttributeValueMap) {
                  fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
                } else {
                  Object v = av.getAttributeValue();
                  valObjs.add(v);
                  allMetaDataFields.add(key);
                  AttributeInfo.put(attributes, key, valObjs, av);
                }
              }
            }
          } catch (Exception e) {
            Log.error("Error while reading value for key " + key + " of object " + this + ": " + e.getMessage());
            throw e;
          }
        }
        if (allMetaDataFields.size() > 0) {
          AttributeInfo.put(attributes, "allmetadatafields", new ArrayList<>(allMetaDataFields));
        }
      }

      attributes.put("ismailbody", AttributeInfo.getFromObject(Boolean.valueOf(this.isMailBody())));
      attributes.put("ismailattachment", AttributeInfo.getFromObject(Boolean.valueOf(this.isMailAttachment())));

      PathInfo pathInfo = getPathInfo(mainObject);
      if (pathInfo.depth != null) {
        AttributeInfo.put(attributes, "depth", AttributeInfo.getFromObject(pathInfo.depth));
      }
      if (!pathInfo.pathIds.isEmpty()) {
        AttributeInfo.put(attributes, "inpath", AttributeInfo.getFromObject(pathInfo.pathIds));
        AttributeInfo.put(attributes, "inpath_uuid", AttributeInfo.getFromObject(pathInfo.pathIdsUuid));
      }
      if (!pathInfo.inFolder.isEmpty()) {
        AttributeInfo.put(attributes, "infolder", AttributeInfo.getFromObject(pathInfo.inFolder));
        AttributeInfo.put(attributes, "infolder_uuid", AttributeInfo.getFromObject(pathInfo.inFolderUuid));
      }

      RelationObjectClientBean delParents[] = getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
      if (delParents != null) {
        List<Long> deletedInFolder = new ArrayList<>();
        List<String> deletedInFolderUuid = new ArrayList<>();
        List<Long> deletedByUser = new ArrayList<>();
        List<String> deletedByUserUuid = new ArrayList<>();
        List<Date> deleteDate = new ArrayList<>();
        for (RelationObjectClientBean delParent : delParents) {
          try {
            GlobalObjectClientBean delObj = delParent.getLeftObject();
            deletedInFolder.add(delObj.getId());
            deletedInFolderUuid.add(delObj.getUUID());
            deletedByUser.add(delParent.getCreator().getId());
            deletedByUserUuid.add(delParent.getCreator().getUUID());
            deleteDate.add(delParent.getCreateDate());
          } catch (Exception e) {
            // in leftobject is deleted:
            statIndex.error().object(this).exception(e).send("Error indexing parent of object");
          }
        }
        AttributeInfo.put(attributes, "deletedinfolder", AttributeInfo.getFromObject(deletedInFolder));
        AttributeInfo.put(attributes, "deletedinfolder_uuid", AttributeInfo.getFromObject(deletedInFolderUuid));
        AttributeInfo.put(attributes, "deletedbyuser", AttributeInfo.getFromObject(deletedByUser));
        AttributeInfo.put(attributes, "deletedbyuser_uuid", AttributeInfo.getFromObject(deletedByUserUuid));
        AttributeInfo.put(attributes, "deletedate", AttributeInfo.getFromObject(deleteDate));
      }

      RelationObjectClientBean lastAdded = getLastAddedRelation();
      if (lastAdded != null) {
        AttributeInfo.put(attributes, "lastaddeddate", AttributeInfo.getFromObject(lastAdded.getCreateDate()));
        AttributeInfo.put(attributes, "lastaddedbyuser_uuid", AttributeInfo.getFromObject(lastAdded.getCreator().getUUID()));
        AttributeInfo.put(attributes, "lastaddedbyuser", AttributeInfo.getFromObject(lastAdded.getCreator().getId()));
      }
      AttributeXMLObjectClientBean axos[] = getAllAttributeXmlObjectsAsAdmin(false, false, false, false);
      if (axos != null) {
        List<String> metadataVersion = new ArrayList<>(axos.length);
        for (AttributeXMLObjectClientBean axo : axos) {
          metadataVersion.add(axo.getUUID() + "-" + axo.getLastContentModifyDate().getTime());
        }
        AttributeInfo.put(attributes, "metadataversion", metadataVersion);
      }
      AttributeInfo.put(attributes, "hidden", Boolean.valueOf(!isIndexAble()));

      String storageBackEnd = BackendHelper.backendInterface == null ? null : BackendHelper.backendInterface.getBackendUuid(this);
      AttributeInfo.put(attributes, "storagebackend", storageBackEnd == null ? "none" : storageBackEnd);

      GenericCache gcCorrupt = GenericCache.getInstance("valdator_storagebackend_corrupt", 100000, 10 * 1000,
        24 * 60 * 60 * 1000);
      if (gcCorrupt.contains(this.getId())) {
        AttributeInfo.put(attributes, "valdator_storagebackend_corrupt", Boolean.valueOf(true));
      }

      statIndex.count(MEASUREMENT_FILLINDEX_ATTRIBUTES, 1);
    }
  }

  protected void fillIndexAttributes(Map<String, AttributeInfo> attributes, String key, AttributeValueMap av, Collection<String> allMetaDataFields) throws Exception {
    Map<String, AttributeValue> map = av.getMap();
    if (map != null) {
      String baseKey = key;
      for (Map.Entry<String, AttributeValue> entry : map.entrySet()) {
        fillIndexAttributesMapListMode(attributes, baseKey + "_" + entry.getKey().toLowerCase(), entry.getValue(), allMetaDataFields);
      }
    }
  }

  protected void fillIndexAttributes(Map<String, AttributeInfo> attributes, String key, AttributeValueList av, Collection<String> allMetaDataFields) throws Exception {
    List<AttributeValue> list = av.getList();
    if (list != null) {
      String baseKey = key;
      for (AttributeValue avEntry : list) {
        fillIndexAttributesMapListMode(attributes, baseKey, avEntry, allMetaDataFields);
      }
    }
  }

  private void fillIndexAttributesMapListMode(Map<String, AttributeInfo> attributes, String key, AttributeValue av, Collection<String> allMetaDataFields) throws Exception {
    if (av instanceof AttributeValueList) {
      fillIndexAttributes(attributes, key, (AttributeValueList) av, allMetaDataFields);
    } else if (av instanceof AttributeValueMap) {
      fillIndexAttributes(attributes, key, (AttributeValueMap) av, allMetaDataFields);
    } else {
      allMetaDataFields.add(key);
      AttributeInfo.putAsArray(attributes, key, av.getObject(), av);
    }
  }

  private void addArrayToXml(StringBuffer sb, List<?> list, String name) {
    if (!list.isEmpty()) {
      sb.append("<" + name + ">");
      String sep = "";
      for (Object val : list) {
        sb.append(sep + val);
        sep = " ";
      }
      sb.append("</" + name + ">");
    }
  }

  private void addToXml(StringBuffer sb, Object value, String name) {
    sb.append("<" + name + ">");
    sb.append(value);
    sb.append("</" + name + ">");
  }

  private RelationObjectClientBean getLastAddedRelation() throws Exception {
    String relClass = useLastAddedRelationClass();
    if (relClass == null) {
      return null;
    }
    RelationObjectClientBean added = null;
    RelationObjectClientBean folderRels[] = getLeftwardRelations(relClass);
    if (folderRels != null) {
      long lastId = 0;
      for (RelationObjectClientBean rel : folderRels) {
        if (rel.getId() > lastId) {
          lastId = rel.getId();
          added = rel;
        }
      }
    }
    return added;
  }

  public String getXml(boolean withEndTag, GlobalObjectClientBean mainObject) throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(super.getXml(false));

    if (this instanceof ContentInterface) {
      Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
      if (hashes != null) {
        sb.append("<CONTENTHASHCODES>\n");
        for (ContentHashObjectClientBean hash : hashes) {
          sb.append("<CONTENTHASH>\n");
          sb.append("<CONTENTHASHIDENT><![CDATA[" + hash.getIdent() + "]]></CONTENTHASHIDENT>\n");
          sb.append("<CONTENTHASHCODE><![CDATA[" + hash.getHash() + "]]></CONTENTHASHCODE>\n");
          sb.append("</CONTENTHASH>\n");
        }
        sb.append("</CONTENTHASHCODES>\n");
      }
    }

    String nameExt = getNameExtension();
    String baseName = getBaseName();

    sb.append("<BASENAME DataType=\"CISTRING\">\n");
    sb.append("  <![CDATA[" + (baseName == null ? "" : baseName) + "]]>\n");
    sb.append("</BASENAME>\n");

    sb.append("<NAMEEXTENSION DataType=\"CISTRING\">\n");
    sb.append("  <![CDATA[" + (nameExt == null ? "" : nameExt) + "]]>\n");
    sb.append("</NAMEEXTENSION>\n");

    sb.append("<ISHISTORYOBJECT DataType=\"BOOLEAN\">");
    sb.append(this.isHistoryObject());
    sb.append("</ISHISTORYOBJECT>");

    sb.append("<SYSTEMFLAG>");
    for (Long systemFlag : this.getSystemFlag()) {
      sb.append(systemFlag);
      sb.append(" ");
    }
    sb.append("</SYSTEMFLAG>");

    // Keine Unterobjekte (eigene Versionen) indizieren:
    if (!globalObjectOnly) {
      NoteObjectClientBean[] nocb = this.getNotes();
      sb.append("<NOTES>\n");
      if (nocb != null) {
        for (int i = 0, len = nocb.length; i < len; i++) {
          sb.append(nocb[i].getXml());
        }
      }
      sb.append("</NOTES>\n");

      GlobalObjectClientBean[] allAtta = this.getAllAttachments();
      sb.append("<ATTACHMENTS>\n");
      if (allAtta != null) {
        for (int i = 0, len = allAtta.length; i < len; i++) {
          if (allAtta[i] != null) {
            sb.append("<ATTACHMENT RefType=\"ID\">" + allAtta[i].getId().longValue() + "</ATTACHMENT>\n");
          }
        }
      }
      sb.append("</ATTACHMENTS>\n");

      allAtta = this.getAnyObjectObjects();
      sb.append("<RELATIONS>\n");
      if (allAtta != null) {
        for (int i = 0, len = allAtta.length; i < len; i++) {
          if (allAtta[i] != null) {
            sb.append("<RELATION RefType=\"ID\">" + allAtta[i].getId().longValue() + "</RELATION>\n");
          }
        }
      }
      sb.append("</RELATIONS>\n");
    } else if (xmlForIndex) {
    }

    if (withAttributeXMLContent) {
      sb.append("<AttributeXML>\n");
      CaseInsensitiveHashMap<Object> allExtAttributes = getAllExtendedAttributesAll(true);
      if (allExtAttributes != null) {
        Set<String> keySet = allExtAttributes.keySet();
        Iterator<String> keyIter = keySet.iterator();
        String key;
        String xmlTag;
        while (keyIter.hasNext()) {
          key = keyIter.next();
          if (key.startsWith("_")) {
            // attributes starting with _ are not exported
            continue;
          }
          AttributeValue av[] = (AttributeValue[]) allExtAttributes.get(key);
          for (int i = 0; i < av.length; i++) {
            xmlTag = av[i].getXMLTag(sessionController, key, true);
            sb.append(xmlTag + "\n");
          }
        }
      }
      sb.append("</AttributeXML>\n");
    }
    sb.append("<ISMAILBODY DataType=\"BOOLEAN\">");
    sb.append(this.isMailBody());
    sb.append("</ISMAILBODY>");
    sb.append("<ISMAILATTACHMENT DataType=\"BOOLEAN\">");
    sb.append(this.isMailAttachment());
    sb.append("</ISMAILATTACHMENT>");

    PathInfo pathInfo = getPathInfo(mainObject);

    if (pathInfo.depth != null) {
      sb.append("<Depth>");
      sb.append(pathInfo.depth);
      sb.append("</Depth>");
    }
    addArrayToXml(sb, pathInfo.pathIds, "InPath");
    addArrayToXml(sb, pathInfo.pathIdsUuid, "InPath_Uuid");
    addArrayToXml(sb, pathInfo.inFolder, "InFolder");
    addArrayToXml(sb, pathInfo.inFolderUuid, "InFolder_Uuid");

    RelationObjectClientBean delParents[] = getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
    if (delParents != null) {
      List<Long> deletedInFolder = new ArrayList<>();
      List<String> deletedInFolderUuid = new ArrayList<>();
      List<Long> deletedByUser = new ArrayList<>();
      List<String> deletedByUserUuid = new ArrayList<>();
      List<Date> deleteDate = new ArrayList<>();
      for (RelationObjectClientBean delParent : delParents) {
        try {
          GlobalObjectClientBean delObj = delParent.getLeftObject();
          deletedInFolder.add(delObj.getId());
          deletedInFolderUuid.add(delObj.getUUID());
          deletedByUser.add(delParent.getCreator().getId());
          deletedByUserUuid.add(delParent.getCreator().getUUID());
          deleteDate.add(delParent.getCreateDate());
        } catch (Exception e) {
          // in leftobject is deleted:
          statIndex.error().object(this).exception(e).send("Error indexing parent of object");
        }
      }
      addArrayToXml(sb, deletedInFolder, "DeletedInFolder");
      addArrayToXml(sb, deletedInFolderUuid, "DeletedInFolder_Uuid");
      addArrayToXml(sb, deletedByUser, "DeletedByUser");
      addArrayToXml(sb, deletedByUserUuid, "DeletedByUser_Uuid");
      sb.append(AttributeValue.newAttributeValueObject(deleteDate).getXMLTag(sessionController, "DeleteDate", true));
    }

    RelationObjectClientBean lastAdded = getLastAddedRelation();
    if (lastAdded != null) {
      addToXml(sb, lastAdded.getCreateDate(), "LastAddedDate");
      addToXml(sb, lastAdded.getCreator().getUUID(), "LastAddedByUser_Uuid");
      addToXml(sb, lastAdded.getCreator().getId(), "LastAddedByUser");
    }

    AttributeXMLObjectClientBean axos[] = getAllAttributeXmlObjectsAsAdmin(false, false, false, false);
    if (axos != null) {
      sb.append("<MetadataVersion>");
      for (AttributeXMLObjectClientBean axo : axos) {
        sb.append(axo.getUUID().replace("-", ""));
        sb.append("_");
        sb.append(axo.getLastContentModifyDate().getTime());
        sb.append(" ");
      }
      sb.append("</MetadataVersion>");
    }

    sb.append("<Hidden>" + !isIndexAble() + "</Hidden>");

    String storageBackEnd = BackendHelper.backendInterface == null ? null : BackendHelper.backendInterface.getBackendUuid(this);
    sb.append("<StorageBackEnd>" + (storageBackEnd == null ? "none" : storageBackEnd) + "</StorageBackEnd>");

    if (withEndTag) {
      sb.append(this.getXMLEndTag(sessionController));
    }
    return sb.toString();
  }

  private PathInfo getPathInfo(GlobalObjectClientBean mainObject) throws Exception {
    try (
      TimeSpanLogger.Auto tsl = new TimeSpanLogger(statIndex).name(MEASUREMENT_GET_PATHINFO).logAs("DEBUG").alertAs("WARNING").alertAt(500)
        .measurement().auto();) {
      PathInfo pathInfo = new PathInfo();

      Collection<List<GlobalObjectClientBean>> paths = FolderPathUtil.get(this).values();
      fillPathInfo(paths, pathInfo, 1);

      List<GlobalObjectClientBean> mainObjects;
      if (mainObject == null) {
        mainObjects = getIndexMainObjects();
      } else {
        mainObjects = new ArrayList<>();
        mainObjects.add(mainObject);
      }
      Collection<List<GlobalObjectClientBean>> moPaths = null;
      for (GlobalObjectClientBean mo : mainObjects) {
        if (!mo.getId().equals(getId())) {
          moPaths = FolderPathUtil.get(mo).values();
          fillPathInfo(moPaths, pathInfo, 0);
        }
        pathInfo.depth = updateAxos(paths, moPaths);
      }

      statIndex.count(MEASUREMENT_GET_PATHINFO, 1);
      return pathInfo;
    }
  }

  private static void fillPathInfo(Collection<List<GlobalObjectClientBean>> paths, PathInfo pathInfo, int offset) throws Exception {
    for (List<GlobalObjectClientBean> folderPath : paths) {
      for (GlobalObjectClientBean folderPathElement : folderPath.subList(0, folderPath.size() - offset)) {
        if (!pathInfo.pathIds.contains(folderPathElement.getId())) {
          pathInfo.pathIds.add(folderPathElement.getId());
          pathInfo.pathIdsUuid.add(folderPathElement.getUUID());
        }
      }
      if (folderPath.size() > 1) {
        GlobalObjectClientBean parent = folderPath.get(folderPath.size() - offset - 1);
        if (!pathInfo.inFolder.contains(parent.getId())) {
          pathInfo.inFolder.add(parent.getId());
          pathInfo.inFolderUuid.add(parent.getUUID());
        }
      }
    }
  }

  private Integer updateAxos(Collection<List<GlobalObjectClientBean>> paths, Collection<List<GlobalObjectClientBean>> moPaths) throws Exception {
    try (
      TimeSpanLogger.Auto tsl2 = new TimeSpanLogger(statIndex).name(MEASUREMENT_UPDATE_AXOS).logAs("DEBUG").alertAs("WARNING").alertAt(500)
        .measurement().auto();) {
      long update = getUpdateCounter();
      Integer objectLevel;
      if (paths.isEmpty()) {
        if (moPaths == null || moPaths.isEmpty()) {
          objectLevel = null;
        } else {
          objectLevel = moPaths.iterator().next().size();
        }
      } else {
        objectLevel = paths.iterator().next().size() - 1;
      }
      Collection<Pair<Integer, AttributeXMLObjectClientBean>> axoPairs = collectAxos(paths);
      Collection<Pair<Integer, AttributeXMLObjectClientBean>> axoMoPairs = collectAxos(moPaths);
      updateAxoLevels(axoPairs);
      updateAxoLevels(axoMoPairs);

      AttributeXMLObjectClientBean[] axos = sortAxos(axoPairs);
      AttributeXMLObjectClientBean[] axosMo = sortAxos(axoMoPairs);
      AttributeXMLObjectClientBean myAxo = getAttributeXmlObject();
      AttributeXMLObjectClientBean[] allAxos = new AttributeXMLObjectClientBean[
        axos.length + axosMo.length + (myAxo == null ? 0 : 1)];
      System.arraycopy(axos, 0, allAxos, 0, axos.length);
      System.arraycopy(axosMo, 0, allAxos, axos.length, axosMo.length);
      if (myAxo != null) {
        allAxos[allAxos.length - 1] = myAxo;
      }

      this.parseExtendedAttributesAll(update, allAxos);

      statIndex.count(MEASUREMENT_UPDATE_AXOS, 1);
      return objectLevel;
    }
  }

  private Collection<Pair<Integer, AttributeXMLObjectClientBean>> collectAxos(Collection<List<GlobalObjectClientBean>> paths) throws Exception {
    Map<Long, Pair<Integer, AttributeXMLObjectClientBean>> axoMap = new HashMap<>();
    if (paths != null) {
      for (List<GlobalObjectClientBean> folderPath : paths) {
        int axoLevel = 0;
        for (GlobalObjectClientBean folderPathElement : folderPath) {
          AttributeXMLObjectClientBean[] axos = AXOCache.get(folderPathElement);
          if (axos != null) {
            for (AttributeXMLObjectClientBean axo : axos) {
              Long id = axo.getId();
              if (!axoMap.containsKey(id)) {
                axoMap.put(id, new Pair<>(axoLevel, axo));
              }
            }
          }
          axoLevel++;
        }
      }
    }
    return axoMap.values();
  }

  private void updateAxoLevels(Collection<Pair<Integer, AttributeXMLObjectClientBean>> axos) throws Exception {
    for (Pair<Integer, AttributeXMLObjectClientBean> pair : axos) {
      AttributeXMLObjectClientBean axo = pair.getSecond();
      String oldDesc = axo.getDescription();
      String newDesc = pair.getFirst().toString();
      if (!newDesc.equals(oldDesc)) {
        statIndex.info("set new description to AttributeXMLObject: " + newDesc + " old: " + oldDesc);
        statIndex.count(MEASUREMENT_AXOPAIRS_UPDATED, 1);
        axo.setDescription(newDesc);
      }
    }
  }

  private AttributeXMLObjectClientBean[] sortAxos(Collection<Pair<Integer, AttributeXMLObjectClientBean>> axos) {
    return axos.stream().sorted((l, r) -> l.getFirst().compareTo(r.getFirst()))// sort top-level to bottom-level
      .map(pair -> pair.getSecond())
      .toArray(AttributeXMLObjectClientBean[]::new);
  }

  private int getLevel(AttributeXMLObjectClientBean axo) throws Exception {
    String description = axo.getDescription();
    if (description != null) {
      try {
        return Integer.valueOf(description);
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    return -1;
  }

  private AttributeXMLObjectClientBean[] sortAxos(AttributeXMLObjectClientBean[] axos) {
    if (axos == null) {
      return null;
    }

    Arrays.sort(axos, (l, r) -> {
      try {
        return Integer.compare(getLevel(l), getLevel(r));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    return axos;
  }

  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    if (def == null) {
      def = this.getNewDefinition(sessionController);
    }
    remObj.leaveAcl(sessionController, this, def, acl);
  }

  public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
    leaveAcl(acl, def);
  }

  @ObjDocAttribute("true if the current user may not update this object's attributes")
  public boolean isImmutable() throws Exception {
    return !isMutable();
  }

  @Override
  @ObjDocAttribute("true if the current user may update this object's attributes")
  public boolean isMutable() throws Exception {
    return checkEffectiveAccess(2L);
  }

  @ObjDocAttribute("true if the current user may update this object's attributes, ignore a shared lock")
  public boolean isMutableSharedLock(String lockIdentifier) throws Exception {
    return checkEffectiveAccess(2L, lockIdentifier);
  }

  @ObjDocAttribute("true if the current user may update this object's content")
  public boolean isWritable() throws Exception {
    return checkEffectiveAccess(8L);
  }

  @ObjDocAttribute("true if the current user may update this object's content, ignore a shared lock")
  public boolean isWritableSharedLock(String lockIdentifier) throws Exception {
    return checkEffectiveAccess(8L, lockIdentifier);
  }

  public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel) throws Exception {
    return checkEffectiveAccess(directoryObject, accessLevel, false);
  }

  public boolean checkEffectiveAccess(long accessLevel) throws Exception {
    return checkEffectiveAccess(accessLevel, null);
  }

  public boolean checkEffectiveAccess(long accessLevel, String lockIdentifier) throws Exception {
    if (sessionController.isInSychronization()) { // Synchronisierung
      return true;
    }
    boolean bRet = false;

    boolean ignoreSharedLock = false;

    if (lockIdentifier != null) {
      String existingLockIdentifier = null;
      AttributeValue av = getExtendedAttribute(METADATA_SHAREDLOCK_IDENTIFIER);
      if (av != null) {
        existingLockIdentifier = av.getString();
      }
      if (lockIdentifier.equals(existingLockIdentifier)) {
        ignoreSharedLock = true;
      }
    }
    DirectoryUserObjectClientBean role = sessionController.getRole();
    bRet = checkEffectiveAccess(role, accessLevel, ignoreSharedLock);
    if (!bRet) {
      // wenn immer noch nicht erlaubt wird als directObject auch der richtige user
      // eingetragen
      DirectoryUserObjectClientBean user = sessionController.getLoginUser();
      if (user.getId().longValue() != role.getId().longValue()) {
        long tmpAccessLevel = this.globalAccessLevel;
        if (ignoreSharedLock) {
          this.globalAccessLevelIgnoreSharedLock = -1;
        } else {
          this.globalAccessLevel = -1;
        }
        bRet = checkEffectiveAccess(user, accessLevel, ignoreSharedLock);
        if (!bRet) {
          if (ignoreSharedLock) {
            this.globalAccessLevelIgnoreSharedLock = tmpAccessLevel;
          } else {
            this.globalAccessLevel = tmpAccessLevel;
          }
        }
      }
    }
    return bRet;
  }

  public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel, boolean ignoreSharedLock) throws Exception {
    if (sessionController.isInSychronization()) { // Synchronisierung
      return true;
    }
    long tmpAccessLevel;
    if (this.lastCheckAccessLevelDirectoryObject == -1 || this.lastCheckAccessLevelDirectoryObject != directoryObject.getId().longValue()) {
      if (ignoreSharedLock) {
        this.globalAccessLevelIgnoreSharedLock = -1;
      } else {
        this.globalAccessLevel = -1;
      }
    }
    if (ignoreSharedLock) {
      tmpAccessLevel = this.globalAccessLevelIgnoreSharedLock;
    } else {
      tmpAccessLevel = this.globalAccessLevel;
    }
    if (tmpAccessLevel == -1) {
      GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
      tmpAccessLevel = remObj.checkEffectiveAccess(sessionController, this, directoryObject, accessLevel, ignoreSharedLock);
      if (ignoreSharedLock) {
        this.globalAccessLevelIgnoreSharedLock = tmpAccessLevel;
      } else {
        this.globalAccessLevel = tmpAccessLevel;
      }
      this.lastCheckAccessLevelDirectoryObject = directoryObject.getId();
    }
    return (tmpAccessLevel & accessLevel) == accessLevel;
  }

  /**
   * @return true if this is the Mainobject
   */
  public boolean isMainObject() throws Exception {
    return getId().equals(getMainObjectId());
  }

  /**
   * @return number of objects referencing this object as MainObject
   */
  @ObjDocAttribute("all MainObject references to this object")
  public int getMainObjectCount() throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getMainObjectCount(sessionController, getClassName(), getId());
  }

  /**
   * set filesystemflags of Object
   */
  public void setFlags(int flags) throws Exception {
    setAttribute(FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(flags)));
  }

  /**
   * return the filesystemflags of the Object
   *
   * @return filesystemflags of the Object
   */
  @ObjDocAttribute("the filesystem flags of the Object")
  public int getFlags() throws Exception {
    return getAttribute(FLAGS_ATTRIBUTE).getInteger();
  }

  /**
   * set system flags of Object
   */
  public void setSystemFlags(long flags) throws Exception {
    setAttribute(SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Long(flags)));
  }

  public void setSystemFlag(long flag, int mode) throws Exception {
    long systemflags = this.getSystemFlags();
    if (mode == GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD) {
      systemflags = systemflags | flag;
    } else if (mode == GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE) {
      systemflags = systemflags & (~flag);
    }
    setSystemFlags(systemflags);
  }

  /**
   * return the system flags of the Object
   *
   * @return system flags of the Object
   */
  @ObjDocAttribute("the filesystem flags of the Object")
  public long getSystemFlags() throws Exception {
    return getAttribute(SYSTEMFLAGS_ATTRIBUTE).getLong();
  }

  /**
   * returns the lock state of the object
   */
  @ObjDocAttribute("only returns lock state of object. " + "0 = not locked, 1 = hard locked and 4 = session locked. This parameter can also be set. ")
  public int getLockState() throws Exception {
    return getAttribute(LOCKSTATE_ATTRIBUTE).getInteger();
  }

  public void setLockState(int lockState) throws Exception {
    lock(lockState);
  }

  public void setSessionLockWithTimer(long timeInMs) throws Exception {
    if (!isLockedForSession()) {
      lock(LOCKSTATE_LOCKEDFORSESSION);
    }
    UnlockSessionLockByTimer.registerLock(this, timeInMs);
  }

  /**
   * checks if document is locked for the current session
   *
   * @return true or false
   * @throws Exception exception
   */
  public boolean isLockedForSession() throws Exception {
    if (isLocked() && getLockState() == LOCKSTATE_LOCKEDFORSESSION) {
      long lockedForSession = getAttribute(LOCKEDFOR_ATTRIBUTE).getLong();
      return sessionController.getSessionId().longValue() == lockedForSession;
    }
    return false;
  }

  /**
   * gets the sessionId or userId, that has the lock on the object, -1 means that there
   * is no
   * lock
   */
  @ObjDocAttribute("Returns the sessionId or userId, that has the lock on the object"//
    + ", -1 means that there is no lock. this parameter can not be set.")
  public long getLockedFor() throws Exception {
    if (getLockState() == LOCKSTATE_LOCKEDFORSESSION) {
      return getAttribute(LOCKEDFOR_ATTRIBUTE).getLong();
    }
    return -1;
  }

  @ObjDocAttribute("Returns the user that locked this object")
  public DirectoryUserObjectClientBean getLockedBy() throws Exception {
    switch (getLockState()) {
    case LOCKSTATE_NOLOCK:
      return null;
    case LOCKSTATE_HARDLOCK:
    case LOCKSTATE_SHAREDLOCK:
      AttributeValue lockUserAv = getAttribute(LOCKEDFOR_ATTRIBUTE);
      long userId = 0;
      if (lockUserAv != null) {
        userId = lockUserAv.getLong();
      }
      DirectoryUserObjectClientBean lockUser;
      if (userId > 0) {
        lockUser = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(userId);
      } else {
        lockUser = getLastModifier();
      }
      return lockUser;
    case LOCKSTATE_LOCKEDFORSESSION:
      return SessionController.getSessionControllerById(getLockedFor()).getLoginUser();
    }
    return null;
  }

  public void lock() throws Exception {
    lock(LOCKSTATE_HARDLOCK);
  }

  public void lockShared(String lockIdentifier) throws Exception {
    lock(LOCKSTATE_SHAREDLOCK, lockIdentifier);
  }

  public void lockForSession() throws Exception {
    lock(LOCKSTATE_LOCKEDFORSESSION);
  }

  public void lock(int lockState) throws Exception {
    lock(lockState, null);
  }

  public void lock(int lockState, String lockIdentifier) throws Exception {
    lock(lockState, lockIdentifier, false);
  }

  public void lock(int lockState, String lockIdentifier, boolean silent) throws Exception {
    if (lockState == LOCKSTATE_NOLOCK) {
      UnlockSessionLockByTimer.unregisterLock(this);
    }
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("", "");
    if (silent) {
      def.setSystemOption("silentUpdate", "");
    }
    def.setSystemOption("doNotChangeLastModifier", "");
    def.setAttribute(LOCKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Integer(lockState)));
    if (lockState == LOCKSTATE_SHAREDLOCK) {
      if (lockIdentifier == null) {
        throw new Exception("Need a lockIdentifier, when using sharedLock");
      }
      def.setSystemOption("stealthUpdate", "true");
      def.setExtendedAttribute(METADATA_SHAREDLOCK_IDENTIFIER, AttributeValue.newAttributeValueObject(lockIdentifier), true);
    } else if (lockState == LOCKSTATE_NOLOCK && this.getLockState() == LOCKSTATE_SHAREDLOCK) {
      def.setSystemOption("stealthUpdate", "true");
      def.removeExtendedAttribute(METADATA_SHAREDLOCK_IDENTIFIER);
    }
    def.saveUpdatedExtendedAttributes();

    update(def);
  }

  public void unlock() throws Exception {
    lock(LOCKSTATE_NOLOCK);
  }

  public boolean isLocked() throws Exception {
    return (getLockState() > LOCKSTATE_NOLOCK);
  }

  public void deleteToRecycling(GlobalObjectClientBeanDefinition def) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteToRecycling(sessionController, this, def);
  }

  /**
   * Undelete object
   */
  public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    if (def == null) {
      def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    }
    remObj.undelete(sessionController, this, def);
  }

  /**
   *
   * @return The deletor of this object
   * @throws Exception error
   */
  @ObjDocAttribute("the deletor")
  public DirectoryObjectClientBean getDeletor() throws Exception {
    return getAttribute(DELETOR_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
  }

  @Override
  public void delete(SuperObjectClientBeanDefinition def) throws Exception {
    try (
      Transaction t = new Transaction();) {
      GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
      if (def == null) {
        def = getNewDefinition(sessionController);
      }
      remObj.delete(sessionController, this, def, entityRemoteReference);
      t.commit();
    }
  }

  public void deleteInternal(SuperObjectClientBeanDefinition def) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    if (def == null) {
      def = getNewDefinition(sessionController);
    }
    def.setSystemOption("MayDeleteHistory", "");
    remObj.delete(sessionController, this, def, entityRemoteReference);
  }

  public boolean mayBeDeleted() throws Exception {
    return true;
  }

  public long[] getAllAclIDs() throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getAllAclIDs(sessionController, this);
  }

  public boolean isScopeAclSet(AccessControlListObjectClientBean acl, int isScope) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.isScopeAclSet(sessionController, this, acl, isScope);
  }

  public void setScopeAcl(AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
    update(def);
  }

  public void setScopeAcl(AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("setScopeAcls", acls);
    update(def);
  }

  public void setScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    def.setSystemOption("setScopeAcls", new AccessControlListObjectClientBean[] { acl });
    update(def);
  }

  public void setScopeAcl(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    def.setSystemOption("setScopeAcls", acls);
    update(def);
  }

  public void setScopeAclInternal(AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.setScopeAcl(sessionController, this, acl);
  }

  public void setScopeAclInternal(AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.setScopeAcl(sessionController, this, acls);
  }

  public void setScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.setScopeAcl(sessionController, this, acl, def);
  }

  public void setScopeAclInternal(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.setScopeAcl(sessionController, this, acls, def);
  }

  @ObjDocAttribute("the scope ACLs set for this object")
  public AccessControlListObjectClientBean[] getScopeAcls() throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getScopeAcls(sessionController, this);
  }

  public String[] getScopeAclNames() throws RemoteException, Exception {
    AccessControlListObjectClientBean scopeAcls[] = getScopeAcls();
    String scopeAclNames[] = null;
    if (scopeAcls != null) {
      scopeAclNames = new String[scopeAcls.length];
      int c = 0;
      for (AccessControlListObjectClientBean acl : scopeAcls) {
        scopeAclNames[c] = acl.getName();
        c++;
      }
    }
    return scopeAclNames;
  }

  public long[] getScopeAclsById() throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getScopeAclsById(sessionController, this);
  }

  public void deleteScopeAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    def.setSystemOption("deleteScopeAcls", new AccessControlListObjectClientBean[] { acl });
    update(def);
  }

  public void deleteScopeAcl(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    def.setSystemOption("deleteScopeAcls", acls);
    update(def);
  }

  public void deleteAllScopeAcls(SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    def.setSystemOption("deleteAllScopeAcls", "");
    update(def);
  }

  public void deleteScopeAcl(AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("deleteScopeAcls", new AccessControlListObjectClientBean[] { acl });
    update(def);
  }

  public void deleteScopeAcl(AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("deleteScopeAcls", acls);
    update(def);
  }

  public void deleteAllScopeAcls() throws RemoteException, Exception {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("deleteAllScopeAcls", "");
    update(def);
  }

  public void deleteScopeAclInternal(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteScopeAcl(sessionController, this, acl, def);
  }

  public void deleteScopeAclInternal(AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteScopeAcl(sessionController, this, acls, def);
  }

  public void deleteAllScopeAclsInternal(SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteAllScopeAcls(sessionController, this, def);
  }

  public void deleteScopeAclInternal(AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteScopeAcl(sessionController, this, acl);
  }

  public void deleteScopeAclInternal(AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteScopeAcl(sessionController, this, acls);
  }

  public void deleteAllScopeAclsInternal() throws RemoteException, Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.deleteAllScopeAcls(sessionController, this);
  }

  public GlobalObjectClientBeanDefinition getDefinitionFromFolder(GlobalObjectClientBeanDefinition def, FolderObjectClientBean folder) throws Exception {
    ClassObjectClientBean classObject = folder.getSessionController().getClassObject(getClassId());
    GlobalObjectClientBeanDefinition newDef = (GlobalObjectClientBeanDefinition) folder.getCreateDefinition(folder.getSessionController(), classObject, this, def);
    if (newDef != null) {
      GlobalObjectClientBeanDefinition oldDef = def;
      Hashtable<?, ?> attributes = oldDef.getAttributes();

      newDef.setAllSystemOption(oldDef.getAllSystemOption());

      Enumeration<?> enumer = attributes.elements();
      while (enumer.hasMoreElements()) {
        Hashtable<?, ?> singleAttr = (Hashtable<?, ?>) enumer.nextElement();
        Enumeration<?> enumer2 = singleAttr.keys();
        while (enumer2.hasMoreElements()) {
          String attrName = (String) enumer2.nextElement();
          if (!attrName.equalsIgnoreCase(GlobalObjectClientBean.CLASSID_ATTRIBUTE)) {
            AttributeValue av = (AttributeValue) singleAttr.get(attrName);
            newDef.setAttribute(attrName, av);
          }
        }
      }
    } else {
      newDef = def;
    }
    return newDef;
  }

  public String getAreaName() throws Exception {
    return null;
  }

  public boolean isObjectAllowedForCopy(GlobalObjectClientBean objectToCopy) throws Exception {
    // defaultlösung: alles geht
    return true;
  }

  public boolean isRelated() throws Exception {
    return this.hasLeftwardRelated(AttachmentsRelationObjectClientBean.CLASS_NAME) //
      || this.hasLeftwardRelated(MailAttachmentsRelationObjectClientBean.CLASS_NAME) //
      || this.hasLeftwardRelated(AllocationRelationObjectClientBean.CLASS_NAME);
  }

  /**
   * @return true, if object is linked to at least two visible folders
   * throws Exception
   */
  @ObjDocAttribute("checks, if the object is linked to at least two visible folders")
  public boolean isLinked() throws Exception {
    boolean isLinked = false;
    RelationObjectClientBean relations[] = getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
    int counter = 0;
    if (relations != null && relations.length > 0) {
      int len = relations.length;
      if (len > 1) {
        for (int i = 0; i < len; i++) {
          try {
            relations[i].getLeftObject();
            counter++;
          } catch (Exception e) {

          }
          if (counter > 1) {
            isLinked = true;
            break;
          }
        }
      }
    }
    return isLinked;
  }

  /**
   * @return true, if object is linked to at least two visible or invisible folders
   * throws Exception
   */
  @ObjDocAttribute("checks, if the object is linked to at least two folders (even if they are not visible)")
  public boolean isLinkedNotVisible() throws Exception {
    RelationObjectClientBean relations[] = getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
    if (relations != null && relations.length > 0) {
      return (relations.length > 1);
    } else {
      return false;
    }
  }

  public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception {
    if (this.getId().longValue() == ro.getId().longValue()) {
      if (relDef.getAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE) == null) {
        relDef.setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE, AttributeValue.newAttributeValueObject(ro.getIsFolder()));
      }
      if (relDef.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null) {
        relDef.setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(ro.getCreateDate()));
      }
    }
  }

  public void executeAfterUpdate(SuperObjectClientBeanDefinition def) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    remObj.executeAfterUpdate(sessionController, this, def);
  }

  public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
  }

  public void executeBeforeItemRemoved(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
  }

  public void executeBeforeDeleteRelation(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition defOriginal) throws Exception {
  }

  public void executeAfterDeleteRelation(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
  }

  public void checkAdditionReadAccess() throws Exception {
  }

  public boolean isPseudoFolder() {
    return false;
  }

  public boolean eventAssistanceAlways() {
    return false;
  }

  public boolean noEventAssistance() {
    return false;
  }

  public boolean noEventAssistanceDisplayableObject() {
    return false;
  }

  public boolean useLastModifierForEventAssistance() {
    return false;
  }

  /**
   * checks whether an event assistance entry should be made for the user (uses the
   * cached lastModifierId)
   */
  public boolean makeEventAssistance(Long userId) throws Exception {
    if (lastModifierId == -1) {
      lastModifierId = (Long) getAttribute(LASTMODIFIER_ATTRIBUTE).getAttributeValue();
    }
    if (userId.longValue() != lastModifierId) {
      return true;
    }
    return false;
  }

  public boolean makeEventAssistanceSlow(Long userId, Hashtable<?, ?> userEventHash, Long objectId) throws Exception {
    return true;
  }

  /**
   * the object that should be tracked. This function is not used in the checks in the
   * eaService.
   */
  @ObjDocAttribute("the object that should be tracked. This function is not used in" + " the checks in the ea-service.")
  public GlobalObjectClientBean getEventAssistanceObject() throws Exception {
    return this;
  }

  public boolean handleAsMainObject() throws Exception {
    return false;
  }

  @ObjDocAttribute("true if this is a history object")
  public boolean isHistoryObject() throws Exception {
    return ((getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0);
  }

  @ObjDocAttribute("this object's history relation")
  public ChangeHistoryRelationObjectClientBean getHistoryRelation() throws Exception {
    RelationObjectClientBean[] relations = getLeftwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
    if (relations != null && relations.length > 0) {
      return (ChangeHistoryRelationObjectClientBean) relations[0];
    } else {
      return null;
    }
  }

  public void setHistoryObjectRestoreFlag() throws Exception {
    ChangeHistoryUtils.restoring(this);
  }

  public void unsetHistoryObjectRestoreFlag() throws Exception {
    ChangeHistoryUtils.restored(this);
  }

  public void removeExtendedAttributes() throws Exception {
    AttributeXMLObjectClientBean axmlocb = getAttributeXmlObject();
    if (axmlocb != null) {
      axmlocb.delete();
    }
  }

  /**
   * copy attributes from Historyobject to object
   */
  public void restoreHistoryObject(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition definition) throws Exception {
    System.err.println("HistoryObjectID (GlobalObject): " + clientBean.getId());
    System.err.println("OriginalObjectg (GlobalObject): " + this.getId());
    clientBean.setHistoryObjectRestoreFlag();
    try {
      GlobalObjectClientBeanDefinition def;
      if (definition == null) {
        def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
      } else {
        def = definition;
      }
      if (def.getAttribute(LASTMODIFYDATE_ATTRIBUTE) == null) {
        def.setLastModifyDate(clientBean.getLastModifyDate());
      }
      def.setAttribute(NAME_ATTRIBUTE, clientBean.getAttribute(NAME_ATTRIBUTE));
      def.setAttribute(DESCRIPTION_ATTRIBUTE, clientBean.getAttribute(DESCRIPTION_ATTRIBUTE));
      String extendedAttributesXml = clientBean.getExtendedAttributesXml();
      if (extendedAttributesXml != null) {
        def.setExtendedAttributesXML(clientBean.getExtendedAttributesXml());
      } else {
        removeExtendedAttributes();
      }
      update(def);
    } finally {
      clientBean.unsetHistoryObjectRestoreFlag();
    }
  }

  /**
   * @return true, if any folder relations exist
   */
  public boolean hasParents() throws Exception {
    try {
      return (getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) > 0);
    } catch (Exception e) {
      e.printStackTrace(System.err);
      return false;
    }
  }

  @ObjDocAttribute("true: object has no parents")
  public boolean isDeleted() throws Exception {
    return (getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) <= 0);
  }

  @ObjDocAttribute("true: object has at least one restore location")
  public boolean isRestorable() throws Exception {
    return getLeftwardRelationCount(FolderDeleteRelationObjectClientBean.CLASS_NAME) > 0;
  }

  @ObjDocAttribute("true: object has no parents and at least one restore location")
  public boolean isInTrash() throws Exception {
    return isDeleted() && isRestorable();
  }

  public boolean findWithoutPath() {
    return false;
  }

  /**
   * Prüft ob das Objekt nichts gegen die Verschiebung hat, wird zb im VirtualDirectory
   * gebraucht
   *
   * @return true wenn Objekt verschoben werden darf
   */
  public boolean mayObjectBeMoved(FolderObjectClientBean destFolder) throws Exception {
    // No one has any problem if another one wants to move an object (in this class)
    return true;
  }

  /**
   * @return true, if object is temporary
   */
  public boolean isTemporary() throws Exception {
    boolean temporaryFlag = (this.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0;
    MetaDbNameMatcherUtils mdnmu = new MetaDbNameMatcherUtils(sessionController.getMetaDbInstance());
    boolean temporaryFileName = mdnmu.nameMatches(this.getName(), "MAIN_MODULE_MANAGEMENT/roi/control/TemporaryFileName");
    return temporaryFlag || temporaryFileName;
  }

  public void deleteDeferred() throws Exception {
    deleteDeferred(true);
  }

  /**
   * delete object with a delay of 10 seconds (make sure the object is not in trash or
   * other plances permanent)
   *
   * @param removeFromFolder remove object from folders
   * @throws Exception error
   */
  public void deleteDeferred(boolean removeFromFolder) throws Exception {
    // set to temporry and expiration date now
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) this.getNewDefinition(this.sessionController);
    def.setSystemOption(SYSTEMOPTION_NOEVENT, "true");
    def.setSystemFlags(this.getSystemFlags() | SYSTEMFLAG_TEMPORARY);
    def.setExpirationDate(new Date());
    this.update(def);

    if (removeFromFolder) {
      FolderObjectClientBean[] folders = this.getParents();
      if (folders != null) {
        for (int i = 0, len = folders.length; i < len; i++) {
          folders[i].removeItem(this);
        }
      }
    }
    SystemTimer.ofDelay(10 * 1000) //
      .name("DeleteTimerTask") //
      .call(new DeleteTimerTask(this));
  }

  /**
   * Task to delete an object in its own transaction
   *
   */
  private class DeleteTimerTask implements Runnable {
    GlobalObjectClientBean gocb = null;

    private DeleteTimerTask(GlobalObjectClientBean gocb) {
      this.gocb = gocb;
    }

    @Override
    public void run() {
      try (
        Trace.Auto trace = Trace.auto("Deferred object deletion thread");) {
        RoiTransactionHandler rth = null;
        try {
          trace.working("Deleting object");
          rth = new RoiTransactionHandler();
          rth.begin();
          gocb.delete();
          rth.end();
          rth = null;
          trace.ended();
        } catch (Exception e) {
          trace.failed();
          e.printStackTrace(System.err);
        } finally {
          if (rth != null) {
            try {
              rth.abort();
              rth = null;
            } catch (Exception e2) {
              // ignore, because we can not correct this exceptino
            }
          }
        }
      }
    }
  };

  @ObjDocAttribute("document text object")
  public DocumentTextObjectClientBean getDocumentText() throws Exception {
    DocumentTextObjectClientBean ret = null;
    GlobalObjectClientBean[] docText = getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
    if (docText != null && docText.length > 0) {
      ret = (DocumentTextObjectClientBean) docText[0];
    }
    return ret;
  }

  @ObjDocAttribute("document text")
  public String getText() throws Exception {
    return new DocumentTextHelper(new DefaultDocumentServiceStatisticHolder()).getDocumentText(this, true, true, -1);
  }

  public void deleteDocumentText() throws Exception {
    GlobalObjectClientBean[] docText = getRightwardRelationObjects(DocumentTextRelationObjectClientBean.CLASS_NAME);
    if (docText != null) {
      for (int i = 0, len = docText.length; i < len; i++) {
        docText[i].delete();
      }
    }
  }

  public DocumentTextObjectClientBean addDocumentText(File contentFile) throws Exception {
    return addDocumentText(contentFile, null);
  }

  public DocumentTextObjectClientBean addDocumentText(File contentFile, String extension) throws Exception {
    FileInputStream contentIS = new FileInputStream(contentFile);
    return addDocumentText(contentIS, extension);
  }

  public DocumentTextObjectClientBean addDocumentText(String text, String extension) throws Exception {
    InputStream is = StringConverterUtils.toStream(text);
    return addDocumentText(is, extension);
  }

  public DocumentTextObjectClientBean addDocumentText(InputStream contentIS, String extension) throws Exception {
    try {
      DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(sessionController);
      tdObjectSessionFacade.setWithTransaction(true);
      tdObjectSessionFacade.setNameWithId(true);
      tdObjectSessionFacade.setParentObject(this);
      tdObjectSessionFacade.setSystemOption("", "");
      if (extension != null && extension.length() > 0) {
        extension = "." + extension;
      } else {
        extension = "";
      }
      tdObjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, DocumentTextObjectClientBean.CLASS_NAME + "" + extension);
      tdObjectSessionFacade.setContentStream(contentIS);
      return ((DocumentTextObjectClientBean) tdObjectSessionFacade.create());
    } finally {
      if (contentIS != null) {
        try {
          contentIS.close();
        } catch (Exception e1) {
        }
      }
    }
  }

  public DocumentTextObjectClientBean updateDocumentText(DocumentTextObjectClientBean dto, File contentFile) throws Exception {
    return updateDocumentText(dto, contentFile, null);
  }

  public DocumentTextObjectClientBean updateDocumentText(DocumentTextObjectClientBean dto, File contentFile, String extension) throws Exception {
    return updateDocumentText(dto, new FileInputStream(contentFile), extension);
  }

  public DocumentTextObjectClientBean updateDocumentText(DocumentTextObjectClientBean dto, String text, String extension) throws Exception {
    InputStream is = StringConverterUtils.toStream(text);
    return updateDocumentText(dto, is, extension);
  }

  public DocumentTextObjectClientBean updateDocumentText(DocumentTextObjectClientBean dto, InputStream contentIS, String extension) throws Exception {
    try {
      DocumentTextObjectSessionFacade tdObjectSessionFacade = new DocumentTextObjectSessionFacade(sessionController);
      tdObjectSessionFacade.setGlobalObject(dto);
      tdObjectSessionFacade.setWithTransaction(true);
      tdObjectSessionFacade.setNameWithId(true);
      tdObjectSessionFacade.setParentObject(this);
      tdObjectSessionFacade.setSystemOption("", "");
      if (extension != null && extension.length() > 0) {
        tdObjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, DocumentTextObjectClientBean.CLASS_NAME + "" + extension);
      } else {
        tdObjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, DocumentTextObjectClientBean.CLASS_NAME + "");
      }
      tdObjectSessionFacade.setContentStream(contentIS);
      return ((DocumentTextObjectClientBean) tdObjectSessionFacade.update());
    } finally {
      if (contentIS != null) {
        try {
          contentIS.close();
        } catch (Exception e1) {
        }
      }
    }
  }

  public boolean supportsHighlighting() {
    return false;
  }

  /**
   * whether this object supports a preview, overwritten in subclasses
   */
  public boolean supportsPreview() throws Exception {
    return false;
  }

  /**
   * this method will be normally overwritten in several classes additional text for
   * highlighting. The String will start with [space] and end without [space]
   */
  @ObjDocAttribute("additional text for highlighting overwrite in several classes")
  public String getHighlightingText() throws Exception {
    ClassObjectClientBean cocb = sessionController.getClassObject(getClassName());
    String s = "";
    Hashtable<String, Object> myAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
    String idString;
    Enumeration<String> enumeration = myAttributes.keys();
    while (enumeration.hasMoreElements()) {
      idString = enumeration.nextElement();
      AttributeValue av = this.getAttribute(idString);
      if (av != null) {
        Object attrValue = av.getAttributeValue();
        if (attrValue != null) {
          if (av instanceof AttributeValueDate) {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            attrValue = (Object) sdf.format((Date) attrValue);
          } else if (av instanceof AttributeValueDouble) {
            attrValue = (Object) AttributeValue.setDoubleValue("", '.', ((AttributeValueDouble) av).getDouble());
          } else if (av instanceof AttributeValueInteger) {
            attrValue = (Object) AttributeValue.setIntegerValue("0000000000", (((AttributeValueInteger) av).getInteger()));
          }
          s = s + attrValue + " ";
        }
      }
    }
    return s.trim();
  }

  @ObjDocAttribute("filter out flags of filesystem")
  public int getFilteredFlags() throws Exception {
    int flags = this.getFlags();
    flags = flags & (FLAG_ARCHIVE | FLAG_HIDDEN | FLAG_READONLY | FLAG_SYSTEM);
    return flags;
  }

  public AttachmentRelationBean[] getAttachmentsRelations(boolean isAttachedTo) throws Exception {
    AttachmentRelationBean[] attachmentRelations = null;
    List<AttachmentRelationBean> attachmentList = new ArrayList<>();
    if (isAttachedTo) {
      RelationObjectClientBean[] allAttachedToRelations = this.getLeftwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
      RelationObjectClientBean[] allFilesRelations = this.getLeftwardRelations(AllocationRelationObjectClientBean.CLASS_NAME);

      Hashtable<Long, RelationObjectClientBean> attachedToHash = new Hashtable<>();

      if (allAttachedToRelations != null) {
        for (RelationObjectClientBean allAttachedToRelation : allAttachedToRelations) {
          try {
            attachmentList.add(new AttachmentRelationBean(allAttachedToRelation.getLeftObject(), allAttachedToRelation));
            attachedToHash.put(allAttachedToRelation.getId(), allAttachedToRelation);
          } catch (Exception e) {
            // related object not accessible, skip it
          }
        }
      }
      if (allFilesRelations != null) {
        for (RelationObjectClientBean allFilesRelation : allFilesRelations) {
          try {
            if (!attachedToHash.containsKey(allFilesRelation.getId())) {
              attachmentList.add(new AttachmentRelationBean(allFilesRelation.getLeftObject(), allFilesRelation));
              attachedToHash.put(allFilesRelation.getId(), allFilesRelation);
            }
          } catch (Exception e) {
            // related object not accessible, skip it
          }
        }
      }
    } else {
      RelationObjectClientBean[] allAttachmentsRelations = this.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
      if (allAttachmentsRelations != null) {
        for (int i = 0, len = allAttachmentsRelations.length; i < len; i++) {
          try {
            attachmentList.add(new AttachmentRelationBean(allAttachmentsRelations[i].getRightObject(), allAttachmentsRelations[i]));
          } catch (Exception e) {
            // related object not accessible, skip it
          }
        }
      }
    }
    if (attachmentList.size() > 0) {
      attachmentRelations = attachmentList.toArray(new AttachmentRelationBean[0]);
    }
    return attachmentRelations;
  }

  public void restoreObject(FolderObjectClientBean restoreToFolder) throws Exception {
    restoreToFolder.add(this);
    if (checkEffectiveAccess(16L)) {
      setExpirationDateSilent(new Date(0));
    }
  }

  /**
   * the object that should be used for highlighting (e.g. an attachment will use the
   * GlobalObject)
   *
   * @return object that should be used for highlighting
   * @throws Exception exception
   */
  @ObjDocAttribute("the object that should be used for highlighting")
  public GlobalObjectClientBean getObjectForHighlighting() throws Exception {
    return this;
  }

  public boolean isPreviewable() throws Exception {
    if (this.supportsPreview()) {
      return new PreviewHelperGateway().hasPreview(this);
    } else {
      return false;
    }
  }

  /**
   * determines if this objects is indexable
   *
   * @throws Exception exception
   */
  public boolean isIndexAble() throws Exception {
    if ((this.getSystemFlags() & (GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY //
      | GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT //
      | GlobalObjectClientBean.SYSTEMFLAG_HIDDEN)) > 0) {
      return false;
    }

    String str = new RoiPropertiesMetaDb(this.sessionController).getClassnameNotToTextindex();
    if (str != null) {
      String className = this.getClassName().toLowerCase();
      for (String otherClassName : str.split(",")) {
        if (otherClassName.trim().toLowerCase().equals(className)) {
          return false;
        }
      }
    }

    return true;
  }

  public boolean isTextAvailable() throws Exception {
    boolean available = false;
    try {
      String name = this.getName();
      String extension = name;
      if (name.indexOf(".") != -1) {
        extension = name.substring(name.lastIndexOf(".") + 1);
      }
      MetaDb metaDb = this.getSessionController().getMetaDbInstance();
      String values[] = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/documentservice/control/services/convert" + extension.toUpperCase() + "2TXT/class");
      if (values != null) {
        available = true;
      }
    } catch (Throwable e) {
    }
    return available;
  }

  @ObjDocAttribute("text extract of a globalobject")
  public String getRawText() throws Exception {
    String text = null;
    DocumentTextHelper dth = new DocumentTextHelper(new DefaultDocumentServiceStatisticHolder());
    text = dth.getDocumentRawText(this, false, true, -1, false);
    return text;
  }

  @ObjDocAttribute("true if the current user has already seen this object")
  public boolean isRead() throws Exception {
    if (this instanceof ContentInterface) {
      return ((ContentInterface) this).hasUserRead();
    }
    // there is no hasUserRead-relation for objects without content
    return true;
  }

  public boolean insideFolder(Long folderId, boolean recursive) throws Exception {
    return insideFolder(folderId, recursive, new HashSet<Long>());
  }

  public boolean insideFolder(Long folderId, boolean recursive, Set<Long> done) throws Exception {
    GlobalObjectClientBean[] parents = getParents();
    if (parents != null) {
      for (GlobalObjectClientBean parent : parents) {
        if (done.add(parent.getId())) {
          if (folderId.equals(parent.getId())) {
            return true;
          }
          if (recursive && parent.insideFolder(folderId, true, done)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean insideFolders(Collection<Long> folderIds, boolean recursive) throws Exception {
    return !folderIds.isEmpty() && insideFolders(folderIds, recursive, new HashSet<Long>());
  }

  public boolean insideFolders(Collection<Long> folderIds, boolean recursive, Set<Long> done) throws Exception {
    GlobalObjectClientBean[] parents = getParents();
    if (parents != null) {
      for (GlobalObjectClientBean parent : parents) {
        if (done.add(parent.getId())) {
          if (folderIds.contains(parent.getId())) {
            return true;
          }
          if (recursive && parent.insideFolders(folderIds, true, done)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public boolean onlyInsideFolder(Long folderId, boolean recursive) throws Exception {
    return onlyInsideFolder(folderId, recursive, new HashSet<Long>());
  }

  public boolean onlyInsideFolder(Long folderId, boolean recursive, Set<Long> done) throws Exception {
    GlobalObjectClientBean[] parents = getParents();
    if (parents == null) {
      return false;
    }
    for (GlobalObjectClientBean parent : parents) {
      if (done.add(parent.getId())) {
        if (!folderId.equals(parent.getId())) {
          if (!recursive || !parent.onlyInsideFolder(folderId, true, done)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  public boolean onlyInsideFolders(Collection<Long> folderIds, boolean recursive) throws Exception {
    return onlyInsideFolders(folderIds, recursive, new HashSet<Long>());
  }

  public boolean onlyInsideFolders(Collection<Long> folderIds, boolean recursive, Set<Long> done) throws Exception {
    GlobalObjectClientBean[] parents = getParents();
    if (parents != null) {
      for (GlobalObjectClientBean parent : parents) {
        if (!done.contains(parent.getId())) {
          done.add(parent.getId());
          if (!folderIds.contains(parent.getId())) {
            if (!recursive || !parent.onlyInsideFolders(folderIds, true, done)) {
              return false;
            }
          }
        } else {
          System.out.println("RecursionWarning: onlyInsideFolders, already done: " + parent.getId());
        }
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    String id = null;
    try {
      id = "" + getId();
    } catch (Exception e) {
    }
    return "" + id;
  }

  public boolean checkForNotAllowedChars() {
    return true;
  }

  /**
   * return extended attributes from local cache extended attributes
   *
   * @return extended attributes
   */
  public Hashtable<String, AttributeValue> getExtendedAttributes() throws Exception {
    parseExtendedAttributes();
    return (Hashtable<String, AttributeValue>) convertExtendedAttributesCI(mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes));
  }

  /**
   * return inheritable extended attributes from local cache extended attributes
   *
   * @return extended attributes
   */
  public Hashtable<String, AttributeValue> getExtendedAttributesInheritable() throws Exception {
    parseExtendedAttributesInheritable();
    return (Hashtable<String, AttributeValue>) convertExtendedAttributesCI(
      mergeWithLocalExtendedAttributes(extendedAttributesInheritable, localExtendedAttributesInheritable));
  }

  public CaseInsensitiveHashMap<Object> getExtendedAttributesForCache() {
    return mergeWithLocalExtendedAttributes(extendedAttributes, localExtendedAttributes);
  }

  /**
   * set the extended attributes for cache
   *
   * @param extendedAttributes extended attributes to set
   */
  public void setExtendedAttributesForCache(CaseInsensitiveHashMap<Object> extendedAttributes) {
    this.extendedAttributes = extendedAttributes;
  }

  /**
   * get the extended attributes all for cache
   *
   * @return extended attributes all
   */
  public CaseInsensitiveHashMap<Object> getExtendedAttributesAllForCache() {
    return extendedAttributesAll;
  }

  /**
   * set the extended attributes all for cache
   *
   * @param extendedAttributesAll extended attributes all to set
   */
  public void setExtendedAttributesAllForCache(CaseInsensitiveHashMap<Object> extendedAttributesAll) {
    this.extendedAttributesAll = extendedAttributesAll;
  }

  /**
   * get inheritable extended attributes for cache
   *
   * @return inheritable extended attributes
   */
  public CaseInsensitiveHashMap<Object> getExtendedAttributesInheritableForCache() {
    return extendedAttributesInheritable;
  }

  /**
   * set inheritable extended attributes for cache
   *
   * @param extendedAttributesInheritable inheritable extended attributes
   */
  public void setExtendedAttributesInheritableForCache(CaseInsensitiveHashMap<Object> extendedAttributesInheritable) {
    this.extendedAttributesInheritable = extendedAttributesInheritable;
  }

  /**
   * get update counter extended attributes for cache
   *
   * @return update counter extended attributes
   */
  public long getUpdateCounterExtendedAttributes() {
    return updateCounterExtendedAttributes;
  }

  /**
   * set update counter exteneded attributes for cache
   *
   * @param updateCounterExtendedAttributes update counter extended attributes
   */
  public void setUpdateCounterExtendedAttributes(long updateCounterExtendedAttributes) {
    this.updateCounterExtendedAttributes = updateCounterExtendedAttributes;
  }

  /**
   * get update counter extended attributes all for cache
   *
   * @return update counter extended attributes all
   */
  public long getUpdateCounterExtendedAttributesAll() {
    return updateCounterExtendedAttributesAll;
  }

  /**
   * set update counter extended attributes all for cache
   *
   * @param updateCounterExtendedAttributesAll update counter extended attributes all
   */
  public void setUpdateCounterExtendedAttributesAll(long updateCounterExtendedAttributesAll) {
    this.updateCounterExtendedAttributesAll = updateCounterExtendedAttributesAll;
  }

  /**
   * get update counter inheritable extended attributes
   *
   * @return update counter inheritable extended attributes
   */
  public long getUpdateCounterExtendedAttributesInheritable() {
    return updateCounterExtendedAttributesInheritable;
  }

  /**
   * set update counter inheritable extended attributes
   *
   * @param updateCounterExtendedAttributesInheritable update counter inheritable
   *                                                   extended attributes
   */
  public void setUpdateCounterExtendedAttributesInheritable(long updateCounterExtendedAttributesInheritable) {
    this.updateCounterExtendedAttributesInheritable = updateCounterExtendedAttributesInheritable;
  }

  /**
   * Finds a unique name for an object before doing a copy/move within the parent folder.
   *
   * @param parents parent folders
   * @return null if no name has to be changed or new unique name
   * @throws Exception throws Exception
   */
  public String findUniqueNameInFolder(FolderObjectClientBean[] parents) throws Exception {
    String newName = null;
    String name = getBaseName();
    String extension = getNameExtension();
    int count = 0;
    String checkName = getName();
    for (;;) {
      boolean notUnique = false;
      for (FolderObjectClientBean parent : parents) {
        if (parent.hasItem(checkName)) {
          notUnique = true;
          break;
        }
      }
      if (!notUnique) {
        return newName;
      }
      count++;
      newName = name + " (" + count + ")";
      if (extension != null) {
        newName += "." + extension;
      }
      checkName = newName;
    }
  }

  /**
   * get all connected objects
   *
   * @param connectedObjects Map with connected objects
   * @throws Exception throws Exception
   */
  public void getAllConnectedObjects(Map<Long, GlobalObjectClientBean> connectedObjects) throws Exception {
    SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, MAINOBJECT_ATTRIBUTE, this, false, sessionController.getClassObject(CLASS_NAME));
    if (socb != null) {
      for (SuperObjectClientBean superObj : socb) {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) superObj;
        if (!gocb.getId().equals(this.getId()) && !connectedObjects.containsKey(gocb.getId())) {
          connectedObjects.put(gocb.getId(), gocb);
          gocb.getAllConnectedObjects(connectedObjects);
        }
      }
    }
    RelationObjectClientBean[] relations = getRightwardRelations();
    if (relations != null) {
      for (RelationObjectClientBean relation : relations) {
        boolean isConnected = relation.isConnectedObject();
        if (isConnected) {
          GlobalObjectClientBean rightObj = relation.getRightObject();
          if (!connectedObjects.containsKey(rightObj.getId())) {
            connectedObjects.put(rightObj.getId(), rightObj);
            rightObj.getAllConnectedObjects(connectedObjects);
          }
        }
      }
    }
  }

  /**
   * gets the belonging object of a history object or private working copy
   * <P>
   * If this is no history object or private working copy, the main object will be
   * returned.
   *
   * @return belonging globalobject
   * @throws Exception exception
   */
  @ObjDocAttribute("get the belonging object, that this object belongs to (e.g. main version, or" + " in case of a private working copy (pwc), the main object)")
  public GlobalObjectClientBean getBelongingObject() throws Exception {
    if (isHistoryObject()) {
      GlobalObjectClientBean[] mo = getLeftwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
      if (mo != null && mo.length > 0) {
        return mo[0];
      }
    } else {
      GlobalObjectClientBean[] workingCopyObjects = getLeftwardGenericRelationObjects("PrivateWorkingCopy");
      if (workingCopyObjects != null && workingCopyObjects.length > 0) {
        return workingCopyObjects[0];
      }
    }
    return getMainObject();
  }

  /**
   * get the user, connected to this object
   *
   * @return lastmodifier
   * @throws Exception exception
   */
  public DirectoryObjectClientBean getAssociatedUser() throws Exception {
    return getLastModifier();
  }

  /**
   * Gets the id of the current GlobalObject
   *
   * @return the id as a String
   */
  @Override
  public String id() throws Exception {
    return getId().toString();
  }

  /**
   * get remoteIds from object (for connected remote roi systems)
   *
   * @return list of remoteIds and their systems
   * @throws Exception exception
   */
  @ObjDocAttribute("list of remoteIds with their systemIds (ids of this object on other" + " systems)")
  public Map<String, String> getRemoteIds() throws Exception {
    Map<String, String> retMap = new HashMap<String, String>();
    RemoteRelationUtils rru = new RemoteRelationUtils(sessionController);
    RemoteRelationObjectClientBean[] remRels = rru.getRemoteIdsFromGlobalObject(this);
    if (remRels != null) {
      for (RemoteRelationObjectClientBean remRel : remRels) {
        retMap.put(remRel.getSystemId(), remRel.getRemoteId());
      }
    }
    return retMap;
  }

  @ObjDocAttribute("set remoteIds fro a remote system. The parameter is given as systemid;remoetid,"
    + " when the remote id is not given, all entries with the given system id are removed")
  public void setRemoteId(String remoteIdAndSystemId) throws Exception {
    String systemId = remoteIdAndSystemId;
    String remoteId = null;
    if (systemId.indexOf(";") != -1) {
      remoteId = systemId.split(";", -1)[1];
      systemId = systemId.split(";", -1)[0];
      if (remoteId.trim().length() == 0) {
        remoteId = null;
      }
    }
    RemoteRelationUtils rru = new RemoteRelationUtils(sessionController);
    if (remoteId == null) {
      rru.deleteRemoteRelationObject(this, null, systemId);
    } else {
      rru.createRemoteRelation(this, remoteId, systemId);
    }
  }

  /**
   * get generated content hashes from the object, listed by ident
   *
   * @return content hashes, listed by ident
   * @throws Exception exception
   */
  @ObjDocAttribute("get generated content hashes from the object, listed by ident")
  protected Map<String, String> getContentHashesInternal() throws Exception {
    if (this instanceof ContentInterface) {
      Collection<ContentHashObjectClientBean> hashes = ContentHashUtils.getHashes(sessionController, (ContentInterface) this, null);
      Map<String, String> ret = new HashMap<String, String>();
      if (hashes != null) {
        for (ContentHashObjectClientBean hash : hashes) {
          ret.put(hash.getIdent(), hash.getHash());
        }
      }
      return ret;
    } else {
      return null;
    }
  }

  @ObjDocAttribute("set a content hash code with the given ident to the given object,"
    + " format: ident;hashcode")
  protected void setContentHashInternal(String identAndHash) throws Exception {
    if (identAndHash.indexOf(";") == -1) {
      throw new IllegalArgumentException("please specify an ident and a hashcode seperated by ;");
    }
    if (this instanceof ContentInterface) {
      String ident = identAndHash.substring(0, identAndHash.indexOf(";"));
      String hash = identAndHash.substring(identAndHash.indexOf(";") + 1);
      ContentInterface ci = (ContentInterface) this;
      ContentHashUtils.setContentHash(sessionController, ci, ident, hash);
    }
  }

  public void addToPathDateQueue() throws Exception {
    PathDateService.addToPathDateQueue(this);
  }

  /**
   * Ändern einer Eigenschaft ohne Benachrichtigungs E-Mail
   *
   * @param def Definition mit den zu ändernden Eigenschaften
   * @throws Exception Error
   */
  public void updateSilent(SuperObjectClientBeanDefinition def) throws Exception {
    try (
      Transaction t = new Transaction();) {
      if (def.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE) == null) {
        // keep the current last modifier
        def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE));
      }
      if (def.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) == null) {
        // keep the current last modify date
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE));
      }
      def.setSystemOption("", "");
      update(def);
      t.commit();
    }
  }

  /**
   * checkout object
   *
   * @param versionToCheckOut version to check out
   * @return versionObject of checked out object
   * @throws Exception exception
   */
  public GlobalObjectClientBean checkOut(GlobalObjectClientBean versionToCheckOut) throws Exception {
    GlobalObjectClientBean belongObj = getBelongingObject();
    if (!belongObj.getMayCheckOut()) {
      ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
    }
    GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
    return remObj.checkOut(sessionController, belongObj, versionToCheckOut);
  }

  /**
   * check in object
   *
   * @param checkInComment comment, why checkin is executed
   * @param versionNumber  version number, new version number of object
   * @param isMajorVersion is object major version
   * @return new version object
   * @throws Exception exception
   */
  public GlobalObjectClientBean checkIn(String checkInComment, String versionNumber, boolean isMajorVersion) throws Exception {
    GlobalObjectClientBean belongObj = getBelongingObject();
    if (!belongObj.getMayCheckOut()) {
      ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
    }
    if (belongObj.isMutable() && belongObj.isWritable()) {
      GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
      return remObj.checkIn(sessionController, checkInComment, versionNumber, isMajorVersion, belongObj);
    } else {
      if (sessionController.isAdminEnabled()) {
        ExceptionUtils.handleException("No Access (also as admin, maybe systemFlags)", "valdator.roi.remote.exception.NoAccess", 21);
      }
      return sessionController.asAdmin().getGlobalObjectById(belongObj.id).checkIn(checkInComment, versionNumber, isMajorVersion);
    }
  }

  /**
   * cancels the checkout
   *
   * @throws Exception
   */
  public void cancelCheckOut() throws Exception {
    GlobalObjectClientBean belongObj = getBelongingObject();
    if (!belongObj.getMayCheckOut()) {
      ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
    }
    GlobalObjectRemote remObj = (GlobalObjectRemote) belongObj.getRemoteReference();
    remObj.cancelCheckOut(sessionController, belongObj);
  }

  /**
   * get private working copy of this object
   *
   * @return working copy or null
   * @throws Exception exception
   */
  @ObjDocAttribute("get the private working copy of this object (has to be checked out before)")
  public GlobalObjectClientBean getWorkingCopy() throws Exception {
    GlobalObjectClientBean[] workingCopyObjects = getRightwardGenericRelationObjects("PrivateWorkingCopy");
    if (workingCopyObjects != null && workingCopyObjects.length > 0) {
      return workingCopyObjects[0];
    }
    return null;
  }

  /**
   * check if the object is checked out
   *
   * @return true, if object is checked out
   * @throws Exception exception
   */
  @ObjDocAttribute("check if the object is checked out (has a private working copy)")
  public boolean isCheckedOut() throws Exception {
    GlobalObjectClientBean belongObj = getBelongingObject();
    if (belongObj.isPrivateWorkingCopy()) {
      return true;
    }
    RelationObjectClientBean[] pwcRelations = belongObj.getRightwardGenericRelations("PrivateWorkingCopy");
    return pwcRelations != null && pwcRelations.length > 0;
  }

  /**
   * check if the object is checked out by me
   *
   * @return true, if object is checked out by me
   * @throws Exception exception
   */
  @ObjDocAttribute("check if the object is checked out by the current user")
  public boolean isCheckedOutByMe() throws Exception {
    if (!this.isCheckedOut()) {
      return false;
    }
    DirectoryUserObjectClientBean lockedBy = this.getBelongingObject().getLockedBy();
    return lockedBy != null && lockedBy.getId().equals(sessionController.getLoginUserId());
  }

  /**
   * check if this object is a private working copy (checked out)
   *
   * @return true, if object is private working copy
   * @throws Exception exception
   */
  @ObjDocAttribute("check if this object is a private working copy (has to be checked out" + " before)")
  public boolean isPrivateWorkingCopy() throws Exception {
    if (getLeftwardGenericRelations("PrivateWorkingCopy") != null) {
      return true;
    }
    return false;
  }

  /**
   * get version number
   *
   * @return version number
   * @throws Exception exception
   */
  @ObjDocAttribute("the version number of this object")
  public String getVersionNumber() throws Exception {
    String versionNumberAttribute = MetaDbSuperCache.getSimplePropertyValue(this.sessionController, //
      "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttribute", //
      "VersionNumber");
    AttributeValue av = this.getExtendedAttribute(versionNumberAttribute);
    if (av != null) {
      return av.getString();
    }
    return null;
  }

  /**
   * get Checkin Comment
   *
   * @return checkin comment
   * @throws Exception exception
   */
  @ObjDocAttribute("the checkin comment of this object")
  public String getCheckinComment() throws Exception {
    String checkinCommentAttribute = MetaDbSuperCache.getSimplePropertyValue(this.sessionController, //
      "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/CheckinCommentAttribute", //
      "CheckinComment");
    AttributeValue av = this.getExtendedAttribute(checkinCommentAttribute);
    if (av != null) {
      return av.getString();
    }
    return null;
  }

  public FolderObjectClientBean getPWCFolder(SessionController sessionController) throws Exception {
    GlobalObjectRemote remObj = (GlobalObjectRemote) getRemoteReference();
    return remObj.getPWCFolder(this.sessionController);
  }

  /**
   * check if the user is allowed to insert items here
   *
   * @return true, if user is allowed to insert items
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may insert items here")
  public boolean getMayInsert() throws Exception {
    return checkEffectiveAccess(16384L);
  }

  /**
   * check if the user is allowed to remove items from here
   *
   * @return true, if user is allowed to remove items
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may remove items from here")
  public boolean getMayRemove() throws Exception {
    return checkEffectiveAccess(32768L);
  }

  /**
   * check if the current user is allowed to remove this object from the given folder
   *
   * @param parent folder to remove from
   * @return true, if user is allowed to romove object
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may remove items from here with parent")
  public boolean mayRemove(FolderObjectClientBean parent) throws Exception {
    boolean mayRemove = checkEffectiveAccess(32768L);
    if (mayRemove) {
      mayRemove = parent.canRemoveItem(sessionController, this);
    }
    return mayRemove;
  }

  /**
   * check if the user is allowed to delete this object
   *
   * @return true, if user is allowed to delete
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may delete this object")
  public boolean getMayDelete() throws Exception {
    return checkEffectiveAccess(16L);
  }

  /**
   * check if the user is allowed to modify this document
   *
   * @return true, if user is allowed to modify the document
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may update this object")
  public boolean getMayModify() throws Exception {
    return checkEffectiveAccess(2L);
  }

  /**
   * check if the user is allowed to checkout this document
   *
   * @return true, if user is allowed to checkout the document
   * @throws Exception exception
   */
  @ObjDocAttribute("true if the current user may check out this object")
  public boolean getMayCheckOut() throws Exception {
    return checkEffectiveAccess(1048613L);
  }

  public boolean createAccessCounterObject() {
    return false;
  }

  public boolean shouldMakeHistory() {
    return false;
  }

  public boolean countDownloadQuota() {
    return false;
  }

  @Override
  protected void invalidateAllAttributes() throws Exception {
    super.invalidateAllAttributes();
    behavior = null;
  }

  @ObjDocAttribute("returns the amount of history objects for this object")
  public int getHistoryCount() throws Exception {
    ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
    return chu.getHistoryCount(this);
  }

  public void remove() throws Exception {
    RelationObjectClientBean[] relations = this.getLeftwardRelations();
    if (relations != null) {
      for (RelationObjectClientBean relation : relations) {
        relation.delete();
      }
    }
    setExpirationDate(new Date());
  }

  public boolean belongsToUser() throws Exception {
    return false;
  }

  public boolean ownedBy(DirectoryObjectClientBean directoryObject) throws Exception {
    return this.getOwnerId().equals(directoryObject.getId());
  }

  public boolean supportsContentTask() {
    return true;
  }

  public boolean hasSubContent() {
    return false;
  }

  public boolean hasTextContent() {
    return true;
  }

  public String useLastAddedRelationClass() {
    return FolderRelationObjectClientBean.CLASS_NAME;
  }

  public GlobalObjectClientBean[] getSubObjects() throws Exception {
    SuperObjectClientBean[] subObjects = sessionController.getSuperObjectByAttribute(sessionController, MAINOBJECT_ATTRIBUTE, this.getId(), false, sessionController.getClassObject(CLASS_NAME));
    if (subObjects == null) {
      return new GlobalObjectClientBean[0];
    }
    List<GlobalObjectClientBean> result = new ArrayList<>(subObjects.length);
    for (SuperObjectClientBean subObject : subObjects) {
      if (!this.equals(subObject)) {
        result.add((GlobalObjectClientBean) subObject);
      }
    }
    return result.toArray(new GlobalObjectClientBean[result.size()]);
  }

  public boolean isMailBody() throws Exception {
    return getLeftwardRelationCount(MailBodyRelationObjectClientBean.CLASS_NAME) > 0;
  }

  /**
   * @return true, if object is leftwardobject of a MailMsgRelation
   * @throws Exception exception
   */
  public boolean isMailMsg() throws Exception {
    return getLeftwardRelationCount(MailMsgRelationObjectClientBean.CLASS_NAME) > 0;
  }

  public boolean isMailAttachment() throws Exception {
    return getLeftwardRelationCount(MailAttachmentsRelationObjectClientBean.CLASS_NAME) > 0;
  }

  public List<Long> getSystemFlag() throws Exception {
    List<Long> result = new ArrayList<Long>();
    long flags = getSystemFlags();
    long flag = 1;
    while (flags > 0) {
      if ((flags & 1) == 1) {
        result.add(flag);
      }
      flags >>>= 1;
      flag <<= 1;
    }
    return result;
  }

  /**
   * Get all history objects of this object
   *
   * @return array with history objects
   * @throws Exception exception
   */
  @ObjDocAttribute("get all history objects/versions of this object")
  public GlobalObjectClientBean[] getHistoryObjects() throws Exception {
    SuperObjectClientBean[] socbHist = getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
    ArrayList<GlobalObjectClientBean> gocb = new ArrayList<GlobalObjectClientBean>();
    if (socbHist != null) {
      for (SuperObjectClientBean obj : socbHist) {
        if (obj instanceof GlobalObjectClientBean) {
          if (((GlobalObjectClientBean) obj).isHistoryObject()) {
            gocb.add((GlobalObjectClientBean) obj);
          }
        }
      }
    }
    return gocb.toArray(new GlobalObjectClientBean[0]);
  }

  @ObjDocAttribute("returns true, if advanced search is present, useable in selectors")
  public boolean getAdvancedSearch() throws Exception {
    if (supportsAdvancedSearch == null) {
      try (
          IndexHandlerInterface ih = IndexHelper.getIndexHandlerDefault();) {
        supportsAdvancedSearch = ih.supportsAdvancedSearch();
      }
    }
    return supportsAdvancedSearch;
  }

  public void reIndex() throws Exception {
    MessageUtils mu = new MessageUtils();
    mu.sendUpdateEvent(this, this.getNewDefinition(sessionController));
  }

  private void logEA(String msg) {
    logEAStatic(msg, this);
  }

  private static void logEAStatic(String msg, GlobalObjectClientBean obj) {
    if (enableLogEA) {
      String name = null;
      String info = null;
      String id = null;
      Long commitId = null;
      try {
        name = obj.getName();
      } catch (Exception e) {
      }

      try {
        info = obj.getSessionController().getCredential().getModulInfo();
      } catch (Exception e) {
      }

      try {
        id = obj.getID();
      } catch (Exception e) {
      }

      try {
        commitId = RoiTransactionHandler.getTransactionInternalId();
      } catch (Exception e) {
      }

      System.out.println("logEA: object (" + info + "\t" + commitId + "):\t" + id + ",\t" + name + ":\t" + msg);
    }
  }

  public boolean supportsAXOs() {
    return true;
  }

  public GlobalObjectClientBean ensureHistory() throws Exception {
    SessionController sc = this.sessionController.getSessionWithEnsuredHistory(id);
    return sc.getGlobalObjectById(id);
  }

  public String getPossibleNoAccessCause() throws Exception {
    List<String> causes = new ArrayList<>();
    if (this.getSystemFlags() > 0) {
      causes.add("systemFlags=" + this.getSystemFlags());
    }
    if (this.getLockState() > 0) {
      causes.add("lockState=" + this.getLockState());
    }

    causes.add("className=" + this.getClassName());
    causes.add("");

    if (causes.size() > 0) {
      return " (possible causes: " + String.join(", ", causes) + ")";
    } else {
      return "";
    }
  }

  public boolean supportsTrash() throws Exception {
    return this.isMainObject();
  }
}
