/*
 * Deploys the listed services by reflection and undoes them in reverse order; unlike the JBoss 4
 * deployer, it calls no create() or destroy() on them, only start() and stop().
 */
package host;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for the JBoss 4 host: the service deployer. It reads META-INF/jboss-service.xml,
 * makes each mbean, sets its attributes, registers it in the platform MBeanServer and calls
 * start(), in the order listed; stop() calls stop() in the reverse order.
 */
public class Services {

	private static final Vector started = new Vector();
	private static final Vector startedNames = new Vector();

	public static void start() throws Exception {
		NodeList mbeans;
		try (InputStream in = Services.class.getClassLoader().getResourceAsStream("META-INF/jboss-service.xml")) {
			mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("mbean");
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		for (int i = 0; i < mbeans.getLength(); i++) {
			Element mbean = (Element) mbeans.item(i);
			String name = mbean.getAttribute("name");
			try {
				Class c = Class.forName(mbean.getAttribute("code"));
				Object service = c.getDeclaredConstructor().newInstance();
				NodeList attributes = mbean.getElementsByTagName("attribute");
				for (int j = 0; j < attributes.getLength(); j++) {
					Element a = (Element) attributes.item(j);
					set(service, a.getAttribute("name"), a.getTextContent().trim());
				}
				ObjectName objectName = new ObjectName(name);
				try {
					server.registerMBean(service, objectName);
				} catch (Exception e) {
					Server.log("Service " + name + " not registered in the MBeanServer: " + e);
					objectName = null;
				}
				c.getMethod("start").invoke(service);
				started.add(service);
				startedNames.add(objectName == null ? (Object) name : objectName);
				Server.log("Service " + name + " started");
			} catch (Throwable t) {
				if (t instanceof java.lang.reflect.InvocationTargetException)
					t = t.getCause();
				Server.log("Service " + name + " failed to start: " + t);
				t.printStackTrace();
			}
		}
	}

	public static void stop() {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		for (int i = started.size() - 1; i >= 0; i--) {
			Object service = started.get(i);
			try {
				service.getClass().getMethod("stop").invoke(service);
				if (startedNames.get(i) instanceof ObjectName)
					server.unregisterMBean((ObjectName) startedNames.get(i));
				Server.log("Service " + startedNames.get(i) + " stopped");
			} catch (Throwable t) {
				Server.log("Service " + startedNames.get(i) + " failed to stop: " + t);
			}
		}
		started.clear();
		startedNames.clear();
	}

	/**
	 * Calls the attribute's setter with the text turned into the setter's type.
	 */
	private static void set(Object service, String attribute, String text) throws Exception {
		Method[] methods = service.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (!methods[i].getName().equals("set" + attribute) || methods[i].getParameterCount() != 1)
				continue;
			Class t = methods[i].getParameterTypes()[0];
			Object value = text;
			// Only int, long and boolean setters get converted text; any other setter type is
			// handed the raw String, whereas JBoss converts attribute text through property
			// editors.
			if (t == int.class || t == Integer.class)
				value = Integer.valueOf(text);
			else if (t == long.class || t == Long.class)
				value = Long.valueOf(text);
			else if (t == boolean.class || t == Boolean.class)
				value = Boolean.valueOf(text);
			methods[i].invoke(service, value);
			return;
		}
		throw new NoSuchMethodException(service.getClass().getName() + ".set" + attribute);
	}
}
