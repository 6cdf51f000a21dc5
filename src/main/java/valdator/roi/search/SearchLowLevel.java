/*
 * Turns a recorded list of search steps into one SQL select, runs it through the remote Search
 * bean and hands out its rows. The public set methods only append SearchClassIntern entries,
 * tagged with the current union level, to vSearch. openSearch then calls
 * setValdatorSearchObjectVector, which walks the entries once per union part and builds the from
 * list, the alias map, the selected columns and a stack of condition strings, then adds deletor
 * and access-control filters. Bind values gathered while building are merged into
 * bindAttributeValue in placeholder order. The result accessors need openSearch to have run first.
 */
package valdator.roi.search;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.home.SearchHome;
import valdator.roi.ejb.interfaces.remote.SearchRemote;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Instances keep the builder state in fields that setValdatorSearchObjectVector resets and
 * refills, while selectStatmentCache is static and shared by all instances.
 */
public class SearchLowLevel {

  /**
   * True when the statement must join the ACL user and object tables and filter rows per user.
   * setWithDeletorAndSetAccessSettings sets it only for the global object class, outside login,
   * when admin mode is off.
   */
  private boolean setAccessSettings;

  /**
   * Admin counterpart of setAccessSettings: joins only the ACL object table and checks the admin
   * revoke table. It is set when admin mode is on for a user who is not main admin.
   */
  private boolean setAdminAccessSettings;

  /**
   * Connective codes for search clauses. The public int overload of setSearchClause accepts only
   * AND and OR, while the builder's switch also maps NOT.
   */
  public static final int NOT = 0;
  protected static final String NOT_STR = "NOT";

  public static final int AND = 1;
  protected static final String AND_STR = "AND";

  public static final int OR = 2;
  protected static final String OR_STR = "OR";

  public static final int NOP = 3;

  /**
   * Prefix of every generated table alias. Classes get roi_0, roi_1 and so on in setClassname
   * order, and the deletor, count and access SQL write roi_0 for the master table.
   */
  private static final String ALIASE_NAME = "roi_";

  /**
   * Sort directions. The LOWER variants wrap the sort column in the database's lowercase function
   * before desc or asc is applied.
   */
  public static final int SORTORDER_DESCENDING = 0;
  public static final int SORTORDER_LOWER_DESCENDING = 1;
  public static final int SORTORDER_ASCENDING = 2;
  public static final int SORTORDER_LOWER_ASCENDING = 3;

  /**
   * Qualifier codes stored with each attribute condition and resolved in
   * setAttributeQualificationOnly. LIKE and NOT_LIKE values also pass through replaceWildeCards
   * first.
   */
  public static final int EQUAL = 0;
  public static final int LESS_THAN = 1;
  public static final int LESS_THAN_EQUAL= 2;
  public static final int GREATER_THAN= 3;
  public static final int GREATER_THAN_EQUAL= 4;
  public static final int NOT_EQUAL= 5;
  public static final int IS_NULL= 6;
  public static final int IS_NOT_NULL= 7;
  public static final int LIKE= 8;
  public static final int NOT_LIKE= 9;
  public static final int IN= 10;
  public static final int NOT_IN= 11;

  /**
   * Date-part codes that the DATE_COMP setters store as the qualification.
   */
  public static final int DATE_COMP_YEAR= 0;
  public static final int DATE_COMP_MONTH= 1;
  public static final int DATE_COMP_DAY= 2;
  public static final int DATE_COMP_HOUR= 3;
  public static final int DATE_COMP_MIN= 4;
  public static final int DATE_COMP_SEC= 5;

  /**
   * Remote result cursor set by openSearch; every item accessor delegates to it.
   */
  private SearchResultSet searchResultSet;

  /**
   * When true, the where clause admits only rows whose DELETOR is 0 or equals the current user id.
   * It is on by default and is cleared when the master class is not the global object class or
   * when a condition names the deletor attribute directly.
   */
  private boolean withDeletor = true;

  /**
   * Tags that tell the builder how to read a SearchClassIntern; only the fields that belong to the
   * tag are set.
   */
  public static final int OBJECTTYPE_ATTRIBUTE = 1;
  public static final int OBJECTTYPE_CONTENT = 2;
  public static final int OBJECTTYPE_SEARCHCLAUSE = 3;
  public static final int OBJECTTYPE_CLASSNAME = 4;
  public static final int OBJECTTYPE_JOIN = 5;
  public static final int OBJECTTYPE_CONTEXT = 6;
  public static final int OBJECTTYPE_SORTSPEZIFICATION = 7;
  public static final int OBJECTTYPE_ADDCLASSNAME_ALIAS = 8;
  public static final int OBJECTTYPE_DISTINCTSPEZIFICATION = 9;
  public static final int OBJECTTYPE_JOIN_POS = 10;
  public static final int OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION = 11;
  public static final int OBJECTTYPE_ATTRIBUTE_POS = 12;

  public static final int OBJECTTYPE_NOTYPE = -1;

  public static int SEARCHCLAUSE_NOCLAUSE = -1;

  public static int QUALIFICATION_NOQUALIFICATION = -1;

  /**
   * Class names and aliases of the union part being built, taken from its OBJECTTYPE_CLASSNAME
   * entry.
   */
  private String[] className;
  private String[] aliasClassName;
  /**
   * Every recorded step in call order. The entries of one union part are contiguous and their
   * levels never decrease, because unionlevel only grows.
   */
  private final Vector<SearchClassIntern> vSearch = new Vector<>();

  /**
   * Union part that new entries are tagged with. addUnion raises it, and the builder emits parts 0
   * through this value joined by union.
   */
  private int unionlevel = 0;

  /**
   * Postfix stack of condition strings. Conditions and joins push onto it, each AND/OR entry pops
   * two and pushes the combined text, and setAccessToSelect writes only the bottom entry.
   */
  private Vector<String> whereStack = new Vector<>();
  private final Vector<String> whereStack2 = new Vector<>();
  private final Vector<String> joinStack = new Vector<>();

  /**
   * Maps the upper-cased alias of each class in the current union part to its generated roi_
   * alias. getAlias fails on any key not registered here.
   */
  private Map<String, String> aliasHash = new Hashtable<>();

  /**
   * Final bind list handed to the remote search, in placeholder order: the deletor id, then the
   * condition values, then the access-control ids.
   */
  private Vector<Object> bindAttributeValue = new Vector<>();
  /**
   * Condition values collected while a union part is built. setBindVariables appends them to
   * bindAttributeValue and then starts a new vector.
   */
  private Vector<Object> bindAttributeValueFromSelect = new Vector<>();

  /**
   * Alias of the first class in the current union part. Null class names in conditions, joins and
   * sorts fall back to it.
   */
  private String masterTable;
  /**
   * Columns to select beyond the master id, keyed by upper-cased class alias. Each value is a
   * table mapping an upper-cased column name to that alias.
   */
  private Hashtable<String, Object> columnsHash = new Hashtable<>();

  /**
   * Statement text being built. It keeps growing across union parts, and on a cache hit it becomes
   * the cached buffer.
   */
  private StringBuffer select = new StringBuffer();
  private SearchRemote searchRemote;
  private final SessionController sessionController;

  /**
   * countOnly replaces the column list with a count of distinct master ids. countOnlyNoAccess also
   * drops the access filters; see setWithDeletorAndSetAccessSettings.
   */
  private boolean countOnly;
  private boolean countOnlyNoAccess;
  private boolean onlyOneElement;
  /**
   * Row limit applied through the database interface. -1 means no limit, and setOnlyOneElement
   * forces 1 at build time.
   */
  private int limit = -1;

