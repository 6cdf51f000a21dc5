/*
 * Caches classes loaded by name so repeated lookups skip Class.forName; a name that fails to load
 * throws ClassNotFoundException and is not cached.
 */
package valdator.roi.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassHolder {
  public static Map<String, Class<?>> classCache = new ConcurrentHashMap<>();

  private ClassHolder() {
}

  public static Class<?> getClassInstance(String name) throws ClassNotFoundException {
    Class<?> c = classCache.get(name);
    if (c == null) {
      c = Class.forName(name);
      classCache.put(name, c);
    }
    return c;
  }
}
