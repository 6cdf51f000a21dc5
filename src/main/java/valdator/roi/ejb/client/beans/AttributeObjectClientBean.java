/*
 * Client-side view of one attribute definition: each getter reads a named attribute through the
 * inherited getAttribute, using the key constants declared here, and
 * AttributeObjectClientBeanDefinition writes under the same keys. The data type is stored as a
 * string in the DATATYPE attribute. A lookup table turns that string into an int code; the table
 * is built once, lazily, and shared by all instances. getDataTypeInt calls getDataType, which
 * reads the attribute, and both results are cached on the bean. getValueDefault switches on that
 * int code to build an empty, typed AttributeValue.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBlob;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueBooleanArray;
import valdator.roi.ejb.common.AttributeValueCIString;
import valdator.roi.ejb.common.AttributeValueDataBaseObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDataBaseObjectClientBeanArray;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueDateArray;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBeanArray;
import valdator.roi.ejb.common.AttributeValueDouble;
import valdator.roi.ejb.common.AttributeValueDoubleArray;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBeanArray;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueIntegerArray;
import valdator.roi.ejb.common.AttributeValueInternalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueInternalObjectClientBeanArray;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.AttributeValueLongArray;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.AttributeValueStringArray;
import valdator.roi.ejb.common.AttributeValueText;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * diese Klasse stellt ein AttributeObjectClientBean als ClientObjekt dar
 * der datentyp kann hier wie ein enum behandelt werden, da er
 * nur die werte der datentyp konstanten annehmen kann.
 */
public class AttributeObjectClientBean extends DataBaseObjectClientBean implements Serializable {

    ////////////////////////////////////////////////////////////////////////////
    // attribute des objektes
    ////////////////////////////////////////////////////////////////////////////
    public static String CLASS_NAME = "ATTRIBUTEOBJECT";

    /**
     * Keys of the attributes this bean reads; the Definition class writes under the same
     * constants, so renaming one changes both sides together.
     */
    public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
    public static String CLASS_ATTRIBUTE = "CLASS";
    public static String DATATYPE_ATTRIBUTE = "DATATYPE";
    public static String DATALENGTH_ATTRIBUTE = "DATALENGTH";
    public static String DATASCALE_ATTRIBUTE = "DATASCALE";
    public static String ISUNIQUE_ATTRIBUTE = "ISUNIQUE";
    public static String REQUIRED_ATTRIBUTE = "REQUIRED";
    public static String INDEXED_ATTRIBUTE = "INDEXED";
    public static String SETABLE_ATTRIBUTE = "SETABLE";
    public static String UPDATEABLE_ATTRIBUTE = "UPDATEABLE";
    public static String DATABASEOBJECTNAME_ATTRIBUTE = "DATABASEOBJECTNAME";
    public static String CLASSDOMAIN_ATTRIBUTE = "CLASSDOMAIN";
    public static String VALUEDOMAIN_ATTRIBUTE = "VALUEDOMAIN";
    public static String VALUEDEFAULT_ATTRIBUTE = "VALUEDEFAULT";
    public static String VALUEDOMAINVALIDATED_ATTRIBUTE = "VALUEDOMAINVALIDATED";
    public static String UNIQUEDATABASEOBJECTS_ATTRIBUTE = "UNIQUEDATABASEOBJECTS";
    public static String INDEXEDDATABASEOBJECTS_ATTRIBUTE = "INDEXEDDATABASEOBJECTS";

    ////////////////////////////////////////////////////////////////////////////
    // datentypen als konstanten hier im client objekt. konsitenz zwischen
    // client und serverobjekt muss gewährleistet sein!!
    ////////////////////////////////////////////////////////////////////////////

    //	 Allgemeine Datentypen
    public final static String ATTRIBUTEDATATYPE_UNKNOWN = "UNKNOWN";
    /**
     * Names stored in the DATATYPE attribute; getDataTypeInt(String) turns them into the int codes
     * below by exact, case-sensitive Hashtable lookup.
     */
    public final static String ATTRIBUTEDATATYPE_DATE = "DATE";
    public final static String ATTRIBUTEDATATYPE_LONGTEXT = "LONGTEXT";
    public final static String ATTRIBUTEDATATYPE_STRING = "STRING";
    public final static String ATTRIBUTEDATATYPE_TEXT = "TEXT";
    public final static String ATTRIBUTEDATATYPE_NULL = "NULL";

