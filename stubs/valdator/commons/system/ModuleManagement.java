package valdator.commons.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the maker's commons library (valdator.commons.system.ModuleManagement): the optional
 * modules that can be switched on (their MetaDb names under roi/control/modules, display names and
 * dependencies). The modules are those the server gates features on.
 */
public class ModuleManagement {

	private static final Map<String, String> displayNames = new LinkedHashMap<>();
	private static final Map<String, Set<String>> dependencies = new LinkedHashMap<>();

	static {
		module("Preview", "Preview");
		module("SmartFolder", "Smart folders");
		module("MailCompression", "Mail compression");
	}

	private static void module(String name, String displayName, String... dependsOn) {
		displayNames.put(name, displayName);
		dependencies.put(name, new HashSet<>(Arrays.asList(dependsOn)));
	}

	public static List<String> getMetaDbNames() {
		return new ArrayList<>(displayNames.keySet());
	}

	public static String getDisplayName(String name) {
		String display = displayNames.get(name);
		return display == null ? name : display;
	}

	/**
	 * The modules the module needs.
	 */
	public static Set<String> getDependencies(String name) {
		Set<String> deps = dependencies.get(name);
		return deps == null ? Collections.emptySet() : Collections.unmodifiableSet(deps);
	}

	/**
	 * The modules that need the module.
	 */
	public static Set<String> getReverseDependencies(String name) {
		Set<String> result = new HashSet<>();
		for (Map.Entry<String, Set<String>> e : dependencies.entrySet()) {
			if (e.getValue().contains(name)) result.add(e.getKey());
		}
		return result;
	}
}
