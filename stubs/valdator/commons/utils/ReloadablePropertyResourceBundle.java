package valdator.commons.utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.ReloadablePropertyResourceBundle): a
 * properties bundle from the class path (base name with dots, file .properties) that is read again when
 * its file has changed since it was last read.
 */
public class ReloadablePropertyResourceBundle extends ResourceBundle {

	private static final Map<String, ReloadablePropertyResourceBundle> bundles = new ConcurrentHashMap<>();

	private final URL url;
	private final long lastModified;
	private final Properties properties = new Properties();

	private ReloadablePropertyResourceBundle(URL url) throws java.io.IOException {
		this.url = url;
		this.lastModified = modified(url);
		try (InputStream is = url.openStream()) {
			properties.load(is);
		}
	}

	/**
	 * The bundle of the base name, read again when its file has changed.
	 */
	public static ResourceBundle getResourceBundle(String baseName) {
		ReloadablePropertyResourceBundle bundle = bundles.get(baseName);
		if (bundle == null || modified(bundle.url) != bundle.lastModified) {
			String resource = baseName.replace('.', '/') + ".properties";
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			URL url = cl == null ? null : cl.getResource(resource);
			if (url == null) url = ReloadablePropertyResourceBundle.class.getClassLoader().getResource(resource);
			if (url == null) throw new MissingResourceException("No bundle " + baseName, baseName, "");
			try {
				bundle = new ReloadablePropertyResourceBundle(url);
			} catch (java.io.IOException e) {
				throw new MissingResourceException("Cannot read bundle " + baseName + ": " + e, baseName, "");
			}
			bundles.put(baseName, bundle);
		}
		return bundle;
	}

	private static long modified(URL url) {
		if (!"file".equals(url.getProtocol())) return 0;
		try {
			return new File(url.toURI()).lastModified();
		} catch (Exception e) {
			return 0;
		}
	}

	protected Object handleGetObject(String key) {
		return properties.getProperty(key);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Enumeration<String> getKeys() {
		return (Enumeration) Collections.enumeration(properties.keySet());
	}
}
