package valdator.webcomponents.webservices.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stands in for the maker's web framework (valdator.webcomponents.webservices.common.WebServiceUtils).
 * Client side of a web service call: sends the request bean as XML (see WebServiceXml) by HTTP
 * POST to the url, where WebServiceServlet runs the operation, and returns the reply bean (null
 * when the operation returned null). A call that does not get through throws a RuntimeException.
 */
public class WebServiceUtils {

	/**
	 * @param wsSessionId the session of the caller, null before login
	 * @param classes the alias classes: the bean types, sent under their simple names
	 */
	public Object callWebService(String wsSessionId, String url, Object requestBean, String serviceName,
			String methodName, Class[] classes) {
		try {
			Document doc = WebServiceXml.newDocument("call");
			Element call = doc.getDocumentElement();
			call.setAttribute("service", serviceName);
			call.setAttribute("method", methodName);
			if (wsSessionId != null)
				call.setAttribute("wsSessionId", wsSessionId);
			Hashtable classToAlias = WebServiceXml.writeAliases(call, classes);
			if (requestBean != null) {
				Element value = doc.createElement("value");
				WebServiceXml.writeValue(value, requestBean, Object.class, classToAlias);
				call.appendChild(value);
			}
			byte[] body = WebServiceXml.toBytes(doc);

			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new RuntimeException("web service " + serviceName + "." + methodName + " at " + url + ": HTTP "
						+ con.getResponseCode() + " " + con.getResponseMessage());
			InputStream in = con.getInputStream();
			Document reply;
			try {
				reply = WebServiceXml.parse(in);
			}
			finally {
				in.close();
			}
			Element result = reply.getDocumentElement();
			Element value = WebServiceXml.firstChild(result, "value");
			if (value == null)
				return null;
			ClassLoader loader = classes != null && classes.length > 0 && classes[0] != null ? classes[0].getClassLoader()
					: WebServiceUtils.class.getClassLoader();
			return WebServiceXml.readValue(value, Object.class, WebServiceXml.readAliases(result), loader, true);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException("web service " + serviceName + "." + methodName + " at " + url + ": " + e, e);
		}
	}

	/**
	 * The same with the response class as the only alias class.
	 */
	public Object callWebService(String wsSessionId, String url, Object requestBean, String serviceName,
			String methodName, Class responseClass) {
		return callWebService(wsSessionId, url, requestBean, serviceName, methodName, new Class[] { responseClass });
	}
}