  /**
   * Static cache of built statements, keyed by search name plus the three access and deletor
   * flags. On a hit only the bind values are recomputed, so one name must always stand for the
   * same structure of steps.
   */
  private static Hashtable<String, StringBuffer> selectStatmentCache = new Hashtable<>();
  /**
   * Distinct column spec. It is stored outside vSearch, so it applies to every union part and
   * replaces the default column list.
   */
  private SearchClassIntern distinctValues;
  /**
   * Besides switching getColumns to the distinct list, isDistinct suppresses the group-by text in
   * access-filtered listings.
   */
  private boolean isDistinct;

  public SearchLowLevel(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * Entries recorded after this call belong to the next union part. That part must again begin
   * with its own setClassname, because the aliases and the from list are reset for each part.
   */
  public void addUnion() {
    unionlevel++;
  }

  /**
   * Has no effect.
   */
  @Deprecated
  public void setBindOn() {
  }

  /**
   * Count query that keeps the access-control filters.
   */
  public void setCountOnly() {
    setCountOnly(false);
  }

  public void setWithDeletor(boolean withDeletor) {
    this.withDeletor = withDeletor;
  }

  /**
   * A true flag drops the access-control filters for the count. setWithDeletorAndSetAccessSettings
   * checks it only when setClassname or specialSearch runs, so this must be called before those.
   */
  public void setCountOnly(boolean flag) {
    this.countOnly = true;
    this.countOnlyNoAccess = flag;
  }

  public void setOnlyOneElement() {
    onlyOneElement = true;
  }

  /**
   * A negative value disables the limit; setAccessToSelect applies it.
   */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  /**
   * The arrays are parallel, one sort key per index. A null class means the master alias and a
   * null attribute means ID. If several sort entries are recorded in one union part, the last one
   * builds the order by.
   */
  public void setSortSpezification(String[] sClassnames, String[] sAttnames, int[] bOrders) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setSortClassnames(sClassnames);
    sci.setSortAttnames(sAttnames);
    sci.setSortOrders(bOrders);
    sci.setObjectType(OBJECTTYPE_SORTSPEZIFICATION);
    vSearch.addElement(sci);
  }

