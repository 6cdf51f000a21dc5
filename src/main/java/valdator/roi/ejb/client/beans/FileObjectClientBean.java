/*
 * Gives client access to a stored file object, covering its content, content size, format, block
 * size and last content modify date. Those values are held as attributes. Content operations go to
 * a ContentUtils helper. Most content methods first call initContentUtils, which builds one helper
 * bound to this bean on first use and keeps it, so a sequence of open, transfer and close calls
 * all reach the same helper instance. getContentStream and getContentStreamNoRead build a fresh
 * helper on every call instead. Access counter queries each build a new AccessCounterUtils from
 * the session controller. Options given to setSystemOptions reach content size updates and
 * server-side content copies.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConcurrencyUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Client bean for FileObject.
 */
@ObjDoc(groups = { ObjDoc.Group.FILE }, description = "file object class")
public class FileObjectClientBean extends GlobalObjectClientBean implements Serializable, ContentInterface
{
  public static String CLASS_NAME = "FILEOBJECT";
  
  public static String CONTENT_ATTRIBUTE = "CONTENT";
  public static String CONTENTSIZE_ATTRIBUTE = "CONTENTSIZE";
  public static String FORMATOBJECT_ATTRIBUTE = "FORMATOBJECT";
  public static String BLOCKSIZE_ATTRIBUTE = "BLOCKSIZE";
  public static String LASTCONTENTMODIFYDATE_ATTRIBUTE = "LASTCONTENTMODIFYDATE";

