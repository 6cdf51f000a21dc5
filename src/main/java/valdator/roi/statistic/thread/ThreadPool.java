/*
 * Static helpers that read the thread limits of the HTTP and HTTPS connectors from the server's
 * server.xml, plus recommended limits to compare them with. A caller gets the file from
 * getServerXML and parses it with getXMLDocument. It then hands the Document to getDefaults, which
 * finds each connector with an XPath query through getNode and parses three thread attributes from
 * it into a map.
 */
package valdator.roi.statistic.thread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ThreadPool
{
    public static final int RECOMMENDED_HTTP_MAX_THREADS = 200;
    public static final int RECOMMENDED_HTTP_MAX_SPARE_THREADS = 75;
    public static final int RECOMMENDED_HTTP_MIN_SPARE_THREADS = 25;
    public static final int RECOMMENDED_HTTPS_MAX_THREADS = 200;
    public static final int RECOMMENDED_HTTPS_MAX_SPARE_THREADS = 75;
    public static final int RECOMMENDED_HTTPS_MIN_SPARE_THREADS = 25;
    /**
     * Matches a Connector whose scheme is absent or not https, and whose protocol is absent or
     * exactly HTTP/1.1.
     */
    public static final String HTTP_CONNECTOR_QUERY = "//Connector[not(@scheme) or @scheme!=\"https\"][not(@protocol) or @protocol=\"HTTP/1.1\"]";
    public static final String HTTPS_CONNECTOR_QUERY = "//Connector[@scheme=\"https\"]";

    public static File getServerXML() throws IOException
    {
        // If the jboss.server.home.dir property is unset, concatenation yields a path starting
        // with "null", and opening that file fails with an IOException.
        return new File(System.getProperty("jboss.server.home.dir") + "/deploy/jbossweb-tomcat50.sar/server.xml");
    }

    public static Document getXMLDocument(InputStream input)
            throws FileNotFoundException, SAXException, IOException, ParserConfigurationException
    {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // setFeature throws ParserConfigurationException when the parser does not support a
        // feature, so parsing never starts on such a parser.
        domFactory.setNamespaceAware(true);
        // no external entities or DTDs are resolved
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        return builder.parse(input);
    }

    public static Node getNode(Document doc, String query)
            throws XPathExpressionException, FileNotFoundException, SAXException, IOException, ParserConfigurationException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expression = xpath.compile(query);
        // Evaluating with XPathConstants.NODE returns the first match in document order, or null
        // when nothing matches.
        return (Node)expression.evaluate(doc, XPathConstants.NODE);
    }

    public static Map<String, Integer> getDefaults(Document doc)
            throws IOException, XPathExpressionException, SAXException, ParserConfigurationException
    {
        Map<String, Integer> defaults = new HashMap<>();
        // A missing connector gives a null node, and the first attribute access below then throws
        // NullPointerException.
        Node httpConnector = getNode(doc, HTTP_CONNECTOR_QUERY);
        Node httpsConnector = getNode(doc, HTTPS_CONNECTOR_QUERY);

        // Keys use the prefixes http and https and the suffixes MaxThreads, MinSpareThreads and
        // MaxSpareThreads; a missing attribute makes getNamedItem return null and throws
        // NullPointerException.
        defaults.put("httpMaxThreads", Integer.parseInt(httpConnector.getAttributes().getNamedItem("maxThreads").getNodeValue()));
        defaults.put("httpMinSpareThreads", Integer.parseInt(httpConnector.getAttributes().getNamedItem("minSpareThreads").getNodeValue()));
        defaults.put("httpMaxSpareThreads", Integer.parseInt(httpConnector.getAttributes().getNamedItem("maxSpareThreads").getNodeValue()));

        defaults.put("httpsMaxThreads", Integer.parseInt(httpsConnector.getAttributes().getNamedItem("maxThreads").getNodeValue()));
        defaults.put("httpsMinSpareThreads", Integer.parseInt(httpsConnector.getAttributes().getNamedItem("minSpareThreads").getNodeValue()));
        defaults.put("httpsMaxSpareThreads", Integer.parseInt(httpsConnector.getAttributes().getNamedItem("maxSpareThreads").getNodeValue()));

        return defaults;
    }
}
