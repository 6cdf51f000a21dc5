/*
 * Decides which Java classes scripts may see, using regular-expression lists read from the meta
 * database once per construction. Outside the sandbox every class is visible. Inside it, a
 * blacklist match hides a class even if it is also whitelisted, and otherwise only a whitelist
 * match exposes it, so empty lists hide every class.
 */
package valdator.roi.scripting.sandbox;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.mozilla.javascript.ClassShutter;

public class SandboxClassShutter implements ClassShutter {
	private final SandboxContext context;
	private final List<Pattern> whitelist = new ArrayList<>();
	private final List<Pattern> blacklist = new ArrayList<>();

	public SandboxClassShutter(final SandboxContext context, final SessionController sc) throws Exception {
		this.context = context;
		final String[] whiteListArr = MetaDbSuperCache.getSimplePropertyValues(sc,
				SandboxContext.METADB_BASE + "security/Whitelist");

		final String[] blackListArr = MetaDbSuperCache.getSimplePropertyValues(sc,
				SandboxContext.METADB_BASE + "security/Blacklist");

		if (whiteListArr != null) {
			for (final String entry : whiteListArr) {
				// Each pattern must match the whole class name because matches() is used; an
				// invalid entry makes the constructor throw.
				whitelist.add(Pattern.compile(entry));
			}
		}

		if (blackListArr != null) {
			for (final String entry : blackListArr) {
				blacklist.add(Pattern.compile(entry));
			}
		}
	}

	@Override
	public boolean visibleToScripts(final String className) {
		if (!context.isSandboxed()) {
			return true;
		}

		for (final Pattern pattern : blacklist) {
			if (pattern.matcher(className).matches()) {
				return false;
			}
		}

		for (final Pattern pattern : whitelist) {
			if (pattern.matcher(className).matches()) {
				return true;
			}
		}
		return false;
	}
}