  /**
   * Positions are written into the order by as given, for example "2", with no alias. The builder
   * requires the class array to be null, which is set here.
   */
  public void setSortSpezificationByPosition(String[] positions, int[] bOrders) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setSortClassnames(null);
    sci.setSortAttnames(positions);
    sci.setSortOrders(bOrders);
    sci.setObjectType(OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION);
    vSearch.addElement(sci);
  }

  /**
   * Classes and attributes are parallel arrays. The class entries must be aliases known in
   * aliasHash when getColumns runs.
   */
  public void setDistinctSpezification(String[] sDistinctClassnames, String[] sDistinctAttnames) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setDistinctClassnames(sDistinctClassnames);
    sci.setDistinctAttnames(sDistinctAttnames);
    sci.setObjectType(OBJECTTYPE_DISTINCTSPEZIFICATION);
    distinctValues = sci;
    isDistinct = true;
  }

  /**
   * Aliases default to the class names themselves.
   */
  public void setClassname(String[] s) {
    setClassname(s, s, null, null);
  }

  public void setClassname(String[] s, String[] aliases) {
    setClassname(s, aliases, null, null);
  }

  /**
   * The first class becomes the master table. The access flags and withDeletor are decided here
   * from the session right away, not at build time.
   */
  public void setClassname(String[] s, String[] aliases, boolean[] delBehavior, boolean[] recBehavior) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setClassname(s);
    sci.setAliasClassname(aliases);
    sci.setObjectType(OBJECTTYPE_CLASSNAME);
    setWithDeletorAndSetAccessSettings(s);
    vSearch.addElement(sci);
  }

  public void addClassname(String classname, String alias) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setObjectType(OBJECTTYPE_ADDCLASSNAME_ALIAS);
    vSearch.addElement(sci);
  }

  /**
   * Codes other than AND and OR are ignored and record nothing.
   */
  public void setSearchClause(int searchClause) {
    if (searchClause == AND) {
      setSearchClauseAND();
    } else if (searchClause == OR) {
      setSearchClauseOR();
    }
  }

  /**
   * Combines the two most recently pushed conditions, with the later one written first. Pushing a,
   * then b, then calling this yields (b AND a).
   */
  public void setSearchClauseAND() {
      SearchClassIntern sci = new SearchClassIntern(unionlevel);
      sci.setSearchClause(AND);
      sci.setObjectType(OBJECTTYPE_SEARCHCLAUSE);
      vSearch.addElement(sci);
  }

  public void setSearchClauseOR() {
      SearchClassIntern sci = new SearchClassIntern(unionlevel);
      sci.setSearchClause(OR);
      sci.setObjectType(OBJECTTYPE_SEARCHCLAUSE);
      vSearch.addElement(sci);
  }

  /**
   * Builds "left alias.left attribute = right alias.right attribute", with null names defaulting
   * to the master alias and ID. The result is pushed like a condition, so it needs its own AND to
   * merge with the rest, and it adds no bind value.
   */
  public void setJoin(String rightClassname, String rightAttribteName,
      String leftClassname, String leftAttribteName) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setRightAttributeClassname(rightClassname);
    sci.setRightAttributeName(rightAttribteName);
    sci.setLeftAttributeClassname(leftClassname);
    sci.setLeftAttributeName(leftAttribteName);
    sci.setObjectType(OBJECTTYPE_JOIN);
    vSearch.addElement(sci);
  }

  /**
   * Positions index the class array given to setClassname and become roi_<pos> directly; for
   * example, 1 gives roi_1.
   */
  public void setJoin(int rightClassnamePos, String rightAttribteName,
      int leftClassnamePos, String leftAttribteName) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setRightAttClassnamePos(new Integer(rightClassnamePos));
    sci.setRightAttributeName(rightAttribteName);
    sci.setLeftAttClassnamePos(new Integer(leftClassnamePos));
    sci.setLeftAttributeName(leftAttribteName);
    sci.setObjectType(OBJECTTYPE_JOIN_POS);
    vSearch.addElement(sci);
  }

  /**
   * LIKE and NOT_LIKE values get database wildcard translation first; every other code is stored
   * as given.
   */
  public void setAttribute(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase, int qualifire) {
    if (qualifire == LIKE) {
      setAttributeLIKE(attClassnamePos, attName, attValue, ignoreCase);
    } else if (qualifire == NOT_LIKE) {
      setAttributeNOT_LIKE(attClassnamePos, attName, attValue, ignoreCase);
    } else {
      setAttributeData(attClassnamePos, attName, attValue, qualifire,
          ignoreCase);
    }
  }

  public void setAttribute(String attClassname, String attName,
      Object attValue, boolean ignoreCase, int qualifire) {
    if (qualifire == LIKE) {
      setAttributeLIKE(attClassname, attName, attValue, ignoreCase);
    } else if (qualifire == NOT_LIKE) {
      setAttributeNOT_LIKE(attClassname, attName, attValue, ignoreCase);
    } else {
      setAttributeData(attClassname, attName, attValue, qualifire, ignoreCase);
    }
  }

  public void setAttributeEQUAL(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, EQUAL,
        ignoreCase);
  }

  public void setAttributeNOT_EQUAL(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, NOT_EQUAL,
        ignoreCase);
  }

  public void setAttributeNOT_IN(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, NOT_IN,
        ignoreCase);
  }

  public void setAttributeIN(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, IN,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_DAY(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_DAY,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_HOUR(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_HOUR,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_MIN(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_MIN,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_MONTH(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_MONTH,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_SEC(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_SEC,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_YEAR(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, DATE_COMP_YEAR,
        ignoreCase);
  }

  public void setAttributeGREATER_THAN(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, GREATER_THAN,
        ignoreCase);
  }

  public void setAttributeGREATER_THAN_EQUAL(String attClassname,
      String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, GREATER_THAN_EQUAL,
        ignoreCase);
  }

  public void setAttributeIS_NOT_NULL(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, IS_NOT_NULL,
        ignoreCase);
  }

  public void setAttributeIS_NULL(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, IS_NULL,
        ignoreCase);
  }

  public void setAttributeLESS_THAN(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue, LESS_THAN,
        ignoreCase);
  }

  public void setAttributeLESS_THAN_EQUAL(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName, attValue,
        LESS_THAN_EQUAL, ignoreCase);
  }

  public void setAttributeLIKE(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName,
        replaceWildeCards(attValue), LIKE, ignoreCase);
  }

  public void setAttributeNOT_LIKE(String attClassname, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassname, attName,
        replaceWildeCards(attValue), NOT_LIKE, ignoreCase);
  }

  public void setAttributeEQUAL(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, EQUAL,
        ignoreCase);
  }

  public void setAttributeNOT_EQUAL(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, NOT_EQUAL,
        ignoreCase);
  }

  public void setAttributeNOT_IN(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, NOT_IN,
        ignoreCase);
  }

  public void setAttributeIN(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, IN,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_DAY(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_DAY,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_HOUR(int attClassnamePos,
      String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_HOUR,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_MIN(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_MIN,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_MONTH(int attClassnamePos,
      String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_MONTH,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_SEC(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_SEC,
        ignoreCase);
  }

  public void setAttributeDATE_COMP_YEAR(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, DATE_COMP_YEAR,
        ignoreCase);
  }

  public void setAttributeGREATER_THAN(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, GREATER_THAN,
        ignoreCase);
  }

  public void setAttributeGREATER_THAN_EQUAL(int attClassnamePos,
      String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue,
        GREATER_THAN_EQUAL, ignoreCase);
  }

  public void setAttributeIS_NOT_NULL(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, IS_NOT_NULL,
        ignoreCase);
  }

  public void setAttributeIS_NULL(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, IS_NULL,
        ignoreCase);
  }

  public void setAttributeLESS_THAN(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue, LESS_THAN,
        ignoreCase);
  }

  public void setAttributeLESS_THAN_EQUAL(int attClassnamePos,
      String attName, Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName, attValue,
        LESS_THAN_EQUAL, ignoreCase);
  }

  public void setAttributeLIKE(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName,
        replaceWildeCards(attValue), LIKE, ignoreCase);
  }

  public void setAttributeNOT_LIKE(int attClassnamePos, String attName,
      Object attValue, boolean ignoreCase) {
    setAttributeData(attClassnamePos, attName,
        replaceWildeCards(attValue), NOT_LIKE, ignoreCase);
  }

  /**
   * Translates the wildcard characters of a String through the database interface. Non-strings and
   * any failure leave the value unchanged.
   */
  private Object replaceWildeCards(Object attValue) {
    if (attValue instanceof String) {
      try {
        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
        String s = (String) attValue;
        s = dbi.replaceWildCards(s);
        attValue = s;
      } catch (Exception e) {
      }
    }
    return attValue;
  }

  /**
   * A null class means the master alias at build time. Naming the deletor attribute, in any letter
   * case, turns off the automatic deletor filter. A null attName throws NullPointerException here.
   */
  public void setAttributeData(String attClassname, String attName,
      Object attValue, int qual,
      boolean ignoreCase) {
    SearchClassIntern sci = new
        SearchClassIntern(unionlevel);
    sci.setAttributeQualification(qual);
    sci.setAttributeName(attName);
    sci.setAttributeValue(attValue);
    sci.setIgnoreCase(ignoreCase);
    sci.setObjectType(OBJECTTYPE_ATTRIBUTE);
    sci.setAttributeClassname(attClassname);
    if (attName.equalsIgnoreCase(
        valdator.roi.ejb.client.beans.GlobalObjectClientBean.DELETOR_ATTRIBUTE)) {
      withDeletor = false;
    }
    vSearch.addElement(sci);
  }

  /**
   * Same as the named form, but the class is given by position and stored in leftAttClassnamePos.
   * No class name is stored, so isCIColumn returns false for this entry and case folding comes
   * only from ignoreCase.
   */
  public void setAttributeData(int attClassnamePos, String attName,
      Object attValue, int qual,
      boolean ignoreCase) {
    SearchClassIntern sci = new
        SearchClassIntern(unionlevel);
    sci.setAttributeQualification(qual);
    sci.setAttributeName(attName);
    sci.setAttributeValue(attValue);
    sci.setIgnoreCase(ignoreCase);
    sci.setObjectType(OBJECTTYPE_ATTRIBUTE_POS);
    sci.setLeftAttClassnamePos(new Integer(attClassnamePos));
    if (attName.equalsIgnoreCase(
        valdator.roi.ejb.client.beans.GlobalObjectClientBean.DELETOR_ATTRIBUTE)) {
      withDeletor = false;
    }
    vSearch.addElement(sci);
  }

  public void setContext(String sWhere, String contectClassname) {
    SearchClassIntern sci = new SearchClassIntern(unionlevel);
    sci.setAttributeName(contectClassname);
    sci.setAttributeValue(sWhere);
    sci.setObjectType(OBJECTTYPE_CONTEXT);
    vSearch.addElement(sci);
  }

  private String setValdatorSearchObjectVector(String tableName, String searchName) throws Exception {
    whereStack = new Vector<String>();
    aliasHash = new Hashtable<String, String>();
    columnsHash = new Hashtable<String, Object>();
    int aliasCounter = 0;
    String aliasName = ALIASE_NAME;
    masterTable = null;
    StringBuffer from = new StringBuffer();
    String sort = null;
    bindAttributeValue = new Vector<Object>();
    bindAttributeValueFromSelect = new Vector<Object>();
    select = new StringBuffer();

    // The key carries the three flags because they change the SQL text. For example, search name
    // "byOwner" with access on, admin off and deletor on becomes byOwner_true_false_true.
    if (searchName != null) {
      searchName = searchName + "_" + setAccessSettings +
          "_" + setAdminAccessSettings + "_" + withDeletor;
    }

// Daten für CI wandeln
if (vSearch!=null) {
    // Lower-cases the String values of conditions that ignore case or whose column is CISTRING,
    // using Locale.ROOT so the result does not depend on the JVM locale. This changes the stored
    // entries and runs before the cache check, so both paths bind lower-cased values.
    for (Object sciObj: vSearch) {
      SearchClassIntern sci = (SearchClassIntern) sciObj;
        boolean ignoreCase = sci.getIgnoreCase();
        if (!ignoreCase && (sci.getObjectType() == SearchLowLevel.OBJECTTYPE_ATTRIBUTE || sci.getObjectType() == SearchLowLevel.OBJECTTYPE_ATTRIBUTE_POS)) {
          if (isCIColumn(sci.getAttributeClassname(),sci.getAttributeName())) {
            ignoreCase = true;
          }
        }
        if (ignoreCase) {
          Object attrValue = sci.getAttributeValue();
          if (attrValue instanceof String) {
            sci.setAttributeValue(((String) attrValue).toLowerCase(Locale.ROOT));
          }
        }
    }

    // Cache hit: the SQL text is reused and only the condition bind values are collected again.
    // Each union part is walked and its binds are merged just as the full build would merge them.
    if (searchName != null && selectStatmentCache.containsKey(searchName)) {
      select = selectStatmentCache.get(searchName);
      int len = vSearch.size();
      int iOff = 0;
      // Each pass handles the entries of one union part. The inner loop resumes at iOff and stops
      // at the first entry with another level, leaving iOff there. Levels [0,0,1] give part 0
      // entries 0 and 1, and part 1 entry 2.
      for (int iUnion = 0; iUnion <= unionlevel; iUnion++) {
            for (int i = iOff; i < len; i++) {
                SearchClassIntern sci = vSearch.elementAt(i);
                int myunionlevel = sci.getUnionlevel();
        if (myunionlevel != iUnion) {
          iOff = i;
          break;
        }
                switch (sci.getObjectType()) {
                    case OBJECTTYPE_ATTRIBUTE: {
                         // With a null expression only the bind value is added, and the returned
                         // text is ignored.
                         setAttributeQualificationOnly(sci, null);
                         break;
                    }
                    case OBJECTTYPE_ATTRIBUTE_POS: {
                      setAttributeQualificationOnly(sci, null);
                         break;
                    }
                }
            }
            setBindVariables(setAccessSettings, setAdminAccessSettings, withDeletor);
      }
     } else {
      int len = vSearch.size();
      int iOff = 0;
      for (int iUnion = 0; iUnion <= unionlevel; iUnion++) {
        for (int i = iOff; i < len; i++) {
          SearchClassIntern sci = vSearch.elementAt(i);
          int myunionlevel = sci.getUnionlevel();
          if (myunionlevel != iUnion) {
            iOff = i;
            break;
          }
          switch (sci.getObjectType()) {
          case OBJECTTYPE_ATTRIBUTE:
            // Entries are processed in recorded order, so the class entry of a part must come
            // before any condition, join or sort that refers to an alias.
            setAttributeQualification(sci);
            break;
          case OBJECTTYPE_SEARCHCLAUSE:
            setSearchClause(sci);
            break;
          case OBJECTTYPE_CLASSNAME:
            // Registers each class in from order: the aliases get roi_0, roi_1, and so on. The
            // first class also becomes masterTable and has all its attributes added to the select
            // list. For the classes ORDERS and ITEMS, the from list is "ORDERS roi_0,ITEMS roi_1".
            className = sci.getClassname();
            aliasClassName = sci.getAliasClassname();
            if (className != null) {
              int lenT = className.length;
              String trenn = "";
              for (int x = 0; x < lenT; x++) {
                if (x == 0) {
                  // masterTable holds the alias, not the class name, and every master attribute is
                  // keyed under it in columnsHash.
                  masterTable = aliasClassName[x];
                  Long classId = sessionController
                      .getClassObject(className[x]).getId();
                  Hashtable myAttributes = sessionController
                      .getAllAttributesFromClassId(classId);
                  Enumeration attrEnum = myAttributes.keys();
                  while (attrEnum.hasMoreElements()) {
                    setColumn(masterTable, attrEnum.nextElement().toString());
                  }
                }
                // Keys are upper-cased aliases, so later lookups ignore letter case.
                aliasHash.put(aliasClassName[x].toUpperCase(),
                    aliasName + (aliasCounter++));
                from.append(trenn);
                from.append(className[x]);
                from.append(" ");
                from.append(getAlias(aliasClassName[x].toUpperCase()));
                trenn = ",";
              }
            }
            break;
          case OBJECTTYPE_JOIN:
            setJoinQualification(sci);
            break;
          case OBJECTTYPE_JOIN_POS:
            setJoinQualificationPos(sci);
            break;
          case OBJECTTYPE_ATTRIBUTE_POS:
            setAttributeQualificationPos(sci);
            break;
          case OBJECTTYPE_SORTSPEZIFICATION:
            // All three arrays are required; otherwise the entry is skipped and no order by comes
            // from it.
            if (sci.getSortClassnames() != null &&
                sci.getSortAttnames() != null &&
                sci.getSortOrders() != null) {
              sort = setSortSpecification(sci);
            }
            break;
          case OBJECTTYPE_SORTSPEZIFICATION_BYPOSITION:
        if (sci.getSortClassnames() == null &&
              sci.getSortAttnames() != null &&
              sci.getSortOrders() != null) {
              sort = setSortSpecificationByPosition(sci);
            }
            break;
          case OBJECTTYPE_ADDCLASSNAME_ALIAS:
            System.err
                .println("OBJECTTYPE_ADDCLASSNAME_ALIAS not implements");
            break;
          }
        }

        // Parts after the first are joined with union onto the same buffer.
        if (iUnion > 0) {
          select.append(" union ");
        }
        select.append("select ");

        // A count query cannot be combined with union.
        if (countOnly && unionlevel > 0) {
          ExceptionUtils.handleException("count(*) and UNION not allowed",
              "valdator.roi.remote.exception.CountAndUnionNotAllowed",
              78);
        }

        // A count query counts distinct master ids instead of listing columns.
        select.append( (!countOnly) ? getColumns(): " count(distinct("+ALIASE_NAME +"0.ID)) ");
        select.append(" from ");
        select.append(from.toString());
        from = new StringBuffer();

                    // Appends the where, access and order clauses, then merges this part's binds
                    // in the same order. The per-part state is cleared afterwards for the next
                    // union part.
                    setAccessToSelect(setAccessSettings, setAdminAccessSettings, withDeletor, countOnly, isDistinct, sort);
                    setBindVariables(setAccessSettings, setAdminAccessSettings, withDeletor);
                    whereStack = new Vector<String>();
                    aliasHash = new Hashtable<String, String>();
                    columnsHash = new Hashtable<String, Object>();
                    aliasCounter = 0;
                    masterTable = null;
                    from = new StringBuffer();
                }
      // Stores the built buffer under the key. The containsKey check inside the lock keeps the
      // first stored value if two builds race.
      if (searchName != null) {
        synchronized (selectStatmentCache) {
          if (!selectStatmentCache.containsKey(searchName)) {
            selectStatmentCache.put(searchName, select);
          }
     }
        }
     }
  }
    return select.toString();
  }

  /**
   * Appends the ACL tables to the from list, then the where clause in a fixed order: deletor
   * filter, caller conditions, access filter. Group by, order by and limit follow.
   * setBindVariables must add bind values in this same order.
   */
  private void setAccessToSelect(boolean lSetAccessSettings, boolean lSetAdminAccessSettings, boolean withDeletor,
      boolean countOnly, boolean isDistinct, String sort) throws Exception {
                if (lSetAccessSettings) {
                    select.append(", ACLUSERTABLE "+ALIASE_NAME+"au, ACLOBJECTTABLE "+ALIASE_NAME+"aot");
                } else if (lSetAdminAccessSettings) {
                    select.append(", ACLOBJECTTABLE "+ALIASE_NAME+"aot");
                }

                // w switches from "where" to "and" after the first clause, so each part is joined
                // correctly whichever parts are present. When none is present, no where is
                // written.
                String w = " where ";
                if (withDeletor) {
                    select.append(w);
                    // The placeholder is bound to the current user id, so rows with DELETOR 0 or
                    // equal to that id pass.
                    select.append("("+ALIASE_NAME+"0.DELETOR=0 or "+ALIASE_NAME+"0.DELETOR =?)");
                    w = " and ";
                }

                // Only the bottom stack entry is written, so all conditions and joins must already
                // have been merged by clauses into one. The stack is then cleared.
                if (!whereStack.isEmpty()) {
                    select.append(w);
                    select.append("(");
                    select.append(whereStack.elementAt(0));
                    select.append(")");
                    w = " and ";
                    whereStack = new Vector<String>();
                }

                // The placeholders here take, in order, user id, user id, role id, user id, role
                // id, matching setBindVariables.
                if (lSetAccessSettings) {
                    select.append(w);
                    select.append("(");
                    select.append(ALIASE_NAME+"aot.ACLID="+ALIASE_NAME+"au.ACLID");
                    select.append(" and ");
                    select.append(ALIASE_NAME+"aot.OBJECTID = "+ALIASE_NAME+"0.ID");
                    select.append(" and ");
                    select.append(" (");
                    select.append("("+ALIASE_NAME+"0.OWNER=? and "+ALIASE_NAME+"au.USERID=0)");
                    select.append(" or ");
                    select.append("(");
                    select.append(ALIASE_NAME+"0.OWNER != ?");
                    select.append(" and ");
                    select.append(ALIASE_NAME+"au.USERID=999");
                    select.append(" and ");
                    select.append("(select count(ACLID) from acluserrevoke where ");
                    select.append("ACLID="+ALIASE_NAME+"aot.ACLID and USERID=?)=0");
                    select.append(")");
                    select.append(" or ");
                    select.append("(");
                    select.append(ALIASE_NAME+"0.OWNER != ?");
                    select.append(" and ");
                    select.append("("+ALIASE_NAME+"au.USERID=?)");
                    select.append(")))");

                    // Group-by text from the database interface is added only for full listings
                    // that are not already distinct.
                    DatabaseUtils du = new DatabaseUtils();
                    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
                    String groupBy = dbi.getDistinctByGroupBy();
                    select.append((!countOnly) ? ((!isDistinct) ? groupBy : "") : "");

                    w = " and ";
                } else if (lSetAdminAccessSettings) {
                    select.append(w);
                    select.append("(");
                    select.append(ALIASE_NAME+"aot.OBJECTID = "+ALIASE_NAME+"0.ID");
                    select.append(" and ");
                    select.append(" (");
                    select.append("("+ALIASE_NAME+"0.OWNER=?)");
                    select.append(" or ");
                    select.append("(");
                    select.append(ALIASE_NAME+"0.OWNER != ?");
                    select.append(" and ");
                    select.append("(select count(ACLID) from acladminrevoke where ");
                    select.append("ACLID="+ALIASE_NAME+"aot.ACLID and USERID=?)=0");
                    select.append(")");
                    select.append(")");
                    select.append(")");
                    w = " and ";
                }

                // Counts and single-element searches get no order by.
                if (sort != null && !countOnly && !onlyOneElement) {
                    select.append(" order by ");
                    select.append(sort);
                }

        if (onlyOneElement) {
          limit = 1;
        }
        // select also holds every earlier union part, so the database interface's limit rewrite
        // wraps the whole statement built so far. For example, setOnlyOneElement gives a limit of
        // 1.
        if (limit >= 0) {
          String query = DatabaseUtils.getDatabaseInterface().limit(select.toString(), limit);
          select.setLength(0);
          select.append(query);
        }

  }

  /**
   * Builds the bind list to match setAccessToSelect: the deletor user id, then this part's
   * condition values, then the access ids. A missing user or role counts as id 0.
   */
  private void setBindVariables(boolean lSetAccessSettings, boolean lSetAdminAccessSettings,
      boolean withDeletor) throws Exception {
    DirectoryUserObjectClientBean role = sessionController.getRole();
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    Long userId = (user == null) ? new Long(0) : user.getId();
    Long roleId = (role == null) ? new Long(0) : role.getId();
                // Added only when the deletor clause was written, matching its single placeholder.
                if (withDeletor) {
                    bindAttributeValue.add(userId);
                }
    int lenBind = bindAttributeValueFromSelect.size();
    for (int iBind = 0; iBind < lenBind; iBind++) {
      bindAttributeValue.add(bindAttributeValueFromSelect.get(iBind));
    }
    // Cleared so the next union part starts with no condition values.
    bindAttributeValueFromSelect = new Vector<Object>();

                if (lSetAccessSettings) {
                    bindAttributeValue.add(userId);
                    bindAttributeValue.add(userId);
                    bindAttributeValue.add(roleId);
                    bindAttributeValue.add(userId);
                    bindAttributeValue.add(roleId);
                } else if (lSetAdminAccessSettings) {
                    bindAttributeValue.add(userId);
                    bindAttributeValue.add(userId);
                    bindAttributeValue.add(roleId);
                }
  }

  /**
   * Null input changes nothing. Otherwise the access and admin flags depend on the session (login
   * state, admin mode, main admin) and apply only when the first class is the global object class.
   * A count-only search flagged with countOnlyNoAccess drops both. Deletor filtering is turned off
   * for other classes but never turned on here.
   */
  private void setWithDeletorAndSetAccessSettings(String[] className) {
    if (className != null) {
      masterTable = className[0];
      setAccessSettings = ( !sessionController.getIsInLogin() &&
            !sessionController.isAdminEnabled());
      setAdminAccessSettings = ( !sessionController.getIsInLogin() &&
          !sessionController.isMainAdmin() && sessionController.isAdminEnabled());
      boolean isGlobalObject = masterTable.equalsIgnoreCase(
          GlobalObjectClientBean.CLASS_NAME);
      setAccessSettings = setAccessSettings && isGlobalObject;
      setAdminAccessSettings = setAdminAccessSettings && isGlobalObject;
      if (countOnly && (setAccessSettings || setAdminAccessSettings) && countOnlyNoAccess) {
        setAccessSettings = false;
        setAdminAccessSettings = false;
      }
      if (withDeletor && !isGlobalObject) {
        withDeletor = false;
      }
    }
  }

  /**
   * The key is upper-cased first. An unregistered key makes get return null, and toString then
   * throws NullPointerException.
   */
  private String getAlias(String key) {
    return aliasHash.get(key.toUpperCase()).toString();
  }

  /**
   * With a distinct spec, selects only those alias.attribute pairs after "distinct". Otherwise
   * writes the database's distinct text when it is non-null, then masterAlias.id, then every
   * column in columnsHash. Hashtable enumeration gives no fixed order, so the column order can
   * vary.
   */
  private String getColumns() {
    StringBuffer columns = new StringBuffer();

    if (isDistinct && distinctValues != null) {
      columns.append("distinct ");
      String[] distinctClassnames = distinctValues.getDistinctClassnames();
      String[] distinctAttnames = distinctValues.getDistinctAttnames();

      int len = distinctClassnames.length;
      String trenn = "";
      for (int i = 0; i < len; i++) {
        columns.append(trenn);
        columns.append(getAlias(distinctClassnames[i]));
        columns.append(".");
        columns.append(distinctAttnames[i]);
        trenn = ",";
      }
    } else {
      // A failure reading the distinct text is printed, and the column list is built without it.
      try {
        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
        String distinct = dbi.getDistinct();
        if (distinct != null) {
          columns.append(distinct);
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }

      columns.append("");
      columns.append(getAlias(masterTable));
      columns.append(".");
      columns.append("id");

      Enumeration columnEnum = columnsHash.elements();
      while (columnEnum.hasMoreElements()) {
        Hashtable<String, String> intern = (Hashtable<String, String>) columnEnum.nextElement();
        Enumeration enumI = intern.keys();
        while (enumI.hasMoreElements()) {
          String column = enumI.nextElement().toString();
          String table  = intern.get(column).toString();
          columns.append(",");
          columns.append(getAlias(table));
          columns.append(".");
          columns.append(column);
        }
      }
    }
    return columns.toString();
  }

  /**
   * Builds one alias.column entry per index, wrapped in the database lower function for the LOWER
   * orders. For example, a null class with NAME and SORTORDER_LOWER_ASCENDING gives lower-prefix,
   * roi_0.NAME, lower-suffix, asc. Each sort column is also added to the select list, and an
   * unknown order code writes no direction.
   */
  private String setSortSpecification(SearchClassIntern sci) {
    String[] classname = sci.getSortClassnames();
    String[] attributeName = sci.getSortAttnames();
    int[] orders = sci.getSortOrders();
    int len = classname.length;
    StringBuffer sort = new StringBuffer();
    String trenn = "";

    for (int i = 0; i < len; i++) {
      String cclass = ( (classname[i] == null) ? masterTable : classname[i]);
      String column = ( (attributeName[i] == null) ? "ID" : attributeName[i]);
      String lower = "";
      String lower_end = "";
      String order = "";

      // If the lower function text cannot be obtained, the column is sorted unwrapped.
      if (orders[i] == SORTORDER_LOWER_ASCENDING ||
          orders[i] == SORTORDER_LOWER_DESCENDING) {
        DatabaseUtils du = new DatabaseUtils();

        try {
          DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
          String[] lowerArr = dbi.getLower(cclass, column);
          lower = lowerArr[0];
          lower_end = lowerArr[1];
        } catch (Exception e) {
        }
      }

      switch (orders[i]) {
      case SORTORDER_DESCENDING:
      case SORTORDER_LOWER_DESCENDING:
        order = " desc ";
        break;
      case SORTORDER_ASCENDING:
      case SORTORDER_LOWER_ASCENDING:
        order = " asc ";
        break;
      }
      sort.append(trenn);
      sort.append(lower);
      sort.append(getAlias(cclass.toUpperCase()));
      sort.append(".");
      sort.append(column);
      sort.append(lower_end);
      sort.append(order);
      setColumn(cclass, column);
      trenn = ",";
    }

    return sort.toString();
  }

  /**
   * Works like setSortSpecification, but writes the position text without an alias and does not
   * add it to the select list. The lower function is requested with a null table.
   */
  private String setSortSpecificationByPosition(SearchClassIntern sci) {
    String[] attributeName = sci.getSortAttnames();
    int[] orders = sci.getSortOrders();
    StringBuffer sort = new StringBuffer();
    String trenn = "";
    int len = attributeName.length;

    for (int i = 0; i < len; i++) {
      String column = attributeName[i];
      String lower = "";
      String lower_end = "";
      String order = "";

      if (orders[i] == SORTORDER_LOWER_ASCENDING ||
          orders[i] == SORTORDER_LOWER_DESCENDING) {
        DatabaseUtils du = new DatabaseUtils();

        try {
          DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
          String[] lowerArr = dbi.getLower(null, column);
          lower = lowerArr[0];
          lower_end = lowerArr[1];
        } catch (Exception e) {
        }
      }
      switch (orders[i]) {
      case SORTORDER_DESCENDING:
      case SORTORDER_LOWER_DESCENDING:
        order = " desc ";
        break;
      case SORTORDER_ASCENDING:
      case SORTORDER_LOWER_ASCENDING:
        order = " asc ";
        break;
      }
      sort.append(trenn);
      sort.append(lower);
      sort.append(column);
      sort.append(lower_end);
      sort.append(order);
      trenn = ",";
    }
    return sort.toString();
  }

  /**
   * Both keys are upper-cased. A repeated column for the same class is kept once, so master
   * attributes and sort columns do not repeat in the select list.
   */
  private void setColumn(String classname, String column) {
    classname = classname.toUpperCase();
    column = column.toUpperCase();
    Hashtable<String, String> intern = null;
    if (columnsHash.containsKey(classname)) {
      intern = (Hashtable<String, String>) columnsHash.get(classname);
    } else {
      intern = new Hashtable<String, String>();
      columnsHash.put(classname, intern);
    }
    if (!intern.containsKey(column)) {
      intern.put(column, classname);
    }
  }

  /**
   * Applies the clause to both condition stacks.
   */
  private void setSearchClause(SearchClassIntern sci) throws Exception {
    setSearchClause(sci, whereStack);
    setSearchClause(sci, whereStack2);
  }

  /**
   * With fewer than two entries nothing changes. Otherwise it pops the top entry (left) and the
   * next one (right) and pushes "(left clause right)". For example, [x=?, y=?] with AND becomes
   * [(y=? AND x=?)].
   */
  private void setSearchClause(SearchClassIntern sci, Vector<String> stack) throws Exception {
    int len = stack.size() - 1;
    if (len > 0) {
      String left = stack.elementAt(len).toString();
      stack.removeElementAt(len);
      len--;
      String right = stack.elementAt(len).toString();
      stack.removeElementAt(len);

      String clause = "";
      switch (sci.getSearchClause()) {
      case NOT:
        clause = " NOT ";
        break;

      case AND:
        clause = " AND ";
        break;

      case OR:
        clause = " OR ";
        break;
      }

      StringBuffer where = new StringBuffer();
      where.append("(");
      where.append(left);
      where.append(clause);
      where.append(right);
      where.append(")");

      stack.addElement(where.toString());
    }
  }

  /**
   * Null class names resolve to the master alias and null attribute names to ID. With ORDERS as
   * roi_0 and ITEMS as roi_1, left ITEMS.ORDERID and right ORDERS.ID give roi_1.ORDERID=roi_0.ID.
   */
  private void setJoinQualification(SearchClassIntern sci) throws Exception {
    StringBuffer join = new StringBuffer();
    join.append( (sci.getLeftAttributeClassname() == null) ?
                getAlias(masterTable.toUpperCase()) :
                getAlias(sci.getLeftAttributeClassname().
                         toUpperCase()));
    join.append(".");
    join.append(sci.getLeftAttributeName() == null ? "ID" :
                sci.getLeftAttributeName());

    join.append("=");

    join.append( (sci.getRightAttributeClassname() == null) ?
                getAlias(masterTable.toUpperCase()) :
                getAlias(sci.getRightAttributeClassname().
                         toUpperCase()));
    join.append(".");
    join.append(sci.getRightAttributeName() == null ? "ID" :
                sci.getRightAttributeName());

    whereStack.addElement(join.toString());
    joinStack.addElement(join.toString());
  }

  /**
   * Aliases are formed as roi_<pos> directly, relying on the aliases being numbered in
   * setClassname order.
   */
  private void setJoinQualificationPos(SearchClassIntern sci) throws Exception {
    StringBuffer join = new StringBuffer();
    join.append("roi_" + ((sci.getLeftAttClassnamePos() == null) ? "0" :
                          "" + sci.getLeftAttClassnamePos()));
    join.append(".");
    join.append(sci.getLeftAttributeName() == null ? "ID" :
                sci.getLeftAttributeName());

    join.append("=");

    join.append("roi_" + ((sci.getRightAttClassnamePos() == null) ? "0" :
                          "" + sci.getRightAttClassnamePos()));
    join.append(".");
    join.append(sci.getRightAttributeName() == null ? "ID" :
                sci.getRightAttributeName());

    whereStack.addElement(join.toString());
    joinStack.addElement(join.toString());
  }

  /**
   * Forms "lower-start alias.COLUMN lower-end", wrapping in the lower function only when
   * ignoreCase is set and the value is a String. It then appends the qualifier and pushes the
   * result onto both stacks.
   */
  private void setAttributeQualification(
                                      SearchClassIntern sci) throws Exception {
    String table = sci.getAttributeClassname();
    if (table==null) {
      table = masterTable;
    }
    // getAlias needs the class to be registered in this union part.
    String alias = getAlias(table.toUpperCase());

    String startLower = "";
    String endLower = "";

    Object attrValue = sci.getAttributeValue();
    if (sci.getIgnoreCase() && (attrValue instanceof String)) {
      DatabaseUtils du = new DatabaseUtils();
      DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
      String[] lower = dbi.getLower(table, sci.getAttributeName());
      startLower = lower[0];
      endLower = lower[1];
    }
    String where = startLower + alias + "." +
        getAttributeAlias(sci.getAttributeName().toUpperCase()) +
        endLower;

    where = setAttributeQualificationOnly(sci, where);
    whereStack.addElement(where);
    whereStack2.addElement(where);
  }

  /**
   * In the position form the alias is roi_<pos>. Having no class name, it requests the lower
   * function with a null table and applies it whenever ignoreCase is set, whatever the value type.
   */
  private void setAttributeQualificationPos(SearchClassIntern sci) throws Exception {
    String table = null;
    String alias = "roi_" +
        ((sci.getLeftAttClassnamePos() == null) ? "0" :
         "" + sci.getLeftAttClassnamePos().intValue());

    String startLower = "";
    String endLower = "";

    if (sci.getIgnoreCase()) {
      DatabaseUtils du = new DatabaseUtils();
      DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
      String[] lower = dbi.getLower(table,sci.getAttributeName());
      startLower = lower[0];
      endLower = lower[1];
    }
    String where = startLower + alias + "." +
        getAttributeAlias(sci.getAttributeName().toUpperCase()) +
        endLower;
    where = setAttributeQualificationOnly(sci, where);
    whereStack.addElement(where);
    whereStack2.addElement(where);
  }

  /**
   * Appends the database-specific operator text to where, skipped when where is null as on a cache
   * hit, and records the bind value. Binds are inserted at index 0, in reverse push order, which
   * matches the "(later AND earlier)" text from setSearchClause. IS_NULL and IS_NOT_NULL bind
   * nothing. IN and NOT_IN pass the value, cast to String, into the operator text instead of
   * binding it.
   */
  private String setAttributeQualificationOnly(SearchClassIntern sci,
                                               String where) throws Exception {
    Object attrValue = sci.getAttributeValue();
    int gaq = sci.getAttributeQualification();
    String className = sci.getAttributeClassname();
    String attrName = sci.getAttributeName();
    boolean isCI = isCIColumn(className, attrName);

    DatabaseUtils du = new DatabaseUtils();
    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();

    // CISTRING columns are addressed with a CI suffix on the column name; for example, roi_0.NAME
    // becomes roi_0.NAMECI.
    if (isCI) {
      where = where + "CI";
    }
    if (gaq == EQUAL) {
      if (where != null) {
        where = where + dbi.getQualifierStatement(EQUAL, isCI);
      }
      // For EQUAL, String values are passed through the database's escapeWildCards before binding.
      if (attrValue instanceof String) {
        attrValue = dbi.escapeWildCards( (String) attrValue, EQUAL, isCI);
      }
      bindAttributeValueFromSelect.add(0,attrValue);
    }
    else if (gaq == LESS_THAN) {
      if (where != null) {
        where = where + dbi.getQualifierStatement(LESS_THAN, isCI);
      }
      bindAttributeValueFromSelect.add(0,attrValue);
     }
    else if (gaq == LESS_THAN_EQUAL) {
      if (where != null) {
        where = where + dbi.getQualifierStatement(LESS_THAN_EQUAL, isCI);
      }
      bindAttributeValueFromSelect.add(0,attrValue);
      }
    // This is a separate if chain. The qualifier codes are distinct, so at most one branch in
    // either chain runs. A code matching none leaves where unchanged and binds nothing.
    if (gaq == GREATER_THAN) {
      if (where != null) {
        where = where + dbi.getQualifierStatement(GREATER_THAN, isCI );
      }
      bindAttributeValueFromSelect.add(0,attrValue);
     }
    else if (gaq == GREATER_THAN_EQUAL) {
      if (where != null) {
        where = where + dbi.getQualifierStatement(GREATER_THAN_EQUAL, isCI);
      }
      bindAttributeValueFromSelect.add(0,attrValue);
      }
      else if (gaq == NOT_EQUAL) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(NOT_EQUAL, isCI);
        }
        if (attrValue instanceof String) {
          attrValue = dbi.escapeWildCards( (String) attrValue, NOT_EQUAL, isCI);
        }
        bindAttributeValueFromSelect.add(0,attrValue);
      }
      else if (gaq == IS_NULL) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(IS_NULL, isCI);
        }
      }
      else if (gaq == IS_NOT_NULL) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(IS_NOT_NULL, isCI);
        }
      }
      else if (gaq == LIKE) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(LIKE, isCI);
        }
        bindAttributeValueFromSelect.add(0,attrValue);
      }
      else if (gaq == NOT_LIKE) {
      if (where!=null) {
        where = where + dbi.getQualifierStatement(NOT_LIKE, isCI);
      }
      bindAttributeValueFromSelect.add(0,attrValue);
      }
      else if (gaq == IN) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(IN, isCI, (String)attrValue);
        }
      }
      else if (gaq == NOT_IN) {
        if (where != null) {
          where = where + dbi.getQualifierStatement(NOT_IN, isCI, (String) attrValue);
        }
      }
    return where;
  }


  /**
   * True only for a non-ID attribute whose class metadata gives data type CISTRING. Null inputs
   * give false. Any lookup failure, such as an attribute name missing from the class, is printed
   * and also gives false.
   */
  private boolean isCIColumn(String attClassname, String attName) {
    try {
      boolean isCI = false;
      if (attClassname != null && attName != null) {
        if (!attName.equalsIgnoreCase("id")) {
          ClassObjectClientBean coAtt = sessionController.getClassObject(attClassname);
          Hashtable allAttr = sessionController.getAllAttributesFromClassId(coAtt.getId());
          AttributeObjectClientBean ao = (AttributeObjectClientBean) allAttr.get(attName);
          if (ao.getDataType().equals("CISTRING")) {
            isCI = true;
          }
        }
      }
      return isCI;
    } catch (Exception e) {
      System.err.println("Error in isCIColumn: " + attClassname + "." + attName);
      e.printStackTrace(System.err);
      return false;
    }
  }

  /**
   * Identity mapping: the upper-cased attribute name is used as the column name.
   */
  private String getAttributeAlias(String column) {
    return column;
  }

  /**
   * Text of the last built statement; empty before any build.
   */
  public String getSQL() {
    return select.toString();
  }

  public void openSearch(String tableName) throws Exception {
    openSearch(tableName, null);
  }

  /**
   * Builds the SQL, then creates a Search bean from the ejb/Search home and opens the result set
   * with the statement, binds and flags. Any failure goes to ExceptionUtils.handleException. A
   * non-null searchName enables reuse through selectStatmentCache.
   */
  public void openSearch(String tableName, String searchName) throws Exception {

    try {
      setValdatorSearchObjectVector(tableName, searchName);
      SearchHome home = ((SearchHome) EJBHomeHolder.getHome("ejb/Search"));
      searchRemote = home.create();
      searchResultSet = searchRemote.openSearch(sessionController,
                                        tableName, countOnly,
                                        select.toString(), bindAttributeValue,
                                        withDeletor, isDistinct,
                                        (distinctValues != null) ? distinctValues.getDistinctClassnames() : null,
                                        (distinctValues != null) ? distinctValues.getDistinctAttnames() : null);

    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * Runs caller-written select, from and where text with the same deletor and access filtering.
   * The global object class is detected by a case-insensitive substring match on the from text;
   * otherwise className keeps its earlier value and the flags stay as they were. sort is appended
   * after the filters and the limit text.
   */
  public ArrayList<List<AttributeValue>> specialSearch(String selectAttributeString,
      String fromTableString, String whereString, String sort,
      String[] selectAttributeDataTypes, Vector<Object> bindAttributes,
      boolean distinct) throws Exception {

    ArrayList<List<AttributeValue>> alRet = null;

    try {
      if (fromTableString.toUpperCase().indexOf(
          GlobalObjectClientBean.CLASS_NAME.toUpperCase()) >= 0) {
        className = new String[] { GlobalObjectClientBean.CLASS_NAME };
      }

      setWithDeletorAndSetAccessSettings(className);
      select = new StringBuffer();
      select.append("select ");
      select.append(selectAttributeString);
      select.append(" from ");
      select.append(fromTableString);

      whereStack = new Vector<String>();
      // The where text becomes the single stack entry that setAccessToSelect writes.
      whereStack.add(whereString);
      whereStack2.add(whereString);

      // The caller's binds fill the condition slot, between the deletor id and the access ids.
      // setBindVariables replaces this field afterwards, so the caller's vector is only read.
      bindAttributeValueFromSelect = bindAttributes;

      setAccessToSelect(setAccessSettings, setAdminAccessSettings, withDeletor, countOnly, distinct, null);
      setBindVariables(setAccessSettings, setAdminAccessSettings, withDeletor);

      if (sort != null) {
        select.append(" " + sort);
      }

      SearchHome home = ( (SearchHome) EJBHomeHolder.
                         getHome("ejb/Search"));
      searchRemote = home.create();

      alRet = searchRemote.specialSearch(sessionController,
                                         select.toString(),
                                         selectAttributeDataTypes,
                                         bindAttributeValue,
                                         countOnly,
                                         withDeletor);
    }
    catch (Exception e) {
      // Prints the statement built so far before the exception is handled.
      try {
        String sqlStr = select.toString();
        System.err.println("Error-Select :\n" + sqlStr);
      } catch (Exception e1) {
      }
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    return alRet;
  }

  /**
   * Raises through ExceptionUtils when openSearch has not created the remote bean or closeSearch
   * has cleared it.
   */
  private void checkOpenSearch() throws Exception {
    if (searchRemote == null) {
      ExceptionUtils.handleException(
          "Search has not been opened, use openSearch()",
          "valdator.roi.remote.exception.UseOpenSearch",
          54);
    }
  }

  public boolean next() throws Exception {
    checkOpenSearch();
    return searchResultSet.next();
  }

  /**
   * Reads searchResultSet without the open check that the other accessors use.
   */
  public int getSelectCounter() throws Exception {
    return searchResultSet.getSelectCounter();
  }

  public GlobalObjectClientBean getItem() throws Exception {
    checkOpenSearch();
    return searchResultSet.getItem();
  }

  public GlobalObjectClientBean[] getItems() throws Exception {
    checkOpenSearch();
    return searchResultSet.getItems();
  }

  public InternalObjectClientBean[] getItemsInternalObject() throws Exception {
    checkOpenSearch();
    return searchResultSet.getItemsInternalObject();
  }

  public DataBaseObjectClientBean[] getItemsDataBaseObject() throws Exception {
    checkOpenSearch();
    return searchResultSet.getItemsDataBaseObject();
  }

  public ArrayList<List<AttributeValue>> getDistinctList() throws Exception {
    checkOpenSearch();
    return searchResultSet.getDistinctList();
  }

  /**
   * Only drops the remote reference, after which later accessors fail checkOpenSearch. A second
   * call reports the not-opened error.
   */
  public void closeSearch() throws Exception {
    try {
      checkOpenSearch();
      searchRemote = null;
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * One recorded search step. objectType says which fields matter: attribute fields for
   * conditions, left and right fields for joins (or leftAttClassnamePos for position conditions),
   * and the sort and distinct arrays for those specs. The union level is fixed at creation.
   */
  private class SearchClassIntern {
    private Object attributeValue;
    private String attributeName;
    private String attributeClassname;
    /**
     * The default of -1 marks an entry with no qualification; searchClause uses the same marker
     * for no clause.
     */
    private int attributeQualification = QUALIFICATION_NOQUALIFICATION;

    private int searchClause = SEARCHCLAUSE_NOCLAUSE;
    private int objectType = OBJECTTYPE_NOTYPE;
    private String[] className;
    private String[] aliasClassName;
    private boolean ignoreCase;

    private String leftAttName;
    private String leftAttClassname;

    private String rightAttName;
    private String rightAttClassname;

    /**
     * Boxed so that null can mean no position, in which case the builders fall back to roi_0.
     */
    private Integer leftAttClassnamePos;
    private Integer rightAttClassnamePos;

    private String[] sortClassnames;
    private String[] sortAttnames;
    private String[] distinctClassnames;
    private String[] distinctAttnames;
    private int[] sortOrders;
    private final int unionlevel;

    public SearchClassIntern(int unionlevel) {
      this.unionlevel = unionlevel;
    }

    public void setLeftAttributeName(String s) {
      leftAttName = s;
    }

    public void setLeftAttributeClassname(String s) {
      leftAttClassname = s;
    }

    public void setRightAttributeName(String s) {
      rightAttName = s;
    }

    public void setRightAttributeClassname(String s) {
      rightAttClassname = s;
    }

    public void setAttributeValue(Object o) {
      attributeValue = o;
    }

    public void setClassname(String[] s) {
      className = s;
    }

    public void setAliasClassname(String[] s) {
      aliasClassName = s;
    }

    public void setAttributeName(String s) {
      attributeName = s;
    }

    public void setAttributeQualification(int i) {
      attributeQualification = i;
    }

    public void setSearchClause(int i) {
      searchClause = i;
    }

    public void setObjectType(int i) {
      objectType = i;
    }

    public void setIgnoreCase(boolean b) {
      ignoreCase = b;
    }

    public void setAttributeClassname(String s) {
      attributeClassname = s;
    }

    public void setSortClassnames(String[] s) {
      sortClassnames = s;
    }

    public void setSortAttnames(String[] s) {
      sortAttnames = s;
    }

    public void setSortOrders(int[] b) {
      sortOrders = b;
    }

    public Object getAttributeValue() {
      return attributeValue;
    }

    public String getAttributeName() {
      return attributeName;
    }

    public int getAttributeQualification() {
      return attributeQualification;
    }

    public int getSearchClause() {
      return searchClause;
    }

    public int getObjectType() {
      return objectType;
    }

    public String[] getClassname() {
      return className;
    }

    public String[] getAliasClassname() {
      return aliasClassName;
    }

    public boolean getIgnoreCase() {
      return ignoreCase;
    }

    public String getLeftAttributeName() {
      return leftAttName;
    }

    public String getLeftAttributeClassname() {
      return leftAttClassname;
    }

    public String getRightAttributeName() {
      return rightAttName;
    }

    public String getRightAttributeClassname() {
      return rightAttClassname;
    }

    public String getAttributeClassname() {
      return attributeClassname;
    }

    public String[] getSortClassnames() {
      return sortClassnames;
    }

    public String[] getSortAttnames() {
      return sortAttnames;
    }

    public int[] getSortOrders() {
      return sortOrders;
    }

    public String[] getDistinctClassnames() {
      return distinctClassnames;
    }

    public void setDistinctClassnames(String[] distinctClassnames) {
      this.distinctClassnames = distinctClassnames;
    }

    public String[] getDistinctAttnames() {
      return distinctAttnames;
    }

    public void setDistinctAttnames(String[] distinctAttnames) {
      this.distinctAttnames = distinctAttnames;
    }

    public Integer getLeftAttClassnamePos() {
      return leftAttClassnamePos;
    }

    public void setLeftAttClassnamePos(Integer leftAttClassnamePos) {
      this.leftAttClassnamePos = leftAttClassnamePos;
    }

    public Integer getRightAttClassnamePos() {
      return rightAttClassnamePos;
    }

    public void setRightAttClassnamePos(Integer rightAttClassnamePos) {
      this.rightAttClassnamePos = rightAttClassnamePos;
    }

    public int getUnionlevel() {
      return unionlevel;
    }
  }
}