    public final static String ATTRIBUTEDATATYPE_CISTRING = "CISTRING";
    public final static String ATTRIBUTEDATATYPE_FLOAT = "FLOAT";
    public final static String ATTRIBUTEDATATYPE_DOUBLE = "DOUBLE";
    public final static String ATTRIBUTEDATATYPE_INTEGER = "INTEGER";
    public final static String ATTRIBUTEDATATYPE_BOOLEAN = "BOOLEAN";
    public final static String ATTRIBUTEDATATYPE_DIRECTORYOBJECT = "DIRECTORYOBJECT";
    public final static String ATTRIBUTEDATATYPE_LONG = "LONG";
    public final static String ATTRIBUTEDATATYPE_BLOB = "BLOB";

    public final static String ATTRIBUTEDATATYPE_DATABASEOBJECT = "DATABASEOBJECT";
    public final static String ATTRIBUTEDATATYPE_INTERNALOBJECT = "INTERNALOBJECT";
    public final static String ATTRIBUTEDATATYPE_GLOBALOBJECT = "GLOBALOBJECT";
    public final static String ATTRIBUTEDATATYPE_OBJECTREFERENCE = "OBJECTREFERENCE";

    public final static String ATTRIBUTEDATATYPE_DATE_ARRAY = "DATE_ARRAY";
    public final static String ATTRIBUTEDATATYPE_STRING_ARRAY = "STRING_ARRAY";
    public final static String ATTRIBUTEDATATYPE_FLOAT_ARRAY = "FLOAT_ARRAY";
    public final static String ATTRIBUTEDATATYPE_DOUBLE_ARRAY = "DOUBLE_ARRAY";
    public final static String ATTRIBUTEDATATYPE_INTEGER_ARRAY = "INTEGER_ARRAY";
    public final static String ATTRIBUTEDATATYPE_BOOLEAN_ARRAY = "BOOLEAN_ARRAY";
    public final static String ATTRIBUTEDATATYPE_DIRECTORYOBJECT_ARRAY = "DIRECTORYOBJECT_ARRAY";
    public final static String ATTRIBUTEDATATYPE_LONG_ARRAY = "LONG_ARRAY";

    public final static String ATTRIBUTEDATATYPE_DATABASEOBJECT_ARRAY = "DATABASEOBJECT_ARRAY";
    public final static String ATTRIBUTEDATATYPE_INTERNALOBJECT_ARRAY = "INTERNALOBJECT_ARRAY";
    public final static String ATTRIBUTEDATATYPE_GLOBALOBJECT_ARRAY = "GLOBALOBJECT_ARRAY";

    /**
     * LIST and MAP, like FLOAT, FLOAT_ARRAY, TEXT and NULL, have no entry in the lookup table, so
     * each of them maps to 0 and prints the error banner.
     */
    public final static String ATTRIBUTEDATATYPE_LIST = "LIST";
    public final static String ATTRIBUTEDATATYPE_MAP = "MAP";

    //        Datentypen als Integer
    //	 Allgemeine Datentypen
    public final static int ATTRIBUTEDATATYPE_INT_UNKNOWN = 0;
    /**
     * Codes the lookup table maps the names to and getValueDefault switches on; 0 is also the
     * result for any name the table does not hold.
     */
    public final static int ATTRIBUTEDATATYPE_INT_DATE = 1;
    public final static int ATTRIBUTEDATATYPE_INT_LONGTEXT = 2;
    public final static int ATTRIBUTEDATATYPE_INT_STRING = 3;

    public final static int ATTRIBUTEDATATYPE_INT_DOUBLE = 4;
    public final static int ATTRIBUTEDATATYPE_INT_INTEGER = 5;
    public final static int ATTRIBUTEDATATYPE_INT_BOOLEAN = 6;
    public final static int ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT = 7;
    public final static int ATTRIBUTEDATATYPE_INT_LONG = 8;

    public final static int ATTRIBUTEDATATYPE_INT_DATABASEOBJECT = 9;
    public final static int ATTRIBUTEDATATYPE_INT_INTERNALOBJECT = 10;
    public final static int ATTRIBUTEDATATYPE_INT_GLOBALOBJECT = 11;
    public final static int ATTRIBUTEDATATYPE_INT_OBJECTREFERENCE = 12;

    public final static int ATTRIBUTEDATATYPE_INT_DATE_ARRAY = 13;
    public final static int ATTRIBUTEDATATYPE_INT_STRING_ARRAY = 14;
    public final static int ATTRIBUTEDATATYPE_INT_DOUBLE_ARRAY = 15;
    public final static int ATTRIBUTEDATATYPE_INT_INTEGER_ARRAY = 16;
    public final static int ATTRIBUTEDATATYPE_INT_BOOLEAN_ARRAY = 17;
    public final static int ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT_ARRAY = 18;
    public final static int ATTRIBUTEDATATYPE_INT_LONG_ARRAY = 19;

