package valdator.roi.common.utils;

import valdator.commons.logging.Log;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility Klasse für die Verarbeitung von XML Templates.
 * Verwendung:
 * 
 * <pre>
 * XmlTemplateUtil.validate(xml, schema)
 * </pre>
 * 
 * XML Validierung gegen ein XML Schema.
 * 
 * <pre>
 * Map<String, ContentInterface> templates = XmlTemplateUtil.findTemplates(templateFolder);
 * Map<String, Object> data = new HashMap<>();
 * data.put("key", "value");
 * Document xml = XmlTemplateUtil.fillTemplate(data, templates);
 * </pre>
 * 
 * Diese Klasse ist für die Verarbeitungen von XML Templates vorgesehen. Sie verwendet einfache SAX Mechanismen zur
 * Verarbeitung inline. Intern wird <code>TemplateUtil</code> verwendet.<br/>
 * Ein Template kann sowohl in einem XML Tag als auch in einem Attribut stehen:<br/>
 * <code>${platzhalter-key}</code><br/>
 * <code>&lt;is-valid&gt;${boolean-key}&lt;/is-valid&gt;</code><br/>
 * <code>&lt;element attribut="${attrib-key}" /&gt;</code><br/>
 * Bleibt ein Platzhalter unersetzt, wird der Text bzw. das Attribut nicht übernommen. Ein Tag ohne Attribute und ohne
 * Kindknoten wird anschließend entfernt.
 * 
 */
public final class XmlTemplateUtil {

	private static final String SUB_PREFIX = "sub_";

	/**
	 * Ein im Aufbau befindliches Element zusammen mit dem bisher gesammelten Text.
	 */
	private static class ElementAndContent {
		public final Element element;
		public final StringBuilder content;

		public ElementAndContent(Element element, StringBuilder content) {
			this.element = element;
			this.content = content;
		}
	}

	private XmlTemplateUtil() {
		super();
	}

	/**
	 * Verschmilzt alle Templates, beginnend mit dem Template "root".
	 * 
	 * @param data
	 * @param templates
	 * @return
	 * @throws Exception
	 */
	public static Document fillTemplate(Map<String, Object> data, Map<String, ContentInterface> templates) throws Exception {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();

		// The top-level template must have the key "root"; the stack starts empty for the document
		// element.
		return fillTemplate(data, templates, "root", doc, new Stack<ElementAndContent>());
	}

	/**
	 * Listet in einem Ordner alle XML Dokumente auf, mit dem Namen ohne Endung als Schlüssel.
	 * 
	 * @param folder
	 * @return
	 * @throws Exception
	 */
	public static Map<String, ContentInterface> findTemplates(FolderObjectClientBean folder) throws Exception {
		Map<String, ContentInterface> result = new HashMap<>();
		for (GlobalObjectClientBean item : folder.items()) {
			if (item instanceof ContentInterface) {
				ContentInterface ci = (ContentInterface) item;
				String name = item.getName();
				String extension = "";
				// Only the last dot counts, e.g. "a.b.xml" gives the key "a.b". A name without a
				// dot is never matched.
				int i = name.lastIndexOf(".");
				if (i >= 0) {
					extension = name.substring(i);
					name = name.substring(0, i);
				}
				if (".xml".equalsIgnoreCase(extension)) {
					// When names differ only in the case of the extension, the entry seen last
					// wins.
					result.put(name, ci);
				}
			}
		}
		return result;
	}

	/**
	 * Erzeugt ein Dokument UTF-8
	 * 
	 * @param doc
	 * @return
	 * @throws IOException
	 */
	public static InputStream toStream(Document doc) throws IOException {
		return toStream(doc, "UTF-8");
	}

	/**
	 * Erzeugt ein Dokument in angegebenen Encoding
	 * 
	 * @param doc
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static InputStream toStream(Document doc, String encoding) throws IOException {
		// The same encoding is used for the XML declaration and for the bytes, so the two stay
		// consistent.
		return new ByteArrayInputStream(toString(doc, encoding).getBytes(encoding));
	}

	/**
	 * Erzeugt einen String für ein Dokument.
	 * 
	 * @param doc
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static String toString(Document doc, String encoding) throws IOException {
		OutputFormat format = new OutputFormat();
		format.setEncoding(encoding);
		format.setIndenting(true);
		format.setIndent(2);
		format.setLineWidth(100);
		// Whitespace is preserved, so text nodes come out as they were trimmed and filled.
		format.setPreserveSpace(true);
		format.setPreserveEmptyAttributes(true);
		StringWriter stringWriter = new StringWriter();
		new XMLSerializer(stringWriter, format).serialize(doc);
		return stringWriter.toString();
	}

	/**
	 * Prüft ob ein Dokument gegen ein XML Schema validiert.
	 * 
	 * @param xmlCi
	 * @param schemaCis
	 * @throws Exception
	 */
	public static void validate(ContentInterface xmlCi, ContentInterface... schemaCis) throws Exception {
		int len = schemaCis.length;
		InputStream[] streams = new InputStream[len];
		for (int i = 0; i < len; i++) {
			streams[i] = schemaCis[i].getContentStream();
		}
		validate(xmlCi.getContentStream(), streams);
	}

