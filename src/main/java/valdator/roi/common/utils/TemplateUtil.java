/*
 * Fills text templates by replacing placeholders with values from an object's extended attributes
 * and core properties, caller parameters and the current date. fill builds one attribute map. It
 * runs a template of the form "#{...}" as a single script; otherwise it wraps the map in a
 * Context, which flattens it into lower-cased variable keys, and fillPlaceholders rewrites the
 * template in one pass. "${js:...}" placeholders run in a script engine that is created on first
 * use, shared for the rest of the pass and closed afterwards. Other placeholders look up a
 * variable and format it as a date, number or string, according to the text after the first colon.
 */
package valdator.roi.common.utils;

import valdator.commons.logging.Log;
import valdator.commons.string.StringModifierUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.scripting.DefaultEngineContext;
import valdator.roi.scripting.EngineContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

public class TemplateUtil {

	/**
	 * Parameters a string placeholder understands: an optional "f", then digits, commas and minus
	 * signs. A String value whose non-empty parameters do not match (e.g. "dd.MM.yyyy") is first
	 * tried as an ISO date.
	 */
	private static final Pattern STRING_PARAMETER = Pattern.compile("f?[0-9,\\-]*");

	private TemplateUtil() {
		// do not allow instances of this class
	}

	/**
	 * Per-call state for one fill: template is rewritten in place, and engineContext stays null
	 * until the first js placeholder needs it.
	 */
	private static class Context {

		public String template;

		public final Map<String, Object> attributes;

		public final GlobalObjectClientBean object;
		
		public final boolean clearEmpty;

		public final Map<String, Object> flatVariables;

		public EngineContext engineContext;

		public Context(String template, Map<String, Object> attributes, GlobalObjectClientBean object, boolean clearEmpty) {
			super();
			this.flatVariables = new HashMap<>();

			this.template = template;
			this.attributes = attributes;
			this.object = object;
			this.clearEmpty = clearEmpty;

			initializeVariable("", attributes);
		}

		/**
		 * Flattens nested values into flatVariables. Map keys are lower-cased and joined with ".",
		 * and list or array items get an index suffix, so {"Addr": {"City": "X"}, "tags": ["a",
		 * "b"]} yields "addr.city", "tags[0]" and "tags[1]". AttributeValue is unwrapped under the
		 * same key.
		 */
		private void initializeVariable(String key, Object value) {
			if (value instanceof Map) {
				if (key.length() > 0) {
					key += ".";
				}
				Set<? extends Entry<?, ?>> entrySet = ((Map<?, ?>) value).entrySet();
				for (Entry<?, ?> entry : entrySet) {
					initializeVariable(key + entry.getKey().toString().toLowerCase(), entry.getValue());
				}
			} else if (value instanceof Iterable) {
				int i = 0;
				key += "[";
				for (Object item : (Iterable<?>) value) {
					initializeVariable(key + i++ + "]", item);
				}
			} else if (value instanceof Object[]) {
				int i = 0;
				key += "[";
				for (Object item : (Object[]) value) {
					initializeVariable(key + i++ + "]", item);
				}
			} else if (value instanceof AttributeValue) {
				initializeVariable(key, ((AttributeValue) value).getObject());
			} else {
				flatVariables.put(key, value);
			}
		}
	}

	public static boolean hasPlaceholders(String template) {
		return template.contains("${");
	}

	public static String fillTemplate(GlobalObjectClientBean object, String template) throws Exception {
		return fillTemplate(object, (Map<String, ?>) null, template);
	}

	public static String fillTemplate(GlobalObjectClientBean object, String template, boolean clearEmpty) throws Exception {
		return fillTemplate(object, (Map<String, ?>) null, template, clearEmpty);
	}

	public static String fillTemplate(Map<String, ?> parameters, String template) throws Exception {
		return fillTemplate(null, parameters, template);
	}

