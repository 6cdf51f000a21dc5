/*
 * Process-wide registry of named string functions kept in a static HashMap; registering a name
 * again replaces its function, and get returns null for unknown names.
 */
package valdator.roi.searchengine;

import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Map;

public class Functions {

    private static final Map<String,Function> functions = new HashMap<>();
    
    public static interface Function {
        String apply(SessionController sc, String value) throws Exception;
    }
    
    public static void register(String name, Function function) {
        functions.put(name, function);
    }
    
    public static Function get(String name) {
        return functions.get(name);
    }
    
}
