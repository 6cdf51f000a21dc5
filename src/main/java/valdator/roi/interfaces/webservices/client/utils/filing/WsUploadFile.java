package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;

import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * Uploads a stream over HTTP, either as a new file in a folder or as new content for an existing
 * object.
 */
public class WsUploadFile {

  private LoginResponseBean loginResponseBean = null;

  private String url = null;

  private Long folderId = null;

  private Long fileId = null;

  private FileInputStream fileInputStream = null;

  /**
   * Stays -1 until setFileLength is called, and is passed on unchanged.
   */
  private int fileLength = -1;

  private String fileName = null;
  
  private String transactionId = null;

  /**
   * Konstrucktor, hier wird die WsLoginResponseBean übergeben und die URL zum webService
   * 
   * @param loginResponseBean
   * @param url
   * @param transactionId
   */
  public WsUploadFile(LoginResponseBean loginResponseBean, String url, String transactionId) {
    this.url = url;
    this.loginResponseBean = loginResponseBean;
    this.transactionId = transactionId;
  }

  /**
   * DoWS, hier die Funktion welche im Webservice aufgerufen wird
   * 
   * @return Long
   * @throws Exception
   */
  public Long doWs() throws Exception {
    HTTPUtils httpUtils = null;
    Long id = null;
    try {
      httpUtils = new HTTPUtils();
      StringUtils su = new StringUtils();
      // URL zusammenbauen
      String upload = this.url+"?action=upload" + "&wsSessionId=" + this.loginResponseBean.getWsSessionId()+(this.transactionId==null?"":"&transactionId="+this.transactionId);
      // folderId takes precedence over fileId. In that case fileName must be set, because it is
      // URL-encoded as ISO-8859-15 and a null name throws.
      if(this.folderId != null){
        upload += "&name=" + URLEncoder.encode(this.fileName, "ISO-8859-15") + "&folderId=" + this.folderId;
      } else{
        upload += "&objectId=" + this.fileId;
      }
      String ret = httpUtils.sendStream(this.fileInputStream, this.fileLength, upload);
      // Line breaks and double quotes are stripped before parsing, so a response of "4711" with a
      // trailing newline gives 4711.
      ret = su.strReplace(ret,"\n","");
      id = new Long(su.strReplace(ret,"\"",""));
            
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

    return id;
  }

  /**
   * Setzt die FolderId
   * 
   * @param folderId
   */
  public void setFolderId(Long folderId) {
    this.folderId = folderId;
  }

  /**
   * Setzt die FileId
   * 
   * @param fileId
   */
  public void setFileId(Long fileId) {
    this.fileId = fileId;
  }

  /**
   * Setzt den FileinputStram
   * 
   * @param fileInputStream
   */
  public void setFileInputStream(FileInputStream fileInputStream) {
    this.fileInputStream = fileInputStream;
  }

  /**
   * Setz die fileLength
   * 
   * @param fileLength
   */
  public void setFileLength(int fileLength) {
    this.fileLength = fileLength;
  }

  /**
   * Setzt den FileName
   * 
   * @param fileName
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
