package valdator.roi.interfaces.webservices.client.beans.filing;

import java.io.InputStream;
import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Upload of new content: into the existing object, or as a new file name in destinationFolder.
 * The stream is filled by the upload servlet and never sent as a bean.
 */
public class UploadFileRequestBean extends BaseRequestBean {
	private String name = null;
	/**
	 * Set this to replace existing content; otherwise name and destinationFolder describe the new
	 * file.
	 */
	private ObjectLookupBean object = null;
	private ObjectLookupBean destinationFolder = null;
	private InputStream inStream = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public InputStream getInStream() {
		return inStream;
	}

	/**
	 * Only the reference is stored; this bean neither reads nor closes the stream.
	 */
	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}
}