    public final static int ATTRIBUTEDATATYPE_INT_DATABASEOBJECT_ARRAY = 20;
    public final static int ATTRIBUTEDATATYPE_INT_INTERNALOBJECT_ARRAY = 21;
    public final static int ATTRIBUTEDATATYPE_INT_GLOBALOBJECT_ARRAY = 22;

    /**
     * CISTRING, BLOB and NULL sit after the array codes, at 23 to 25, so the numbering does not
     * follow the order of the string constants.
     */
    public final static int ATTRIBUTEDATATYPE_INT_CISTRING = 23;
    public final static int ATTRIBUTEDATATYPE_INT_BLOB = 24;
    /**
     * No name is mapped to 25 in the lookup table, so getDataTypeInt(String) never returns it and
     * getValueDefault has no case for it.
     */
    public final static int ATTRIBUTEDATATYPE_INT_NULL = 25;

    ////////////////////////////////////////////////////////////////////////////
    // membervariablen
    ////////////////////////////////////////////////////////////////////////////
    public int dataTypeInt = -1;
    /**
     * Cache of the DATATYPE string, filled by getDataType; dataTypeInt above caches its code,
     * where -1 means not yet looked up.
     */
    public String dataType = null;

    // Konstruktor
    public AttributeObjectClientBean() {
        getNoUpdateCounter = true;
    }

    /**
     * Returns the DATATYPE attribute as a string and keeps it in dataType.
     */
    public String getDataType() throws Exception {
        if (dataType == null) {
            // If the stored value is null, nothing is cached, so the next call reads the attribute
            // again.
            dataType = this.getAttribute(DATATYPE_ATTRIBUTE).getString();
        }
        return dataType;
    }

    /**
     * Lazily resolves the int code. Unsupported names yield 0 rather than a negative value, so
     * even an unsupported type is looked up, and its banner printed, only once per bean.
     */
    public int getDataTypeInt() throws Exception {
        if (dataTypeInt < 0) {
            // The local name shadows the field; it holds the string from the instance getter and
            // is passed to the static overload.
            String dataType = getDataType();
            dataTypeInt = getDataTypeInt(dataType);
        }
        return dataTypeInt;
    }

    /**
     * Name-to-code table shared by all beans, null until the first lookup; volatile so a thread
     * that sees it non-null outside the lock also sees every entry put before it was assigned.
     */
    public static volatile Hashtable dataTypeIntegerHash = null;
    /**
     * Monitor that guards only the one-time construction of the table.
     */
    public static final Integer dataTypeIntegerSync = new Integer(0);

