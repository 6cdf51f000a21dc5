/*
 * Session bean that reads, writes, copies, moves, truncates and clears a document's content as
 * numbered blocks, kept either as rows of a table (column ID is the block number, DOCID the
 * document id) or in an external backend reached through BackendHelper.backendInterface.
 * getBackendInformation picks the storage for each call: any rows for the document mean the
 * database, no rows mean whatever the backend reports. That answer is memoized per ContentUtils id
 * and document id. Blocks travel as ContentTransferBean objects, and writes and reads can be
 * buffered in a per-session, per-document GenericCache of ContentCacheHolder entries. That cache
 * is flushed by clearCache, trimmed by checkSwapping and partly dropped by truncate. Most write
 * paths first take BackendLock on the document id.
 */
package valdator.roi.ejb.beans;

import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BackendCacheInfo;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.BackendInformationBean;
import valdator.roi.ejb.common.BackendLock;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentCacheCallBack;
import valdator.roi.ejb.common.ContentCacheHolder;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.exception.ContentReadException;
import valdator.roi.exception.ContentWriteException;
import valdator.roi.exception.RoiException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The raw Enumeration walks and the casts of cache entries and global objects below are what the
 * unchecked suppression covers.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class ContentEJB implements SessionBean {
  protected SessionContext context = null;

  private static final long serialVersionUID = 1L;

  // Upper bound on cached blocks per document cache; checkSwapping evicts entries once a cache
  // holds more than this. The default of 20 is replaced in the constructor.
  private int maxInMemory = 20;
  // Milliseconds; getCache passes ten times this value when it creates a document cache.
  private int timeToLive = 5000;

  // Each bean instance loads both limits from DataBaseProperties; a configured time-to-live of 5
  // seconds becomes 5000 ms here.
  public ContentEJB() {
    DataBaseProperties prop = new DataBaseProperties();
    this.maxInMemory = prop.getContentTransferMaxInMemory();
    this.timeToLive = prop.getContentTransferTimeToLiveInMemory() * 1000;
  }

  // The container lifecycle callbacks do no work; the bean keeps only the session context and the
  // two limits.
  public void ejbCreate() {
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

  public void ejbRemove() {
  }

  @Override
  public void setSessionContext(SessionContext sessionCtx) {
    this.context = sessionCtx;
  }

  // Moves a document's blocks to another storage. It copies only when the object supports backends
  // and the storage really changes: database to backend (configuration absent on the source,
  // present on the destination, storeInDb differing), backend to database (destination has no
  // configuration), or backend to a backend with a different configuration. Otherwise it does
  // nothing after taking the lock.
  public void moveContent(SessionController sessionController, ContentInterface obj, BackendInformationBean destBackend, long blockSize, ContentUtils cu) throws RemoteException, Exception {
    BackendLock.acquireLock(obj.getId() + "", false);
    // The lock is taken before this check, so even empty content is locked before the early
    // return.
    if (obj.getContentSize(true) <= 0) {
      return;
    }

    String tableName = obj.getTableName();
    BackendInformationBean srcBackend = getBackendInformation(sessionController, obj.getId(), tableName, cu);
    if (destBackend == null) {
      // A null destination becomes the same default bean that getBackendInformation starts from
      // when no backend answers.
      destBackend = new BackendInformationBean(true);
    }

    // check if destination storage is really different
    if (obj.supportsBackend()
        && ((destBackend.storeInDb != srcBackend.storeInDb && srcBackend.backendConfiguration == null && destBackend.backendConfiguration != null)
            || (srcBackend.backendConfiguration != null && destBackend.backendConfiguration == null)
            || (srcBackend.backendConfiguration != null && destBackend.backendConfiguration != null
                && !srcBackend.backendConfiguration.equals(destBackend.backendConfiguration)))) {
      // copy data for real
      int blockNumber = 0;
      // The loop ends only when a read returns null at or past the content end. For size 2500 and
      // blockSize 1000, blocks 0, 1 and 2 are copied; block 3 yields null because 3000 >= 2500,
      // and the loop breaks. A null inside the range is a block with no stored data and is
      // skipped.
      while (true) {
        ContentTransferBean ctb = null;
        try {
          ctb = getBuffer(sessionController, obj, srcBackend, blockNumber, blockSize);
        } catch (Exception e) {
          // Read and write failures are wrapped in different exception types so a caller can tell
          // which side of the move failed.
          throw new ContentReadException("could not read from storage", e);
        }
        if (ctb == null) {
          if ((blockNumber * blockSize) >= obj.getContentSize()) {
            break;
          }
          blockNumber++;
          continue;
        }
        try {
          storeBuffer(obj, destBackend, blockNumber, blockSize, ctb);
        } catch (Exception e) {
          throw new ContentWriteException("could not write to storage", e);
        }
        blockNumber++;
      }
      // Source storage is cleared only after every block has been written, and with the source
      // backend resolved before the copy, so the old copy survives any failure above.
      clearContentInternal(sessionController, obj.getId(), tableName, obj, srcBackend);
    }
  }

  // Copies between two documents, possibly in different tables; the source is left intact.
  public void copyContent(SessionController sessionController, ContentInterface sourceObj, ContentInterface destObj, String sourceTable, String destinationTable, ContentUtils cu) throws Exception {
    copyOrMoveContent(sessionController, sourceObj, destObj, false, sourceTable, destinationTable, cu);
  }

  // Passes the same object as source and destination with isMove set, so the document moves
  // between tables under its own id.
  public void moveContent(SessionController sessionController, ContentInterface docObj, String sourceTable, String destinationTable, ContentUtils cu) throws Exception {
    copyOrMoveContent(sessionController, docObj, docObj, true, sourceTable, destinationTable, cu);
  }

  // Locks on the destination id. The destination's storage is resolved with a null ContentUtils,
  // so that lookup bypasses the memo cache and is not stored in it.
  private void copyOrMoveContent(SessionController sessionController, ContentInterface sourceObj, ContentInterface destObj, boolean isMove, String sourceTable, String destinationTable, ContentUtils cou)
      throws Exception {
    BackendLock.acquireLock(destObj.getId() + "", false);

    BackendInformationBean backendSource = getBackendInformation(sessionController, sourceObj.getId(), sourceTable, cou);
    BackendInformationBean backendDest = getBackendInformation(sessionController, destObj.getId(), destinationTable, null);
    // previousBackendDest keeps the destination's own storage so it can still be cleared after
    // backendDest is redirected below.
    BackendInformationBean previousBackendDest = backendDest;
    // A database-backed destination of a backend-stored source takes over the source's backend, so
    // the content stays in that backend rather than being pulled into the table.
    if (backendDest.storeInDb && !backendSource.storeInDb) {
      backendDest = backendSource;
    }

    // When both sides are in the database, rows are copied or moved by the database implementation
    // in one call on a single connection.
    if (backendSource.storeInDb && backendDest.storeInDb) {
      // copy/move data inside database only
      log("copyOrMoveContent.source", sessionController, sourceObj.getId());
      log("copyOrMoveContent.dest", sessionController, destObj.getId());
      sessionController.reconnectIfNeeded();

      try (Connection conn = new ConnectionUtils().getConnection()) {
        new DatabaseUtils().getDatabaseInterfaceImpl().contentEJBMoveOrCopyContent(conn, sourceObj.getId(), destObj.getId(), isMove, sourceTable, destinationTable);
        // Copied rows keep the source's block layout, so a differing destination block size is
        // forced to match the source through an update with FORCE_BLOCKSIZE_CHANGE set.
        if (destObj.getBlockSize() != sourceObj.getBlockSize()) {
          /* API Call to set blocksize */
          GlobalObjectClientBean destGO = (GlobalObjectClientBean) destObj;
          SuperObjectClientBeanDefinition blockSizeDef = destGO.getNewDefinition(sessionController);
          blockSizeDef.setSystemOption("FORCE_BLOCKSIZE_CHANGE", "true");
          blockSizeDef.setAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(sourceObj.getBlockSize()));
          destGO.update(blockSizeDef);
        }
      } catch (Exception e) {
        // Failures are printed and then passed to ExceptionUtils.handleException.
        e.printStackTrace(System.err);
        ExceptionUtils.handleException(e);
      }
    } else {
      // Outside the database-only case, source and destination with the same id need no work. This
      // is what a backend-stored moveContent call reaches, since it passes one object for both
      // sides.
      if (sourceObj.getId().equals(destObj.getId())) {
        return;
      }

      // Reference comparison: true only when the line above replaced backendDest with the source's
      // backend.
      boolean backendChange = backendDest != previousBackendDest;
      // Content can be shared only when both sides use the same backend settings and the source
      // allows de-duplication.
      boolean dedupPossible = backendSource.settingsId == backendDest.settingsId && backendSource.deDuplicate;

      // The destination's current content is removed from the storage it actually uses
      // (previousBackendDest). Otherwise, before streaming, existing blocks are left to be
      // overwritten.
      if (backendChange || dedupPossible) {
        /* delete old content only if dedup or change of backend*/
        clearContentInternal(sessionController, destObj.getId(), destinationTable, destObj, previousBackendDest);
      }

      // On a change of backend, the destination is made to use the source's storage before any
      // content is placed there.
      if (backendChange) {
        BackendHelper.backendInterface.inheritStorage((GlobalObjectClientBean) sourceObj, (GlobalObjectClientBean) destObj);
      }

      // Shared content replaces copying: the backend reuses the source's content for the
      // destination id, and the destination gets the source's size before
      // performContentTask(false) runs.
      if (backendSource.settingsId == backendDest.settingsId && backendSource.deDuplicate) {
        /* only reuse content if table and backend are still the same as before */
        BackendHelper.backendInterface.reUseContent(sessionController, backendSource, sourceObj.getId(), destObj.getId());
        destObj.setContentSize(sourceObj.getContentSize());
        new ContentUtils(sessionController, destObj).performContentTask(false);
      }

      else {
        // stream the content from the source object into the destination object
        ContentUtils cuIn = new ContentUtils(sessionController, (ContentInterface) sessionController.getGlobalObjectById(sourceObj.getId()));
        ContentUtils cuOut = new ContentUtils(sessionController, (ContentInterface) sessionController.getGlobalObjectById(destObj.getId()));

        try (
            InputStream is = cuIn.getContentStream();
            OutputStream os = cuOut.getContentOutputStream()) {
          StringConverterUtils.pipe(is, os, 512 * 1024);
        }
      }
    }
  }

  /*
   * transferring content from client to server
   */
  public void transferContent(SessionController sessionController, ContentTransferBean ctb, Long id, long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception {
    // With the cache enabled on the bean, the block is only buffered; it reaches storage later
    // through clearCache or checkSwapping. Without it, the block is written through at once.
    BackendLock.acquireLock(id + "", false);
    log("transferContent", sessionController, id);
    sessionController.reconnectIfNeeded();
    if (ctb.isCacheEnabled()) {
      GenericCache gc = getCache(sessionController, id);
      synchronized (gc) {
        ContentCacheHolder ch = (ContentCacheHolder) gc.get(blockNumber + "");
        // The first write to a block creates its holder; holders are keyed by the block number as
        // a string.
        if (ch == null) {
          ch = new ContentCacheHolder(sessionController, id, blockNumber, tableName, blockSize);
          gc.put(blockNumber + "", ch);
        }
        // Marked as modified before storing so the holder records the write.
        ctb.setHasBeenModified(true);
        ch.storeTransferBean(ctb);
        invalidateCacheIfEmpty(gc);
      }
    } else {
      transferContentUpdateToDB(sessionController, ctb, id, blockNumber, tableName, cu);
    }
  }

  // Same behaviour as transferContent; kept as a separate entry point.
  public void transferContentUpdate(SessionController sessionController, ContentTransferBean ctb, Long id, long blockNumber, String tableName, int blockSize, ContentUtils cu) throws RemoteException, Exception {
    transferContent(sessionController, ctb, id, blockNumber, tableName, blockSize, cu);
  }

  // Despite the name, the target is chosen by getBackendInformation: database rows when the
  // document has rows, otherwise the backend, with the block size taken from the object loaded by
  // id.
  public void transferContentUpdateToDB(SessionController sessionController, ContentTransferBean ctb, Long id, long blockNumber, String tableName, ContentUtils cou) throws RemoteException, Exception {
    BackendLock.acquireLock(id + "", false);
    log("transferContentUpdateToDB", sessionController, id);
    sessionController.reconnectIfNeeded();

    BackendInformationBean backend = getBackendInformation(sessionController, id, tableName, cou);

    if (backend.storeInDb) {
      storeDbBuffer(tableName, blockNumber, id, ctb);
    } else {
      ContentInterface obj = (ContentInterface) sessionController.getGlobalObjectById(id);
      BackendHelper.backendInterface.transferContent(backend, blockNumber, obj.getBlockSize(), id, ctb);
    }
  }

  // Opening a transfer discards all stored content of the document through a new ContentUtils, so
  // blocks written afterwards start from empty.
  public void openTransfer(SessionController sessionController, Long id, String tableName, ContentInterface contentInterface, ContentUtils cou) throws RemoteException, Exception {
    log("openTransfer", sessionController, id);
    // clear existing document data
    ContentUtils cu = new ContentUtils(sessionController, contentInterface);
    cu.clearContent(sessionController, id, tableName);
  }

  // Closing flushes and drops the document's block cache for this session.
  public void closeTransfer(SessionController sessionController, Long id, ContentUtils cu) throws RemoteException, Exception {
    log("closeTransfer", sessionController, id);
    clearCache(sessionController, id, cu);
  }

  // Writes back every cached holder with writes, then empties the cache. Keys are collected during
  // the walk and removed afterwards, so the enumeration is never changed while in use.
  public void clearCache(SessionController sessionController, Long id, ContentUtils cu) throws RemoteException, Exception {
    GenericCache gc = getCache(sessionController, id);
    synchronized (gc) {
      // The cache stays suspended until invalidateCache at the end of the finally block.
      gc.suspendCache();
      try {
        Enumeration enumer = gc.getCacheEntries();
        List<String> removerId = new ArrayList<String>();
        while (enumer.hasMoreElements()) {
          AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
          ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();
          removerId.add((String) entry.getKey());
          // Only holders that saw writes are flushed; read-only holders are just invalidated.
          if (cacheHolder.getHadWrites()) {
            transferContentUpdateToDB(sessionController, cacheHolder.buildTransferBean(true), id, cacheHolder.getBlockNumber(), cacheHolder.getTableName(), cu);
          }
          cacheHolder.invalidate();
        }

        int len = removerId.size();
        for (int i = 0; i < len; i++) {
          gc.remove(removerId.get(i).toString());
        }
      } finally {
        // Runs even when a write-back threw, so no stale holder survives; after a successful pass
        // this finds nothing left.
        Enumeration enumer = gc.getCacheEntries();
        List<String> removerId = new ArrayList<String>();
        while (enumer.hasMoreElements()) {
          AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
          ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();
          removerId.add((String) entry.getKey());
          cacheHolder.invalidate();
        }
        int len = removerId.size();
        for (int i = 0; i < len; i++) {
          gc.remove(removerId.get(i).toString());
        }
        gc.invalidateCache();
      }
    }
  }

  // Reads one block row. It returns a filled bean sized to the blob, or null when the row does not
  // exist or the failure passed to handleException does not propagate.
  private ContentTransferBean getDbBuffer(String tableName, long blockNumber, long id) throws RemoteException, RoiException {
    try (Connection conn = new ConnectionUtils().getConnection()) {
      try (PreparedStatement pstmt = conn.prepareStatement(
          "select CONTENT from " + tableName + " where ID = ? and DOCID = ?")) {
        pstmt.setLong(1, blockNumber);
        pstmt.setLong(2, id);
        try (ResultSet rs = pstmt.executeQuery()) {
          if (rs.next()) {
            byte[] buffer = new DatabaseUtils().getDatabaseInterfaceImpl().getBlob(rs);
            int len = buffer.length;
            ContentTransferBean ctb = new ContentTransferBean(buffer, len);
            ctb.setIsFilled(true);
            return ctb;
          }
        }
      }
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  // Returns null for blocks at or past the content end and for blocks with no stored data. Backend
  // reads use the object's own block size, not the blockSize argument.
  private ContentTransferBean getBuffer(SessionController sessionController, ContentInterface obj, BackendInformationBean backend, int blockNumber, long blockSize) throws Exception {
    ContentTransferBean ctb = null;
    if ((blockNumber * blockSize) < obj.getContentSize()) {
      if (backend.storeInDb) {
        ctb = getDbBuffer(obj.getTableName(), blockNumber, obj.getId());
      } else {
        ctb = BackendHelper.backendInterface.getContent(sessionController, backend, blockNumber, obj.getBlockSize(), obj.getId());
      }
    }

    if (ctb != null) {
      // The length just read is recorded as the previous buffer length of the bean.
      ctb.setPreviousBufferLength(ctb.getBufferLength());
    }
    return ctb;
  }

  // Looks for an existing row first so the database implementation is told whether to update that
  // row or insert a new one.
  private void storeDbBuffer(String tableName, long blockNumber, long id, ContentTransferBean ctb) throws RemoteException, RoiException {
    try (Connection conn = new ConnectionUtils().getConnection()) {
      boolean update = false;
      try (PreparedStatement pstmt = conn.prepareStatement("select ID from " + tableName + " where ID = ? and DOCID = ?")) {
        pstmt.setLong(1, blockNumber);
        pstmt.setLong(2, id);
        try (ResultSet rs = pstmt.executeQuery()) {
          if (rs.next()) {
            update = true;
          }
        }
      }
      new DatabaseUtils().getDatabaseInterfaceImpl().contentEJBTransferContentUpdate(conn, tableName, update, blockNumber, id, ctb);
    } catch (Exception e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
  }

  // Unlike transferContentUpdateToDB, the target comes from the given backend and is not looked up
  // again. moveContent relies on this to write into storage the document does not use yet.
  private void storeBuffer(ContentInterface obj, BackendInformationBean backend, int blockNumber, long blockSize, ContentTransferBean ctb) throws Exception {
    if (backend.storeInDb) {
      storeDbBuffer(obj.getTableName(), blockNumber, obj.getId(), ctb);
    } else {
      BackendHelper.backendInterface.transferContent(backend, blockNumber, obj.getBlockSize(), obj.getId(), ctb);
    }
  }

  /*
   * transferring content from server to client
   */
  public ContentTransferBean getBuffer(SessionController sessionController, Long id, long blockNumber, String tableName, long contentSize, long blockSize, boolean bufferd, ContentUtils cou) throws RemoteException, Exception {
    log("getBuffer", sessionController, id);
    sessionController.reconnectIfNeeded();
    ContentTransferBean ctb = null;
    GenericCache gc = getCache(sessionController, id);
    synchronized (gc) {
      if (bufferd) {
        ContentCacheHolder ch = (ContentCacheHolder) gc.get(blockNumber + "");
        if (ch != null) {
          return ch.buildTransferBean(false);
        }
      }
      if ((blockNumber * blockSize) < contentSize) {
        BackendInformationBean backend = getBackendInformation(sessionController, id, tableName, cou);
        if (backend.storeInDb) {
          ctb = getDbBuffer(tableName, blockNumber, id);
        } else {
          // The backend result is rewrapped as a new filled bean sized to its buffer; a null bean
          // or buffer leaves ctb null for the fill-in below.
          ContentTransferBean ctbTmp = BackendHelper.backendInterface.getContent(sessionController, backend, blockNumber, blockSize, id);
          if (ctbTmp != null) {
            byte[] buffer = ctbTmp.getBuffer();
            if (buffer != null) {
              int len = buffer.length;
              ctb = new ContentTransferBean(buffer, len);
              ctb.setIsFilled(true);
            }
          }
        }

        // A block inside the content range with no stored data is returned as zeros. For size 2500
        // and blockSize 1000, maxFullBlock is 1 and remainder 500, so blocks 0 and 1 get 1000 zero
        // bytes and block 2 gets 500.
        if (ctb == null) {
          long maxFullBlock = (contentSize / blockSize) - 1;
          long remainder = contentSize % blockSize;
          if (blockNumber <= maxFullBlock) {
            byte[] buffer = new byte[(int) blockSize];
            ctb = new ContentTransferBean(buffer, (int) blockSize);
            ctb.setIsEmptyBlock(true);
            ctb.setIsFilled(true);
          } else if (remainder > 0) {
            byte[] buffer = new byte[(int) remainder];
            ctb = new ContentTransferBean(buffer, (int) remainder);
            ctb.setIsEmptyBlock(true);
            ctb.setIsFilled(true);
          } else {
            ctb = new ContentTransferBean(null, 0);
            ctb.setIsFilled(false);
          }
        }
        // On a buffered read, a new holder is cached with the bean, so later reads of the block
        // are served from memory.
        ctb.setCacheEnabled(bufferd);
        if (bufferd) {
          ContentCacheHolder ch = new ContentCacheHolder(sessionController, id, blockNumber, tableName, (int) blockSize);
          ch.storeTransferBean(ctb);
          gc.put(blockNumber + "", ch);
        }
      }
      invalidateCacheIfEmpty(gc);
      return ctb;
    }
  }

  // Only sets the size on the given object.
  public void setContentSize(SessionController sessionController, ContentInterface contentInterface, long value, ContentUtils cu) throws RemoteException, Exception {
    contentInterface.setContentSize(value);
  }

  // Ends a read the same way closeTransfer ends a write, so writes buffered during the read are
  // flushed too.
  public void closeForRead(SessionController sessionController, ContentInterface contentInterface, ContentUtils cu) throws RemoteException, Exception {
    Long id = contentInterface.getId();
    log("closeForRead", sessionController, id);
    closeTransfer(sessionController, id, cu);
  }

  // Cuts content to newFileLength by rewriting the last kept block shorter and deleting every
  // block after it. For length 2500 and blockSize 1000, blockCount is 3 and lastBlockSize 500, so
  // block 2 keeps 500 bytes. For length 2000, block 2 remains with length 0.
  public void truncate(SessionController sessionController, Long docId, String tableName, long newFileLength, long blockSize, ContentUtils cou) throws RemoteException, Exception {
    log("truncate", sessionController, docId);

    GenericCache gc = getCache(sessionController, docId);
    synchronized (gc) {
      // The cache is held suspended until resumeCache at the end.
      gc.suspendCache();
      long blockCount = (newFileLength / blockSize) + 1;
      long lastBlockSize = newFileLength - ((blockCount - 1) * blockSize);
      sessionController.reconnectIfNeeded();
      BackendInformationBean backend = getBackendInformation(sessionController, docId, tableName, cou);

      if (backend.storeInDb) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ConnectionUtils cu = null;

        try {
          DatabaseUtils du = new DatabaseUtils();
          DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
          cu = new ConnectionUtils(sessionController);
          conn = cu.getConnection();

          // A cached holder for the last kept block wins over storage because it may hold
          // unflushed writes. Otherwise the row is loaded into a new holder marked fully modified.
          ContentCacheHolder ch = (ContentCacheHolder) gc.get((blockCount - 1) + "");
          byte[] buffer = null;
          if (ch == null) {
            ch = new ContentCacheHolder(sessionController, docId, (blockCount - 1), tableName, (int) blockSize);
            pstmt = conn.prepareStatement("select CONTENT from " + tableName + " where ID = ? and DOCID = ?");
            pstmt.setLong(1, (blockCount - 1));
            pstmt.setLong(2, docId);
            rs = pstmt.executeQuery();
            if (rs.next()) {
              buffer = dbi.getBlob(rs);
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            if (buffer != null) {
              ContentTransferBean ctb = new ContentTransferBean(buffer, buffer.length);
              ctb.setFirstBytePos(0);
              ctb.setModifiedLength(buffer.length);
              ctb.setHasBeenModified(true);
              ctb.setIsFilled(true);
              ctb.setIsEmptyBlock(false);
              ch.storeTransferBean(ctb);
            }
          } else {
            buffer = ch.getBuffer();
          }

          if (buffer != null) {
            // Deletes from the last kept block onward, including that block itself; the update
            // below finds no row and so inserts it again with the shorter length.
            pstmt = conn.prepareStatement("delete from " + tableName + " where docid=? and id >= ?");
            pstmt.setLong(1, docId);
            pstmt.setLong(2, (blockCount - 1));
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // The shortened bean reuses the whole buffer but sets its length to lastBlockSize, and
            // the new length is stored into the holder and written at once.
            ContentTransferBean ctb = new ContentTransferBean(buffer, (int) lastBlockSize);
            ctb.setHasBeenModified(true);
            ch.storeTransferBean(ctb);
            transferContentUpdateToDB(sessionController, ctb, docId, ch.getBlockNumber(), ch.getTableName(), cou);
          }
        } catch (Exception e) {
          e.printStackTrace(System.err);
          ExceptionUtils.handleException(e);
        } finally {
          try {
            if (pstmt != null) {
              pstmt.close();
              pstmt = null;
            }
          } catch (Exception e2) {
          }
          try {
            rs.close();
            rs = null;
          } catch (Exception e2) {
          }
          try {
            cu.closeConnection();
          } catch (Exception e2) {
          }
        }
      } else {
        // Backend case: the last block comes from the backend, falling back to the table when the
        // backend returns nothing.
        ContentCacheHolder ch = (ContentCacheHolder) gc.get((blockCount - 1) + "");
        byte[] buffer = null;
        if (ch == null) {
          ch = new ContentCacheHolder(sessionController, docId, (blockCount - 1), tableName, (int) blockSize);
          ContentTransferBean ctbTmp = BackendHelper.backendInterface.getContent(sessionController, backend, blockCount - 1, blockSize, docId);
          if (ctbTmp == null) {
            ctbTmp = getDbBuffer(tableName, (blockCount - 1), docId);
          }

          if (ctbTmp != null) {
            buffer = ctbTmp.getBuffer();
            if (buffer != null) {
              ContentTransferBean ctb = new ContentTransferBean(buffer, buffer.length);
              ctb.setFirstBytePos(0);
              ctb.setModifiedLength(buffer.length);
              ctb.setHasBeenModified(true);
              ctb.setIsFilled(true);
              ctb.setIsEmptyBlock(false);
              ch.storeTransferBean(ctb);
            }
          }
        } else {
          buffer = ch.getBuffer();
        }

        if (buffer != null) {
          // The backend drops everything from the last kept block on, before that block is written
          // back shortened.
          BackendHelper.backendInterface.deleteContentTail(sessionController, backend, (blockCount - 1), docId);

          ContentTransferBean ctb = new ContentTransferBean(buffer, (int) lastBlockSize);
          ctb.setHasBeenModified(true);
          ch.storeTransferBean(ctb);
          // This write resolves storage again through getBackendInformation rather than reusing
          // the backend above.
          transferContentUpdateToDB(sessionController, ctb, docId, ch.getBlockNumber(), ch.getTableName(), cou);
        }
      }
      // Holders for the last kept block and every later block are dropped, so the next read of
      // those blocks goes to storage instead of pre-truncation data.
      Enumeration enumer = gc.getCacheEntries();
      List<String> removerId = new ArrayList<String>();
      while (enumer.hasMoreElements()) {
        AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
        ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();

        if (cacheHolder.getBlockNumber() >= (blockCount - 1)) {
          removerId.add((String) entry.getKey());
          cacheHolder.invalidate();
        }
      }
      int len = removerId.size();
      for (int i = 0; i < len; i++) {
        gc.remove(removerId.get(i).toString());
      }

      gc.resumeCache();
    }
  }

  // A null id does nothing; otherwise storage is resolved first so the right storage is cleared.
  public void clearContent(SessionController sessionController, Long id, String tableName, ContentInterface contentInterface, ContentUtils cu) throws RemoteException, Exception {
    log("clearContent", sessionController, id);
    if (id == null) {
      return;
    }
    BackendInformationBean backend = getBackendInformation(sessionController, id, tableName, cu);
    clearContentInternal(sessionController, id, tableName, contentInterface, backend);
  }

  // The database branch deletes the document's rows one ID at a time from 0 to the highest ID. Any
  // other storage is emptied in one backend call.
  private void clearContentInternal(SessionController sessionController, Long id, String tableName, ContentInterface contentInterface, BackendInformationBean backend) throws RemoteException, Exception {
    if (backend.storeInDb) {
      Connection conn = null;
      PreparedStatement pstmt = null;
      ConnectionUtils cu = null;
      try {
        cu = new ConnectionUtils(sessionController);
        conn = cu.getConnection();

        long maxId = -1;
        ResultSet rs = null;

        try {
          pstmt = conn.prepareStatement("select max(ID), count(*) from " + tableName + " where DOCID=?");
          pstmt.setLong(1, id);
          rs = pstmt.executeQuery();
          if (rs != null && rs.next()) {
            // The count check keeps maxId at -1 for a document with no rows. max(ID) is then SQL
            // NULL, which getLong reads as 0, and that would otherwise trigger a delete pass.
            if (rs.getLong(2) > 0) {
              maxId = rs.getLong(1);
            }
          }
        } catch (Exception e) {
          // A failed lookup is only printed; maxId stays -1 and nothing is deleted.
          e.printStackTrace();
        } finally {

          try {
            if (rs != null) {
              rs.close();
              rs = null;
            }
          } catch (Exception e2) {
          }
          try {
            if (pstmt != null) {
              pstmt.close();
              pstmt = null;
            }
          } catch (Exception e2) {
          }
        }

        if (maxId >= 0) {
          for (long currId = 0; currId <= maxId; currId++) {
            pstmt = conn.prepareStatement("delete from " + tableName + " where DOCID=? and ID=?");
            pstmt.setLong(1, id);
            pstmt.setLong(2, currId);
            pstmt.execute();
            pstmt.close();
          }
        }
      } catch (Exception e) {
        ExceptionUtils.handleException(e);
      } finally {
        try {
          pstmt.close();
          pstmt = null;
        } catch (Exception e2) {
        }
        try {
          cu.closeConnection();
        } catch (Exception e2) {
        }
      }
    } else {
      BackendHelper.backendInterface.deleteContentAll(sessionController, backend, id);
    }
  }

  // One cache per session id and document id, so sessions never share buffered blocks. The
  // ContentCacheCallBack is installed only if the cache lacks one, and every fetch trims the cache
  // through checkSwapping. Trimming failures are printed and the cache is still returned.
  private GenericCache getCache(SessionController sessionController, Long id) {
    GenericCache gc = GenericCache.getInstance("ContentCache_" + sessionController.getSessionId() + "_" + id, 1000, 3000, (timeToLive * 10));
    synchronized (gc) {
      if (!(gc.getCacheRemoveCallback() instanceof ContentCacheCallBack)) {
        gc.setCacheRemoveCallback(new ContentCacheCallBack(sessionController, id));
      }
      try {
        checkSwapping(sessionController, gc, id);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
    return gc;
  }

  // An emptied cache is invalidated right away.
  private void invalidateCacheIfEmpty(GenericCache gc) {
    if (gc.size() == 0) {
      gc.invalidateCache();
    }
  }

  // Trims a cache above maxInMemory by flushing entries through ContentCacheCallBack in
  // enumeration order and removing them. The loop takes one entry more than the excess: size 23
  // with a limit of 20 gives maxRun 3, so four entries go and 19 remain.
  private void checkSwapping(SessionController sessionController, GenericCache gc, Long id) throws Exception {

    if (gc.size() > this.maxInMemory) {
      int maxRun = (gc.size() - this.maxInMemory);
      Enumeration enumer = gc.getCacheEntries();
      List<String> removerId = new ArrayList<String>();
      while (enumer.hasMoreElements()) {
        AccessOrderHashEntry entry = (AccessOrderHashEntry) enumer.nextElement();
        ContentCacheHolder cacheHolder = (ContentCacheHolder) entry.getStoredObject();

        ContentCacheCallBack ccb = new ContentCacheCallBack(sessionController, cacheHolder.getId());
        // Each evicted holder goes through the remove callback before it leaves the cache.
        ccb.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), true, true);
        removerId.add((String) entry.getKey());
        if (maxRun <= 0) {
          break;
        }
        maxRun--;
      }
      int len = removerId.size();
      for (int i = 0; i < len; i++) {
        gc.remove(removerId.get(i).toString());
      }
    }
  }

  /*
   * overwrites the buffer with zeros from the given start position on
   */
  private void cleanUpBuffer(int start, byte[] internalBuffer) throws IOException {

    // Zeroes the array from start to its end in 1024-byte chunks, treating a negative start as 0.
    int deleteSize = 1024;
    byte[] clearBuffer = new byte[deleteSize];
    int len;
    int myLen;
    for (int i = 0; i < deleteSize; i++) {
      clearBuffer[i] = 0;
    }
    len = internalBuffer.length;
    for (int i = (start >= 0 ? start : 0); i < len; i += deleteSize) {
      myLen = deleteSize;
      // The last chunk is cut to what remains. For length 2500 and start 0, chunks at 0 and 1024
      // are full, and at 2048 only 452 bytes are written.
      if (i > (len - deleteSize)) {
        myLen = len - i;
      }
      System.arraycopy(clearBuffer, 0, internalBuffer, i, myLen);
    }
  }

  private void log(String func, SessionController sessionController, Long id) {
  }

  // The name includes BackendCacheInfo.cacheCounter, so each counter value names a separate cache
  // instance, and entries under an earlier value are no longer looked up.
  private GenericCache getBackendInformationCache() {
    return GenericCache.getInstance("ContentUtilsBackendInformationCache_" + BackendCacheInfo.cacheCounter, 10000, 10000, 60000);
  }

  // The memo cache is used only when a ContentUtils is given, keyed by its id and the document id;
  // the table name is not part of the key. Without an id or a backend interface, the default
  // database-stored bean is returned.
  private BackendInformationBean getBackendInformation(SessionController sessionController, Long id, String tableName, ContentUtils cou) throws Exception {
    if (cou != null) {
      BackendInformationBean bib = (BackendInformationBean) getBackendInformationCache().get(cou.getContentUtilsId() + "_" + id);
      if (bib != null) {
        return bib;
      }
    }
    BackendInformationBean bib = new BackendInformationBean(true);

    if (id != null) {
      if (BackendHelper.backendInterface != null) {
        try (Connection conn = new ConnectionUtils().getConnection()) {
          try (PreparedStatement pstmt = conn.prepareStatement("select count(*) from " + tableName + " where DOCID=?")) {
            pstmt.setLong(1, id);
            try (ResultSet rs = pstmt.executeQuery()) {
              // no blocks stored in the database, so ask the backend
              if (!rs.next() || rs.getLong(1) <= 0) {
                GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);
                BackendInformationBean bibBackend = BackendHelper.backendInterface.getBackendInformation(gocb);
                if (bibBackend != null) {
                  bib = bibBackend;
                }
              }
            }
          }
        } catch (Exception e1) {
          // A failed lookup is passed to handleException; if that does not throw, the default
          // database bean is returned and memoized.
          ExceptionUtils.handleException(e1);
        }
      }
    }
    if (cou != null) {
      getBackendInformationCache().put(cou.getContentUtilsId() + "_" + id, bib);
    }
    return bib;
  }
}
