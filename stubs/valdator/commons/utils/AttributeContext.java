package valdator.commons.utils;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.AttributeContext): something that
 * holds named attributes.
 */
public interface AttributeContext {

	Object get(Object key);

	Object put(String key, Object value);

	Object remove(Object key);
}
