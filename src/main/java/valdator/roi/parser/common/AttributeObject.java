/*
 * Holds one attribute definition as plain mutable properties for the parser; only the database
 * object name is derived, falling back to the name. A fresh attribute is active, settable and
 * updateable, and not unique, required or indexed, with a data length of 0.
 */
package valdator.roi.parser.common;

/**
 * One attribute definition of a &lt;ClassObject&gt; tag (&lt;Attributes&gt;&lt;AttributeObject&gt;).
 */
public class AttributeObject {

  private String name = null;
  private String dataBaseObjectName = null;
  private boolean active = true;
  private String dataType = null;
  /**
   * Stays zero until set. No range is checked here, so zero or negative lengths pass through
   * unchanged.
   */
  private int dataLength = 0;
  private boolean isUnique = false;
  private boolean required = false;
  private boolean indexed = false;
  private boolean setable = true;
  private boolean updateable = true;
  /**
   * This field and the indexed one below are kept as raw strings; nothing here splits or validates
   * them.
   */
  private String uniqueDataBaseObjects = null;
  private String indexedDataBaseObjects = null;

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
    // Without an explicit value, an attribute named Title maps to the database object Title.
    // Setting null again restores this fallback.
    return dataBaseObjectName != null ? dataBaseObjectName : name;
  }

  public void setDataBaseObjectName(String dataBaseObjectName) {
    this.dataBaseObjectName = dataBaseObjectName;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public int getDataLength() {
    return dataLength;
  }

  public void setDataLength(int dataLength) {
    this.dataLength = dataLength;
  }

  public boolean getIsUnique() {
    return isUnique;
  }

  public void setIsUnique(boolean isUnique) {
    this.isUnique = isUnique;
  }

  public boolean getRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public boolean getIndexed() {
    return indexed;
  }

  public void setIndexed(boolean indexed) {
    this.indexed = indexed;
  }

  public boolean getSetable() {
    return setable;
  }

  public void setSetable(boolean setable) {
    this.setable = setable;
  }

  public boolean getUpdateable() {
    return updateable;
  }

  public void setUpdateable(boolean updateable) {
    this.updateable = updateable;
  }

  public String getUniqueDataBaseObjects() {
    return uniqueDataBaseObjects;
  }

  public void setUniqueDataBaseObjects(String uniqueDataBaseObjects) {
    this.uniqueDataBaseObjects = uniqueDataBaseObjects;
  }

  public String getIndexedDataBaseObjects() {
    return indexedDataBaseObjects;
  }

  public void setIndexedDataBaseObjects(String indexedDataBaseObjects) {
    this.indexedDataBaseObjects = indexedDataBaseObjects;
  }
}