	/**
	 * Prüft ob ein Dokument gegen ein XML Schema validiert.
	 * 
	 * @param xmlStream
	 * @param schemaStreams
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void validate(InputStream xmlStream, InputStream... schemaStreams) throws SAXException, IOException {
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		int len = schemaStreams.length;
		Source[] sources = new Source[len];
		for (int i = 0; i < len; i++) {
			sources[i] = new StreamSource(schemaStreams[i]);
		}

		// The input is read fully into a string so that it can still be logged if validation
		// fails. The string is then turned back into a stream.
		String xmlString = StringConverterUtils.toString(xmlStream, "UTF-8");
		xmlStream = StringConverterUtils.toStream(xmlString, "UTF-8");
		// available() on the rebuilt in-memory stream returns the whole length, so the buffer
		// holds the entire document.
		int size = xmlStream.available();
		xmlStream = new BufferedInputStream(xmlStream, size);
		xmlStream.mark(size);

		try {
			// Each schema stream can only be read once, so calling this again with the same
			// streams will not work.
			factory.newSchema(sources).newValidator().validate(new StreamSource(xmlStream));
		} catch (SAXParseException e) {
			Log.warning(e);
			Log.warning("Line: " + e.getLineNumber() + ", Column: " + e.getColumnNumber());
			try {
				Log.warning(xmlString);
			} catch (Exception e1) {
				Log.warning(e1);
			}
			throw e;
		} catch (Exception e) {
			Log.warning(e);
			try {
				Log.warning(xmlString);
			} catch (Exception e1) {
				Log.warning(e1);
			}
			throw e;
		}
	}

	private static Document fillTemplate(Map<String, Object> data, Map<String, ContentInterface> templates, String templateName, Document doc, Stack<ElementAndContent> elementStack) throws Exception {
		Map<String, Object> templateData = new HashMap<>(data);
		for (String subKey : templates.keySet()) {
			// Each key that names a template is moved to "sub_" + key, so TemplateUtil leaves
			// "${key}" unreplaced and buildText can detect it as a sub-template. A key absent from
			// data is still written, with a null value. This runs again on every nested call, on
			// a copy of that call's own data map.
			templateData.put(SUB_PREFIX + subKey, templateData.remove(subKey));
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keine externen Entitäten auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// Text gathered before a child tag is flushed first, so mixed content keeps its
				// order relative to the child elements.
				buildText();
				Element current = doc.createElement(qName); // erzeuge neues Element in Dokument
				if (null != attributes) {
					try {
						addAttributesToElement(attributes, current, templateData);
					} catch (Exception e) {
						throw new SAXException("Could not process attributes for element " + qName + ": " + e.getMessage(), e);
					}
				}
				if (!elementStack.isEmpty()) {
					// das aktuelle Element ist als Nachfolger von dem aktuellen Topelement eingebettet
					elementStack.peek().element.appendChild(current);
				} else {
					// das aktuelle Element ist das Topelement im Dokument
					doc.appendChild(current);
				}
				elementStack.push(new ElementAndContent(current, new StringBuilder()));
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// SAX may deliver one text run in several chunks, so they are appended and only
				// evaluated at the next start or end tag.
				elementStack.peek().content.append(new String(ch, start, length));
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				buildText();
				ElementAndContent eac = elementStack.pop();
				Element current = eac.element;
				// An element left with no attributes and no children, because its placeholders
				// were unresolved, is removed bottom-up. Its parent may then become empty in turn.
				if (!current.hasAttributes() && !current.hasChildNodes()) {
					if (elementStack.isEmpty()) {
						// Removing the top element leaves the document without a root element.
						doc.removeChild(current);
					} else {
						elementStack.peek().element.removeChild(current);
					}
				}
			}

			private void buildText() throws SAXException {
				if (elementStack.empty())
					return;
				ElementAndContent eac = elementStack.peek();
				Element current = eac.element;
				String content = eac.content.toString().trim();
				try {
					content = TemplateUtil.fillTemplate(templateData, content);
				} catch (Exception e) {
					throw new SAXException(e);
				}
				if (content.contains("${")) {
					// ein Template, das nicht ersetzt werden konnte
					String template = content.substring(2, content.length() - 1);
					Object value = templateData.get(SUB_PREFIX + template);
					// A value that is neither a Map nor a List drops the placeholder text, so the
					// element stays empty and endElement may remove it.
					if (value instanceof Map) {
						// es handelt sich um einen Unterbaum
						try {
							// The nested template is parsed with the same document and element
							// stack, so its elements are appended under the element that holds the
							// placeholder.
							fillTemplate((Map<String, Object>) value, templates, template, doc, elementStack);
						} catch (Exception e) {
							throw new SAXException("Could not fill map template: " + e.getMessage(), e);
						}
					} else if (value instanceof List) {
						// eine Liste, also erzeuge Subtemplates für alle Einträge
						for (Map<String, Object> subData : (List<Map<String, Object>>) value) {
							try {
								fillTemplate(subData, templates, template, doc, elementStack);
							} catch (Exception e) {
								throw new SAXException("Could not fill list template: " + e.getMessage(), e);
							}
						}
					}
				} else {
					if (!content.isEmpty()) {
						// keine Templates mehr enthalten, also den Text übernehmen
						current.appendChild(doc.createTextNode(content));
					}
				}
				// The buffer is cleared so that text already turned into a node or a sub-template
				// is not processed again at the next tag.
				eac.content.setLength(0);
			}
		};
		// If "templateName" is not among the templates, get returns null and the call fails with a
		// NullPointerException.
		saxParser.parse(templates.get(templateName).getContentStream(), handler);
		return doc;

	}

	private static void addAttributesToElement(Attributes attributes, Element element, Map<String, Object> data) throws SAXException {
		for (int i = 0; i < attributes.getLength(); i++) {
			String value = fillTemplate(data, attributes.getValue(i));
			// An attribute whose placeholder stays unresolved is left out entirely instead of
			// being written with its literal "${...}".
			if (!value.contains("${")) {
				element.setAttribute(attributes.getQName(i), value);
			}
		}
	}

	private static String fillTemplate(Map<String, Object> data, String template) throws SAXException {
		try {
			return TemplateUtil.fillTemplate(data, template);
		} catch (Exception e) {
			throw new SAXException("Could not fill text template", e);
		}
	}
}
