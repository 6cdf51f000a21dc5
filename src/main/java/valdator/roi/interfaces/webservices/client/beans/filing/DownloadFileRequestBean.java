package valdator.roi.interfaces.webservices.client.beans.filing;

import java.io.OutputStream;
import javax.servlet.http.HttpServletResponse;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Download of an object's content, optionally converted to targetFormat.
 * The servlet response and its stream are filled by the download servlet and never sent as a bean.
 */
public class DownloadFileRequestBean extends BaseRequestBean {
	private ObjectLookupBean object = null;
	private String targetFormat = null;
	/**
	 * Set by the download servlet only; these two fields have no place in a transmitted bean.
	 */
	private HttpServletResponse servletResponse = null;
	private OutputStream outStream = null;

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}

	public String getTargetFormat() {
		return targetFormat;
	}

	public void setTargetFormat(String targetFormat) {
		this.targetFormat = targetFormat;
	}

	public HttpServletResponse getServletResponse() {
		return servletResponse;
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		this.servletResponse = servletResponse;
	}

	public OutputStream getOutStream() {
		return outStream;
	}

	/**
	 * Only the reference is stored; this bean neither opens, flushes nor closes the stream.
	 */
	public void setOutStream(OutputStream outStream) {
		this.outStream = outStream;
	}
}