	public static String fillTemplate(Map<String, ?> parameters, String template, boolean clearEmpty) throws Exception {
		return fillTemplate(null, parameters, template, clearEmpty);
	}

	
	public static String fillTemplate(GlobalObjectClientBean object, Map<String, ?> parameters, String template) throws Exception {
		return fillTemplate(object, parameters, template, false);
	}

	/**
	 * fills a template using the given object and/or parameters
	 */
	public static String fillTemplate(GlobalObjectClientBean object, Map<String, ?> parameters, String template, boolean clearEmpty) throws Exception {
		Object result = fill(object, parameters, template, clearEmpty);
		// A null script result becomes the empty string.
		return result == null ? "" : result.toString();
	}
	
	/**
	 * fills a template using the given object and/or parameters;
	 * a template of the form #{...} is evaluated as a whole script and its result returned
	 */
	public static Object fill(GlobalObjectClientBean object, Map<String, ?> parameters, String template, boolean clearEmpty) throws Exception {

		// Put order decides precedence: the first value of each extended attribute, then caller
		// parameters, then the object's id, name, description and dates, and finally "date", which
		// is always the current time.
		Map<String, Object> attributes = new HashMap<>();

		if (object != null) {
			Map<String, AttributeValue[]> metadata = object.getStructuredExtendedAttributesAll();
			for (Entry<String, AttributeValue[]> entry : metadata.entrySet()) {
				AttributeValue[] values = entry.getValue();
				if (values != null && values.length > 0) {
					attributes.put(entry.getKey(), values[0]);
				}
			}
		}

		if (parameters != null) {
			attributes.putAll(parameters);
		}

		if (object != null) {
			attributes.put("id", object.getId());
			attributes.put("name", object.getName());
			attributes.put("description", object.getDescription());

			attributes.put("createdate", object.getCreateDate());
			attributes.put("lastmodifydate", object.getLastModifyDate());
			attributes.put("updatedate", object.getUpdateDate());
		}
		
		attributes.put("date", new Date());

		// execute complete scriptlets
		if (template.startsWith("#{") && template.endsWith("}")){
			// A whole-template scriptlet returns the raw script result, and no placeholders are
			// processed.
			try(DefaultEngineContext ec = new DefaultEngineContext()){
				ec.putAll(attributes);
				return ec.eval(template.substring(2, template.length()-1));
			}
		}
		
		Context context = new Context(template, attributes, object, clearEmpty);

		// handle ${{...}} placeholders, which may span several lines, together with all other
		// ${some.vars} and ${js:scripts} in one pass
		try {
			// The first alternative matches "${{...}}" across lines up to the first "}}", so its
			// content may hold single braces. The second matches "${...}" up to the first "}". The
			// first captures into group 1, the second into group 2.
			fillPlaceholders(context, Pattern.compile("\\$\\{\\{((?s:.+?))(?=\\}\\})\\}\\}|\\$\\{(.+?)(?=\\})\\}"));
		} finally {
			// Only closes an engine that some js placeholder actually created.
			if (context.engineContext instanceof AutoCloseable) {
				((AutoCloseable) context.engineContext).close();
			}
		}

		return context.template;
	}

	private static void fillPlaceholders(Context context, Pattern p) throws Exception {
		String template = context.template;
		Matcher m = p.matcher(template);
		if (!m.find()) {
			return;
		}

		int start;
		do {
			// recalculate position of next find every step
			start = m.start();
			
			// Exactly one of the two groups is set, depending on which alternative matched.
			String contents = m.group(1) != null ? m.group(1) : m.group(2);
			String replacement;
			if (contents.startsWith("js:")) {
				replacement = fillScriptPlaceholder(context, contents);
			} else {
				replacement = fillVariablePlaceholder(context, contents);
			}
			if (replacement != null) {
				// String.replace substitutes every identical occurrence at once. The matcher is
				// rebuilt on the new text and start moves past the inserted value, so that value
				// is never rescanned. Example: "${a}-${a}" with a = "x" becomes "x-x" in one step,
				// with start = 1.
				template = template.replace(m.group(0), replacement); 
				m = p.matcher(template);
				start += replacement.length();
			} else if (context.clearEmpty) {
				template = template.replace(m.group(0), "");
				m = p.matcher(template);
				// chars moved, so start stays the same
			} else {
				// Leaves an unresolved placeholder in place and continues searching after it.
				start = m.end();
			}
		} while (m.find(start));
		context.template = template;
	}

