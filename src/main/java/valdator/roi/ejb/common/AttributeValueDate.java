package valdator.roi.ejb.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Date attribute value, type 1; it is never null and defaults to the epoch.
 */
public class AttributeValueDate extends AttributeValueBasis {

	/**
	 * create an AttributeValue
	 * 
	 * @param value
	 */
	public AttributeValueDate(final Date value) {
		this.attributeValue = (value == null) ? new Date(0) : value;
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as String
	 */
	public String getDataType() {
		return "DATE";
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as int
	 */
	public int getDataTypeInt() {
		return 1;
	}

	public int getDataTypeEquals() {
		return this.getDataTypeInt();
	}

	/**
	 * <pre>
	 * 		returns the XML-tag of the value
	 * </pre>
	 * 
	 * @param sessionController
	 * @param attributeName
	 * @param globalObjectOnly
	 * @return the XML-tag with data
	 * @throws Exception
	 */
	public String getXMLTag(SessionController sessionController,
			String attributeName, boolean globalObjectOnly) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(this.setXMLStartTag(attributeName));
		sb.append(this.setXMLDateFormat());
		sb.append(this.setDateValue("yyyyMMdd", this.getDate()));
		sb.append(this.setTimeValue("HHmmss", this.getDate()));
		sb.append(">");
		// The body has millisecond precision, for example 20240131235959123, while the attributes
		// split date and time.
		sb.append(convertDateToString(this.getDate(), "yyyyMMddHHmmssSSS"));
		sb.append(this.setXMLEndTag(attributeName));
		return sb.toString();
	}

	// *********** cache of SimpleDateFormats, one per format pattern
	static Map<String, SimpleDateFormat> dateFormatCache = new HashMap<String, SimpleDateFormat>();

	private static synchronized SimpleDateFormat getDateFormatFromCache(String key) {

		SimpleDateFormat sdf = (SimpleDateFormat) dateFormatCache.get(key);
		if (sdf == null) {
			sdf = new SimpleDateFormat(key);
			dateFormatCache.put(key, sdf);
		}
		return sdf;
	}

	public static Date convertStringToDate(String dateString, String format)
			throws ParseException {
		SimpleDateFormat sdf = getDateFormatFromCache(format);
		// SimpleDateFormat is not thread-safe, so every parse and format locks the cached
		// instance.
		synchronized (sdf) {
			return sdf.parse(dateString);
		}
	}

	public static String convertDateToString(Date date, String format) {
		SimpleDateFormat sdf = getDateFormatFromCache(format);
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

}
