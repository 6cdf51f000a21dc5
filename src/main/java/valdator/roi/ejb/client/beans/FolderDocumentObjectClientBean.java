/*
 * Gives folder document objects their content behaviour. Almost every content call (open and
 * close, block transfer, output streams, random access, truncate, table name) goes through
 * initContentUtils, which creates one ContentUtils bound to the session and this bean and then
 * delegates to it, so calls made one after another on the same bean reach the same helper. Size,
 * format, block size and last content modify date are stored as attributes. setContentSize sends
 * its value through a separate definition passed to update. System options stored by
 * setSystemOptions are carried into that size update and into server-side content copying.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

@ObjDoc(groups = ObjDoc.Group.FOLDER, description = "Client Bean for the FolderDocumentObject Class")
public class FolderDocumentObjectClientBean extends FolderObjectClientBean implements ContentInterface, Serializable {
	/**
	 * FolderDocumentObjectClientBeanDefinition's one-argument constructor uses this name to bind a
	 * new definition to this class.
	 */
	public static String CLASS_NAME = "FOLDERDOCUMENTOBJECT";

	public static String CONTENT_ATTRIBUTE = "CONTENT";
	public static String CONTENTSIZE_ATTRIBUTE = "CONTENTSIZE";
	public static String FORMATOBJECT_ATTRIBUTE = "FORMATOBJECT";
	public static String BLOCKSIZE_ATTRIBUTE = "BLOCKSIZE";
	public static String LASTCONTENTMODIFYDATE_ATTRIBUTE = "LASTCONTENTMODIFYDATE";

	/**
	 * Null until the first content call. initContentUtils then creates it and later calls reuse
	 * it.
	 */
	ContentUtils contentUtils = null;

	/**
	 * Stays null unless setSystemOptions is called. In that case setContentSize adds no options
	 * and streamContent passes null to copyContent.
	 */
	private Hashtable systemOptions = null;

	public FolderDocumentObjectClientBean() {
		super();
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		// Returns a new definition on every call, which lets setContentSize build an update that
		// carries only the size.
		return new FolderDocumentObjectClientBeanDefinition(sessionController);
	}

	/**
	 * called after data transfer to server
	 * called from client !!!
	 */
	@Override
	public void closeForRead() throws Exception {
		// Reaches the helper that openForRead used, because initContentUtils creates a
		// ContentUtils only once per bean.
		initContentUtils();
		contentUtils.closeForRead();
	}

	/**
	 * called after data transfer to server
	 * called from client !!!
	 */
	@Override
	public void closeTransfer() throws Exception {
		initContentUtils();
		contentUtils.closeTransfer();
	}

	@Override
	public ContentTransferBean getBuffer(long blockNumber, long contentSize) throws Exception {
		// Delegates with bufferd set to false.
		return getBuffer(blockNumber, contentSize, false);
	}

	@Override
	public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception {
		initContentUtils();
		return contentUtils.getBuffer(blockNumber, contentSize, bufferd);
	}

	@Override
	public boolean validateContent(long contentSize) throws Exception {
		initContentUtils();
		return contentUtils.validateContent(contentSize);
	}

	/**
	 * called before data transfer to server
	 * called from client !!!
	 */
	@Override
	public void openForRead() throws Exception {
		initContentUtils();
		contentUtils.openForRead();
	}

	/**
	 * called before data transfer to server
	 * called from client !!!
	 */
	@Override
	public void openTransfer() throws Exception {
		initContentUtils();
		contentUtils.openTransfer();
	}

	@Override
	public void openTransfer(boolean makeHistory) throws Exception {
		initContentUtils();
		// Passes null as the first argument, together with the caller's makeHistory flag.
		contentUtils.openTransfer(null, makeHistory);
	}

	@Override
	public void transferContent(ContentTransferBean transferBean, long blockNumber) throws Exception {
		initContentUtils();
		contentUtils.transferContent(transferBean, blockNumber);
	}

	@Override
	public void transferContent(ContentTransferBean transferBean, long blockNumber, boolean makeHistory) throws Exception {
		initContentUtils();
		// Like the two-argument overload, but calls the ContentUtils variant that takes null and
		// the makeHistory flag.
		contentUtils.transferContent(transferBean, blockNumber, null, makeHistory);
	}

	@Override
	public void transferContentUpdate(ContentTransferBean transferBean, long blockNumber, boolean makeHistory) throws Exception {
		initContentUtils();
		contentUtils.transferContentUpdate(transferBean, blockNumber, makeHistory);
	}

	/**
	 * Creates the helper only when the field is null, so an open, several transfers and a close
	 * made in sequence all use one instance.
	 */
	public void initContentUtils() throws Exception {
		if (contentUtils == null) {
			contentUtils = new ContentUtils(sessionController, this);
		}
	}

	@ObjDocAttribute("get the content id")
	@Override
	public Long getContent() throws Exception {
		// Reads the attribute named by FileObjectClientBean.CONTENT_ATTRIBUTE rather than this
		// class's own constant, and boxes its long value.
		return new Long(getAttribute(FileObjectClientBean.CONTENT_ATTRIBUTE).getLong());
	}

	@Override
	public void setContentSize(long size) throws Exception {
		// the size is written directly with its own definition
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
		// Options are copied onto the definition only when they have been set, so the size update
		// runs with the options that streamContent also uses.
		if (systemOptions != null) {
			def.setAllSystemOption(systemOptions);
		}
		def.setAttribute(CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(size));
		// Sends the definition holding only CONTENTSIZE, instead of changing this bean through
		// setAttribute.
		update(def);
	}

	@ObjDocAttribute("get the ContentSize of the Object")
	@Override
	public long getContentSize() throws Exception {
		return getContentSize(false);
	}

	@Override
	public long getContentSize(boolean noGenerate) throws Exception {
		// Returns the stored attribute and does not read the flag, so both overloads give the same
		// value.
		return getAttribute(CONTENTSIZE_ATTRIBUTE).getLong();
	}

	@Override
	public void setFormatObject(FormatObjectClientBean fo) throws Exception {
		setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(fo));
	}

	@ObjDocAttribute("get the FormatObject")
	@Override
	public FormatObjectClientBean getFormatObject() throws Exception {
		// Reads the same FORMATOBJECT attribute as getFormat and getFormatId.
		return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
	}

	@ObjDocAttribute("get the LastContentModifyDate of the Object")
	@Override
	public Date getLastContentModifyDate() throws Exception {
		return getAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE).getDate();
	}

	@Override
	public void setLastContentModifyDate(Date lastModifyDate) throws Exception {
		setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(lastModifyDate));
	}

	@Override
	public void setContent(InputStream responseStream, GlobalObjectClientBeanDefinition directUpdateDef) throws Exception {
		initContentUtils();
		// Hands both the stream and the definition to the shared helper.
		contentUtils.setContent(responseStream, directUpdateDef);
	}

	@ObjDocAttribute("Get the Content of the Object")
	@Override
	public InputStream getContentStream() throws Exception {
		// Builds a new ContentUtils for this call instead of using the cached contentUtils field.
		return new ContentUtils(sessionController, this).getContentStream();
	}

	@Override
	public void setContent(InputStream content) throws Exception {
		initContentUtils();
		contentUtils.setContent(content);
	}

	@ObjDocAttribute("Getting the format of this content-Object")
	@Override
	public FormatObjectClientBean getFormat() throws Exception {
		return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
	}

	public void setFormat(FormatObjectClientBean format) throws Exception {
		setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(format));
	}

	@ObjDocAttribute("Get a random Access to the content")
	@Override
	public DbRandomAccessFile getRandomAccessFile() throws Exception {
		initContentUtils();
		// Comes from the shared helper, the same one that the transfer and truncate calls use.
		return contentUtils.getRandomAccessFile();
	}

	@Override
	public OutputStream getContentOutputStream() throws Exception {
		initContentUtils();
		return contentUtils.getContentOutputStream();
	}

	@Override
	public OutputStream getContentOutputStream(boolean makeHistory) throws Exception {
		initContentUtils();
		return contentUtils.getContentOutputStream(makeHistory);
	}

	@Override
	public void setBlockSize(long blockSize) throws Exception {
		// Writes through setAttribute on this bean. setContentSize, by contrast, sends a separate
		// update.
		setAttribute(BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(blockSize));
	}

	@ObjDocAttribute("Getting the BlockSize of this content-Object")
	@Override
	public long getBlockSize() throws Exception {
		return getAttribute(BLOCKSIZE_ATTRIBUTE).getLong();
	}

	// ------------------------------------------------------------------------------------------------
	// Methoden die fuer den AccessCounter benoetigt werden
	// ------------------------------------------------------------------------------------------------
	/**
	 * Gets the accessCounterObject from the actual Object
	 * 
	 * @return the acessCounterObjectClientBean
	 */
	@ObjDocAttribute("Getting the AccessCounterObject from this Object")
	@Override
	public AccessCounterObjectClientBean getAccessCounterObject() throws Exception {
		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		// Builds a new AccessCounterUtils on each call. No helper for access counting is cached.
		return acu.getAccessCounterObject(this);
	}

	@Override
	public AccessCounterUserObjectClientBean getAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception {
		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		return acu.getAccessCounterUserObject(this, user);
	}

	@Override
	public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception {
		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		return acu.getAllAccessCounterUserObject(this);
	}

	@Override
	public boolean hasUserRead() throws Exception {
		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		// Checks reading for the session's login user, not for a user the caller passes in.
		return acu.hasUserContentRead(this, sessionController.getLoginUser());
	}

	@ObjDocAttribute("Check if the actual user is the last modifier in the hasUserRead method")
	@Override
	public boolean getUserReadWatchLastModifier() throws Exception {
		// Always reports true.
		return true;
	}

	@ObjDocAttribute("get this class")
	@Override
	public ContentInterface getAccessCounterContentObject() throws Exception {
		// Returns this bean, so access counting works against this object's own content.
		return this;
	}

	@Override
	public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception {
		initContentUtils();
		// Lets the helper decide whether to also update the stored size and write history.
		contentUtils.truncate(newFileLength, setContentSize, makeHistory);
	}

	/**
	 * Does nothing. The helpers are created by the other methods when they first need them.
	 */
	@Override
	public void open() throws Exception {
	}

	@Override
	public ContentTransferBean read(int contentLength, long contentPos) throws Exception {
		// Reports the problem through ExceptionUtils.handleException. If that call returns, read
		// gives null.
		ExceptionUtils.handleException("'read' not implemented in FolderDocumentObject", "valdator.roi.remote.exception.NotImplemented",
				3);
		return null;
	}

	@Override
	public void write(ContentTransferBean ctb, int bufferPos, int contentLength, long contentPos) throws Exception {
		ExceptionUtils.handleException("'write' not implemented in FolderDocumentObject", "valdator.roi.remote.exception.NotImplemented",
				3);
	}

	@Override
	public boolean supportsServerSideStreaming(GlobalObjectClientBean destObject) throws Exception {
		// Streams on the server side only when the destination has the same class id, comparing
		// long values. For example, ids 17 and 17 give true, and 17 and 18 give false.
		if (getClassId().longValue() == destObject.getClassId().longValue()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void streamContent(ContentInterface contentInterface) throws Exception {
		initContentUtils();
		// Copies from this format's table to the destination format's table, using the current
		// system options. Both objects must have a format, because getFormat() is dereferenced for
		// each.
		contentUtils.copyContent(this, contentInterface, getFormat().getTableName(), contentInterface.getFormat().getTableName(),
				systemOptions);
		// After the copy, sets the destination's size to this object's stored size.
		contentInterface.setContentSize(getContentSize());
	}

	@Override
	public void setSystemOptions(Hashtable systemOptions) {
		this.systemOptions = systemOptions;
	}

	@Override
	public boolean supportsAccessCounter() {
		return true;
	}

	@ObjDocAttribute("the table name")
	@Override
	public String getTableName() throws Exception {
		initContentUtils();
		// The table name comes from ContentUtils rather than straight from the format attribute.
		return contentUtils.getTableName();
	}

	@ObjDocAttribute("the format id")
	@Override
	public Long getFormatId() throws Exception {
		// Returns the FORMATOBJECT attribute's long value, which is the format id.
		return getAttribute(FORMATOBJECT_ATTRIBUTE).getLong();
	}

	/**
	 * get the md5 hash code from this object
	 * 
	 */
	@Override
	public String getMd5() throws Exception {
		initContentUtils();
		// Hashes the stream that a fresh getContentStream call returns.
		return contentUtils.getMD5(getContentStream());
	}

	@Override
	public boolean supportsBackend() {
		return true;
	}

	@ObjDocAttribute("get generated content hashes from the object, listed by ident")
	@Override
	public Map<String, String> getContentHashes() throws Exception {
		return super.getContentHashesInternal();
	}

	@ObjDocAttribute("set a content hash code with the given ident to the given object, format: ident;hashcode")
	@Override
	public void setContentHash(String identAndHash) throws Exception {
		super.setContentHashInternal(identAndHash);
	}

	@Override
	public String getContentString() throws Exception {
		InputStream contentStream = getContentStream();
		String text = "";
		// A null stream gives an empty string, not an exception.
		if (contentStream != null) {
			text = StringConverterUtils.toString(contentStream);
		}
		return text;
	}

	@Override
	public void setContentString(String contentString) throws Exception {
		// Goes through setContent(InputStream), so the shared helper writes the converted text.
		setContent(StringConverterUtils.toStream(contentString));
	}

	@Override
	public boolean createAccessCounterObject() {
		return true;
	}

	@Override
	public boolean shouldMakeHistory() {
		// Reports false here, but the makeHistory overloads still pass whatever flag the caller
		// gives.
		return false;
	}

	@Override
	public boolean isBinary() throws Exception {
		// Always reports binary, whatever the format's ISBINARY attribute says.
		return true;
	}
}