	/**
	 * Runs the text after the first colon. A null result yields "", so a script placeholder is
	 * never treated as unresolved. All js placeholders in one fill share the same engine context,
	 * which is loaded with the attribute map.
	 */
	private static String fillScriptPlaceholder(Context context, String contents) throws Exception {
		if (context.engineContext == null) {
			context.engineContext = new DefaultEngineContext();
			context.engineContext.putAll(context.attributes);
		}
		int i = contents.indexOf(':');
		String script = contents.substring(i + 1);
		Object result = context.engineContext.eval(script);
		if (result != null) {
			return result.toString();
		}
		return "";
	}

	/**
	 * The key is the text before the first colon and the formatting parameters are the text after
	 * it. The lookup tries the lower-cased key in flatVariables, then Beans.get on the attribute
	 * map, then on the object. Returning null marks the placeholder unresolved.
	 */
	private static String fillVariablePlaceholder(Context context, String contents) throws Exception {
		String key = contents;
		String parameters = "";

		// normal variables, the ones generated by initializeVariable
		int i = contents.indexOf(':');
		if (i >= 0) {
			key = contents.substring(0, i);
			parameters = contents.substring(i + 1);
		}

		Object o = context.flatVariables.get(key.toLowerCase());

		if (o == null) {
			o = Beans.get(context.object == null ? null : context.object.getSessionController(), context.attributes, key);
		}
		if (o == null && context.object != null) {
			o = Beans.get(context.object.getSessionController(), context.object, key);
		}
		if (o == null) {
			return null;
		}

		try {
			// If the string is not an ISO date, the parse fails and o stays a String.
			if (o instanceof String && !parameters.isEmpty() && !STRING_PARAMETER.matcher(parameters).matches()) {
				// try to parse date
				try {
					o = DatatypeConverter.parseDateTime((String) o).getTime();
				} catch (Exception e) {
					// this is expected for most strings
					Log.debug(e);
				}
			}

			if (o instanceof Date) {
				return fillDateVariablePlaceholder(parameters, (Date) o);
			} else if (o instanceof Double || o instanceof Float || o instanceof Long || o instanceof Integer) {
				// Only these four boxed types take number formatting; other values fall through to
				// string handling.
				return fillNumberVariablePlaceholder(parameters, o);
			} else {
				return fillStringVariablePlaceholder(parameters, o.toString());
			}
		} catch (Exception e) {
			// Formatting errors, such as non-numeric substring bounds, are rethrown with the
			// placeholder and the value attached.
			throw new Exception("Could not fill placeholder " + contents + " using value " + o, e);
		}
	}

	/**
	 * A tag counts as a locale only if it yields an ISO3 language or country. Lookups that fail or
	 * come back empty give null.
	 */
	private static Locale getLocale(String tag) {
		Locale locale = Locale.forLanguageTag(tag);
		try {
			if (locale == null || locale.getISO3Language() == null || locale.getISO3Country() == null || (locale.getISO3Language().isEmpty() && locale.getISO3Country().isEmpty())) {
				return null;
			}
		} catch (MissingResourceException e) {
			// the ISO3 calls above can throw with a "bad" language tag
			return null;
		}
		return locale;
	}

