package valdator.commons.xml;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stands in for the maker's commons library (valdator.commons.xml.XMLUtils): DOM parsing and reading the
 * value and attributes of a node (JDK DOM).
 */
public class XMLUtils {

	public Document parseXML(String xml) throws Exception {
		return parseXML(new StringReader(xml));
	}

	public Document parseXML(Reader reader) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(reader));
	}

	/**
	 * The text and CDATA children of the node joined and trimmed; null when it has none.
	 */
	public String getValueFromNode(Node node) {
		StringBuilder sb = null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (sb == null) sb = new StringBuilder();
				sb.append(c.getNodeValue());
			}
		}
		return sb == null ? null : sb.toString().trim();
	}

	/**
	 * The CDATA sections of the node exactly as written when it has any, else its trimmed text.
	 */
	public String getValueFromNodeParsed(Node node) {
		StringBuilder sb = null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (sb == null) sb = new StringBuilder();
				sb.append(c.getNodeValue());
			}
		}
		return sb == null ? getValueFromNode(node) : sb.toString();
	}

	/**
	 * The node's attributes, names in upper case.
	 */
	public Map<String, String> getNodeAttributes(Node node) {
		Map<String, String> result = new HashMap<>();
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node a = attrs.item(i);
				result.put(a.getNodeName().toUpperCase(Locale.ROOT), a.getNodeValue());
			}
		}
		return result;
	}
}
