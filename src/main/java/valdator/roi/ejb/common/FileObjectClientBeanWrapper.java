package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;

import java.util.Date;
import java.util.Hashtable;

/**
 * In-memory file with no stored object behind it. Content, name and one date set at construction
 * stand in for the repository data.
 */
public class FileObjectClientBeanWrapper extends FileObjectClientBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty so read and size work before setContentString; a null content would make both
	 * throw.
	 */
	private String content = "";
	private String fileName = "";
	/**
	 * One timestamp taken at construction is returned as update, create and last modify date.
	 */
	private Date fileDate = new Date();
	private VirtualFormatObjectClientBean vfocb;

	public FileObjectClientBeanWrapper(String fileName) {
		this.fileName = fileName;
		this.vfocb = new VirtualFormatObjectClientBean();
	}

	/**
	 * Copies bytes of the content into the given buffer.
	 * 
	 * @param offset
	 *            The offset in the content to start reading.
	 * @param buf
	 *            The buffer in which the bytes are to be transfered.
	 * @param bufOffset
	 *            The offset in the buffer where writing starts.
	 * @param maxLen
	 *            The limit for the content position to read up to.
	 * @return The number of bytes read or -1 if the offset lies beyond the
	 *         end of the content.
	 */
	public int read(long offset, byte[] buf, int bufOffset, int maxLen) {
		// maxLen is an absolute content position, not a count. Example: 10 bytes, offset 4, maxLen
		// 8 copies bytes 4..7 and returns 4. Offset equal to the length returns 0; offset beyond
		// it returns -1, since the loop never runs. buf needs room for every byte copied from
		// bufOffset.
		int len = 0;

		// Uses the platform default charset.
		byte[] bytesOfContent = content.getBytes();
		if (offset > bytesOfContent.length) {
			len = -1;
		}

		int index = new Long(offset).intValue();
		int bufferPosition = bufOffset;
		while (index < maxLen && index < bytesOfContent.length) {
			buf[bufferPosition++] = bytesOfContent[index++];
			len++;
		}
		return len;
	}

	public Hashtable<String, AttributeValue> getExtendedAttributes()
			throws Exception {
		// Callers must handle null; no attributes are ever returned.
		return null;
	}

	public Date getUpdateDate() throws Exception {
		return fileDate;
	}

	public Date getCreateDate() throws Exception {
		return fileDate;
	}

	public Date getLastModifyDate() throws Exception {
		return fileDate;
	}

	public String getName() throws Exception {
		return fileName;
	}

	public boolean getIsFolder() throws Exception {
		return false;
	}

	public int getFlags() throws Exception {
		return 6;
	}

	public long getSystemFlags() throws Exception {
		return 0;
	}

	public boolean checkEffectiveAccess(long accesslevel, String lockToken)
			throws Exception {
		// Access is checked against the session role only without a lock token; any non-empty
		// token is denied.
		if (lockToken == null || lockToken.isEmpty()) {
			DirectoryUserObjectClientBean role = sessionController.getRole();
			return checkEffectiveAccess(role, accesslevel, false);
		}

		return false;
	}

	@Override
	public boolean checkEffectiveAccess(
			DirectoryObjectClientBean directoryObject, long accesslevel,
			boolean ignoreShared) throws Exception {
		// Shared access never grants rights on a virtual file.
		if (ignoreShared) {
			return false;
		}
		return super.checkEffectiveAccess(directoryObject, accesslevel,
				ignoreShared);
	}

	public int getLockState() throws Exception {
		return 0;
	}

	public String getID() {
		// Two wrappers with the same file name have the same ID.
		return "virtualFile:" + this.fileName;
	}

	public FormatObjectClientBean getFormat() throws Exception {
		return vfocb;
	}

	public String getContentString() throws Exception {
		return content;
	}

	public void setContentString(String content) throws Exception {
		this.content = content;
	}

	public long getContentSize() throws Exception {
		return getContentSize(false);
	}

	/**
	 * Counts chars of the string, while read counts default-charset bytes, so the two match only
	 * when each char encodes as one byte.
	 */
	public long getContentSize(boolean onlySizeNoContent) throws Exception {
		return new Integer(content.length()).longValue();
	}

	/**
	 * Inner, non-static class: it holds the wrapper instance. The MIME type stays null until set.
	 */
	private class VirtualFormatObjectClientBean extends FormatObjectClientBean {

		private static final long serialVersionUID = 1L;
		private String mimeType;

		@Override
		public String getMimeType() throws Exception {
			return mimeType;
		}

		@Override
		public void setMimeType(String mimetype) throws Exception {
			this.mimeType = mimetype;
		}

	}

}