	// y[0-9], M[0-9], d[0-9]
	private static Date offset(String offset, Date value) {
		int field;
		if (offset.startsWith("y")) {
			field = Calendar.YEAR;
		} else if (offset.startsWith("M")) {
			field = Calendar.MONTH;
		} else if (offset.startsWith("d")) {
			field = Calendar.DAY_OF_MONTH;
		} else if (offset.startsWith("H")) {
			field = Calendar.HOUR_OF_DAY;
		} else if (offset.startsWith("h")) {
			field = Calendar.HOUR;
		} else if (offset.startsWith("m")) {
			field = Calendar.MINUTE;
		} else if (offset.startsWith("s")) {
			field = Calendar.SECOND;
		} else {
			return null;
		}
		int amount;
		try {
			amount = Integer.parseInt(offset.substring(1));
		} catch (NumberFormatException e) {
			return null;
		}

		Calendar cal = new GregorianCalendar();
		cal.setTime(value);
		cal.add(field, amount);
		return cal.getTime();
	}

	private static String fillDateVariablePlaceholder(String parameters, Date value) {
		Locale locale = null;
		String format = null;
		Date date = null;

		// [Locale]|[y[0-9],M[0-9],d[0-9],H[0-9],h[0-9],m[0-9],s[0-9]]|Format
		for (String parameter : parameters.split("[|]")) {
			if (locale == null && (locale = getLocale(parameter)) != null) {
				continue;
			}
			if (date == null && (date = offset(parameter, value)) != null) {
				continue;
			}
			if (!parameter.isEmpty()) {
				format = parameter;
			}
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		if (date == null) {
			date = value;
		}
		if (format == null) {
			// Without a format, the date is written in ISO style in UTC with a literal "Z".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(date);
		}
		return new SimpleDateFormat(format, locale).format(date);
	}

	private static String fillNumberVariablePlaceholder(String parameters, Object value) {
		// Long and Integer values with no parameters print unchanged.
		if ((value instanceof Long || value instanceof Integer) && parameters.length() <= 0) {
			return value.toString();
		}

		int i = parameters.indexOf("|");
		DecimalFormat df;
		// "tag|pattern" uses the pattern with the symbols for that tag. With no "|" after position
		// 0, the whole text is the tag and the default pattern is used, so empty parameters mean
		// root-locale symbols.
		if (i > 0) {
			df = new DecimalFormat(parameters.substring(i + 1), new DecimalFormatSymbols(Locale.forLanguageTag(parameters.substring(0, i))));
		} else {
			df = new DecimalFormat();
			df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.forLanguageTag(parameters)));
		}
		return df.format(value);
	}

	private static String fillStringVariablePlaceholder(String parameters, String value) {
		boolean filter = false;
		if (parameters.startsWith("f")) { // filter replaces invalid chars in filenames with "_"
			filter = true;
			parameters = parameters.substring(1);
		}
		// The range is 1-based and inclusive. One positive number n keeps the first n characters.
		// Zero or a negative number keeps a tail: "-3" on "abcdef" gives start 4, end 6, so "def".
		// "2,4" gives "bcd". Negative bounds count from the end, swapped bounds are reordered, and
		// bounds are clamped to the string. An empty value skips this.
		if (!parameters.isEmpty() && !value.isEmpty()) {
			// 1-based substring(start,end_inclusive with 0 as end_inclusive)
			// [0-9,[0-9]],[0-9]
			int start = 1;
			int end = value.length();
			int i = parameters.indexOf(",");
			if (i < 0) {
				int end_inclusive = Integer.parseInt(parameters);
				if (end_inclusive > 0) {
					end = end_inclusive;
				} else {
					start = end_inclusive;
				}
			} else {
				start = Integer.parseInt(parameters.substring(0, i));
				end = Integer.parseInt(parameters.substring(i + 1));
			}
			if (start < 0) {
				start = value.length() + start + 1;
			}
			if (end < 0) {
				end = value.length() + end + 1;
			}
			if (start > end) {
				int temp = start;
				start = end;
				end = temp;
			}
			if (start < 1) {
				start = 1;
			}
			if (end < 1) {
				end = 1;
			}
			if (start > value.length()) {
				start = value.length();
			}
			if (end > value.length()) {
				end = value.length();
			}
			value = value.substring(start - 1, end);
		}
		if (filter) {
			// Filename filtering runs after the substring is taken.
			value = StringModifierUtils.filterFileNameChars(value, "_");
		}
		return value;
	}
}
