/*
 * Contract for the component that handles stored content. It reports storage information for an
 * object; transfers, reads, reuses and deletes content by content id and version; and attaches
 * content to a named backend configuration. It also handles storage settings of folders and
 * objects and takes part in transactions through preCommit, commit and rollback.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.sql.SQLException;
import java.util.List;

public interface BackendHandlerInterface
{
  public BackendInformationBean getBackendInformation(final GlobalObjectClientBean object) throws Exception;

  /**
   * @param sessionController
   * @param ci
   * @param contentId
   *          content-ID from which the content should be taken
   * @param version
   *          version to be reused == the version to become a copy of
   * @throws SQLException
   */
  public void reUseContent(SessionController sessionController,
                           BackendInformationBean ci,
                           Long contentId,
                           Long version)
    throws SQLException;

  /**
   * Writes the data carried by contentTransfer for the given content id and version. Unlike the
   * primitive ids, chunkId is a boxed Long.
   */
  public void transferContent(BackendInformationBean ci,
                              long contentId,
                              long version,
                              Long chunkId,
                              ContentTransferBean contentTransfer)
    throws Exception;

  public ContentTransferBean getContent(SessionController sessionController,
                                        BackendInformationBean ci,
                                        long contentId,
                                        long version,
                                        Long transferId)
    throws Exception;

  /**
   * <pre>
   *
   * deleteContentTail - deletes only parts of content.
   * </pre>
   *
   * @param sessionController
   * @param ci
   * @param contentId
   * @param version
   * @throws Exception
   */
  public void deleteContentTail(SessionController sessionController,
                                BackendInformationBean ci,
                                long contentId,
                                long version)
    throws Exception;

  /**
   * <pre>
   *
   * deleteContentAll - deletes all parts of content.
   * </pre>
   *
   * @param sessionController
   * @param ci
   * @param contentId
   * @throws Exception
   */
  public void deleteContentAll(SessionController sessionController,
                               BackendInformationBean ci,
                               long contentId)
    throws Exception;

  /**
   * preCommit, commit and rollback take no arguments, so any work pending between them must be
   * held by the handler instance itself.
   */
  public void preCommit() throws Exception;

  public void commit() throws Exception;

  public void rollback() throws Exception;

  public void folderItemAdded(GlobalObjectClientBean parent,
                              GlobalObjectClientBean item)
    throws Exception;

  public void inheritStorage(GlobalObjectClientBean srcObject,
                             GlobalObjectClientBean destObject)
    throws Exception;

  public void cacheBackendSettings(GlobalObjectClientBean folder)
    throws Exception;

  /**
   * Takes only the session, so the answer does not depend on any particular object.
   */
  public boolean isBackendInstalled(SessionController sessionController);

  public GlobalObjectClientBean getBackendSettingsAsObject(SessionController sessionController2,
                                                           String pUUIDs)
    throws Exception;

  public DetailedBackendInformationBean getDetailedBackendInformation(GlobalObjectClientBean object)
    throws Exception;

  /**
   * Attaches a given version of the content to the named backend configuration. The chunk edges
   * are passed as strings and the hashes as raw byte arrays.
   */
  public void attachToBackend(ContentInterface content,
                              long version,
                              String destBackendConfiguration,
                              List<String> contentChunkEdges,
                              List<byte []> shaBytes)
    throws Exception;

  public String getBackendUuid(GlobalObjectClientBean object) throws Exception;
}
