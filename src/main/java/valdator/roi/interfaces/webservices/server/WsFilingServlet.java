/*
 * Serves file transfer over HTTP; doGet hands every request to doPost. doPost parses the query
 * string into a table, builds an upload or download request bean, and passes it to the shared
 * NgFSWebService. A null reply or an error key is turned into a 500 status by sendError. Upload
 * prefers an object id and otherwise needs a folder id with a name, then writes the object id back
 * as text. Download prefers a full path over an id and streams the content into the response.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * File upload and download of the web services (WsUploadFile, WsDownloadFile), mounted at
 * /roiwebui/wsfiling:
 * ?action=upload&wsSessionId=..[&transactionId=..](&objectId=.. | &name=..&folderId=..) with the
 * content as the request body; the reply body is the object's id.
 * ?action=download&wsSessionId=..[&transactionId=..](&objectId=.. | &objectFullPath=..)[&targetFormat=pdf|html];
 * the reply body is the content.
 * The parameters are read from the query string only (ISO-8859-15, as WsUploadFile encodes the
 * name), so the body stays the file.
 */
public class WsFilingServlet extends HttpServlet {
	/**
	 * Created once with the servlet and shared by every request it serves.
	 */
	private NgFSWebService webService = new NgFSWebService();

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Parsing goes through getParameters instead of request.getParameter. A name that appears
		// twice keeps its last value.
		Hashtable params = getParameters(request.getQueryString());
		String action = (String) params.get("action");

		if ("upload".equals(action)) {
			UploadFileRequestBean requestBean = new UploadFileRequestBean();
			requestBean.setWsSessionId((String) params.get("wsSessionId"));
			requestBean.setTransactionId((String) params.get("transactionId"));
			// an id that is no number (the client sends "null" for a path that was not found) is none
			if (isId((String) params.get("objectId"))) {
				// A valid objectId wins over folderId, so name and folderId are ignored when both
				// are sent.
				requestBean.setObject(lookupById((String) params.get("objectId")));
			} else if (isId((String) params.get("folderId"))) {
				requestBean.setName((String) params.get("name"));
				requestBean.setDestinationFolder(lookupById((String) params.get("folderId")));
			} else {
				sendError(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND, "given destination folder was not found: " + params.get("folderId"), false, response);
				return;
			}
			// The body stream is attached only after the id checks pass, so a rejected upload
			// returns without touching it.
			requestBean.setInStream(request.getInputStream());

			UploadFileResponseBean responseBean = webService.uploadFile(requestBean);
			// A null reply and a reply with an error key both end the request here. The bean is
			// only dereferenced when it is not null, so the line below can read it.
			if (sendError(responseBean == null ? null : responseBean.getErrorKey(), responseBean == null ? null : responseBean.getLogError(), responseBean == null, response))
				return;
			response.setContentType("text/plain");
			// On success the body is just the object id as plain text, for example 4711.
			response.getWriter().print(responseBean.getObjectId());
		} else if ("download".equals(action)) {
			DownloadFileRequestBean requestBean = new DownloadFileRequestBean();
			requestBean.setWsSessionId((String) params.get("wsSessionId"));
			requestBean.setTransactionId((String) params.get("transactionId"));
			// A full path takes precedence over objectId. With neither parameter, lookupById(null)
			// yields a lookup bean with no id set.
			if (params.get("objectFullPath") != null) {
				ObjectLookupBean object = new ObjectLookupBean();
				object.setFullPath((String) params.get("objectFullPath"));
				requestBean.setObject(object);
			} else {
				requestBean.setObject(lookupById((String) params.get("objectId")));
			}
			requestBean.setTargetFormat((String) params.get("targetFormat"));
			// The response and its output stream go to the service, which can write the content
			// and so commit the response itself.
			requestBean.setServletResponse(response);
			requestBean.setOutStream(response.getOutputStream());

			DownloadFileResponseBean responseBean = webService.downloadFile(requestBean);
			// HttpServletResponse.sendError throws IllegalStateException once the response is
			// committed. When content has already been written, no error reply is attempted.
			if (!response.isCommitted())
				sendError(responseBean == null ? null : responseBean.getErrorKey(), responseBean == null ? null : responseBean.getLogError(), responseBean == null, response);
		} else {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "action must be upload or download");
		}
	}

	/**
	 * Sends an error reply when the service returned null or an error key; true if it did.
	 */
	private boolean sendError(String errorKey, String logError, boolean noResponse, HttpServletResponse response) throws IOException {
		// A missing reply is checked before the error key, because both values passed in are null
		// in that case.
		if (noResponse) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "the web service returned no response");
			return true;
		}
		if (errorKey != null) {
			// The status text joins the key and the log message, for example "TO_FOLDER_NOT_FOUND:
			// given destination folder was not found: null".
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorKey + ": " + logError);
			return true;
		}
		return false;
	}

	private boolean isId(String id) {
		// After trimming, only plain digit strings pass, so "null", "", "-5" and "12a" are all
		// rejected. A digit string too long for a long still passes, and lookupById then throws
		// NumberFormatException.
		return id != null && id.trim().matches("\\d+");
	}

	private ObjectLookupBean lookupById(String id) {
		ObjectLookupBean object = new ObjectLookupBean();
		// Null gives a bean without an id. Any string that Long.parseLong rejects throws
		// NumberFormatException.
		if (id != null)
			object.setObjectId(Long.parseLong(id.trim()));
		return object;
	}

	private Hashtable getParameters(String query) throws IOException {
		Hashtable params = new Hashtable();
		if (query != null) {
			// Pairs are split on '&'. A token with no '=' or with '=' first (pos 0) is dropped,
			// while a=b=c maps a to b=c and a= maps a to an empty string. URLDecoder also turns
			// '+' into a space.
			StringTokenizer st = new StringTokenizer(query, "&");
			while (st.hasMoreTokens()) {
				String pair = st.nextToken();
				int pos = pair.indexOf('=');
				if (pos > 0)
					params.put(URLDecoder.decode(pair.substring(0, pos), "ISO-8859-15"), URLDecoder.decode(pair.substring(pos + 1), "ISO-8859-15"));
			}
		}
		return params;
	}
}
