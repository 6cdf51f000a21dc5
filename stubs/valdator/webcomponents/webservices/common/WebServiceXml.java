package valdator.webcomponents.webservices.common;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * Stands in for the maker's web framework: the XML form of a web service call and its reply.
 * <pre>
 * &lt;call service="NgFSWebService" method="login" wsSessionId="..."&gt;   (reply: &lt;result&gt;)
 *   &lt;alias name="LoginRequestBean" class="valdator....LoginRequestBean"/&gt; ...
 *   &lt;value type="LoginRequestBean"&gt;&lt;userName&gt;roi&lt;/userName&gt;...&lt;/value&gt;   (no value: null)
 * &lt;/call&gt;
 * </pre>
 * A bean is written as one element per read/write JavaBean property; arrays as item elements.
 * The type attribute (an alias from the call's alias classes, else the class name) is written
 * where the class differs from the declared one. Values that are null carry nil="true".
 * Properties of server-only types (streams, servlet objects, WebServiceSessionBean) are not sent.
 */
class WebServiceXml {

	static Document newDocument(String rootName) throws Exception {
		Document doc = newFactory().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return doc;
	}

	static Document parse(InputStream in) throws Exception {
		return newFactory().newDocumentBuilder().parse(in);
	}

	private static DocumentBuilderFactory newFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		return factory;
	}

	static byte[] toBytes(Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Writes the alias classes (alias = simple class name) and returns them as class -> alias.
	 */
	static Hashtable writeAliases(Element parent, Class[] classes) {
		Hashtable classToAlias = new Hashtable();
		if (classes != null) {
			for (int i = 0; i < classes.length; i++) {
				if (classes[i] == null || classToAlias.containsKey(classes[i]))
					continue;
				String alias = classes[i].getSimpleName();
				classToAlias.put(classes[i], alias);
				Element e = parent.getOwnerDocument().createElement("alias");
				e.setAttribute("name", alias);
				e.setAttribute("class", classes[i].getName());
				parent.appendChild(e);
			}
		}
		return classToAlias;
	}

	/**
	 * Reads the alias elements as alias -> class name.
	 */
	static Hashtable readAliases(Element parent) {
		Hashtable aliasToName = new Hashtable();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("alias"))
				aliasToName.put(((Element) n).getAttribute("name"), ((Element) n).getAttribute("class"));
		}
		return aliasToName;
	}

	/**
	 * The alias -> class name table turned round (class -> alias), for the reply.
	 */
	static Hashtable toClassToAlias(Hashtable aliasToName, ClassLoader loader) {
		Hashtable classToAlias = new Hashtable();
		Enumeration keys = aliasToName.keys();
		while (keys.hasMoreElements()) {
			String alias = (String) keys.nextElement();
			try {
				classToAlias.put(Class.forName((String) aliasToName.get(alias), false, loader), alias);
			}
			catch (ClassNotFoundException e) {
				// a class this side does not have never appears in its values
			}
		}
		return classToAlias;
	}

	static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	// ---------------------------------------------------------------- writing

	static void writeValue(Element e, Object value, Class declared, Hashtable classToAlias) throws Exception {
		if (value == null) {
			e.setAttribute("nil", "true");
			return;
		}
		Class cls = value.getClass();
		if (cls != wrapper(declared) && !cls.isArray()) {
			String alias = (String) classToAlias.get(cls);
			e.setAttribute("type", alias != null ? alias : cls.getName());
		}
		if (isValueType(cls)) {
			e.setTextContent(String.valueOf(value));
		}
		else if (cls.isArray()) {
			Class component = cls.getComponentType();
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				Element item = e.getOwnerDocument().createElement("item");
				writeValue(item, Array.get(value, i), component, classToAlias);
				e.appendChild(item);
			}
		}
		else if (isBeanType(cls)) {
			PropertyDescriptor[] pds = properties(cls);
			for (int i = 0; i < pds.length; i++) {
				Element p = e.getOwnerDocument().createElement(pds[i].getName());
				writeValue(p, pds[i].getReadMethod().invoke(value), pds[i].getPropertyType(), classToAlias);
				e.appendChild(p);
			}
		}
		else {
			throw new IllegalArgumentException("can not send a value of " + cls.getName());
		}
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads a value of the declared type. A type attribute must name a class assignable to the
	 * declared type; only with trusted aliases (the caller's own) may a bean stand for Object.
	 */
	static Object readValue(Element e, Class declared, Hashtable aliasToName, ClassLoader loader, boolean trusted)
			throws Exception {
		if ("true".equals(e.getAttribute("nil")))
			return null;
		Class cls = declared;
		String type = e.getAttribute("type");
		if (type.length() > 0) {
			String name = (String) aliasToName.get(type);
			cls = Class.forName(name != null ? name : type, false, loader);
			if (!wrapper(declared).isAssignableFrom(cls)
					|| !(isValueType(cls) || (isBeanType(cls) && (declared != Object.class || trusted))))
				throw new IllegalArgumentException(type + " is not a " + declared.getName());
		}
		if (isValueType(cls)) {
			return parseValue(wrapper(cls), e.getTextContent());
		}
		if (cls.isArray()) {
			NodeList items = childElements(e);
			Object array = Array.newInstance(cls.getComponentType(), items.getLength());
			for (int i = 0; i < items.getLength(); i++) {
				Object item = readValue((Element) items.item(i), cls.getComponentType(), aliasToName, loader, trusted);
				if (item != null)
					Array.set(array, i, item);
			}
			return array;
		}
		if (isBeanType(cls)) {
			Object bean = cls.getConstructor().newInstance();
			PropertyDescriptor[] pds = properties(cls);
			NodeList children = childElements(e);
			for (int c = 0; c < children.getLength(); c++) {
				Element child = (Element) children.item(c);
				for (int i = 0; i < pds.length; i++) {
					if (pds[i].getName().equals(child.getNodeName())) {
						Object value = readValue(child, pds[i].getPropertyType(), aliasToName, loader, trusted);
						if (value != null || !pds[i].getPropertyType().isPrimitive())
							pds[i].getWriteMethod().invoke(bean, value);
						break;
					}
				}
			}
			return bean;
		}
		throw new IllegalArgumentException("can not read a value of " + cls.getName());
	}

	private static NodeList childElements(Element e) {
		final java.util.Vector v = new java.util.Vector();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				v.addElement(n);
		}
		return new NodeList() {
			public Node item(int index) {
				return (Node) v.elementAt(index);
			}

			public int getLength() {
				return v.size();
			}
		};
	}

	private static Object parseValue(Class cls, String text) {
		if (cls == String.class)
			return text;
		if (cls == Integer.class)
			return Integer.valueOf(text.trim());
		if (cls == Long.class)
			return Long.valueOf(text.trim());
		if (cls == Boolean.class)
			return Boolean.valueOf(text.trim());
		if (cls == Double.class)
			return Double.valueOf(text.trim());
		if (cls == Float.class)
			return Float.valueOf(text.trim());
		if (cls == Short.class)
			return Short.valueOf(text.trim());
		return Byte.valueOf(text.trim());
	}

	// ---------------------------------------------------------------- types

	private static Class wrapper(Class cls) {
		if (!cls.isPrimitive())
			return cls;
		if (cls == int.class)
			return Integer.class;
		if (cls == long.class)
			return Long.class;
		if (cls == boolean.class)
			return Boolean.class;
		if (cls == double.class)
			return Double.class;
		if (cls == float.class)
			return Float.class;
		if (cls == short.class)
			return Short.class;
		if (cls == byte.class)
			return Byte.class;
		return cls;
	}

	private static boolean isValueType(Class cls) {
		cls = wrapper(cls);
		return cls == String.class || cls == Integer.class || cls == Long.class || cls == Boolean.class
				|| cls == Double.class || cls == Float.class || cls == Short.class || cls == Byte.class;
	}

	private static boolean isBeanType(Class cls) {
		if (cls.isInterface() || cls.isArray() || cls.isPrimitive() || Modifier.isAbstract(cls.getModifiers())
				|| !Modifier.isPublic(cls.getModifiers()) || cls.getName().startsWith("java.")
				|| cls.getName().startsWith("javax.") || cls == WebServiceSessionBean.class)
			return false;
		try {
			Constructor c = cls.getConstructor();
			return Modifier.isPublic(c.getModifiers());
		}
		catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static boolean isSendable(Class cls) {
		if (cls.isArray())
			return isSendable(cls.getComponentType());
		return isValueType(cls) || cls == Object.class || isBeanType(cls);
	}

	/**
	 * The read/write properties of a bean class that can be sent.
	 */
	private static PropertyDescriptor[] properties(Class cls) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(cls, Object.class);
		PropertyDescriptor[] all = info.getPropertyDescriptors();
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getReadMethod() != null && all[i].getWriteMethod() != null && all[i].getPropertyType() != null
					&& isSendable(all[i].getPropertyType()))
				v.addElement(all[i]);
		}
		PropertyDescriptor[] pds = new PropertyDescriptor[v.size()];
		v.copyInto(pds);
		return pds;
	}
}
