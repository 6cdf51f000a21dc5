package host;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stands in for the JBoss 4 host's web container: an embedded Jetty on the host and port of
 * WebService.properties, with the web-service servlet and the upload/download servlet at the
 * paths named there, and the dashboard at its path (host.web.servlet.<key>.path). The servlet
 * classes are named in host.properties (host.web.servlet.<key>), with their init parameters
 * (host.web.servlet.<key>.init.<name>); a servlet may read uploads as parts.
 */
public class Web {

	private static final String PREFIX = "valdator.ngfs.interfaces.webservice.";
	private static org.eclipse.jetty.server.Server jetty = null;

	public static void start() throws Exception {
		ResourceBundle ws = ResourceBundle.getBundle("valdator.roi.interfaces.webservices.client.utils.settings.WebService");
		jetty = new org.eclipse.jetty.server.Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost(ws.getString(PREFIX + "Host"));
		connector.setPort(Integer.parseInt(ws.getString(PREFIX + "Port")));
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		Hashtable mounted = new Hashtable();
		String[] keys = { "Webservice", "Upload", "Download", "Dashboard" };
		for (int i = 0; i < keys.length; i++) {
			String servlet = Container.setting("host.web.servlet." + keys[i]);
			// the path of host.properties, else without the query the client appends to it
			String path = Container.setting("host.web.servlet." + keys[i] + ".path");
			if (path.length() == 0)
				path = ws.getString(PREFIX + "servlet." + keys[i]).split("\\?")[0];
			if (servlet.length() == 0 || mounted.containsKey(path))
				continue;
			ServletHolder holder = context.addServlet(servlet, path);
			holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
			String init = "host.web.servlet." + keys[i] + ".init.";
			for (Enumeration e = Container.settingNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key.startsWith(init))
					holder.setInitParameter(key.substring(init.length()), Container.setting(key));
			}
			mounted.put(path, servlet);
			Server.log("Servlet " + servlet + " at " + path);
		}
		jetty.setHandler(context);
		jetty.start();
		Server.log("Web server listening on " + connector.getHost() + ":" + connector.getPort());
	}

	public static void join() throws InterruptedException {
		jetty.join();
	}

	public static void stop() {
		try {
			if (jetty != null)
				jetty.stop();
		} catch (Exception e) {
			Server.log("Web server stop failed: " + e);
		}
	}
}
