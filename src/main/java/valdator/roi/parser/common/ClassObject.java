/*
 * Collects one class definition for the parser as plain string and boolean properties, a few
 * derived names, and a growing Vector of AttributeObject entries. getUpdate depends only on
 * whether an update class name was set. The name getters chain fallbacks: the unique name falls
 * back to the database object name, which falls back to the name. Flags such as abstract, final
 * and partitioned are stored as raw strings, not parsed.
 */
package valdator.roi.parser.common;

import java.util.Vector;

/**
 * A class definition of an &lt;ObjectList&gt; (&lt;ClassObject&gt; tag): a new class with its
 * attribute definitions, or, with &lt;UpdateClassName&gt;, attribute definitions added to an
 * existing class.
 */
public class ClassObject {

  private String name = null;
  private String dataBaseObjectName = null;
  private String description = null;
  private String jndiNameHome = null;
  private String jndiNameEJB = null;
  private String ejbHomeClass = null;
  private String clientBeanClass = null;
  private String callBackClassPath = null;
  private String classAcl = null;
  private String abstractClass = null;
  private String finalClass = null;
  private String partitioned = null;
  private String uniqueName = null;
  /**
   * Starts true, so a class is active unless it is set otherwise.
   */
  private boolean active = true;
  private String superClass = null;
  private String packageOffset = null;
  private String updateClassName = null;
  /**
   * Created empty with the object and never replaced. getAttributes returns this same Vector, so a
   * caller that changes it changes the definition.
   */
  private Vector attributes = new Vector();

  /**
   * True when the tag names an existing class to update.
   */
  public boolean getUpdate() {
    // Any non-null value counts, including an empty string; the name field plays no part here.
    return updateClassName != null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Defaults to the name.
   */
  public String getDataBaseObjectName() {
    return dataBaseObjectName != null ? dataBaseObjectName : name;
  }

  public void setDataBaseObjectName(String dataBaseObjectName) {
    this.dataBaseObjectName = dataBaseObjectName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getJndiNameHome() {
    return jndiNameHome;
  }

  public void setJndiNameHome(String jndiNameHome) {
    this.jndiNameHome = jndiNameHome;
  }

  public String getJndiNameEJB() {
    return jndiNameEJB;
  }

  public void setJndiNameEJB(String jndiNameEJB) {
    this.jndiNameEJB = jndiNameEJB;
  }

  /**
   * The getter and setter use the EJBHomeClass capitalisation, so bean-style property lookups see
   * the property as EJBHomeClass rather than ejbHomeClass.
   */
  public String getEJBHomeClass() {
    return ejbHomeClass;
  }

  public void setEJBHomeClass(String ejbHomeClass) {
    this.ejbHomeClass = ejbHomeClass;
  }

  public String getClientBeanClass() {
    return clientBeanClass;
  }

  public void setClientBeanClass(String clientBeanClass) {
    this.clientBeanClass = clientBeanClass;
  }

  public String getCallBackClassPath() {
    return callBackClassPath;
  }

  public void setCallBackClassPath(String callBackClassPath) {
    this.callBackClassPath = callBackClassPath;
  }

  public String getClassAcl() {
    return classAcl;
  }

  public void setClassAcl(String classAcl) {
    this.classAcl = classAcl;
  }

  public String getAbstract() {
    return abstractClass;
  }

  public void setAbstract(String abstractClass) {
    this.abstractClass = abstractClass;
  }

  public String getFinal() {
    return finalClass;
  }

  public void setFinal(String finalClass) {
    this.finalClass = finalClass;
  }

  public String getPartitioned() {
    return partitioned;
  }

  public void setPartitioned(String partitioned) {
    this.partitioned = partitioned;
  }

  /**
   * Defaults to the database object name.
   */
  public String getUniqueName() {
    // With only the name Person set, both the database object name and the unique name are Person.
    // Setting dataBaseObjectName to PERSON_T makes both of them PERSON_T.
    return uniqueName != null ? uniqueName : getDataBaseObjectName();
  }

  public void setUniqueName(String uniqueName) {
    this.uniqueName = uniqueName;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public String getSuperClass() {
    return superClass;
  }

  public void setSuperClass(String superClass) {
    this.superClass = superClass;
  }

  public String getPackageOffset() {
    return packageOffset;
  }

  public void setPackageOffset(String packageOffset) {
    this.packageOffset = packageOffset;
  }

  public String getUpdateClassName() {
    return updateClassName;
  }

  public void setUpdateClassName(String updateClassName) {
    this.updateClassName = updateClassName;
  }

  public Vector getAttributes() {
    return attributes;
  }

  public void addAttribute(AttributeObject attributeObject) {
    // Attributes keep the order in which they were added. There is no duplicate check, so the same
    // name or the same AttributeObject can appear twice.
    attributes.addElement(attributeObject);
  }
}
