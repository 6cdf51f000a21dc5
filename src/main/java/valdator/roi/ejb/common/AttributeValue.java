/*
 * Wraps one typed attribute value behind a common base class. Static factories choose a concrete
 * wrapper from a Java value, from a type name plus text, or from an array of wrappers. Instance
 * methods read the value back, compare two values, and render them as quoted text or XML attribute
 * fragments. Scalar data lives in attributeValue. Array kinds keep a positive Integer gate there
 * and load the real array lazily through the session controller into attributeObjectArray, which
 * then acts as a cache. Equality and array access switch on integer codes from getDataTypeEquals,
 * while toString switches on getDataType names.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AttributeValue {
	/**
	 * Holds the scalar value for scalar kinds, a Long ID for object-reference kinds, and, for
	 * array kinds, an Integer that must be positive before any array getter fetches remotely.
	 * Getters cast it without checking, so its runtime type must match the kind being read.
	 */
	protected Object attributeValue = null;
	/**
	 * Cache for the lazily fetched array. A single field serves every typed array getter, so once
	 * one getter fills it, a getter expecting another element type fails its cast. Null means not
	 * yet loaded or nothing to load.
	 */
	protected Object attributeObjectArray = null;
	protected Long attributeID = null;
	protected Long objectID = null;

    
	/**
	 * Returns the protected add flag. Nothing in this class assigns it, so it stays false unless a
	 * subclass or same-package code sets it.
	 */
	public boolean getAdd() {
		return add;
	}
	
  /**
   * The typed overloads are picked at compile time from the static argument type, so a value held
   * in an Object variable goes to the Object overload further down. Each overload only constructs
   * the matching wrapper; int and Integer share a wrapper class, as do the primitive and boxed
   * array forms.
   */
  public static final AttributeValue newAttributeValueObject(double d) throws Exception {
    return new AttributeValueDouble(d);
  }

  public static final AttributeValue newAttributeValueObject(int i) throws Exception {
    return new AttributeValueInteger(i);
  }

  public static final AttributeValue newAttributeValueObject(long l) throws Exception {
    return new AttributeValueLong(l);
  }

  public static final AttributeValue newAttributeValueObject(boolean b) throws Exception {
    return new AttributeValueBoolean(b);
  }
  
  public static final AttributeValue newAttributeValueObject(Boolean b) throws Exception {
    return new AttributeValueBoolean(b);
  }

  public static final AttributeValue newAttributeValueObject(Double d) throws Exception {
    return new AttributeValueDouble(d);
  }

  public static final AttributeValue newAttributeValueObject(Integer i) throws Exception {
    return new AttributeValueInteger(i);
  }

  public static final AttributeValue newAttributeValueObject(Long l) throws Exception {
    return new AttributeValueLong(l);
  }
  
  public static final AttributeValue newAttributeValueObject(byte[] myBlob) throws Exception {
    return new AttributeValueBlob(myBlob);
  }
  
  public static final AttributeValue newAttributeValueObject(String string) throws Exception { 
    return new AttributeValueString(string);
  }
  
  /**
   * The other way to reach the case-insensitive string wrapper is the CISTRING name in the
   * string-parsing factory; the Object overload maps every String to the plain string wrapper.
   */
  public static final AttributeValue newAttributeValueCIObject(String string) throws Exception { 
    return new AttributeValueCIString(string);
  }
  
  public static final AttributeValue newAttributeValueObject(Date date) throws Exception {
    return new AttributeValueDate(date);
  }

  public static final AttributeValue newAttributeValueObject(DirectoryObjectClientBean gocb) throws Exception {
    return new AttributeValueDirectoryObjectClientBean(gocb);
  }

  public static final AttributeValue newAttributeValueObject(GlobalObjectClientBean gocb) throws Exception {
    return new AttributeValueGlobalObjectClientBean(gocb);
  }

  public static final AttributeValue newAttributeValueObject(DataBaseObjectClientBean gocb) throws Exception {
    return new AttributeValueDataBaseObjectClientBean(gocb);
  }

  public static final AttributeValue newAttributeValueObject(InternalObjectClientBean gocb) throws Exception {
    return new AttributeValueInternalObjectClientBean(gocb);
  }

  public static final AttributeValue newAttributeValueObject(double[] l) throws Exception {
    return new AttributeValueDoubleArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(int[] l) throws Exception {
    return new AttributeValueIntegerArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(long[] l) throws Exception {
    return new AttributeValueLongArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(boolean[] l) throws Exception {
	    return new AttributeValueBooleanArray(l);
	  }
  
  public static final AttributeValue newAttributeValueObject(Boolean[] l) throws Exception {
    return new AttributeValueBooleanArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(Double[] l) throws Exception {
    return new AttributeValueDoubleArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(Integer[] l) throws Exception {
    return new AttributeValueIntegerArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(Long[] l) throws Exception {
    return new AttributeValueLongArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(String[] l) throws Exception { 
    return new AttributeValueStringArray(l);
  }
  
  public static final AttributeValue newAttributeValueObject(Date[] l) throws Exception {
    return new AttributeValueDateArray(l);
  }

  public static final AttributeValue newAttributeValueObject(DirectoryObjectClientBean[] l) throws Exception {
    return new AttributeValueDirectoryObjectClientBeanArray(l);
  }

  public static final AttributeValue newAttributeValueObject(GlobalObjectClientBean[] l) throws Exception {
    return new AttributeValueGlobalObjectClientBeanArray(l);
  }

  public static final AttributeValue newAttributeValueObject(DataBaseObjectClientBean[] l) throws Exception {
    return new AttributeValueDataBaseObjectClientBeanArray(l);
  }

  public static final AttributeValue newAttributeValueObject(InternalObjectClientBean[] l) throws Exception {
    return new AttributeValueInternalObjectClientBeanArray(l);
  }

  /**
   * Resolves the runtime type of o through an ordered instanceof chain. An existing AttributeValue
   * is returned unchanged, null becomes a null wrapper, and maps and iterables are converted
   * element by element. Any type not listed leaves av null, so the method returns null rather than
   * throwing.
   */
  public static final AttributeValue newAttributeValueObject(Object o) throws Exception {
	  AttributeValue av = null;
	  if (o instanceof AttributeValue) {
		  av = (AttributeValue)o;
	  }
	  else if (o == null) {
	      av = new AttributeValueNull();
	  }
	  else {
		  // Map is tested before Iterable, and keys are flattened with toString, so a null key
		  // throws here. A null value is kept because it converts to a null wrapper. Entries whose
		  // value converts to null (an unsupported type, or an empty nested map or list) are
		  // dropped. Example: {"a"=1, "b"=[]} yields a map wrapper holding only "a" mapped to an
		  // integer wrapper.
		  if (o instanceof Map) {
			  Map<String, AttributeValue> pairs = new HashMap<>();
			  for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
				  AttributeValue subValue = newAttributeValueObject(entry.getValue());
				  if (subValue != null) {
					  pairs.put(entry.getKey().toString(), subValue);
				  }
			  }
			  // A map with no surviving entries returns null instead of an empty map wrapper,
			  // which in turn makes an enclosing map or list drop it.
			  if (pairs.size() <= 0) {
				  return null;
			  }
			  av = new AttributeValueMap(pairs);
		  }
		  else if (o instanceof Iterable) {
			  List<AttributeValue> items = new ArrayList<>();
			  for (Object item : ((Iterable<?>) o)) {
				  AttributeValue subValue = newAttributeValueObject(item);
				  if (subValue != null) {
					  items.add(subValue);
				  }
			  }
			  // Same empty rule as for maps: ["x", {}] keeps one string wrapper, while [] or [{}]
			  // returns null.
			  if (items.size() <= 0) {
				  return null;
			  }
			  av = new AttributeValueList(items);
		  }
		  else if (o instanceof Integer) {
			  av = new AttributeValueInteger((Integer)o);
		  }
		  else if (o instanceof Long) {
			  av = new AttributeValueLong((Long)o);
		  }
		  else if (o instanceof byte[]) {
	          av = new AttributeValueBlob((byte[])o);
		  }
		  else if (o instanceof BigInteger) {
			  // BigInteger keeps only its low 64 bits via longValue, so values outside the long
			  // range wrap silently; 2^64 + 5 becomes 5.
			  av = new AttributeValueLong(((BigInteger) o).longValue());
		  }
		  else if (o instanceof String) {
			  av = new AttributeValueString((String)o);
		  }
		  else if (o instanceof Boolean) {
			  av = new AttributeValueBoolean((Boolean)o);
		  }
		  else if (o instanceof Double) {
			  av = new AttributeValueDouble((Double)o);
		  }
		  else if (o instanceof Float) {
			  // A single Float is widened and stored in a double wrapper, unlike float arrays
			  // below, which get their own wrapper; 0.1f arrives as 0.10000000149011612.
			  av = new AttributeValueDouble(((Float)o).floatValue());
		  }
		  else if (o instanceof BigDecimal) {
			  // BigDecimal is narrowed with doubleValue, so digits beyond double precision are
			  // lost and magnitudes beyond the double range become infinity.
			  av = new AttributeValueDouble(((BigDecimal)o).doubleValue());
		  }
		  else if (o instanceof DirectoryObjectClientBean) {
			  av = new AttributeValueDirectoryObjectClientBean((DirectoryObjectClientBean)o);
		  }
		  else if (o instanceof GlobalObjectClientBean) {
			  av = new AttributeValueGlobalObjectClientBean((GlobalObjectClientBean)o);
		  }
		  else if (o instanceof DataBaseObjectClientBean) {
			  av = new AttributeValueDataBaseObjectClientBean((DataBaseObjectClientBean)o);
		  }
		  else if (o instanceof InternalObjectClientBean) {
			  av = new AttributeValueInternalObjectClientBean((InternalObjectClientBean)o);
		  }
		  else if (o instanceof Date) {
			  av = new AttributeValueDate((Date)o);
		  }
		  else if (o instanceof boolean[]) {
			  av = new AttributeValueBooleanArray((boolean[])o);
		  }
		  else if (o instanceof Boolean[]) {
			  av = new AttributeValueBooleanArray((Boolean[])o);
		  }
		  else if (o instanceof int[]) {
			  av = new AttributeValueIntegerArray((int[])o);
		  }
		  else if (o instanceof Integer[]) {
			  av = new AttributeValueIntegerArray((Integer[])o);
		  }
		  else if (o instanceof long[]) {
			  av = new AttributeValueLongArray((long[])o);
		  }
		  else if (o instanceof Long[]) {
			  av = new AttributeValueLongArray((Long[])o);
		  }
		  else if (o instanceof double[]) {
			  av = new AttributeValueDoubleArray((double[])o);
		  }
		  else if (o instanceof Double[]) {
			  av = new AttributeValueDoubleArray((Double[])o);
		  }
		  else if (o instanceof float[]) {
			  av = new AttributeValueFloatArray((float[])o);
		  }
		  else if (o instanceof Float[]) {
			  av = new AttributeValueFloatArray((Float[])o);
		  }
		  else if (o instanceof Date[]) {
			  av = new AttributeValueDateArray((Date[])o);
		  }
		  else if (o instanceof String[]) {
			  av = new AttributeValueStringArray((String[])o);
		  }
		  else if (o instanceof DirectoryObjectClientBean[]) {
			  av = new AttributeValueDirectoryObjectClientBeanArray((DirectoryObjectClientBean[])o);
		  }
		  else if (o instanceof GlobalObjectClientBean[]) {
			  av = new AttributeValueGlobalObjectClientBeanArray((GlobalObjectClientBean[])o);
		  }
		  else if (o instanceof DataBaseObjectClientBean[]) {
			  av = new AttributeValueDataBaseObjectClientBeanArray((DataBaseObjectClientBean[])o);
		  }
		  else if (o instanceof InternalObjectClientBean[]) {
			  av = new AttributeValueInternalObjectClientBeanArray((InternalObjectClientBean[])o);
		  }
	  }
	  return av;
  }

  /**
   * Builds an array wrapper from already wrapped elements, choosing the class by a
   * case-insensitive type name. Reference-array names such as DIRECTORYOBJECT_ARRAY are not listed
   * and fall to the unsupported branch.
   */
  public static final AttributeValueArray newAttributeValueObject(
		  SessionController sessionController,
		  String dataType,
		  String format,
		  AttributeValue[] aValues)  throws Exception {
	  if (dataType == null) {
		  ExceptionUtils.handleException("DataType is not set.","valdator.roi.remote.exception.NoDataType",77);
	  }
	  else if (dataType.equalsIgnoreCase("STRING_ARRAY")) {
		  return new AttributeValueStringArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("BOOLEAN_ARRAY")) {
		  return new AttributeValueBooleanArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("INTEGER_ARRAY")) {
		  return new AttributeValueIntegerArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("LONG_ARRAY")) {
		  return new AttributeValueLongArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("FLOAT_ARRAY")) {
		  return new AttributeValueFloatArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("DOUBLE_ARRAY")) {
		  return new AttributeValueDoubleArray(aValues);
	  }
	  else if (dataType.equalsIgnoreCase("DATE_ARRAY")) {
		  return new AttributeValueDateArray(aValues);
	  }
	  else {
		  ExceptionUtils.handleException(
				  "Unsupported DataType: " + dataType,
				  "valdator.roi.remote.exception.AttributeNotDefined",
				  74);
	  }
	  // Reached only when dataType is null or unsupported and handleException returns instead of
	  // throwing.
	  return null;
  }

  
  /**
   * Parses text according to a case-insensitive type name. Numeric kinds use the wrapper valueOf
   * parsers, so malformed or null text throws NumberFormatException. BOOLEAN yields true only for
   * "true" in any case, and false for anything else including null. Object kinds parse value as a
   * numeric ID and look it up through sessionController, so only those kinds need a controller.
   */
  public static final AttributeValue newAttributeValueObject(
      SessionController sessionController,
      String attrName,
      String dataType,
      String format,
      String value) throws Exception {
    AttributeValue av = null;
    if (dataType==null) {
      ExceptionUtils.handleException("DataType is not set.","valdator.roi.remote.exception.NoDataType",77);
    }
    else if (dataType.equalsIgnoreCase("INTEGER")) {
      av = new AttributeValueInteger(Integer.valueOf(value));
    }
    else if (dataType.equalsIgnoreCase("LONG")) {
      av = new AttributeValueLong(Long.valueOf(value));
    }
    else if (dataType.equalsIgnoreCase("BLOB")) {
      // BLOB stores the UTF-8 bytes of the text, so "é" becomes two bytes; a null value throws
      // here.
      av = new AttributeValueBlob(value.getBytes("UTF-8"));
    }
    else if (dataType.equalsIgnoreCase("STRING")) {
      av = new AttributeValueString(value);
    }
    else if (dataType.equalsIgnoreCase("TEXT")) {
      av = new AttributeValueText(value);
    }
    else if (dataType.equalsIgnoreCase("CISTRING")) {
      av = new AttributeValueCIString(value);
    }
    else if (dataType.equalsIgnoreCase("BOOLEAN")) {
      av = new AttributeValueBoolean(Boolean.valueOf(value));
    }
    else if (dataType.equalsIgnoreCase("FLOAT")) {
      av = new AttributeValueFloat(Float.valueOf(value));
    }
    else if (dataType.equalsIgnoreCase("DOUBLE")) {
      av = new AttributeValueDouble(Double.valueOf(value));
    }
    else if (dataType.equalsIgnoreCase("DATE")) {
      // format matters only here, where it is handed with the text to the date wrapper's
      // converter.
      av = new AttributeValueDate(AttributeValueDate.convertStringToDate(value,format));
    }
    else if (dataType.equalsIgnoreCase("DIRECTORYOBJECT")) {
      // DIRECTORYOBJECT goes through the global-object lookup and casts the result, so an ID
      // resolving to another kind of global object fails with ClassCastException.
      DirectoryObjectClientBean convertedValue = (DirectoryObjectClientBean)
        sessionController.getGlobalObjectById(Long.valueOf(value));
      av = new AttributeValueDirectoryObjectClientBean(convertedValue);
    }
    else if (dataType.equalsIgnoreCase("GLOBALOBJECT")) {
      GlobalObjectClientBean convertedValue = sessionController.getGlobalObjectById(Long.valueOf(value));
      av = new AttributeValueGlobalObjectClientBean(convertedValue);
    }
    else if (dataType.equalsIgnoreCase("DATABASEOBJECT")) {
      DataBaseObjectClientBean convertedValue = sessionController.getDataBaseObjectById(Long.valueOf(value));
      av = new AttributeValueDataBaseObjectClientBean(convertedValue);
    }
    else if (dataType.equalsIgnoreCase("INTERNALOBJECT")) {
      InternalObjectClientBean convertedValue = sessionController.getInternalObjectById(Long.valueOf(value));
      av = new AttributeValueInternalObjectClientBean(convertedValue);
    }
    else {
      ExceptionUtils.handleException(
                "Unsupported DataType: " + dataType,
                "valdator.roi.remote.exception.AttributeNotDefined",
                74);
    }
    // For a null or unknown type, av is still null here unless handleException threw.
    return av;
  }

  /**
   * Pattern that toString hands to the date converter for both single dates and date arrays.
   */
  protected static final String TOSTRING_DATEFORMAT = "yyyyMMddHHmmss z";
  /**
   * Default Format value emitted by setXMLDateFormat() with no argument.
   */
  protected static final String DATEXML_FORMAT = "yyyyMMddHHmmssSSS";
  protected static final String DATEXMLDATE_FORMAT = "yyyyMMdd";
  protected static final String DATEXMLTIME_FORMAT = "HHmmss";
  /**
   * DecimalFormat pattern with 15 integer and 10 fraction zeros. For example,
   * setDoubleValue(DOUBLEXML_FORMAT, '.', 12.5) gives "000000000000012.5000000000". MAX_DOUBLE
   * below has exactly 15 nines, matching those integer places.
   */
  public static final String DOUBLEXML_FORMAT = "000000000000000.0000000000";
  /**
   * Ten-digit zero padding for setIntegerValue: 42 gives "0000000042", and -42 gives
   * "-0000000042". Integer.MAX_VALUE already has ten digits, so it prints unpadded.
   */
  public static final String INTEGERXML_FORMAT = "0000000000";
  public static final char DECIMALXML_SEPARATOR = '.';
  public static final int MAX_INT = Integer.MAX_VALUE;
  public static final int MIN_INT = 0;
  public static final double MAX_DOUBLE = 999999999999999d;
  public static final double MIN_DOUBLE = 0d;


  private boolean inheritable;
  /**
   * Inheritance metadata reaches XML only when this is non-null; the two booleans are written next
   * to it but are not otherwise read in this class.
   */
  private Long inheritedFrom = null;
  private boolean inherited;
  protected boolean add;

  /**
   * Scalar getters cast attributeValue with no type check. A different stored type throws
   * ClassCastException, and the primitive-returning getters throw NullPointerException on a null
   * value while unboxing. getString, getBlob and getDate just return null.
   */
  public String getString () {
    return (String)attributeValue;
  }

  /**
   * Writes attributeValue whatever the wrapper's kind, so later typed getters see a String.
   */
  public void setString (String s) {
    attributeValue = s;
  }

  public boolean getBoolean () {
    return ((Boolean)attributeValue).booleanValue();
  }

  /**
   * Reads a Float but returns it widened to double, so 1.1f comes back as 1.100000023841858.
   */
  public double getFloat () {
    return ((Float)attributeValue).floatValue ();
  }

  public double getDouble () {
    return ((Double)attributeValue).doubleValue ();
  }

  public long getLong () {
    return ((Long)attributeValue).longValue ();
  }

  public byte[] getBlob () {
    return (byte[]) attributeValue;
  }

  public int getInteger () {
    return ((Integer)attributeValue).intValue ();
  }
  
  public Date getDate () {
    return (Date)attributeValue;
  }

  /**
   * Lazy loader shape shared by the array getters. On the first call with no cache, a positive
   * Integer in attributeValue triggers one remote getAttributeArray call, and the result is
   * cached. A null or non-positive gate, or a null remote result, returns null and leaves the
   * cache empty, so later calls check again. Once cached, the same array reference is returned, so
   * writes into it change the stored value.
   */
  public Boolean[] getBooleanArrayObject (SessionController sessionController) throws Exception {
    Boolean [] bArr = null;
    if (attributeObjectArray == null) {
      if (attributeValue != null && ((Integer)attributeValue).intValue () > 0) {
        // The casts to AttributeValueArray mean these loaders only work on instances of that type;
        // on any other subclass they throw ClassCastException before the remote call.
        attributeObjectArray =
          (Boolean[]) sessionController.getSystemSessionRemote().getAttributeArray(
              sessionController,
              ((AttributeValueArray)this).getTableName(),
              ((AttributeValueArray)this).getDataType(),
              ((AttributeValueArray)this).getValueType(),
              ((AttributeValueArray)this).getObjectId(),
              ((AttributeValueArray)this).getAttributeId() );
        bArr  = (Boolean[])attributeObjectArray;
      }
    }
    else {
      bArr  =  (Boolean[])attributeObjectArray;
    }
    return bArr;
  }
  
  /**
   * Unboxes the loaded Boolean array into a fresh primitive array. A null element throws
   * NullPointerException during unboxing, and a null source array yields null rather than an empty
   * array.
   */
  public boolean[] getBooleanArray (SessionController sessionController) throws Exception {
	  boolean [] bArr = null;
	  Boolean [] BArr = getBooleanArrayObject(sessionController);
	  if (BArr != null){
		  int len = BArr.length;
		  bArr = new boolean[len];
		  for (int i=0; i<len; i++){
			  bArr[i] = BArr[i];
		  }
	  }
	  return bArr;
  }

  public Integer[] getIntegerArrayObject (SessionController sessionController) throws Exception {
    Integer [] iArr = null;
    if (attributeObjectArray == null) {
      if (attributeValue != null && ((Integer)attributeValue).intValue () > 0) {
        attributeObjectArray =
          (Integer[]) sessionController.getSystemSessionRemote().getAttributeArray(
              sessionController,
              ((AttributeValueArray)this).getTableName(),
              ((AttributeValueArray)this).getDataType(),
              ((AttributeValueArray)this).getValueType(),
              ((AttributeValueArray)this).getObjectId(),
              ((AttributeValueArray)this).getAttributeId() );
        iArr  = (Integer[])attributeObjectArray;
      }
    }
    else {
      iArr  =  (Integer[])attributeObjectArray;
    }
    return iArr;
  }

  public int[] getIntegerArray (SessionController sessionController) throws Exception {
	  int [] iArr = null;
	  Integer [] IArr = getIntegerArrayObject(sessionController);
	  if (IArr != null){
		  int len = IArr.length; 
		  iArr = new int[len];
		  for (int i=0; i<len; i++){
			  iArr[i] = IArr[i];
		  }
	  }
	  return iArr;
  }
  
  public Long[] getLongArrayObject (SessionController sessionController) throws Exception {
    Long [] lArr = null;
    if (attributeObjectArray == null) {
      if (attributeValue != null && ((Integer)attributeValue).intValue () > 0) {
        attributeObjectArray =
          (Long[]) sessionController.getSystemSessionRemote().getAttributeArray(
              sessionController,
              ((AttributeValueArray)this).getTableName(),
              ((AttributeValueArray)this).getDataType(),
              ((AttributeValueArray)this).getValueType(),
              ((AttributeValueArray)this).getObjectId(),
              ((AttributeValueArray)this).getAttributeId() );
        lArr = (Long[])attributeObjectArray;
      }
    }
    else {
      lArr =  (Long[])attributeObjectArray;
    }
    return lArr;
  }

  /**
   * Used by the code-19 paths of equals and getAttributeValueArray, which box the result back into
   * Long[]; a null element in the cached array fails here on unboxing.
   */
  public long[] getLongArray (SessionController sessionController) throws Exception {
	  long [] lArr = null;
	  Long [] LArr = getLongArrayObject(sessionController);
	  if (LArr != null){
		  int len = LArr.length; 
		  lArr = new long[len];
		  for (int i=0; i<len; i++){
			  lArr[i] = LArr[i];
		  }
	  }
	  return lArr;
  }
  
  public Double[] getDoubleArrayObject (SessionController sessionController) throws Exception {
    Double [] dArr = null;
    if (attributeObjectArray == null) {
      if (attributeValue != null && ((Integer)attributeValue).intValue ()>0) {
        attributeObjectArray =
          (Double[]) sessionController.getSystemSessionRemote().getAttributeArray(
              sessionController,
              ((AttributeValueArray)this).getTableName(),
              ((AttributeValueArray)this).getDataType(),
              ((AttributeValueArray)this).getValueType(),
              ((AttributeValueArray)this).getObjectId(),
              ((AttributeValueArray)this).getAttributeId() );
        dArr  = (Double[]) attributeObjectArray;
      }
    }
    else {
      dArr = (Double []) attributeObjectArray;
    }
    return dArr;
  }
  
  /**
   * Float counterpart of the loader; the code switches in getAttributeValueArray and equals have
   * no float case, so they do not reach it.
   */
  public Float[] getFloatArrayObject (SessionController sessionController) throws Exception {
	    Float [] dArr = null;
	    if (attributeObjectArray == null) {
	      if (attributeValue != null && ((Integer)attributeValue).intValue ()>0) {
	        attributeObjectArray =
	          (Float[]) sessionController.getSystemSessionRemote().getAttributeArray(
	              sessionController,
	              ((AttributeValueArray)this).getTableName(),
	              ((AttributeValueArray)this).getDataType(),
	              ((AttributeValueArray)this).getValueType(),
	              ((AttributeValueArray)this).getObjectId(),
	              ((AttributeValueArray)this).getAttributeId() );
	        dArr  = (Float[]) attributeObjectArray;
	      }
	    }
	    else {
	      dArr =  (Float[]) attributeObjectArray;
	    }
	    return dArr;
	  }

  public double[] getDoubleArray (SessionController sessionController) throws Exception {
	  double [] dArr = null;
	  Double [] DArr = getDoubleArrayObject(sessionController);
	  if (DArr != null){
		  int len = DArr.length; 
		  dArr = new double[len];
		  for (int i=0; i<len; i++){
			  dArr[i] = DArr[i];
		  }
	  }
	  return dArr;
  }

  public Date[] getDateArrayObject (SessionController sessionController) throws Exception {
    Date [] dArr = null;
    if (attributeObjectArray == null) {
      if (attributeValue != null && ((Integer)attributeValue).intValue ()>0) {
        attributeObjectArray =
          (Date[]) sessionController.getSystemSessionRemote().getAttributeArray(
              sessionController,
              ((AttributeValueArray)this).getTableName(),
              ((AttributeValueArray)this).getDataType(),
              ((AttributeValueArray)this).getValueType(),
              ((AttributeValueArray)this).getObjectId(),
              ((AttributeValueArray)this).getAttributeId() );
        dArr  = (Date[])attributeObjectArray;
      }
    }
    else {
      dArr  =  (Date[])attributeObjectArray;
    }
    return dArr;
  }

  /**
   *
   * @return array of strings with null entries replaced by empty strings, or null if no values are set
   */
public String[] getStringArrayObject (SessionController sessionController) throws Exception {
	  String[] sArr = null;
	    if (attributeObjectArray == null) {
	      if (attributeValue != null && ((Integer)attributeValue).intValue () > 0) {
	        attributeObjectArray =
	          (String[]) sessionController.getSystemSessionRemote().getAttributeArray(
	              sessionController,
	              ((AttributeValueArray)this).getTableName(),
	              ((AttributeValueArray)this).getDataType(),
	              ((AttributeValueArray)this).getValueType(),
	              ((AttributeValueArray)this).getObjectId(),
	              ((AttributeValueArray)this).getAttributeId() );
	        sArr  = (String[])attributeObjectArray;

	  		// Only the fresh-fetch path normalizes: null entries become empty strings in place, so
	  		// the cached array itself changes and equals or toString see "" there. An array
	  		// already in the cache is returned as stored, without this pass.
	  		if (sArr != null) {
	  			for (int i=0; i<sArr.length; i++) {
	  				sArr[i] = (sArr[i] == null) ? "" : sArr[i];
	  			}
	  		}
	  		attributeObjectArray = sArr;
	      }
	    }
	    else {
	    	sArr =  (String[])attributeObjectArray;
	    }
	    return sArr;
	  }

  /**
   * Untyped loader: the remote result is cast only to Object[], so any reference array is
   * accepted. A cache filled here may later fail a typed getter's cast.
   */
  public Object[] getObjectArrayObject (SessionController sessionController) throws Exception {
	  Object [] sArr = null;
	    if (attributeObjectArray == null) {
	      if (attributeValue != null && ((Integer)attributeValue).intValue () > 0) {
	        attributeObjectArray =
	          (Object[]) sessionController.getSystemSessionRemote().getAttributeArray(
	              sessionController,
	              ((AttributeValueArray)this).getTableName(),
	              ((AttributeValueArray)this).getDataType(),
	              ((AttributeValueArray)this).getValueType(),
	              ((AttributeValueArray)this).getObjectId(),
	              ((AttributeValueArray)this).getAttributeId() );
	        sArr  = (Object[])attributeObjectArray;
	  		attributeObjectArray = sArr;
	      }
	    }
	    else {
	    	sArr =  (Object[])attributeObjectArray;
	    }
	    return sArr;
	  }
  
  /**
   * Reference arrays are fetched as Long IDs and cached as such. Every call then resolves each ID
   * with its own getGlobalObjectById lookup, so the beans themselves are never cached. This also
   * resolves a cache filled by an ID getter. An empty ID array gives null rather than an empty
   * bean array.
   */
  public GlobalObjectClientBean[] getGlobalObjectClientBeanArray(SessionController sessionController) throws Exception {
      GlobalObjectClientBean[] oArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              attributeObjectArray =
                  (Long[]) sessionController.getSystemSessionRemote().getAttributeArray(
                      sessionController,
                      ((AttributeValueArray)this).getTableName(),
                      ((AttributeValueArray)this).getDataType(),
                      ((AttributeValueArray)this).getValueType(),
                      ((AttributeValueArray)this).getObjectId(),
                      ((AttributeValueArray)this).getAttributeId() );
          }
      }
      if (attributeObjectArray != null) {
          Long[] lArr =  (Long[])attributeObjectArray;
          int len = lArr.length;
          if (len > 0) {
              oArr = new GlobalObjectClientBean[len];
              for (int i=0; i<len; i++) {
                  oArr[i] = sessionController.getGlobalObjectById(lArr[i]);
              }
          }
      }
      return oArr;
  }
  
  /**
   * Calls the bean-array getter only to fill attributeObjectArray as a side effect; the resolved
   * beans are discarded, so the first call costs one lookup per ID. Later calls read the cached
   * IDs directly.
   */
  public Long[] getGlobalObjectClientBeanIDArray(SessionController sessionController) throws Exception {
      Long[] lArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              getGlobalObjectClientBeanArray(sessionController);
          }
      }
      if (attributeObjectArray != null) {
    	  lArr =  (Long[])attributeObjectArray;
      }
      return lArr;
  }
  
  
  
  /**
   * Same ID-then-resolve scheme as the global-object version, resolving each ID through
   * getDataBaseObjectById.
   */
  public DataBaseObjectClientBean[] getDataBaseObjectClientBeanArray(SessionController sessionController) throws Exception {
      DataBaseObjectClientBean[] oArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              attributeObjectArray =
                  (Long[]) sessionController.getSystemSessionRemote().getAttributeArray(
                      sessionController,
                      ((AttributeValueArray)this).getTableName(),
                      ((AttributeValueArray)this).getDataType(),
                      ((AttributeValueArray)this).getValueType(),
                      ((AttributeValueArray)this).getObjectId(),
                      ((AttributeValueArray)this).getAttributeId() );
          }
      }
      if (attributeObjectArray != null) {
          Long[] lArr =  (Long[])attributeObjectArray;
          int len = lArr.length;
          if (len > 0) {
              oArr = new DataBaseObjectClientBean[len];
              for (int i=0; i<len; i++) {
                  oArr[i] = sessionController.getDataBaseObjectById(lArr[i]);
              }
          }
      }
      return oArr;
  }
  
  public Long[] getDataBaseObjectClientBeanIDArray(SessionController sessionController) throws Exception {
      Long[] lArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              getDataBaseObjectClientBeanArray(sessionController);
          }
      }
      if (attributeObjectArray != null) {
    	  lArr =  (Long[])attributeObjectArray;
      }
      return lArr;
  }
  
  /**
   * Same scheme again, resolving through getInternalObjectById.
   */
  public InternalObjectClientBean[] getInternalObjectClientBeanArray(SessionController sessionController) throws Exception {
      InternalObjectClientBean[] oArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              attributeObjectArray =
                  (Long[]) sessionController.getSystemSessionRemote().getAttributeArray(
                      sessionController,
                      ((AttributeValueArray)this).getTableName(),
                      ((AttributeValueArray)this).getDataType(),
                      ((AttributeValueArray)this).getValueType(),
                      ((AttributeValueArray)this).getObjectId(),
                      ((AttributeValueArray)this).getAttributeId() );
          }
      }
      if (attributeObjectArray != null) {
          Long[] lArr =  (Long[])attributeObjectArray;
          int len = lArr.length;
          if (len > 0) {
              oArr = new InternalObjectClientBean[len];
              for (int i=0; i<len; i++) {
                  oArr[i] = sessionController.getInternalObjectById(lArr[i]);
              }
          }
      }
      return oArr;
  }
  
  public Long[] getInternalObjectClientBeanIDArray(SessionController sessionController) throws Exception {
      Long[] lArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              getInternalObjectClientBeanArray(sessionController);
          }
      }
      if (attributeObjectArray != null) {
    	  lArr =  (Long[])attributeObjectArray;
      }
      return lArr;
  }

  /**
   * Directory objects are resolved through the global lookup and cast. An ID of another
   * global-object kind throws ClassCastException midway, and no partial array is returned.
   */
  public DirectoryObjectClientBean[] getDirectoryObjectClientBeanArray(SessionController sessionController) throws Exception {
      DirectoryObjectClientBean[] oArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              attributeObjectArray =
                  (Long[]) sessionController.getSystemSessionRemote().getAttributeArray(
                      sessionController,
                      ((AttributeValueArray)this).getTableName(),
                      ((AttributeValueArray)this).getDataType(),
                      ((AttributeValueArray)this).getValueType(),
                      ((AttributeValueArray)this).getObjectId(),
                      ((AttributeValueArray)this).getAttributeId() );
          }
      }
      if (attributeObjectArray != null) {
          Long[] lArr =  (Long[])attributeObjectArray;
          int len = lArr.length;
          if (len > 0) {
              oArr = new DirectoryObjectClientBean[len];
              for (int i=0; i<len; i++) {
                  oArr[i] = (DirectoryObjectClientBean)sessionController.getGlobalObjectById(lArr[i]);
              }
          }
      }
      return oArr;
  }
  
  public Long[] getDirectoryObjectClientBeanIDArray(SessionController sessionController) throws Exception {
      Long[] lArr = null;
      if (attributeObjectArray == null) {
          if (attributeValue != null && ((Integer)attributeValue).intValue()>0) {
              getDirectoryObjectClientBeanArray(sessionController);
          }
      }
      if (attributeObjectArray != null) {
    	  lArr =  (Long[])attributeObjectArray;
      }
      return lArr;
  }

  /**
   * Treats attributeValue as a Long ID and looks it up only when positive. 0, negatives and null
   * give null without a lookup, and a non-Long value fails the cast at once.
   */
  public GlobalObjectClientBean getGlobalObjectClientBean (SessionController sessionController) throws Exception {
    GlobalObjectClientBean gocb = null;
    Long l = (Long)attributeValue;
    if (l != null && l.longValue()>0) {
      gocb = sessionController.getGlobalObjectById((Long)attributeValue);
    }
    return gocb;
  }
  
  /**
   * Same ID rule as above, through the global lookup plus a cast to the directory type.
   */
  public DirectoryObjectClientBean getDirectoryObjectClientBean (SessionController sessionController) throws Exception {
    DirectoryObjectClientBean gocb = null;
    Long l = (Long)attributeValue;
    if (l != null && l.longValue()>0) {
      gocb = (DirectoryObjectClientBean)sessionController.getGlobalObjectById((Long)attributeValue);
    }
    return gocb;
  }
  
  public InternalObjectClientBean getInternalObjectClientBean (SessionController sessionController) throws Exception {
    InternalObjectClientBean iocb = null;
    Long l = (Long)attributeValue;
    if (l != null && l.longValue()>0) {
      iocb = sessionController.getInternalObjectById((Long)attributeValue);
    }
    return iocb;
  }
  
  public DataBaseObjectClientBean getDataBaseObjectClientBean (SessionController sessionController) throws Exception {
    DataBaseObjectClientBean docb = null;
    Long l = (Long)attributeValue;
    if (l != null && l.longValue()>0) {
      docb = sessionController.getDataBaseObjectById((Long)attributeValue);
    }
    return docb;
  }

  /**
   * Base placeholders: the name drives toString and the XML DataType attribute, and the code
   * drives equals and getAttributeValueArray. "UNKNOWN" matches no toString branch, and code 0
   * falls to both switch defaults.
   */
  public String getDataType () {
    return "UNKNOWN";
  }

  public int getDataTypeInt() {
    return 0;
  }

  /**
   * checkDataType and both code switches call this rather than getDataTypeInt, so overriding it
   * changes which kinds count as the same type without changing getDataTypeInt.
   */
  public int getDataTypeEquals() {
	  return getDataTypeInt();
  }

  
  /**
   * Returns attributeValue when set, else the cache. For array kinds with a positive gate, this
   * yields the Integer gate, not the array.
   */
  public Object getObject() {
	return ((attributeValue==null) ? attributeObjectArray : attributeValue);
  }

  /**
   * Epoch milliseconds of the stored Date; a null date throws NullPointerException in the overload
   * below.
   */
  public long getDateToDB(){
	  java.util.Date d = getDate();
	  return getDateToDB(d);
  }

  public long getDateToDB(Date d){
	  long dbdate = d.getTime();
	  return dbdate;
  }
  
  /**
   * Loads the date array if needed and converts one element. A null array, an out-of-range pos or
   * a null element throws.
   */
  public long getDateArrayObjectToDB (SessionController sessionController,int pos) throws Exception {
	  java.util.Date [] dArr = getDateArrayObject(sessionController);
	  return getDateToDB(dArr[pos]);
  }
  
  public Object getAttributeValue() {
	  return attributeValue;
  }

  /**
   * Base version returns an empty string, so a kind that does not override it contributes nothing
   * to XML output.
   */
  public String getXMLTag (
    SessionController sessionController,
    String attributeName,
    boolean globalObjectOnly) throws Exception { 
    return "";
  }
  
  /**
   * Leaves the tag open with a trailing space so the caller can append more attributes. Example:
   * name Color, inheritedFrom 5, inherited true, inheritable false, type STRING gives <Color
   * Inherited="true" InheritedFrom="5" Inheritable="false" DataType="STRING" followed by a space.
   */
  protected String setXMLStartTag (String attributeName) {
    String s = "<"+attributeName;
    if (inheritedFrom != null) {
    	s += (" Inherited=\""+isInherited()+"\""
    		+" InheritedFrom=\""+getInheritedFrom()+"\""
    		+" Inheritable=\""+isInheritable()+"\"");
    }
    s += (" DataType=\""+getDataType()+"\" ");
    return s;    
  }
  
  protected String setXMLEndTag (String attributeName) {
    return "</"+attributeName+">";
  }
  
  /**
   * The Format fragments carry leading and trailing spaces, so they can be appended straight after
   * setXMLStartTag output without extra separators.
   */
  protected String setXMLDateFormat () {
    return setXMLDateFormat(DATEXML_FORMAT);
  }
  
  protected String setXMLDateFormat (String format) {
    return (" Format=\""+format+"\" ");
  }

  protected String setXMLIntegerFormat () {
    return setXMLIntegerFormat(INTEGERXML_FORMAT);
  }
  
  protected String setXMLIntegerFormat (String format) {
    return (" Format=\""+format+"\" ");
  }
  
  protected String setXMLDoubleFormat () {
    return setXMLDoubleFormat(DOUBLEXML_FORMAT,DECIMALXML_SEPARATOR);
  }
  
  protected String setXMLDoubleFormat (String format, char decimalSeparator) {
    return (" Format=\""+format+"\" DecimalSeparator=\""+decimalSeparator+"\" ");
  }
  
  /**
   * Formats d with the given pattern through the date wrapper's converter, and emits both pattern
   * and result as attributes; setTimeValue below does the same under Time names.
   */
  public String setDateValue (String format, Date d) {
    return ( " DateValueFormat=\""+format+"\" DateValue=\""
        +AttributeValueDate.convertDateToString(d,format)+"\" " );
  }
    
  protected String setTimeValue (String format, Date d) {
    return ( " TimeValueFormat=\""+format+"\" TimeValue=\""
        +AttributeValueDate.convertDateToString(d,format)+"\" " );
  }
  
  /**
   * Starts from default-locale symbols but overrides the decimal separator, so the separator in
   * the output is the one passed in. Example: pattern "0.00", separator ',', value 3.14159 gives
   * "3,14".
   */
  public static String setDoubleValue (String format, char decimalSeparator, double d) {
    DecimalFormat decFormat = new DecimalFormat(format);
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator(decimalSeparator);
    decFormat.setDecimalFormatSymbols(dfs);
    return decFormat.format(d);
  }

  public static String setIntegerValue (String format, int i) {
    DecimalFormat decFormat = new DecimalFormat(format);
    return decFormat.format(i);
  }

  /**
   * Compares only attributeValue, by reference or equals, ignoring attributeObjectArray and the
   * concrete subclass. The session-aware overloads below compare loaded arrays instead.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AttributeValue))
      return false;
    AttributeValue o = (AttributeValue)other;
    return ( (attributeValue==o.attributeValue) ||
             (attributeValue!=null && attributeValue.equals(o.attributeValue)) );
  }

  /**
   * Hashes attributeValue when present; otherwise hashes the cached array, whose hashCode is the
   * identity hash for arrays, and returns 0 when both are null.
   */
  @Override
  public int hashCode() {
    if (attributeValue!= null) {
      return attributeValue.hashCode();
    }
    else if (attributeObjectArray!=null) {
      return attributeObjectArray.hashCode();
    }
    else {
      return 0;
    }
  }
  
  public boolean equals(SessionController sessionController, AttributeValue av) throws Exception {
	  return equals(sessionController, av, false);
  }
  
  public boolean equalsIgnoreCase(SessionController sessionController, AttributeValue av) throws Exception {
	  return equals(sessionController, av, true);
  }

  /**
   * Compares getDataTypeEquals codes only; there is no class check, so different wrapper classes
   * reporting the same code are compared by value.
   */
  private boolean checkDataType(AttributeValue av1,AttributeValue av2) {
	  boolean b = false;
	  if (av1.getDataTypeEquals() == av2.getDataTypeEquals()) {
		  b = true;
	  }
	  return b;
  }

  /**
   * Returns the loaded array as Object[] for codes 13–22. Code 19 goes through the primitive long
   * copy and is boxed again with ArrayUtils.toObject, so it returns a new array rather than the
   * cached one. Reference kinds return their ID arrays, not beans. Other codes print to System.err
   * and return null.
   */
  public Object[] getAttributeValueArray (SessionController sessionController) throws Exception {
	  switch (getDataTypeEquals()) {
	  case 13 : {
		  return getDateArrayObject (sessionController);
	  }
	  case 14 : {
		  return getStringArrayObject (sessionController);
	  }
	  case 15 : {
		  return getDoubleArrayObject (sessionController);
	  }
	  case 16 : {
		  return getIntegerArrayObject (sessionController);
	  }
	  case 17 : {
		  return getBooleanArrayObject (sessionController);
	  }
	  case 18 : {
		  return getDirectoryObjectClientBeanIDArray (sessionController);
	  }
	  case 19 : {
		  long [] arr = getLongArray (sessionController);
		  if (arr!=null) {
			  return ArrayUtils.toObject(arr);
		  }
		  else {
			  return null;
		  }
	  }
	  case 20 : {
		  return getDataBaseObjectClientBeanIDArray(sessionController);
	  }
	  case 21 : {
		  return getInternalObjectClientBeanIDArray(sessionController);
	  }
      case 22 : {
          return getGlobalObjectClientBeanIDArray(sessionController);
      }
  	  default : {
		  System.err.println("No getObjectArray defined for DataType : "+getDataTypeEquals() +" ("+getDataType()+")");
		  return null;
	  }
	  }    	
  }

		  
  /**
   * Codes must match first. Then both attributeValue fields null counts as equal, and exactly one
   * null as unequal. For array kinds, this null check applies to the Integer gates before any
   * array is loaded.
   */
  public boolean equals(SessionController sessionController, AttributeValue av, boolean ignoreCase) throws Exception {
	  boolean isEquals = false;
	  if (checkDataType(this,av)) {
		  try {
			  Object oThis = getAttributeValue();
			  Object oAv = av.getAttributeValue();
			  if (oThis == null && oAv == null) {
				  isEquals = true;
			  }
			  else if (oThis != null && oAv != null) {
				  // data type codes as returned by getDataTypeEquals()
				  switch (getDataTypeEquals()) {
				  // Scalar codes compare by value. Code 1 compares epoch milliseconds, 2 and 3
				  // compare strings, 5 compares ints, and 7–11 compare Long IDs. Code 4 uses
				  // double ==, so NaN never equals NaN while 0.0 equals -0.0. Code 23 always
				  // ignores case, even when ignoreCase is false. Code 12 leaves the result false.
				  case 1 :	{
					  Date dThis = getDate ();
					  Date dAv = av.getDate ();
					  isEquals = equalsObject (dThis,dAv, ignoreCase);
					  break;
				  }
				  case 2 :	{
					  String sThis = getString ();
					  String sAv = av.getString ();
					  isEquals = equalsObject (sThis,sAv, ignoreCase);
					  break;
				  }
				  case 3 : {
					  String sThis = getString ();
					  String sAv = av.getString ();
					  isEquals = equalsObject (sThis,sAv, ignoreCase);
					  break;
				  }
				  case 4 : {
					  double dThis = getDouble ();
					  double dAv = av.getDouble ();
					  isEquals = equalsObject (dThis,dAv, ignoreCase);
					  break;
				  }
				  case 5 : {
					  int iThis = getInteger ();
					  int iAv = av.getInteger ();
					  isEquals = equalsObject (iThis,iAv, ignoreCase);
					  break;
				  }
				  case 6 : {
					  boolean bThis = getBoolean ();
					  boolean bAv = av.getBoolean ();
					  isEquals = equalsObject (bThis,bAv, ignoreCase);
					  break;
				  }
				  case 7 :	
				  case 8 :
				  case 9 :
				  case 10 :
				  case 11 : {
					  Long lThis = (Long)getAttributeValue();
					  Long lAv = (Long)av.getAttributeValue();
					  isEquals = equalsObject (lThis,lAv, ignoreCase);
					  break;
				  }
				  case 12 :
					  break;
				  case 13 : {
					  // Array codes load both sides through the same typed getters, so a
					  // comparison may trigger remote fetches and fill both caches before
					  // equalsObjectArray compares elements.
					  Date [] oArrThis = getDateArrayObject (sessionController);
					  Date [] oArrAv = av.getDateArrayObject (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 14 : {
					  String [] oArrThis = getStringArrayObject (sessionController);
					  String [] oArrAv = av.getStringArrayObject (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 15 : {
					  Double [] oArrThis = getDoubleArrayObject (sessionController);
					  Double [] oArrAv = av.getDoubleArrayObject (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 16 : {
					  Integer [] oArrThis = getIntegerArrayObject (sessionController);
					  Integer [] oArrAv = av.getIntegerArrayObject (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 17 : {
					  Boolean [] oArrThis = getBooleanArrayObject (sessionController);
					  Boolean [] oArrAv = av.getBooleanArrayObject (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 18 : {
					  Long [] oArrThis = getDirectoryObjectClientBeanIDArray (sessionController);
					  Long [] oArrAv = av.getDirectoryObjectClientBeanIDArray (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 19 : {
					  long [] oArrThis = getLongArray (sessionController);
					  long [] oArrAv = av.getLongArray (sessionController);
					  // Both primitive arrays are boxed again so they can go through the
					  // Object-based element comparison.
					  isEquals = equalsObjectArray (longToLongArray(oArrThis),longToLongArray(oArrAv), ignoreCase);
					  break;
				  }
				  case 20 : {
					  Long [] oArrThis = getDataBaseObjectClientBeanIDArray (sessionController);
					  Long [] oArrAv = av.getDataBaseObjectClientBeanIDArray (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
				  case 21 : {
					  Long [] oArrThis = getInternalObjectClientBeanIDArray (sessionController);
					  Long [] oArrAv = av.getInternalObjectClientBeanIDArray (sessionController);
					  isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
					  break;
				  }
                  case 22 : {
                      Long [] oArrThis = getGlobalObjectClientBeanIDArray (sessionController);
                      Long [] oArrAv = av.getGlobalObjectClientBeanIDArray (sessionController);
                      isEquals = equalsObjectArray (oArrThis,oArrAv, ignoreCase);
                      break;
                  }
				  case 23 : {
					  String sThis = getString ();
					  String sAv = av.getString ();
					  isEquals = equalsObject (sThis,sAv,true);
					  break;
				  }
				  default :
					  System.err.println("No equals define for DataType : "+getDataTypeEquals() +" ("+getDataType()+")");
				  }
			  }
		  }
		  // Exceptions not shown for equals-method - return equals=false
		  catch (Exception e) {
		  }		
	  }
	  return isEquals;
  }

  
	/**
	 * Boxes each element into a new array; null input gives null, which equalsObjectArray treats
	 * as unequal.
	 */
	private Long[] longToLongArray (long[] lA) throws Exception {
		Long[] lArr = null;
		if (lA != null) {
			int len = lA.length;
			lArr = new Long[len];
			for (int i=0; i<len; i++) {
				Long l = new Long(lA[i]);
				lArr[i] = l;
			}
		}
		return lArr;
	}

  /**
   * ignoreCase has no effect for dates; two dates match when their millisecond values match.
   */
  private boolean equalsObject (Date o1,Date o2, boolean ignoreCase) throws Exception {
	  return (o1.getTime() == o2.getTime());
  } 

  private boolean equalsObject (Long o1,Long o2, boolean ignoreCase) throws Exception {
	  return equalsObject (o1.longValue(),o2.longValue(), ignoreCase);
  } 

  private boolean equalsObject (long o1,long o2, boolean ignoreCase) throws Exception {
	  return (o1 == o2);
  } 

  private boolean equalsObject (int o1,int o2, boolean ignoreCase) throws Exception {
	  return (o1 == o2);
  } 
  
  private boolean equalsObject (Integer o1,Integer o2, boolean ignoreCase) throws Exception {
	  return equalsObject (o1.intValue(),o2.intValue(), ignoreCase);
  } 
  
  /**
   * Only this overload uses ignoreCase. A null first argument throws NullPointerException, which
   * the catch in equals turns into false.
   */
  private boolean equalsObject (String o1,String o2, boolean ignoreCase) throws Exception {
	  if (ignoreCase) {
		  return o1.equalsIgnoreCase(o2);
	  }
	  else {
		  return o1.equals(o2);
	  }
  } 
  
  private boolean equalsObject (Boolean o1,Boolean o2, boolean ignoreCase) throws Exception {
	  return equalsObject (o1.booleanValue(),o2.booleanValue(), ignoreCase);
  } 
  
  private boolean equalsObject (boolean o1,boolean o2, boolean ignoreCase) throws Exception {
	  return (o1 == o2);
  } 

  private boolean equalsObject (Double o1,Double o2, boolean ignoreCase) throws Exception {
	  return equalsObject (o1.doubleValue(),o2.doubleValue(), ignoreCase);
  } 

  private boolean equalsObject (double o1,double o2, boolean ignoreCase) throws Exception {
	  return (o1 == o2);
  } 

  /**
   * Element dispatcher. Null on either side is unequal, so [1, null] and [1, null] differ. Pairs
   * of mismatched or unlisted types, such as Integer against Long or any Float, also return false.
   */
  private boolean equalsObject (Object o1,Object o2, boolean ignoreCase) throws Exception {
	  if (o1==null || o2==null) {
		  return false;
	  }
	  else if (o1 instanceof Date && o2 instanceof Date) {
		  return equalsObject ((Date)o1,(Date)o2, ignoreCase);
	  }
	  else if (o1 instanceof String && o2 instanceof String) {
		  return equalsObject ((String)o1,(String)o2, ignoreCase);
	  }	  
	  else if (o1 instanceof Integer && o2 instanceof Integer) {
		  return equalsObject ((Integer)o1,(Integer)o2, ignoreCase);
	  }
	  else if (o1 instanceof Double && o2 instanceof Double) {
		  return equalsObject ((Double)o1,(Double)o2, ignoreCase);
	  }	  
	  else if (o1 instanceof Long && o2 instanceof Long) {
		  return equalsObject ((Long)o1,(Long)o2, ignoreCase);
	  }	  
	  else if (o1 instanceof Boolean && o2 instanceof Boolean) {
		  return equalsObject ((Boolean)o1,(Boolean)o2, ignoreCase);
	  }	  
	  else {
		  return false;
	  }
  }

  /**
   * Arrays match only when both are non-null, of equal length, and pairwise equal. Two empty
   * arrays are equal, and the loop stops at the first mismatch.
   */
  private boolean equalsObjectArray (Object [] o1,Object [] o2, boolean ignoreCase) throws Exception {
	  boolean b = false;
	  if (o1!=null && o2!=null) {
		  int len1 = o1.length;
		  int len2 = o2.length;
		  if (len1 == len2) {
			  b = true;
			  for (int i=0; i<len1 && b; i++) {
				  b = equalsObject (o1[i], o2[i], ignoreCase);
			  }
		  }
	  }
	  return b;
  }
  
  /**
   * Renders the value as comma-separated quoted items, dispatching on getDataType; array kinds
   * load through the session getters. An exception in any branch stops rendering and returns what
   * was appended so far. An empty buffer gives null, so BLOB, OBJECTREFERENCE, unknown types and
   * absent arrays all yield null. Example: STRING_ARRAY a, null, x"y renders as "a","","x\"y".
   */
  public String toString(SessionController sessionController)  {
    StringBuffer sb = new StringBuffer();
    try {
	    String dataType = getDataType();
	    if (dataType.equalsIgnoreCase("DATE")) {
	      Date d = getDate();
	      if (d!=null) {
	    	  fillStringToBuffer (AttributeValueDate.convertDateToString(d,TOSTRING_DATEFORMAT),sb);
	      }
	    }
	    else if (dataType.equalsIgnoreCase("LONGTEXT")) {
	      String s = getString();
	      if (s!=null) {
	    	  fillStringToBuffer (s,sb);
	      }
	    }
	    else if (dataType.equalsIgnoreCase("STRING") ||
	    		 dataType.equalsIgnoreCase("CISTRING") ||
	    		 dataType.equalsIgnoreCase("TEXT")) {
	      String s = getString();
	      if (s!=null) {
	    	  fillStringToBuffer (s,sb);
	      }
	    }
	    else if (dataType.equalsIgnoreCase("DOUBLE")) {
	      // Doubles and integers use Java's default string form, so 12.0 renders as "12.0" and
	      // 1e20 as "1.0E20".
	      double d = getDouble();
	      fillStringToBuffer (""+d,sb);
	    }
	    else if (dataType.equalsIgnoreCase("INTEGER")) {
	      int i = getInteger();
	      fillStringToBuffer (""+i,sb);
	    }
	    else if (dataType.equalsIgnoreCase("BOOLEAN")) {
	      boolean o = getBoolean();
	      fillStringToBuffer ((o ? "true" : "false"),sb);
	    }
	    else if (dataType.equalsIgnoreCase("DIRECTORYOBJECT")) {
            // Reference kinds print the stored ID itself with no lookup; a null ID prints as
            // "null" through the string concatenation.
            fillStringToBuffer (""+attributeValue,sb);
	    }
	    else if (dataType.equalsIgnoreCase("LONG")) {
	      long o = getLong();
	      fillStringToBuffer (""+o,sb);
	    }
	    else if (dataType.equalsIgnoreCase("BLOB")) {
	    	//Nothing to do
	    }
	    else if (dataType.equalsIgnoreCase("DATABASEOBJECT")) {
	      fillStringToBuffer (""+attributeValue,sb);
	    }
	    else if (dataType.equalsIgnoreCase("INTERNALOBJECT")) {
	      fillStringToBuffer (""+attributeValue,sb);
	    }
	    else if (dataType.equalsIgnoreCase("GLOBALOBJECT")) {
	      fillStringToBuffer (""+attributeValue,sb);
	    }
	    else if (dataType.equalsIgnoreCase("OBJECTREFERENCE")) {
	    }
	    else if (dataType.equalsIgnoreCase("DATE_ARRAY")) {
	      Date [] o = getDateArrayObject(sessionController);
	      if (o != null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : AttributeValueDate.convertDateToString(o[i],TOSTRING_DATEFORMAT)),sb);
	    	  }
	      }
		}
	    else if (dataType.equalsIgnoreCase("STRING_ARRAY")) {
	      String [] o = getStringArrayObject (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : o[i]),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("DOUBLE_ARRAY")) {
	      Double [] o = getDoubleArrayObject (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].doubleValue()),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("INTEGER_ARRAY")) {
	      Integer [] o = getIntegerArrayObject (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].intValue()),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("BOOLEAN_ARRAY")) {
	      Boolean [] o = getBooleanArrayObject (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : (o[i].booleanValue() ? "true" : "false")),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("DIRECTORYOBJECT_ARRAY")) {
	    	Long [] o = getDirectoryObjectClientBeanIDArray (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].longValue()),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("LONG_ARRAY")) {
	      long [] o = getLongArray (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     // No null check is needed because the primitive copy in getLongArray already
	    	     // unboxed every element, failing on a null one.
	    	     fillStringToBuffer ((""+o[i]),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("DATABASEOBJECT_ARRAY")) {
	    	Long [] o = getDataBaseObjectClientBeanIDArray (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].longValue()),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("INTERNALOBJECT_ARRAY")) {
	    	Long [] o = getInternalObjectClientBeanIDArray (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].longValue()),sb);
	    	  }
	      }
	    }
	    else if (dataType.equalsIgnoreCase("GLOBALOBJECT_ARRAY")) {
	    	Long [] o = getGlobalObjectClientBeanIDArray (sessionController);
	      if (o!=null) {
	    	  int len = o.length;
	    	  for (int i=0;i<len;i++) {
	    	     fillStringToBuffer ((o[i]==null ? "" : ""+o[i].longValue()),sb);
	    	  }
	      }
	    }
	    else {
	      System.err.println("No toString define for DataType : "+dataType);
	    }
    }
    catch (Exception e) {
    }
    // A STRING value of "" still renders as two quote characters, so null here means nothing was
    // appended, not an empty value.
    return (sb.length()==0 ? null : sb.toString());
  }
  
  /**
   * Appends one item: escapes each double quote as backslash-quote, prefixes a comma unless it is
   * the first item, and wraps the result in quotes. Null becomes an empty quoted item, and
   * backslashes are left unchanged.
   */
  private void fillStringToBuffer (String s, StringBuffer buffer) {
    if (s!=null) {
    	s = s.replace("\"","\\\"");
    }
    if (buffer.length()>0) {
    	buffer.append(",");
    } 
    buffer.append("\"");
    buffer.append(s == null ? "" : s);
    buffer.append("\"");
  }
  
  public Long getInheritedFrom() {
    return inheritedFrom;
  }

  public void setInheritedFrom(Long inheritedFrom) {
    this.inheritedFrom = inheritedFrom;
  }

  public boolean isInheritable() {
    return inheritable;
  }

  public void setInheritable(boolean inheritable) {
    this.inheritable = inheritable;
  }
  
  public boolean isInherited() {
    return inherited;
  }

  public void setInherited(boolean inherited) {
    this.inherited = inherited;
  }
  
  /**
   * Alias for getObject, returning the same value or cached array.
   */
  public Object unwrap() {
    return getObject();
  }

  /**
   * Replaces attributeValue without touching attributeObjectArray, so a previously cached array
   * stays in place and the array getters keep returning it.
   */
  @Deprecated
  public void setAttributeValueDirect(Object value) {
      this.attributeValue = value;
  }
}
