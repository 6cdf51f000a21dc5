package valdator.commons.statistic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.codehaus.jackson.map.ObjectMapper;

import valdator.commons.forms.FormItem;
import valdator.commons.string.SerializableMap;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

/**
 * Stands in for the maker's commons library's dashboard: the statistic tree as JSON, for administrators
 * only (HTTP basic login through SessionController.connect; the session must be admin enabled).
 * Parameter node: a qualifying name ("Core/Actions/Log download"), else the root; depth: levels below
 * it (default all). GET shows the node with its values, details, sticky entries and form (configs,
 * actions and checks that take input). POST with "settings" (JSON: logLevel, logActions, ...) sets them
 * over the node's own through deserializeSettings and writes the settings file; else POST runs a
 * check; on a config saves the field named by "field" (formUpdate) or presses
 * "button" (formButton); on an action presses "button" (runAction) and answers with the file the action
 * offers, if any, else with the node the action redirects to (or the posted one). Form fields are parameters (dates yyyy-MM-dd); uploaded files arrive in
 * args["attachments"] under their field names.
 */
public class DashboardServlet extends HttpServlet {

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		SessionController sc = null;
		try {
			String auth = req.getHeader("Authorization");
			if (auth != null && auth.startsWith("Basic ")) {
				String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
				CredentialObject credential = new CredentialObject();
				credential.setUserName(user[0]);
				credential.setPassWord(user.length > 1 ? user[1] : "");
				credential.setModulInfo("Dashboard");
				credential.setIp(req.getRemoteAddr());
				sc = SessionController.connect(credential);
			}
		} catch (Exception e) {
			sc = null;
		}
		if (sc == null) {
			resp.setHeader("WWW-Authenticate", "Basic realm=\"dashboard\"");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		try {
			if (!sc.isAdminEnabled()) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Administrators only");
				return;
			}
			Statistic node = find(RootStatistic.getInstance(), req.getParameter("node"));
			if (node == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No node " + req.getParameter("node"));
				return;
			}
			Map<String, Object> changed = null;
			if (req.getMethod().equals("POST") && req.getParameter("settings") != null) {
				// the sent settings over the node's own, kept as the stored settings are
				node.applyStoredSettings();
				SerializableMap settings = node.serializeSettings();
				settings.putAll(new ObjectMapper().readValue(req.getParameter("settings"), Map.class));
				node.deserializeSettings(settings);
				RootStatistic.syncSettings();
			} else if (req.getMethod().equals("POST")) {
				Map<String, Object> args = args(form(node), req);
				if (node instanceof SystemCheck) {
					((SystemCheck) node).runCheck(args);
				} else if (node instanceof SystemConfig && req.getParameter("field") != null) {
					// true: the form is shown again with the values the config changed
					if (((SystemConfig) node).formUpdate(req.getParameter("field"), args.get(req.getParameter("field")), args))
						changed = args;
				} else if (node instanceof SystemConfig) {
					((SystemConfig) node).setPromptAfterAction(null);
					((SystemConfig) node).formButton(args);
				} else if (node instanceof SystemAction) {
					SystemAction action = (SystemAction) node;
					action.setDownloadFile(null);
					action.setPromptAfterAction(null);
					action.setStatisticRedirectionName(null);
					action.runAction(args);
					if (action.getDownloadFile() != null) {
						File file = new File(action.getDownloadFile());
						resp.setContentType("application/octet-stream");
						resp.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
						Files.copy(file.toPath(), resp.getOutputStream());
						return;
					}
					// the node the action sends the user to: a sibling (the new one after a save, the creating one after a delete)
					for (Statistic sibling : action.parent.getChildren()) {
						if (sibling.getName().equals(action.getStatisticRedirectionName())) node = sibling;
					}
				}
			}
			String depth = req.getParameter("depth");
			Map<String, Object> map = node.getPropertyMap(0, depth == null ? Integer.MAX_VALUE : Integer.parseInt(depth));
			Collection<FormItem> form = changed != null ? ((SystemConfig) node).formCreate(changed) : form(node);
			if (form != null) {
				List<Object> items = new ArrayList<>();
				for (FormItem item : form) {
					items.add(item.getPropertyMap());
				}
				map.put("form", items);
			}
			resp.setContentType("application/json;charset=UTF-8");
			new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(resp.getOutputStream(), map);
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		} finally {
			try {
				sc.disconnect();
			} catch (Exception e) {
				// the session is gone anyway
			}
		}
	}

	private static Statistic find(Statistic node, String qualifyingName) {
		if (qualifyingName == null || qualifyingName.equals(node.getQualifyingName())) return node;
		for (Statistic child : node.getChildren()) {
			Statistic found = find(child, qualifyingName);
			if (found != null) return found;
		}
		return null;
	}

	private static Collection<FormItem> form(Statistic node) {
		if (node instanceof SystemConfig) {
			Map<String, Object> loaded = ((SystemConfig) node).formLoad();
			return ((SystemConfig) node).formCreate(loaded == null ? new HashMap<>() : loaded);
		}
		if (node instanceof SystemCheck) return ((SystemCheck) node).formCreate(new HashMap<>());
		return node instanceof SystemAction ? ((SystemAction) node).formCreate(new HashMap<>()) : null;
	}

	/**
	 * The form's values with the sent ones over them, typed as the fields are; the button as buttonId
	 * and the uploaded files (with their own names) as attachments.
	 */
	private static Map<String, Object> args(Collection<FormItem> form, HttpServletRequest req) throws Exception {
		Map<String, Object> args = new HashMap<>();
		Map<String, Object> types = new HashMap<>();
		for (FormItem item : form == null ? new ArrayList<FormItem>() : form) {
			Map<String, Object> field = item.getPropertyMap();
			// a tick-box left unticked is sent as no parameter: false
			args.put((String) field.get("name"), field.get("value") == null && field.get("type") == FormItem.ConfigDataType.BOOL ? Boolean.FALSE : field.get("value"));
			types.put((String) field.get("name"), field.get("type"));
		}
		Map<String, Statistic.Attachment> attachments = new HashMap<>();
		if (req.getContentType() != null && req.getContentType().startsWith("multipart/")) {
			for (Part part : req.getParts()) {
				if (part.getSubmittedFileName() != null)
					attachments.put(part.getName(), new Statistic.Attachment(part.getSubmittedFileName(), part.getContentType(),
							new ByteArrayInputStream(part.getInputStream().readAllBytes())));
			}
		}
		for (Map.Entry<String, String[]> p : req.getParameterMap().entrySet()) {
			Object type = types.get(p.getKey());
			String v = p.getValue()[0];
			boolean typed = type == FormItem.ConfigDataType.BOOL || type == FormItem.ConfigDataType.INT || type == FormItem.ConfigDataType.LONG
					|| type == FormItem.ConfigDataType.DATE;
			if (typed && v.isEmpty()) args.put(p.getKey(), null);
			else if (type == FormItem.ConfigDataType.BOOL) args.put(p.getKey(), Boolean.valueOf(v));
			else if (type == FormItem.ConfigDataType.INT) args.put(p.getKey(), Integer.valueOf(v));
			else if (type == FormItem.ConfigDataType.LONG) args.put(p.getKey(), Long.valueOf(v));
			else if (type == FormItem.ConfigDataType.DATE) args.put(p.getKey(), new SimpleDateFormat("yyyy-MM-dd").parse(v));
			else if (type == FormItem.ConfigDataType.STRING_ARRAY) args.put(p.getKey(), p.getValue());
			else args.put(p.getKey(), v);
		}
		args.put("buttonId", req.getParameter("button"));
		args.put("attachments", attachments);
		return args;
	}
}