    /**
     * Maps a type name to its int code, building the table on the first call. Example: "DATE"
     * gives 1, "STRING_ARRAY" gives 14, and "FLOAT" or an unknown name gives 0. A null name fails
     * with NullPointerException, because Hashtable does not accept null keys.
     */
    public static int getDataTypeInt(String datatype) throws Exception {
        int datatypeInteger = -1;
        if (dataTypeIntegerHash == null) {
            synchronized (dataTypeIntegerSync) {
                // Checked again under the lock because another thread may have built and assigned
                // the table while this one waited.
                if (dataTypeIntegerHash == null) {
                    // The table is filled locally and assigned to the shared field only when
                    // complete, because other threads read that field without taking the lock.
                    Hashtable dataTypeIntegerHash = new Hashtable();
                    // 25 entries in all, with UNKNOWN mapping to 0; every other code from 1 to 24
                    // gets exactly one name.
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_UNKNOWN, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_UNKNOWN));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DATE, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATE));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_LONGTEXT, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_LONGTEXT));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_STRING, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_STRING));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_CISTRING, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_CISTRING));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DOUBLE, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DOUBLE));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_INTEGER, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTEGER));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_BOOLEAN, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_BOOLEAN));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DIRECTORYOBJECT, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_LONG, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_LONG));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_BLOB, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_BLOB));

                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DATABASEOBJECT, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATABASEOBJECT));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_INTERNALOBJECT, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTERNALOBJECT));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_GLOBALOBJECT, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_GLOBALOBJECT));
                    // OBJECTREFERENCE resolves to 12, for which getValueDefault returns null.
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_OBJECTREFERENCE, new Integer(ATTRIBUTEDATATYPE_INT_OBJECTREFERENCE));

                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DATE_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATE_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_STRING_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_STRING_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DOUBLE_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DOUBLE_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_INTEGER_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTEGER_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_BOOLEAN_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_BOOLEAN_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DIRECTORYOBJECT_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_LONG_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_LONG_ARRAY));

                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_DATABASEOBJECT_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATABASEOBJECT_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_INTERNALOBJECT_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTERNALOBJECT_ARRAY));
                    dataTypeIntegerHash.put(ATTRIBUTEDATATYPE_GLOBALOBJECT_ARRAY, new Integer(AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_GLOBALOBJECT_ARRAY));
                    AttributeObjectClientBean.dataTypeIntegerHash = dataTypeIntegerHash;

                }
            }
        }
        // Example: "LONG_ARRAY" is found and unboxed to 19; a name absent from the table falls
        // back to 0, the UNKNOWN code.
        if (dataTypeIntegerHash.containsKey(datatype)) {
            datatypeInteger = ((Integer) dataTypeIntegerHash.get(datatype)).intValue();
        } else {
            datatypeInteger = 0;
        }
        // Reached both for names missing from the table and for "UNKNOWN" itself, since both end
        // at 0; the banner goes to standard error and no exception is raised.
        if (datatypeInteger == 0) {
            System.err.println("=================================================");
            System.err.println("=                  FATAL - ERROR                =");
            System.err.println("=  DATATYPE :  \"" + datatype + "\" not Supported     =");
            System.err.println("=================================================");
        }
        // Callers get 0, never -1, for unsupported types, which lets the instance getter cache
        // even that result.
        return datatypeInteger;
    }

    /**
     * Returns the DATALENGTH attribute converted through getInteger; the Definition class writes
     * it as a boxed Integer.
     */
    public int getDataLength() throws Exception {
        return (this.getAttribute(DATALENGTH_ATTRIBUTE).getInteger());
    }

    @Override
    public Long getClassId() throws Exception {
        // Reads the id straight from the CLASS value, which must be an
        // AttributeValueDataBaseObjectClientBean or the cast throws ClassCastException.
        return ((AttributeValueDataBaseObjectClientBean) this.getAttribute(CLASS_ATTRIBUTE)).getId();
    }

    public String getDataBaseObjectName() throws Exception {
        return (this.getAttribute(DATABASEOBJECTNAME_ATTRIBUTE).getString());
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        // New definitions are bound to the given session controller and to the class name
        // ATTRIBUTEOBJECT.
        return (new AttributeObjectClientBeanDefinition(sessionController));
    }

    /**
     * Unlike getClassId, resolves the CLASS value into a full bean through this bean's session
     * controller.
     */
    public DataBaseObjectClientBean getClassObject() throws Exception {
        return (this.getAttribute(CLASS_ATTRIBUTE).getDataBaseObjectClientBean(this.sessionController));
    }

    /**
     * Stores the class reference under CLASS, the key that getClassId and getClassObject read
     * back.
     */
    public void setCLassObject(ClassObjectClientBean value) throws Exception {
        this.setAttribute(CLASS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Returns DATASCALE through getInteger, the same way as the data length.
     */
    public int getDataScale() throws Exception {
        return (this.getAttribute(DATASCALE_ATTRIBUTE).getInteger());
    }

    /**
     * The flag getters return getBoolean of their attribute; each one is written by the matching
     * boolean setter of AttributeObjectClientBeanDefinition.
     */
    public boolean getIsUnique() throws Exception {
        return (this.getAttribute(ISUNIQUE_ATTRIBUTE).getBoolean());
    }

    public boolean getRequired() throws Exception {
        return (this.getAttribute(REQUIRED_ATTRIBUTE).getBoolean());
    }

    public boolean getIndexed() throws Exception {
        return (this.getAttribute(INDEXED_ATTRIBUTE).getBoolean());
    }

    public boolean getSetable() throws Exception {
        return (this.getAttribute(SETABLE_ATTRIBUTE).getBoolean());
    }

    public boolean getUpdateable() throws Exception {
        return (this.getAttribute(UPDATEABLE_ATTRIBUTE).getBoolean());
    }

    /**
     * Both return the raw string stored under INDEXEDDATABASEOBJECTS or UNIQUEDATABASEOBJECTS,
     * with no parsing here.
     */
    public String getIndexedDataBaseObjects() throws Exception {
        return (this.getAttribute(INDEXEDDATABASEOBJECTS_ATTRIBUTE).getString());
    }

    public String getUniqueDataBaseObjects() throws Exception {
        return (this.getAttribute(UNIQUEDATABASEOBJECTS_ATTRIBUTE).getString());
    }

    /**
     * Builds an empty value of the attribute's type and does not read the VALUEDEFAULT attribute.
     * Example: type "DATE" resolves to code 1 and yields an AttributeValueDate holding a null
     * Date.
     */
    public AttributeValue getValueDefault() throws Exception {
        AttributeValue av = null;

        // The local int shadows the dataType string field; calling getDataTypeInt first may
        // trigger the attribute read and the table build.
        int dataType = getDataTypeInt();

        switch (dataType) {
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATE :
                // Each cast on null selects which constructor overload receives the null value.
                av = new AttributeValueDate((Date) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_LONGTEXT :
                av = new AttributeValueText((String) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_STRING :
                av = new AttributeValueString((String) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DOUBLE :
                av = new AttributeValueDouble((Double) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTEGER :
                av = new AttributeValueInteger((Integer) null);
                break;
            case ATTRIBUTEDATATYPE_INT_BOOLEAN :
                av = new AttributeValueBoolean((Boolean) null);
                break;
            case ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT :
                av = new AttributeValueDirectoryObjectClientBean((DirectoryObjectClientBean) null);
                break;
            case ATTRIBUTEDATATYPE_INT_LONG :
                av = new AttributeValueLong((Long) null);
                break;

            case ATTRIBUTEDATATYPE_INT_DATABASEOBJECT :
                av = new AttributeValueDataBaseObjectClientBean((DataBaseObjectClientBean) null);
                break;
            case ATTRIBUTEDATATYPE_INT_INTERNALOBJECT :
                av = new AttributeValueInternalObjectClientBean((InternalObjectClientBean) null);
                break;
            case ATTRIBUTEDATATYPE_INT_GLOBALOBJECT :
                av = new AttributeValueGlobalObjectClientBean((GlobalObjectClientBean) null);
                break;
            // OBJECTREFERENCE has no value class here, so av stays null and the method returns
            // null for it.
            case ATTRIBUTEDATATYPE_INT_OBJECTREFERENCE :
                break;

            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DATE_ARRAY :
                av = new AttributeValueDateArray((Date[]) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_STRING_ARRAY :
                av = new AttributeValueStringArray((String[]) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_DOUBLE_ARRAY :
                av = new AttributeValueDoubleArray((Double[]) null);
                break;
            case AttributeObjectClientBean.ATTRIBUTEDATATYPE_INT_INTEGER_ARRAY :
                av = new AttributeValueIntegerArray((Integer[]) null);
                break;
            case ATTRIBUTEDATATYPE_INT_BOOLEAN_ARRAY :
                av = new AttributeValueBooleanArray((Boolean[]) null);
                break;
            case ATTRIBUTEDATATYPE_INT_DIRECTORYOBJECT_ARRAY :
                av = new AttributeValueDirectoryObjectClientBeanArray((DirectoryObjectClientBean[]) null);
                break;
            case ATTRIBUTEDATATYPE_INT_LONG_ARRAY :
                av = new AttributeValueLongArray((Long[]) null);
                break;

            case ATTRIBUTEDATATYPE_INT_DATABASEOBJECT_ARRAY :
                av = new AttributeValueDataBaseObjectClientBeanArray((DataBaseObjectClientBean[]) null);
                break;
            case ATTRIBUTEDATATYPE_INT_INTERNALOBJECT_ARRAY :
                av = new AttributeValueInternalObjectClientBeanArray((InternalObjectClientBean[]) null);
                break;
            case ATTRIBUTEDATATYPE_INT_GLOBALOBJECT_ARRAY :
                av = new AttributeValueGlobalObjectClientBeanArray((GlobalObjectClientBean[]) null);
                break;
            // CISTRING and BLOB are matched by their codes 23 and 24.
            case ATTRIBUTEDATATYPE_INT_CISTRING :
                av = new AttributeValueCIString((String) null);
                break;
            case ATTRIBUTEDATATYPE_INT_BLOB :
                av = new AttributeValueBlob((byte[]) null);
                break;
            // Reached for code 0, that is, an unknown or unsupported type name.
            // ExceptionUtils.handleException gets the message, a resource key and the number 72;
            // if that call returns, av is still null and null is returned.
            default :
                ExceptionUtils.handleException("DataType " + dataType + " no ValueDefault defined", "valdator.roi.remote.exception.NoAttributeValue", 72);
        }

        return (av);
    }

    /**
     * A fresh instance of this class is handed to the superclass so the copy keeps the subclass
     * type.
     */
    public SuperObjectClientBean clone(SessionController sessionController) {
        return super.clone((new AttributeObjectClientBean()), sessionController);
    }
}
