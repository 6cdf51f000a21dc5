// Stand-in for org.jboss.jmx.adaptor.control.AttrResultInfo of the JBoss 4 jmx-console (no
// registry serves it): the value of one MBean attribute.
package org.jboss.jmx.adaptor.control;

public class AttrResultInfo {

	private final String name;

	private final Object result;

	public AttrResultInfo(String name, Object result) {
		this.name = name;
		this.result = result;
	}

	/**
	 * The value as text, or null when the attribute has no value.
	 */
	public String getAsText() {
		return result != null ? String.valueOf(result) : null;
	}
}
