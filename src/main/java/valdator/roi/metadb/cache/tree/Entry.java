package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Class implementing a tree element representing a MetaDB PropertyEntry.
 *
 */
public class Entry extends Node {

  /** The value. */
  private String[] value;

  /**
   * Constructor.
   *
   * @param context the related context
   * @param obj the related details as fetched from MetaDB
   * @throws Exception if something goes wrong
   */
  protected Entry(Context context, GlobalObjectClientBean obj) throws Exception {
    super(context, obj);
    this.value = getValue(obj);
  }

  @Override
  protected EntryBean getBean() {
    EntryBean bean = new EntryBean();
    bean.setId(getId());
    bean.setName(getName());
    bean.setValue(this.value);
    return bean;
  }

  @Override
  public EntryBean get(StringTokenizer tokenizer) {
    if (tokenizer.hasMoreTokens()) {
      // An entry is a leaf, so a deeper path is an error rather than null.
      throw new IllegalArgumentException("Entries cannot have sub-elements");
    }
    return getBean();
  }

  @Override
  public List<NodeBean> list(StringTokenizer ignored, Type type) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(GlobalObjectClientBean obj) throws Exception {
    super.update(obj);
    this.value = getValue(obj);
  }

  @Override
  public void addChild(GlobalObjectClientBean item) throws Exception {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeChild(String name) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Get the value of the entry.
   *
   * @param obj the entry as fetched from MetaDB
   * @return the value
   * @throws Exception if something goes wrong
   */
  public static String[] getValue(GlobalObjectClientBean obj) throws Exception {
    if (!(obj instanceof MetaDbPropertyEntryObjectClientBean)) {
      throw new IllegalArgumentException("Entry expected");
    }
    MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) obj;
    // The numbers are the data type codes that the branches handle. Any other code gives a null
    // value.
    long dataType = entry.getEntryDataType();
    if (dataType == 1) {
      // String
      return new String[] { entry.getStringValue() };
    }
    if (dataType == 64) {
      // String array
      return entry.getStringArrayValue();
    }
    if (dataType == 4096) {
      // Content
      return new String[] { entry.getContentString() };
    }
    if (dataType == 8192) {
      // Encryption
      return new String[] { entry.getEncryptedValue() };
    }
    return null;
  }
}
