package valdator.roi.metadb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.metadb.cache.tree.Entry;

/**
 * Detached copy of a MetaDb property entry: its data type, its value of that type, its string value
 * and its values as a String array.
 */
public class MetaDbPropertyEntryBean extends MetaDbPropertyBean {

	private long entryDataType = 0L;

	private Object valueObject = null;

	private String stringValue = null;

	private String[] value = null;

	public MetaDbPropertyEntryBean() {
	}

	/**
	 * getValueObject returns the value only for this exact type, so pass the result of this
	 * getter.
	 */
	public long getEntryDataType() {
		return this.entryDataType;
	}

	/**
	 * The value held for the entry's own data type; any other data type gives null.
	 */
	public Object getValueObject(long dataType) {
		if (dataType == this.entryDataType) {
			return this.valueObject;
		}
		return null;
	}

	public String getStringValue() {
		return this.stringValue;
	}

	public String[] getValue() {
		return this.value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	@Override
	public void fillBeanFromGlobalObject( GlobalObjectClientBean gocb ) throws Exception {
		super.fillBeanFromGlobalObject(gocb);
		// gocb must be a MetaDbPropertyEntryObjectClientBean. Otherwise a ClassCastException is
		// thrown after the base fields are already filled.
		MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) gocb;
		this.entryDataType = entry.getEntryDataType();
		// Arrays are copied, since callers replace keywords in them in place.
		this.valueObject = entry.getValueObject(this.entryDataType);
		// Only a String[] value is cloned. The clone is shallow, which is enough because Strings
		// cannot change.
		if (this.valueObject instanceof String[]) {
			this.valueObject = ((String[]) this.valueObject).clone();
		}
		this.stringValue = entry.getStringValue();
		// String values of data types 1, 64, 4096 and 8192, as the MetaDb cache reads them
		this.value = Entry.getValue(entry);
		// A null value stays null. Otherwise the clone keeps the caller's in-place edits away from
		// the entry.
		if (this.value != null) {
			this.value = this.value.clone();
		}
	}

}
