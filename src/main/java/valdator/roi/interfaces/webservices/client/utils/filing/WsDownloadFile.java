/*
 * Downloads a file with a plain HTTP GET instead of a web service call. doWs builds the URL from
 * the base url with action=download, the session id, an optional transaction id, the file's object
 * id and an optional target format. It then returns the stream that HTTPUtils opens. Any exception
 * is printed to standard error, and null is returned.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;

import java.io.InputStream;

public class WsDownloadFile 
{
	private LoginResponseBean loginResponseBean = null;
	private String url = null;
	private Long fileId= null;
	private String targetFormat= null;
	private String transactionId= null;
    
	public WsDownloadFile(LoginResponseBean loginResponseBean, String url, String transactionId) 
	{
		this.url = url;
		this.loginResponseBean = loginResponseBean;
		this.transactionId = transactionId;
	}

	public InputStream doWs() throws Exception 
	{
		Long id = null;
		InputStream inStream = null;

		try
		{
			HTTPUtils httpUtils = new HTTPUtils();
			StringUtils stringUtils = new StringUtils();

			// With transactionId null and fileId 42, this gives
			// url?action=download&wsSessionId=S&objectId=42, where S is the session id. A non-null
			// transactionId adds &transactionId=… before objectId.
			String download = url+"?action=download&wsSessionId="+loginResponseBean.getWsSessionId()+((transactionId==null)?"":"&transactionId="+transactionId);
			
			// An unset fileId turns into the text objectId=null.
			download+="&objectId="+fileId;
			if(targetFormat!=null)
			{
				download+="&targetFormat="+targetFormat;
			}
		    inStream = httpUtils.sendGetRequest(download);
		}
		catch(Exception e)
		{
			// Failures are not rethrown; the caller sees only a null stream and must check for it.
			e.printStackTrace(System.err);
		}

		return inStream;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}


	public String getTargetFormat() {
		return targetFormat;
	}


	public void setTargetFormat(String targetFormat) {
		this.targetFormat = targetFormat;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	
}
