package valdator.webcomponents.webservices.common;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import valdator.webcomponents.webservices.beans.GenericRequestBean;

/**
 * Stands in for the maker's web framework: the server end of WebServiceUtils.callWebService.
 * Each init parameter names a service and its class (e.g. NgFSWebService =
 * valdator.roi.interfaces.webservices.server.NgFSWebService); one object of each is made at init.
 * A POST restores the request bean, puts the session id of the call into it (the operation's
 * GenericWebService.initWebService binds the session of that id), calls the service's public
 * one-argument method of that name and sends back the reply bean.
 */
public class WebServiceServlet extends HttpServlet {
	private Hashtable services = new Hashtable();

	public void init() throws ServletException {
		Enumeration names = getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			try {
				services.put(name, Class.forName(getInitParameter(name)).getConstructor().newInstance());
			}
			catch (Exception e) {
				throw new ServletException("web service " + name + ": " + e, e);
			}
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object service;
		Method method;
		Object requestBean;
		Hashtable aliasToName;
		try {
			Document doc = WebServiceXml.parse(request.getInputStream());
			Element call = doc.getDocumentElement();
			service = services.get(call.getAttribute("service"));
			if (service == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "no web service " + call.getAttribute("service"));
				return;
			}
			method = findMethod(service.getClass(), call.getAttribute("method"));
			if (method == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "no operation " + call.getAttribute("method"));
				return;
			}
			aliasToName = WebServiceXml.readAliases(call);
			Element value = WebServiceXml.firstChild(call, "value");
			requestBean = value == null ? null : WebServiceXml.readValue(value, method.getParameterTypes()[0], aliasToName,
					service.getClass().getClassLoader(), false);
			if (requestBean instanceof GenericRequestBean) {
				String wsSessionId = call.getAttribute("wsSessionId");
				((GenericRequestBean) requestBean).setWsSessionId(wsSessionId.length() > 0 ? wsSessionId : null);
			}
		}
		catch (Exception e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
			return;
		}

		try {
			Object responseBean = method.invoke(service, new Object[] { requestBean });

			Document doc = WebServiceXml.newDocument("result");
			Element result = doc.getDocumentElement();
			Hashtable classToAlias = WebServiceXml.toClassToAlias(aliasToName, service.getClass().getClassLoader());
			Enumeration classes = classToAlias.keys();
			while (classes.hasMoreElements()) {
				Class cls = (Class) classes.nextElement();
				Element alias = doc.createElement("alias");
				alias.setAttribute("name", (String) classToAlias.get(cls));
				alias.setAttribute("class", cls.getName());
				result.appendChild(alias);
			}
			if (responseBean != null) {
				Element value = doc.createElement("value");
				WebServiceXml.writeValue(value, responseBean, Object.class, classToAlias);
				result.appendChild(value);
			}
			byte[] body = WebServiceXml.toBytes(doc);
			response.setContentType("text/xml; charset=UTF-8");
			response.setContentLength(body.length);
			OutputStream out = response.getOutputStream();
			out.write(body);
			out.flush();
		}
		catch (InvocationTargetException e) {
			throw new ServletException(e.getTargetException());
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * The public one-argument method of that name that the service class itself declares (not one
	 * of Object or GenericWebService).
	 */
	private Method findMethod(Class cls, String name) {
		Method[] methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getName().equals(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
					&& m.getDeclaringClass() != Object.class && m.getDeclaringClass() != GenericWebService.class)
				return m;
		}
		return null;
	}
}
