/*
 * Turns a parsed sequence of objects into actions on the repository reached through the
 * SessionController. New class definitions are created, with Java sources generated from template
 * folders, and existing ones are updated. Users and object instances are created or updated,
 * objects are copied, and XML jobs are sent to remote web services. create walks the ParserObject
 * in order and dispatches on each element's runtime type. Within one call, a savepoint table, an
 * internal-variable table and the result vector are shared across every RoiXMLObject element.
 * Source generation first copies a template folder into a per-class folder and then rewrites
 * placeholders in named files inside it, so the copy must come before the rewrites.
 */
package valdator.roi.parser.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.system.AbortTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.EndTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CreateRoiObjectsFromParseObject {

  /**
   * Repository folder holding the ejb source templates; createJavaObjects copies it as a whole
   * into the per-class folder under ADMINSAVEPATH_OFFSET.
   */
  private String ADMINPATH_OFFSET = "/Administration/RoiCreateJavaObjects/RoiSourceTemplates/ejb";

  /**
   * Root for generated sources: each class gets its own subfolder named after it, and every
   * generated file path is built as this root, "/", the class name, then a template-relative path.
   */
  private String ADMINSAVEPATH_OFFSET = "/Administration/RoiCreateJavaObjects/CreateJavaClasses";

  /**
   * Template folder for the sync sources, copied by createJavaObjectsForSync into the same
   * per-class folder as the ejb templates.
   */
  private String ADMINPATH_SYNC_OFFSET = "/Administration/RoiCreateJavaObjects/RoiSourceTemplates/sync";

  /**
   * Placeholder replaced by the class name in both file names and file contents. It also appears
   * in the relative paths passed to updateJavaClass, because the copied files still carry it in
   * their names until they are rewritten.
   */
  private String CLASSNAME_ATTRIBUTE = "${ClassName}";

  /**
   * Replaced in the generated ClientBean file by the setters, with the reference marker removed,
   * followed by the getters.
   */
  private String ATTRIBUTESCLIENTBEAN_ATTRIBUTE = "${AttributesClientBean}";

  /**
   * Replaced in the generated ClientBeanDefinition file by the setters only, with the reference
   * marker expanded to the class's ClientBean prefix.
   */
  private String ATTRIBUTESCLIENTBEANDEFINITION_ATTRIBUTE = "${AttributesClientBeanDefinition}";

  /**
   * Replaced by the superclass name exactly as given in the ClassObject; unlike the lookup in
   * createNewClassObject, it is not uppercased.
   */
  private String EXTENDEDCLASSNAME_ATTRIBUTE = "${ExtendClassName}";

  /**
   * Replaced by the class name in upper case, e.g. "Invoice" becomes "INVOICE".
   */
  private String CLASSNAMETABLE_ATTRIBUTE = "${ClassNameTable}";

  /**
   * Replaced by the ClassObject's package offset; when that offset is null, no sources are
   * generated at all.
   */
  private String PACKAGEOFFSET_ATTRIBUTE = "${PackageOffset}";

  private String NEWLINE = "\n";

  /**
   * Marker written before the constant name inside each generated setter. It is removed for the
   * ClientBean file and expanded to "<ClassName>ClientBean." for the definition file, so the
   * constant is qualified only where it lives in another class.
   */
  private String CLIENTBEANREF = "${ClientBeanRef}";

  /**
   * Filled with the Java type chosen from the attribute's data type; if the data type matches no
   * branch in createAttributes, this placeholder stays in the generated text.
   */
  private String DATATYPE = "${DATATYPE}";

  /**
   * Filled with the accessor call appended after getAttribute(...) in the generated getter, e.g.
   * "getString()" for STRING.
   */
  private String GETDATATYPE = "${GETDATATYPE}";

  /**
   * Replaced in the ClientBean file by the block of generated attribute-name constants.
   */
  private String ATTRIBUTEDEFINITION = "${AttributeDefinition}";

  /**
   * Every repository lookup, creation, update and copy in this class goes through this controller.
   */
  private SessionController sessionController = null;

  /**
   * Base folder for relative paths in copyObject, also handed to CreateOrUpdateRoiObjectInstance.
   * It stays null when the one-argument constructor is used, and a relative copy path then raises
   * an exception.
   */
  private FolderObjectClientBean actFolder = null;

  public CreateRoiObjectsFromParseObject(SessionController sessionController, FolderObjectClientBean actFolder) {
    this.sessionController = sessionController;
    this.actFolder = actFolder;
  }

  /**
   * Leaves actFolder null, so only absolute paths work in copy elements.
   */
  public CreateRoiObjectsFromParseObject(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * Processes elements strictly in parser order and returns the vector that
   * CreateOrUpdateRoiObjectInstance fills; a null ParserObject yields an empty vector. Elements of
   * unlisted types are skipped. An exception from any branch ends the loop, and the effects of
   * elements already handled remain in place.
   */
  public Vector create(ParserObject po) throws Exception {
    Vector returnVector = new Vector();
    if (po != null) {

      // Both tables are created once per call and passed to every RoiXMLObject element, so entries
      // placed in them persist from one element to the next.
      Hashtable savepoint = new Hashtable();
      Hashtable internalVariables = new Hashtable();

      int len = po.size();
      for (int i = 0; i < len; i++) {
        Object o = po.getParserObject(i);

        if (o instanceof ClassObject) {
          ClassObject co = (ClassObject) o;
          // A class that is not flagged as an update is created in the database first. Source
          // generation follows, and any failure there is only logged: the class stays created and
          // the loop continues.
          if (co.getUpdate() == false) {
            createNewClassObject(co);
            try {
              createJavaObjects(co);
              createJavaObjectsForSync(co);
            } catch (Exception e) {
              System.err.println("INFO : ---- Keine Source erzeugt für Object " + co.getName());
            }
          } else
            updateClassObject(co);

        } else if (o instanceof ParseXmlServiceObject) {
          parseXmlService((ParseXmlServiceObject) o);
        } else if (o instanceof UserManagerBean) {
          UserManagerBean userManagerBean = (UserManagerBean) o;
          // Without a source user name a new user is created. Otherwise the existing user with
          // that name is fetched and updated from the bean.
          if (userManagerBean.getMakeUpdateFromUserName() == null) {
            UserManager um = new UserManager(sessionController);
            um.create(userManagerBean);
          } else {
            DirectoryUserObjectClientBean du = sessionController.getUserByName(userManagerBean
                    .getMakeUpdateFromUserName());
            UserManager um = new UserManager(sessionController);
            um.update(userManagerBean, du);
          }
        } else if (o instanceof RoiXMLObject) {
          RoiXMLObject rxo = (RoiXMLObject) o;
          // A fresh helper is built for each element, but it always receives the same controller,
          // folder, tables and result vector.
          CreateOrUpdateRoiObjectInstance couri = new CreateOrUpdateRoiObjectInstance(sessionController, actFolder);
          // A false result ends the whole run at once. The vector collected so far is returned,
          // and later elements are not processed.
          if (couri.createOrUpdate(rxo, savepoint, returnVector, internalVariables) == false)
            return returnVector;

        } else if (o instanceof CopyObjectBean) {
          // Any Throwable, Errors included, is rethrown as an Exception whose message carries the
          // full stack-trace text.
          try {
            CopyObjectBean cob = (CopyObjectBean) o;
            copyObject(cob);
          } catch (Throwable t) {
            StringUtils su = new StringUtils();
            throw new Exception("Error in CopyObject\n:" + su.exceptionToString(t));
          }
        } else if (o instanceof MetaDbBean) {
          try {
            MetaDbBean mdbb = (MetaDbBean) o;
            doMetaDb(mdbb);
          } catch (Throwable t) {
            StringUtils su = new StringUtils();
            throw new Exception("Error in MetaDbBean\n:" + su.exceptionToString(t));
          }
        }

      }

    }
    return returnVector;
  }

  /**
   * Resolves both paths and requires that the source exists and the destination does not. It then
   * builds a definition from the source, overrides name, target folder and optional acl, owner and
   * creator, and copies it. Example: with actFolder at "/Data", source "./a" and destination "b/c"
   * become "/Data/a" and "/Data/b/c".
   */
  private void copyObject(CopyObjectBean cob) throws Exception {
    String sourceObject = cob.getSourceObject();
    String destinationObject = cob.getDestinationObject();

    if (sourceObject == null)
      throw new Exception("Error in CopyObject\n: no SourceObject define");

    if (destinationObject == null)
      throw new Exception("Error in CopyObject\n: no DestinationObject define");

    // Paths without a leading "/" are relative to actFolder. A leading "./" is stripped first, so
    // "x" and "./x" resolve the same way.
    if (sourceObject.startsWith("/") == false) {
      if (sourceObject.startsWith("./"))
        sourceObject = sourceObject.substring(2);

      if (this.actFolder == null)
        throw new Exception("no rootfolder for sourceObject define");

      sourceObject = this.actFolder.getAnyFolderPath() + "/" + sourceObject;

    }
    if (destinationObject.startsWith("/") == false) {
      if (destinationObject.startsWith("./"))
        destinationObject = destinationObject.substring(2);

      if (this.actFolder == null)
        throw new Exception("no rootfolder for destinationObject define");

      destinationObject = this.actFolder.getAnyFolderPath() + "/" + destinationObject;

    }

    // The copy is refused when the source is missing or when an object already occupies the
    // destination path.
    GlobalObjectClientBean sourceGocb = sessionController.findGlobalObjectByPath(sourceObject);

    if (sourceGocb == null)
      throw new Exception("Error in CopyObject\n: no SourceObject \"" + sourceObject + "\" not found");

    GlobalObjectClientBean destinationGocb = sessionController.findGlobalObjectByPath(destinationObject);

    if (destinationGocb != null)
      throw new Exception("Error in CopyObject\n: DestinationObject \"" + destinationObject + "\" exists");

    DirectoryUserObjectClientBean owner = null;
    DirectoryUserObjectClientBean creator = null;
    AccessControlListObjectClientBean acl = null;

    // Each name given for acl, owner or creator must resolve, or the copy fails; a name that is
    // not given leaves that attribute untouched.
    if (cob.getAcl() != null) {
      acl = sessionController.getAclByName(cob.getAcl());
      if (acl == null)
        throw new Exception("Error in CopyObject\n: no Acl \"" + cob.getAcl() + "\" not found");
    }

    if (cob.getOwner() != null) {
      owner = sessionController.getUserByName(cob.getOwner());
      if (owner == null)
        throw new Exception("Error in CopyObject\n: no Owner \"" + cob.getOwner() + "\" not found");
    }

    if (cob.getCreator() != null) {
      creator = sessionController.getUserByName(cob.getCreator());
      if (creator == null)
        throw new Exception("Error in CopyObject\n: no Creator \"" + cob.getCreator() + "\" not found");
    }

    // Splits the destination at its last slash: "/Data/b/c" gives parent "/Data/b" and name "c".
    // The cast requires the parent to be a folder; any other object type there throws
    // ClassCastException.
    String parent = destinationObject.substring(0, destinationObject.lastIndexOf("/"));
    FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(parent);

    if (parentFolder == null)
      throw new Exception("Error in CopyObject\n: no DestinationObject Parent \"" + parent + "\" not exists");
    String name = destinationObject.substring(destinationObject.lastIndexOf("/") + 1);

    // Starts from the source object's own definition, then points it at the new parent folder
    // through the addToFolder option and gives it the new name.
    SuperObjectClientBeanDefinition def = sourceGocb.getDefinition(sessionController);

    def.setSystemOption("addToFolder", parentFolder);
    def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    // Collects the names of the attributes overridden below. They are handed over as the
    // leaveAttributesByCopy option, which is set only when at least one of acl, owner or creator
    // was given.
    Vector vLeafAttributesByCopy = new Vector();

    if (acl != null) {
      def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
      vLeafAttributesByCopy.addElement(GlobalObjectClientBean.ACL_ATTRIBUTE);
    }

    if (owner != null) {
      def.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(owner));
      vLeafAttributesByCopy.addElement(GlobalObjectClientBean.OWNER_ATTRIBUTE);
    }

    if (creator != null) {
      def.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(creator));
      vLeafAttributesByCopy.addElement(GlobalObjectClientBean.CREATOR_ATTRIBUTE);
    }

    int lenV = vLeafAttributesByCopy.size();
    if (lenV > 0) {
      // The option takes a String array, so the collected names are copied out of the vector in
      // order.
      String sLeafeAttributesByCopy[] = new String[lenV];
      for (int k = 0; k < lenV; k++) {
        sLeafeAttributesByCopy[k] = (String) vLeafAttributesByCopy.elementAt(k);
      }
      def.setSystemOption("leaveAttributesByCopy", sLeafeAttributesByCopy);

    }

    sourceGocb.copy(def);
  }

  private void doMetaDb(MetaDbBean mdbb) throws Exception {

  }

  /**
   * Requires at least one server and at least one job; otherwise it throws a message saying which
   * list is missing. For each server it logs in, opens a transaction if connected and runs every
   * job in that transaction. Only after all servers have finished are the transactions ended and
   * the sessions logged out. On any failure the finally block aborts the transactions that are
   * still open.
   */
  private void parseXmlService(ParseXmlServiceObject serviceObject) throws Exception {
    Vector servers = serviceObject.getServers();
    Vector jobs = serviceObject.getJobs();

    // Keyed by web-service session id, this table holds every server with an open transaction;
    // both the commit loop and the finally block walk it.
    Hashtable hServers = new Hashtable();
    StringUtils su = new StringUtils();

    DynaWebservicesCall wsCall = new DynaWebservicesCall();

    int len;

    if (servers != null && jobs != null && servers.size() > 0 && jobs.size() > 0) {

      try {
        len = servers.size();
        for (int i = 0; i < len; i++) {
          ParseXmlServerBean server = (ParseXmlServerBean) servers.elementAt(i);
          LoginRequestBean loginRequestBean = new LoginRequestBean();
          loginRequestBean.setUserName(server.getUsername());
          loginRequestBean.setPassWord(server.getPassword());
          LoginResponseBean loginResponseBean = (LoginResponseBean) wsCall.callStaticService(null, "StaticNgOsService",
                  "login", server.getUrl(), LoginResponseBean.class, loginRequestBean);
          // Any response with an error key throws here. That skips all remaining servers and jobs
          // and leaves the finally block to abort whatever is open.
          checkResponseError(loginResponseBean);
          // A server whose login reports not connected gets no transaction and no jobs, and no
          // error is raised for it.
          if (loginResponseBean.getConnected()) {
            System.err.println("Login is ok.");
            String wsSessionId = loginResponseBean.getWsSessionId();
            BeginTransactionRequestBean beginTransactionRequestBean = new BeginTransactionRequestBean();
            beginTransactionRequestBean.setTransactionTimeout(server.getTransactionTimeout());
            TransactionResponseBean transactionResponseBean = (TransactionResponseBean) wsCall.callStaticService(
                    wsSessionId, "NgOSSystemService", "beginTransaction", server.getUrl(),
                    TransactionResponseBean.class, beginTransactionRequestBean);
            checkResponseError(transactionResponseBean);
            String transactionId = transactionResponseBean.getTransactionId();

            System.err.println("do Job : ");
            System.err.println("WsSessionId : " + wsSessionId);
            System.err.println("TransactionId : " + transactionId);

            // The transaction id and login response are stored on the server bean so the later
            // end, abort and logout calls can reuse the session id and transaction.
            server.setTransactionId(transactionId);
            server.setLoginResponseBean(loginResponseBean);
            // The server is registered before its jobs run, so a failing job still leads to an
            // abort of its transaction in the finally block.
            hServers.put(wsSessionId, server);

            int lenJ = jobs.size();
            for (int x = 0; x < lenJ; x++) {
              // Each job is trimmed and sent as inner XML. Every connected server receives the
              // same job list in the same order.
              String xml = su.strTrim((String) jobs.elementAt(x));
              ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();
              parseXMLRequestBean.setInnerXML(xml);
              ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wsCall.callStaticService(wsSessionId,
                      "NgOSParseXmlService", "parse", server.getUrl(), ParseXMLResponseBean.class,
                      parseXMLRequestBean);
              checkResponseError(parseXMLResponseBean);
            }

          }

        }

        // The commit phase starts only after every server has run every job, so a failure anywhere
        // earlier leaves all transactions open for the abort. Hashtable key order is not insertion
        // order, so servers are committed in no fixed order.
        Enumeration enumT = hServers.keys();
        while (enumT.hasMoreElements()) {
          String wsSessionId = (String) enumT.nextElement();
          ParseXmlServerBean server = (ParseXmlServerBean) hServers.get(wsSessionId);

          System.err.println("Logout : " + server.getUrl());
          System.err.println("WsSessionId : " + server.getLoginResponseBean().getWsSessionId());
          System.err.println("TransactionId : " + server.getTransactionId());

          EndTransactionRequestBean endTransactionRequestBean = new EndTransactionRequestBean();
          endTransactionRequestBean.setTransactionId(server.getTransactionId());
          TransactionResponseBean responseBean = (TransactionResponseBean) wsCall.callStaticService(server
                  .getLoginResponseBean().getWsSessionId(), "NgOSSystemService", "endTransaction", server.getUrl(),
                  TransactionResponseBean.class, endTransactionRequestBean);
          checkResponseError(responseBean);

          LogoutRequestBean logoutRequestBean = new LogoutRequestBean();

          LogoutResponseBean logoutResponseBean = (LogoutResponseBean) wsCall.callStaticService(server
                  .getLoginResponseBean().getWsSessionId(), "StaticNgOsService", "logout", server.getUrl(),
                  LogoutResponseBean.class, logoutRequestBean);

          checkResponseError(logoutResponseBean);

          // a null url marks the server as committed, so the finally block skips the abort
          server.setUrl(null);

        }

      } catch (Throwable t) {
        // Any Throwable becomes an Exception carrying its stack-trace text. The finally block runs
        // before this exception leaves the method.
        String error = su.exceptionToString(t);
        throw new Exception(error);
      } finally {

        // Runs on success as well. By then every committed server has a null URL and is skipped.
        // After a failure, servers still holding a URL get abortTransaction and then logout.
        // Errors from these calls are caught and ignored, so the remaining servers are still
        // handled.
        Enumeration enumT = hServers.keys();
        while (enumT.hasMoreElements()) {
          String wsSessionId = (String) enumT.nextElement();
          ParseXmlServerBean server = (ParseXmlServerBean) hServers.get(wsSessionId);
          // Printed for every registered server, including committed ones, which show a null URL.
          System.err.println("Abort : " + server.getUrl());
          if (server.getUrl() != null) {
            try {
              AbortTransactionRequestBean abortTransactionRequestBean = new AbortTransactionRequestBean();
              abortTransactionRequestBean.setTransactionId(server.getTransactionId());
              TransactionResponseBean responseBean = (TransactionResponseBean) wsCall.callStaticService(server
                      .getLoginResponseBean().getWsSessionId(), "NgOSSystemService", "abortTransaction",
                      server.getUrl(), TransactionResponseBean.class, abortTransactionRequestBean);
              checkResponseError(responseBean);

              LogoutRequestBean logoutRequestBean = new LogoutRequestBean();
              LogoutResponseBean logoutResponseBean = (LogoutResponseBean) wsCall.callStaticService(server
                      .getLoginResponseBean().getWsSessionId(), "StaticNgOsService", "logout", server.getUrl(),
                      LogoutResponseBean.class, logoutRequestBean);

              checkResponseError(logoutResponseBean);

            } catch (Throwable e) {

            }
          }
        }
      }

    } else if ((servers == null || (servers != null && servers.size() == 0))
            && (jobs == null || (jobs != null && jobs.size() == 0)))
      throw new Exception(
              "Error in parseXmlService : no server and no job define \n(Check the Tags : <Servers><Server>..</Server><Server>..</Server> ...</Servers>)\n(Check the Tags : <Jobs><Job>..</Job><Job>..</Job> ...</Jobs>)\n");
    else if (servers == null || (servers != null && servers.size() == 0))
      throw new Exception(
              "Error in parseXmlService : no server define \n(Check the Tags : <Servers><Server>..</Server><Server>..</Server> ...</Servers>)\n");
    else if (jobs == null || (jobs != null && jobs.size() == 0))
      throw new Exception(
              "Error in parseXmlService : no job define \n(Check the Tags : <Jobs><Job>..</Job><Job>..</Job> ...</Jobs>)\n");

  }

  /**
   * Does nothing when the error key is null. Otherwise it prints and throws a message with the
   * response class name, the log error and the error key.
   */
  private void checkResponseError(DynaGenericResponseBean baseResponseBean) throws Exception {
    if (baseResponseBean.getErrorKey() != null) {
      String error = "parseXmlService : \n\nCheckError :" + baseResponseBean.getClass().getName() + "\nLogError    : "
              + baseResponseBean.getLogError() + "\nErrorKey    : " + baseResponseBean.getErrorKey() + "\n\n";
      System.err.println(error);
      throw new Exception(error);
    }
  }

  /**
   * Copies the parsed fields into a new class definition, upper-casing the database object name
   * and unique name. The superclass is looked up by its upper-cased name, so a missing superclass
   * throws before anything is created. getSuperClass must not return null, or toUpperCase throws
   * NullPointerException.
   */
  private void createNewClassObject(ClassObject co) throws Exception {
    ClassObjectClientBeanDefinition classDef = new ClassObjectClientBeanDefinition(sessionController);
    classDef.setDataBaseObjectName(co.getDataBaseObjectName().toUpperCase());
    classDef.setName(co.getName());
    classDef.setDescription(co.getDescription());
    classDef.setJndiNameHome(co.getJndiNameHome());
    classDef.setJndiNameEJB(co.getJndiNameEJB());
    classDef.setEJBHomeClass(co.getEJBHomeClass());
    classDef.setClientBeanClass(co.getClientBeanClass());
    classDef.setCallBackClassPath(co.getCallBackClassPath());
    classDef.setClassAcl(Boolean.valueOf(co.getClassAcl()));
    classDef.setAbstract(Boolean.valueOf(co.getAbstract()));
    classDef.setFinal(Boolean.valueOf(co.getFinal()));
    classDef.setPartitioned(Boolean.valueOf(co.getPartitioned()));
    classDef.setUniqueName(co.getUniqueName().toUpperCase());
    classDef.setActive(co.getActive());
    ClassObjectClientBean superClass = sessionController.getClassObject(co.getSuperClass().toUpperCase());
    if (superClass != null) {
      classDef.setSuperClass(superClass);
      Vector v = co.getAttributes();
      // Attribute definitions are attached before createDataBaseObject, so they are passed along
      // with the class in that single call.
      createAllAttributeDefinitions(classDef, v);
      sessionController.createDataBaseObject(classDef);
    } else
      throw new Exception("Superclass not Found (" + co.getSuperClass() + ")");
  }

  /**
   * Looks up the class by the update name as given, without upper-casing it as
   * createNewClassObject does. An otherwise empty definition holding only the parsed attributes is
   * then applied to that class.
   */
  private void updateClassObject(ClassObject co) throws Exception {
    ClassObjectClientBean cocb = sessionController.getClassObject(co.getUpdateClassName());
    if (cocb != null) {
      ClassObjectClientBeanDefinition classDef = new ClassObjectClientBeanDefinition(sessionController);
      Vector v = co.getAttributes();
      createAllAttributeDefinitions(classDef, v);
      sessionController.updateDataBaseObject(classDef, cocb);
    } else
      throw new Exception("No ClassName Found (" + co.getUpdateClassName() + ")");

  }

  /**
   * A null vector adds nothing. Each AttributeObject becomes one attribute definition, in vector
   * order, with its database object name and data type upper-cased.
   */
  private void createAllAttributeDefinitions(ClassObjectClientBeanDefinition classObjectClientBeanDefinition, Vector v)
          throws Exception {

    if (v != null) {
      int lenV = v.size();
      for (int j = 0; j < lenV; j++) {
        AttributeObject ao = (AttributeObject) v.elementAt(j);
        AttributeObjectClientBeanDefinition attrDef = new AttributeObjectClientBeanDefinition(sessionController);
        attrDef.setDataBaseObjectName(ao.getDataBaseObjectName().toUpperCase());
        attrDef.setName(ao.getName());
        attrDef.setActive(ao.getActive());
        attrDef.setDataType(ao.getDataType().toUpperCase());
        attrDef.setDataLength(ao.getDataLength());
        attrDef.setIsUnique(ao.getIsUnique());
        attrDef.setRequired(ao.getRequired());
        attrDef.setIndexed(ao.getIndexed());
        attrDef.setSetable(ao.getSetable());
        attrDef.setUpdateable(ao.getUpdateable());
        attrDef.setUniqueDataBaseObjects(ao.getUniqueDataBaseObjects());
        attrDef.setIndexedDataBaseObjects(ao.getIndexedDataBaseObjects());
        classObjectClientBeanDefinition.addAttributeDefinition(attrDef);
      }
    }
  }

  /**
   * Runs only when a package offset is set and the ejb template folder exists; otherwise it does
   * nothing. It ensures the per-class folder exists, deletes everything already in it, copies the
   * template folder in, rewrites seven files and then fills in the attribute code.
   */
  private void createJavaObjects(ClassObject co) throws Exception {

    String packageOffset = co.getPackageOffset();

    if (packageOffset != null) {

      RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);

      FolderObjectClientBean focbSourceFolder = (FolderObjectClientBean) sessionController
              .findGlobalObjectByPath(ADMINPATH_OFFSET);
      if (focbSourceFolder != null) {
        // createFullpath yields the per-class folder. Its existing items are deleted so each
        // generation of a class starts from an empty folder.
        FolderObjectClientBean focbDestFolder = roiFileSystem.createFullpath(ADMINSAVEPATH_OFFSET + "/" + co.getName());
        GlobalObjectClientBean[] items = focbDestFolder.getItems();
        if (items != null) {
          int lenItems = items.length;
          for (int i = 0; i < lenItems; i++) {
            items[i].delete();
          }
        }
        // The copied template folder is added under the per-class folder. The relative paths below
        // begin with "/ejb", which matches the last segment of ADMINPATH_OFFSET.
        FolderObjectClientBean focbCopyFolder = (FolderObjectClientBean) focbSourceFolder.copy(focbSourceFolder
                .getDefinition(sessionController));
        focbDestFolder.addItem(focbCopyFolder);
        // Each file is found under its template name, which still contains the class-name
        // placeholder. A file that does not exist is skipped by updateJavaClass.
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/beans/" + CLASSNAME_ATTRIBUTE + "EJB.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/callback/Custom" + CLASSNAME_ATTRIBUTE + "CallBack.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/callback/" + CLASSNAME_ATTRIBUTE + "CallBack.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/client/beans/" + CLASSNAME_ATTRIBUTE + "ClientBean.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/client/beans/" + CLASSNAME_ATTRIBUTE
                + "ClientBeanDefinition.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/interfaces/home/" + CLASSNAME_ATTRIBUTE + "Home.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/ejb/interfaces/remote/" + CLASSNAME_ATTRIBUTE + "Remote.java");
        // Must come after the rewrites above, because createAttributes looks up the ClientBean
        // files by their renamed, real class-name paths.
        createAttributes(co);

      }
    }
  }

  /**
   * Called after createJavaObjects and reuses the same per-class folder without clearing it, so
   * the ejb output stays alongside. It copies the sync templates and rewrites two files, but does
   * not run createAttributes.
   */
  private void createJavaObjectsForSync(ClassObject co) throws Exception {

    String packageOffset = co.getPackageOffset();

    if (packageOffset != null) {

      RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);

      FolderObjectClientBean focbDestFolder = roiFileSystem.createFullpath(ADMINSAVEPATH_OFFSET + "/" + co.getName());

      FolderObjectClientBean focbSourceFolder = (FolderObjectClientBean) sessionController
              .findGlobalObjectByPath(ADMINPATH_SYNC_OFFSET);
      if (focbSourceFolder != null) {
        FolderObjectClientBean focbCopyFolder = (FolderObjectClientBean) focbSourceFolder.copy(focbSourceFolder
                .getDefinition(sessionController));
        focbDestFolder.addItem(focbCopyFolder);
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/sync/beans/Ws" + CLASSNAME_ATTRIBUTE + "Bean.java");
        updateJavaClass(co, ADMINSAVEPATH_OFFSET, "/sync/wssessionfacade/beans/Ws" + CLASSNAME_ATTRIBUTE
                + "SessionFacade.java");
      }
    }
  }

  /**
   * Builds the path as offset + "/" + class name + className. Example: for class "Invoice",
   * "/ejb/beans/${ClassName}EJB.java" resolves to
   * ".../CreateJavaClasses/Invoice/ejb/beans/${ClassName}EJB.java", and the file is renamed to
   * InvoiceEJB.java. Its content then has the class name, upper-case table name, superclass and
   * package offset substituted.
   */
  private void updateJavaClass(ClassObject co, String offset, String className) throws Exception {
    StringUtils su = new StringUtils();
    String path = offset + "/" + co.getName() + className;
    FileObjectClientBean focb = (FileObjectClientBean) sessionController.findGlobalObjectByPath(path);
    if (focb != null) {
      // Only the placeholder part of the file name is replaced, so the template's prefix and
      // suffix are kept.
      focb.setName(su.strReplace(focb.getName(), CLASSNAME_ATTRIBUTE, co.getName()));
      String content = StringConverterUtils.toString(focb.getContentStream());
      content = su.strReplace(content, CLASSNAME_ATTRIBUTE, co.getName());
      content = su.strReplace(content, CLASSNAMETABLE_ATTRIBUTE, co.getName().toUpperCase());
      content = su.strReplace(content, EXTENDEDCLASSNAME_ATTRIBUTE, co.getSuperClass());
      content = su.strReplace(content, PACKAGEOFFSET_ATTRIBUTE, co.getPackageOffset());
      focb.setContent(StringConverterUtils.toStream(content));
    }

  }

  /**
   * Locates the ClientBean file by its real class name, so updateJavaClass must have renamed it
   * first. For each attribute it builds a setter, a getter and a name constant, then substitutes
   * them into the ClientBean and ClientBeanDefinition files.
   */
  private void createAttributes(ClassObject co) throws Exception {

    FileObjectClientBean focb = (FileObjectClientBean) sessionController.findGlobalObjectByPath(ADMINSAVEPATH_OFFSET
            + "/" + co.getName() + "/ejb/client/beans/" + co.getName() + "ClientBean.java");
    if (focb != null) {

      StringUtils su = new StringUtils();

      StringBuffer setAttributes = new StringBuffer();
      StringBuffer getAttributes = new StringBuffer();
      StringBuffer attributeDef = new StringBuffer();
      Vector v = co.getAttributes();
      // With a null attribute vector neither file is rewritten, and the attribute placeholders
      // remain in both.
      if (v != null) {
        int len = v.size();
        for (int i = 0; i < len; i++) {
          AttributeObject ao = (AttributeObject) v.elementAt(i);

          // Upper-casing makes the data-type match below case-insensitive against the upper-case
          // names.
          String datatype = ao.getDataType().toUpperCase();

          // Setter template: the reference marker sits directly before the constant name so it can
          // be removed or qualified later, and DATATYPE is filled in below.
          String setter = "  /**" + NEWLINE + "   *" + NEWLINE + "   */" + NEWLINE + "  public void set"
                  + ao.getName() + "(" + DATATYPE + " value)" + NEWLINE + "    throws Exception {" + NEWLINE
                  + "    setAttribute(" + CLIENTBEANREF + ao.getName().toUpperCase() + "_ATTRIBUTE," + NEWLINE
                  + "      AttributeValue.newAttributeValueObject(value));" + NEWLINE + "  }" + NEWLINE + NEWLINE;
          String getter = "  /**" + NEWLINE + "   *" + NEWLINE + "   */" + NEWLINE + "  public " + DATATYPE + " get"
                  + ao.getName() + "()" + NEWLINE + "    throws Exception {" + NEWLINE + "    return getAttribute("
                  + NEWLINE + "           " + ao.getName().toUpperCase() + "_ATTRIBUTE)." + GETDATATYPE + ";" + NEWLINE
                  + "  }" + NEWLINE + NEWLINE;

          // The constant declaration is padded with spaces to 70 characters before "=". Example:
          // for "Amount", "  public static final String AMOUNT_ATTRIBUTE" is 45 characters, so 25
          // spaces are added. A declaration already 70 or longer gets no padding.
          String attributedefinition = "  public static final String " + ao.getName().toUpperCase() + "_ATTRIBUTE";
          int lenA = attributedefinition.length();
          lenA = 70 - lenA;
          for (int k = 0; k < lenA; k++)
            attributedefinition += " ";
          attributedefinition += "=" + NEWLINE;
          // The constant's value is the attribute's database object name in upper case, on its own
          // indented line.
          attributedefinition += "                                                 \""
                  + ao.getDataBaseObjectName().toUpperCase() + "\";" + NEWLINE;
          attributeDef.append(attributedefinition);

          // Maps the data type to a Java type and a getter accessor. STRING, CISTRING and LONGTEXT
          // all map to String, and an unlisted type leaves both placeholders unreplaced.
          if (datatype.equals("STRING")) {
            setter = su.strReplace(setter, DATATYPE, "String");
            getter = su.strReplace(getter, DATATYPE, "String");
            getter = su.strReplace(getter, GETDATATYPE, "getString()");

          } else if (datatype.equals("CISTRING")) {
            setter = su.strReplace(setter, DATATYPE, "String");
            getter = su.strReplace(getter, DATATYPE, "String");
            getter = su.strReplace(getter, GETDATATYPE, "getString()");
          } else if (datatype.equals("LONGTEXT")) {
            setter = su.strReplace(setter, DATATYPE, "String");
            getter = su.strReplace(getter, DATATYPE, "String");
            getter = su.strReplace(getter, GETDATATYPE, "getString()");
          } else if (datatype.equals("LONG")) {
            setter = su.strReplace(setter, DATATYPE, "long");
            getter = su.strReplace(getter, DATATYPE, "long");
            getter = su.strReplace(getter, GETDATATYPE, "getLong()");
          } else if (datatype.equals("BOOLEAN")) {
            setter = su.strReplace(setter, DATATYPE, "boolean");
            getter = su.strReplace(getter, DATATYPE, "boolean");
            getter = su.strReplace(getter, GETDATATYPE, "getBoolean()");
          } else if (datatype.equals("INTEGER")) {
            setter = su.strReplace(setter, DATATYPE, "int");
            getter = su.strReplace(getter, DATATYPE, "int");
            getter = su.strReplace(getter, GETDATATYPE, "getInteger()");
          } else if (datatype.equals("DOUBLE")) {
            setter = su.strReplace(setter, DATATYPE, "double");
            getter = su.strReplace(getter, DATATYPE, "double");
            getter = su.strReplace(getter, GETDATATYPE, "getDouble()");
          } else if (datatype.equals("DATABASEOBJECT")) {
            setter = su.strReplace(setter, DATATYPE, "DataBaseObjectClientBean");
            getter = su.strReplace(getter, DATATYPE, "DataBaseObjectClientBean");
            getter = su.strReplace(getter, GETDATATYPE, "getDataBaseObjectClientBean(sessionController)");
          } else if (datatype.equals("GLOBALOBJECT")) {
            setter = su.strReplace(setter, DATATYPE, "GlobalObjectClientBean");
            getter = su.strReplace(getter, DATATYPE, "GlobalObjectClientBean");
            getter = su.strReplace(getter, GETDATATYPE, "getGlobalObjectClientBean(sessionController)");
          } else if (datatype.equals("INTERNALOBJECT")) {
            setter = su.strReplace(setter, DATATYPE, "InternalObjectClientBean");
            getter = su.strReplace(getter, DATATYPE, "InternalObjectClientBean");
            getter = su.strReplace(getter, GETDATATYPE, "getInternalObjectClientBean(sessionController)");
          } else if (datatype.equals("DATE")) {
            setter = su.strReplace(setter, DATATYPE, "Date");
            getter = su.strReplace(getter, DATATYPE, "Date");
            getter = su.strReplace(getter, GETDATATYPE, "getDate()");
          } else if (datatype.equals("DIRECTORYOBJECT")) {
            setter = su.strReplace(setter, DATATYPE, "DirectoryObjectClientBean");
            getter = su.strReplace(getter, DATATYPE, "DirectoryObjectClientBean");
            getter = su.strReplace(getter, GETDATATYPE, "getDirectoryObjectClientBean(sessionController)");
          } else if (datatype.equals("BOOLEAN_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "boolean[]");
            getter = su.strReplace(getter, DATATYPE, "boolean[]");
            getter = su.strReplace(getter, GETDATATYPE, "getBooleanArray(sessionController)");
          } else if (datatype.equals("DATE_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "Date[]");
            getter = su.strReplace(getter, DATATYPE, "Date[]");
            getter = su.strReplace(getter, GETDATATYPE, "getDateArrayObject(sessionController)");
          } else if (datatype.equals("INTEGER_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "int[]");
            getter = su.strReplace(getter, DATATYPE, "int[]");
            getter = su.strReplace(getter, GETDATATYPE, "getIntegerArray(sessionController)");
          } else if (datatype.equals("LONG_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "long[]");
            getter = su.strReplace(getter, DATATYPE, "long[]");
            getter = su.strReplace(getter, GETDATATYPE, "getLongArray(sessionController)");
          } else if (datatype.equals("DOUBLE_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "double[]");
            getter = su.strReplace(getter, DATATYPE, "double[]");
            getter = su.strReplace(getter, GETDATATYPE, "getDoubleArray(sessionController)");
          } else if (datatype.equals("STRING_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "String[]");
            getter = su.strReplace(getter, DATATYPE, "String[]");
            getter = su.strReplace(getter, GETDATATYPE, "getStringArrayObject(sessionController)");
          } else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "GlobalObjectClientBean[]");
            getter = su.strReplace(getter, DATATYPE, "GlobalObjectClientBean[]");
            getter = su.strReplace(getter, GETDATATYPE, "getGlobalObjectClientBeanArray(sessionController)");
          } else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "InternalObjectClientBean[]");
            getter = su.strReplace(getter, DATATYPE, "InternalObjectClientBean[]");
            getter = su.strReplace(getter, GETDATATYPE, "getInternalObjectClientBeanArray(sessionController)");
          } else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "DataBaseObjectClientBean[]");
            getter = su.strReplace(getter, DATATYPE, "DataBaseObjectClientBean[]");
            getter = su.strReplace(getter, GETDATATYPE, "getDataBaseObjectClientBeanArray(sessionController)");
          } else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
            setter = su.strReplace(setter, DATATYPE, "DirectoryObjectClientBean[]");
            getter = su.strReplace(getter, DATATYPE, "DirectoryObjectClientBean[]");
            getter = su.strReplace(getter, GETDATATYPE, "getDirectoryObjectClientBeanArray(sessionController)");
          }

          // Setters and getters are gathered separately, in attribute order, so each group stays
          // together in the output file.
          setAttributes.append(setter);
          getAttributes.append(getter);

        }
        String content = su.streamToString(focb.getContentStream());
        // In the ClientBean the constants live in the same class, so the marker is simply removed;
        // the setters are followed by the getters.
        content = su.strReplace(content, ATTRIBUTESCLIENTBEAN_ATTRIBUTE,
                su.strReplace(setAttributes.toString(), CLIENTBEANREF, "") + getAttributes.toString());
        content = su.strReplace(content, ATTRIBUTEDEFINITION, attributeDef.toString());
        focb.setContent(su.stringToStream(content));

        // The definition file receives only the setters, with the marker expanded to
        // "<ClassName>ClientBean.". For example, a setter there refers to
        // InvoiceClientBean.AMOUNT_ATTRIBUTE.
        focb = (FileObjectClientBean) sessionController.findGlobalObjectByPath(ADMINSAVEPATH_OFFSET + "/"
                + co.getName() + "/ejb/client/beans/" + co.getName() + "ClientBeanDefinition.java");
        if (focb != null) {
          content = su.streamToString(focb.getContentStream());
          content = su.strReplace(content, ATTRIBUTESCLIENTBEANDEFINITION_ATTRIBUTE, su.strReplace(
                  setAttributes.toString(), CLIENTBEANREF, co.getName() + "ClientBean."));
          focb.setContent(su.stringToStream(content));
        }
      }
    }
  }

}
