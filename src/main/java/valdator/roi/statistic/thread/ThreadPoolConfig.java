/*
 * Builds a form for the thread limits of the HTTP and HTTPS connectors and saves edited values
 * into a copy of the server XML under a startup-updates folder. formCreate parses the live server
 * XML through ThreadPool helpers and prefills six integer fields from it. When save is pressed,
 * formButton parses the same live file again, overwrites three thread attributes on each connector
 * with the submitted values and serializes the whole document to the copy. The live file itself is
 * left untouched, which is why the prompt asks for a restart. The single instance hangs under the
 * core "Configurations" group.
 */
package valdator.roi.statistic.thread;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ThreadPoolConfig extends SystemConfig {
  /**
   * Created eagerly when the class loads; the protected constructor keeps other code from making
   * more of these outside subclasses.
   */
  private static final ThreadPoolConfig instance = new ThreadPoolConfig(CoreStatistic.getInstance().getGroup("Configurations"));

  protected ThreadPoolConfig(Statistic parent) {
    super(parent);
  }

  public static ThreadPoolConfig getInstance() {
    return instance;
  }

  @Override
  public Collection<FormItem> formCreate(Map<String, Object> formData) {
    Map<String, Integer> defaults;
    try {
      // ThreadPool.getDefaults yields keys such as "httpMaxThreads", while the form fields use
      // names such as "maxHttpThreads". Any failure while opening or parsing the file ends the
      // form build here.
      defaults = ThreadPool.getDefaults(ThreadPool.getXMLDocument(new FileInputStream(ThreadPool.getServerXML())));
    } catch (Exception e) {
      error("Unable to parse default values", e);
      // The error is recorded and null is returned in place of a collection, so no fields are
      // shown.
      return null;
    }

    // These six field names are the keys formButton reads from args, so renaming a field here
    // means changing the matching lookup there too.
    FormItem.Collection fields = new FormItem.Collection();
    fields.intField("maxHttpThreads").value(defaults.get("httpMaxThreads"))
        .description("Amount of threads, that handle incoming HTTP-requests").allowBlank(false).add();
    fields.intField("maxHttpSpareThreads").value(defaults.get("httpMaxSpareThreads"))
        .description(
            "The maximum number of unused request processing threads that will be allowed to exist until the thread pool starts stopping the unnecessary threads")
        .allowBlank(false).add();
    fields.intField("minHttpSpareThreads").value(defaults.get("httpMinSpareThreads"))
        .description(
            "The number of request processing threads that will be created when this Connector is first started. The connector will also make sure it has the specified number of idle processing threads available.")
        .allowBlank(false).add();

    // The HTTPS block mirrors the HTTP block and draws on the "https"-prefixed default keys.
    fields.intField("maxHttpsThreads").value(defaults.get("httpsMaxThreads"))
        .description("Amount of threads, that handle incoming HTTPS-requests").allowBlank(false).add();
    fields.intField("maxHttpsSpareThreads").value(defaults.get("httpsMaxSpareThreads"))
        .description(
            "The maximum number of unused request processing threads that will be allowed to exist until the thread pool starts stopping the unnecessary threads")
        .allowBlank(false).add();
    fields.intField("minHttpsSpareThreads").value(defaults.get("httpsMinSpareThreads"))
        .description(
            "The number of request processing threads that will be created when this Connector is first started. The connector will also make sure it has the specified number of idle processing threads available.")
        .allowBlank(false).add();

    return fields.getCollection();
  }

  @Override
  public void formButton(Map<String, Object> args) {
    try {
      // Only the save button does anything; any other button id passes through with no effect.
      if (isButton("save", args)) {
        // The updated server.xml is written into the startup_updates folder
        // (jboss/server/default/deploy/jbossweb-tomcat50.sar) instead of the live configuration.
        String startupUpdatePath = System.getProperty("jboss.server.home.dir")
            + "/../../../startup_updates/jboss/server/default/deploy/jbossweb-tomcat50.sar";
        // The path climbs three directories above the server home. For example, a home of
        // /opt/a/server/default resolves into /opt/startup_updates/...; getAbsoluteFile makes the
        // path absolute without collapsing the "..".
        File dir = new File(startupUpdatePath).getAbsoluteFile();
        if (!dir.exists()) {
          // mkdirs creates every missing directory in the chain, so the first save works on a
          // fresh install.
          dir.mkdirs();
        }

        File newServerXML = new File(dir, "server.xml");

        // The live server XML is always the source, so a second save before a restart rebuilds the
        // copy from live values plus the new input and replaces the first save.
        Document doc = ThreadPool.getXMLDocument(new FileInputStream(ThreadPool.getServerXML()));
        // Matches a Connector that is not https and that either has no protocol or declares
        // HTTP/1.1, so connectors declaring any other protocol are not picked.
        Node httpConnector = ThreadPool.getNode(doc, "//Connector[not(@scheme) or @scheme!=\"https\"]" + "[not(@protocol) or @protocol=\"HTTP/1.1\"]");
        Node httpsConnector = ThreadPool.getNode(doc, "//Connector[@scheme=\"https\"]");

        // Each of the three attributes must already exist on the element, because it is fetched by
        // name and given a new value. A missing form value becomes the text "null" through
        // String.valueOf.
        if (httpConnector.hasAttributes()) {
          httpConnector.getAttributes().getNamedItem("maxThreads").setNodeValue(String.valueOf(args.get("maxHttpThreads")));
          httpConnector.getAttributes().getNamedItem("minSpareThreads").setNodeValue(String.valueOf(args.get("minHttpSpareThreads")));
          httpConnector.getAttributes().getNamedItem("maxSpareThreads").setNodeValue(String.valueOf(args.get("maxHttpSpareThreads")));
        }

        if (httpsConnector.hasAttributes()) {
          httpsConnector.getAttributes().getNamedItem("maxThreads").setNodeValue(String.valueOf(args.get("maxHttpsThreads")));
          httpsConnector.getAttributes().getNamedItem("minSpareThreads").setNodeValue(String.valueOf(args.get("minHttpsSpareThreads")));
          httpsConnector.getAttributes().getNamedItem("maxSpareThreads").setNodeValue(String.valueOf(args.get("maxHttpsSpareThreads")));
        }

        // The output is UTF-8 with no XML declaration and two-space indentation. The indent-amount
        // key is an Apache Xalan output property that the JDK transformer honours.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StreamResult result = new StreamResult(newServerXML);
        DOMSource source = new DOMSource(doc);
        // Writes the whole document, replacing any server.xml already in the target folder.
        transformer.transform(source, result);
        setPromptAfterAction("Server configuration saved successfully. The server needs to be restarted for the changes to take effect.");
      }
    } catch (Exception e) {
      // Any failure in the chain is reported here, and the success prompt is then never set.
      error(e);
    }
  }

  @Override
  public String getDescription() {
    return "Configure the amount of threads, that can handle incoming requests";
  }

  @Override
  public String getShortDescription() {
    return "Thread pool configuration";
  }
}