  private long contentsize = -1;
  protected ContentUtils contentUtils = null;
  // Stays null until setSystemOptions is called. While null, setContentSize leaves the
  // definition's system options as they are, and streamContent passes null to the copy.
  private Hashtable systemOptions = null;
  // Each flag is a distinct power of two, so several can be OR-ed into one int; for example,
  // read-only plus hidden gives 1 | 2 = 3.
  public static int FLAG_READ_ONLY = 1;
  public static int FLAG_HIDDEN = 2;
  public static int FLAG_SYSTEM = 4;
  public static int FLAG_VOLUME = 8;
  public static int FLAG_ARCHIVE = 32;

  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return new FileObjectClientBeanDefinition(sessionController);
  }
  public void closeForRead() throws Exception
  {
    initContentUtils();
    contentUtils.closeForRead();
  }
  public void clearCache() throws Exception
  {
    initContentUtils();
    contentUtils.clearCache();
  }
  public void closeTransfer() throws Exception
  {
    initContentUtils();
    contentUtils.closeTransfer();
  }
  public ContentTransferBean getBuffer(long blockNumber, long contentSize) throws Exception
  {
    // Passes false as the buffering flag of the three-argument overload.
    return getBuffer(blockNumber, contentSize, false);
  }
  public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception
  {
    initContentUtils();
    return contentUtils.getBuffer(blockNumber, contentSize, bufferd);
  }
  public boolean validateContent(long contentSize) throws Exception
  {
    initContentUtils();
    return contentUtils.validateContent(contentSize);
  }
  public void openForRead() throws Exception
  {
    initContentUtils();
    contentUtils.openForRead();
  }
  public void openTransfer() throws Exception
  {
    initContentUtils();
    contentUtils.openTransfer();
  }
  public void openTransfer(boolean makeHistory) throws Exception
  {
    initContentUtils();
    // Passes null as the first argument of the helper's two-argument overload, and forwards only
    // the history flag.
    contentUtils.openTransfer(null, makeHistory);    
  }
  public void transferContent(ContentTransferBean ctb, long blockNumber) throws Exception
  {
    initContentUtils();
    contentUtils.transferContent(ctb, blockNumber);
  }
  public void transferContent(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception
  {
    initContentUtils();
    // As in openTransfer(boolean), the extra argument before makeHistory is passed as null.
    contentUtils.transferContent(ctb, blockNumber, null, makeHistory);
  }
  public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception
  {
    initContentUtils();
    contentUtils.transferContentUpdate(ctb, blockNumber, makeHistory);
  }
  // Creates the helper only while the field is null, so later calls reuse it. It is bound to this
  // bean and to the sessionController current at creation.
  public void initContentUtils() throws Exception
  {
    if (contentUtils == null)
      contentUtils = new ContentUtils(sessionController, this);
  }
  public Long getContent() throws Exception
  {
    return new Long(getAttribute(CONTENT_ATTRIBUTE).getLong());
  }
  // Builds a fresh definition rather than calling setAttribute, and copies the stored system
  // options into it when present. The new size is then sent through update(def) with those
  // options.
  public void setContentSize(long value) throws Exception
  {
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
    if (systemOptions != null)
      def.setAllSystemOption(systemOptions);
    def.setAttribute(CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    update(def);
  }

  public void setFormatObject(FormatObjectClientBean value) throws Exception {
    setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get the FormatObject")
  public FormatObjectClientBean getFormatObject() throws Exception {
    // Resolves the format attribute to its bean in the same way as getFormat.
    return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
  }
  
  @ObjDocAttribute("get the ContentSize of the Object")
  public long getContentSize() throws Exception 
  {
    return getContentSize(false);
  }

  public long getContentSize(boolean doNotGenerateContent) throws Exception 
  {
    return getAttribute(CONTENTSIZE_ATTRIBUTE).getLong();
  }
  
  @ObjDocAttribute("the LastContentModifyDate of the Object")
  public Date getLastContentModifyDate() throws Exception
  {
    return getAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE).getDate();
  }
  public void setLastContentModifyDate(Date date) throws Exception
  {
    setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
  }
  @ObjDocAttribute("the Content of the Object")
  public InputStream getContentStream() throws Exception
  {
    // Builds a new helper each time and does not touch the cached contentUtils field.
    return new ContentUtils(sessionController, this).getContentStream();
  }
  @ObjDocAttribute("the Content of the Object (but do not set as read)")
  public InputStream getContentStreamNoRead() throws Exception
  {
    return new ContentUtils(sessionController, this).getContentStreamNoRead();
  }
  
  public void setContent(InputStream is) throws Exception
  {
    setContent(is, null);
  }
  
  // def may be null, as the one-argument overload passes it. It is handed unchanged to the helper,
  // so its attributes go along with the content write.
  public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception
  {
    initContentUtils();
    contentUtils.setContent(is, def);
  }

  @ObjDocAttribute("the format of this content-Object")
  public FormatObjectClientBean getFormat() throws Exception
  {
    return (FormatObjectClientBean) getAttribute(FORMATOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
  }

  public void setFormat(FormatObjectClientBean formatObject) throws Exception
  {
    setAttribute(FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(formatObject));
  }

  @ObjDocAttribute("a random Access to the content")
  public DbRandomAccessFile getRandomAccessFile() throws Exception
  {
    initContentUtils();
    return contentUtils.getRandomAccessFile();
  }

  public OutputStream getContentOutputStream() throws Exception
  {
    initContentUtils();
    return contentUtils.getContentOutputStream();
  }

  public OutputStream getContentOutputStream(boolean makeHistory) throws Exception
  {
    initContentUtils();
    return contentUtils.getContentOutputStream(makeHistory);
  }

  public void setBlockSize(long blockSize) throws Exception
  {
    setAttribute(BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(blockSize));
  }

  @ObjDocAttribute("the BlockSize of this content-Object")
  public long getBlockSize() throws Exception
  {
    return getAttribute(BLOCKSIZE_ATTRIBUTE).getLong();
  }
  
  @ObjDocAttribute("the AccessCounterObject from this Object")
  public AccessCounterObjectClientBean getAccessCounterObject() throws Exception
  {
    AccessCounterUtils acu = new AccessCounterUtils(sessionController);
    return acu.getAccessCounterObject(this);
  }
  
  public AccessCounterUserObjectClientBean getAccessCounterUserObject(DirectoryUserObjectClientBean user) throws Exception
  {
    AccessCounterUtils acu = new AccessCounterUtils(sessionController);
    return acu.getAccessCounterUserObject(this, user);    
  }
    
  public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception
  {
    AccessCounterUtils acu = new AccessCounterUtils(sessionController);
    return acu.getAllAccessCounterUserObject(this);
  }
    
  public boolean hasUserRead() throws Exception
  {
    AccessCounterUtils acu = new AccessCounterUtils(sessionController);
    return acu.hasUserContentRead(this, sessionController.getLoginUser());

  }
  @ObjDocAttribute("returns that the actual user is the last reader of this object")
  public boolean getUserReadWatchLastModifier() throws Exception
  {
    // Returns true for every caller and never consults the access counters.
    return true;
  }
  @ObjDocAttribute("Get this class")
  public ContentInterface getAccessCounterContentObject() throws Exception
  {
    return (ContentInterface)this;
  }
  public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception {

    initContentUtils();
    contentUtils.truncate(newFileLength, setContentSize, makeHistory);
  }
  
  public void open() throws Exception {
    // nothing to do
  }
  
  public ContentTransferBean read(int len, long filePos)
      throws Exception
    {
      // Reports the missing operation through ExceptionUtils with the NotImplemented exception
      // type and level 3. If that call returns without throwing, the caller gets null.
      ExceptionUtils.handleException("'read' not implemented in FileObject",
          "valdator.roi.remote.exception.NotImplemented", 3);
      return null;
    }
  
    public void write(ContentTransferBean ctb, int bufferPos, int len, long filePos)
      throws Exception
    {
      // Reports through ExceptionUtils in the same way as read, and writes nothing.
      ExceptionUtils.handleException("'write' not implemented in FileObject",
          "valdator.roi.remote.exception.NotImplemented", 3);
    }
  public boolean supportsServerSideStreaming(GlobalObjectClientBean destObject) throws Exception {
    // Compares the primitive values because == on two Long objects would test identity. For
    // example, two ids of 42 held in separate Long instances would then compare as different.
    if (this.getClassId().longValue() == destObject.getClassId().longValue())
      return true;
    return false;
  }
  // Both this object and the destination need a format, because getTableName is called on each.
  // The copy receives both table names and this bean's system options.
  public void streamContent(ContentInterface contentInterface) throws Exception {
    initContentUtils();
    contentUtils.copyContent(this, contentInterface, this.getFormat().getTableName(), contentInterface.getFormat().getTableName(), systemOptions);
    // Sets the destination's size to this object's size once the copy call returns.
    contentInterface.setContentSize(this.getContentSize());
  }
  public void setSystemOptions(Hashtable sysOptions) {
    systemOptions = sysOptions;
  }
  // A null def is replaced by a new definition, so the date attributes always have somewhere to
  // go.
  public void restoreHistoryObject(GlobalObjectClientBean historyBean,
      GlobalObjectClientBeanDefinition def) throws Exception {
    System.err.println("HistoryObjectID (FileObject): " + historyBean.getId());
    System.err.println("OriginalObjectg (FileObject): " + getId());
    
    // The restore flag set here is cleared in the finally block, so it is removed even when any
    // restore step throws.
    historyBean.setHistoryObjectRestoreFlag();
    try {
      if (def == null)
        def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
      // Carries over both the history object's last modify date and its last content modify date.
      // The content write below then sends them along with the restored content.
      def.setLastModifyDate(historyBean.getLastModifyDate());
      Date lcm = ((ContentInterface)historyBean).getLastContentModifyDate();
      def.setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(lcm));
      // Content preparation happens before the content is replaced. The inherited restore runs
      // last, with the same def that already holds the restored dates.
      ConcurrencyUtils.prepareContentChange(sessionController, this);
      this.setContent(((ContentInterface)historyBean).getContentStream(), def);
      super.restoreHistoryObject(historyBean, def);
    } finally {
      historyBean.unsetHistoryObjectRestoreFlag();
    }
  }
  public boolean supportsPreview() throws Exception
  {
    PreviewHelperGateway ph = new PreviewHelperGateway();
    return ph.getPreviewInterface().hasPreview(this);
  }
  public boolean supportsAccessCounter()
  {
    return true;
  }
  @ObjDocAttribute("get table name")
  public String getTableName() throws Exception
  {
      initContentUtils();
      return contentUtils.getTableName();    
  }
  @ObjDocAttribute("get id of format")
  public Long getFormatId() throws Exception
  {
      // Reads the same attribute that getFormat resolves to a bean, here as a plain long.
      return getAttribute(FORMATOBJECT_ATTRIBUTE).getLong();
  }
  
  // folder must not be null, because its ACL is copied to the new file. A null content stream
  // creates the file without setting any content.
  public static FileObjectClientBean createFile(SessionController sessionController, String name, FolderObjectClientBean folder, InputStream content) throws Exception
  {
    FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
    // Asks the facade to name the new object with its id. The plain name and the folder's ACL are
    // then set as attributes before create.
    fosf.setNameWithId(true);
    fosf.setDestinationFolder(folder);
    fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    fosf.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, folder.getAcl());
    if (content != null) {
      fosf.setContentStream(content);
    }
    FileObjectClientBean focb = (FileObjectClientBean) fosf.create();
    return focb;
  }

  @ObjDocAttribute("get md5 hash")
  public String getMd5() throws Exception
  {
    initContentUtils();
    // Hashes a fresh stream from getContentStream rather than going through the cached helper's
    // own stream.
    return contentUtils.getMD5(getContentStream());
  }
  public boolean supportsBackend()
  {
    return true;
  }
  
  @ObjDocAttribute("get generated content hashes from the object, listed by ident")  
  public Map<String, String> getContentHashes() throws Exception {
    return super.getContentHashesInternal();
  }
  @ObjDocAttribute("set a content hash code with the given ident to the given object, format: ident;hashcode")  
  public void setContentHash(String identAndHash) throws Exception {
    super.setContentHashInternal(identAndHash);
  }
  
  @ObjDocAttribute("this object's content as a string, interpreted in the system's default encoding")
  public String getContentString() throws Exception
  {
      InputStream contentStream = getContentStream();
      // Starts as an empty string, so an object without a content stream yields "" rather than
      // null.
      String text = "";
      if (contentStream != null) {
          text = StringConverterUtils.toString(contentStream);
      }
      return text;
  }

  @Override
  public void setContentString(String text) throws Exception
  {
      // Goes through the one-argument setContent, so no definition attributes are sent with the
      // text.
      setContent(StringConverterUtils.toStream(text));
  }  
    
  @Override
  public boolean createAccessCounterObject() {
    return true;
  }
  
  @Override
  public boolean shouldMakeHistory() {
    return true;
  }
  
  @Override
  public boolean countDownloadQuota() {
    return true;
  }
    @Override
    public boolean isBinary() throws Exception {
        return true;
    }
}
