package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsDownloadFile;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogout;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * Test program that logs in, begins a transaction, and creates and uploads a file object. It then
 * downloads the file in the requested format and aborts the transaction.
 */
public class TestConvertFileToPdfOrHtml extends TestBaseClass
{
	private String sourcePath = null;
	private String destinationPath = null;
	private String newFormat = null;

	public TestConvertFileToPdfOrHtml(String[] args)
	{
		// args needs five entries in this order: user, password, source path, destination path,
		// format. main checks the length before calling this constructor.
		this.setUserName(args[0]);
		this.setPassWord(args[1]);
		this.setSourcePath(args[2]);
		this.setDestinationPath(args[3]);
		this.setNewFormat(args[4]);
		
		// Lese die Propertie-File in und setze die URL im Testprogramm
		WsProperties prop = new WsProperties();
		// The webservice URL is read from the properties, not from the arguments.
		this.setUrl(prop.getWebServiceUrl());
	}

	public void convertFile(LoginResponseBean loginResponseBean) throws Exception
	{
		new StringUtils();
		String transactionId = null;
		try
		{
			// Starte Transaktion ********************************************************************************************
			WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean,this.getUrl());
			// This is 30 seconds, sent to the server as 30000 milliseconds.
			int transactionTimeout = 30;
			wsBeginTransaction.setTransactionTimeout(transactionTimeout);
			TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
			// If begin fails, doWs returns null and this call throws. transactionId is still null
			// then, so finally sends no abort.
			this.checkResponseError(beginResponse);
			// From here on, a non-null transactionId makes finally abort the transaction on any
			// exit.
			transactionId = beginResponse.getTransactionId();

			// Erzeuge das Objekt ********************************************************************************************
			File file = new File(this.getSourcePath());
			if(!file.exists())
				throw new Exception("SourcePath not exists");
			if(file.isDirectory())
				throw new Exception("SourcePath is a Directory");
			Long fileId = this.createFile(loginResponseBean, transactionId, file);

			// Download Datei in z.B. PDF *************************************************************************************
			WsProperties prop = new WsProperties();
			// The download goes to a separate download URL from the properties, not the webservice
			// URL.
			WsDownloadFile wsdf = new WsDownloadFile(loginResponseBean, prop.getDownloadUrl(), transactionId);
			wsdf.setFileId(fileId);
			wsdf.setTargetFormat(this.getNewFormat());
			// A null stream is reported on the console rather than thrown.
			InputStream inStream = wsdf.doWs();

			// inStream muss jetzt verarbeitet werden. Beispiel-Weise gespeichert.
			if(inStream != null)
			{
				FileOutputStream fos  = new FileOutputStream(this.getDestinationPath());
				byte[] buffer=new byte[1024];
				int read=-1;
				// read returns -1 at end of stream. Only the bytes read each time are written, so
				// a short last chunk is copied exactly.
				for( read=inStream.read(buffer);read>=0;read=inStream.read(buffer) )
					fos.write(buffer,0,read);
				fos.close();
				inStream.close();
				System.err.println("File has been sucessfully downloaded");
			}
			else
				System.err.println("Error downloading file as pdf with id: "+fileId);

			if(transactionId != null)
			{
				// Aborting instead of ending the transaction leaves the created object
				// uncommitted.
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, this.getUrl(), transactionId);
				wsAbortTransaction.doWs();
				// Cleared so that finally does not abort a second time.
				transactionId = null;
			}
			
			// Logout runs after the abort, which needs the session still logged in.
			WsLogout wsLogout = new WsLogout(loginResponseBean,this.getUrl());
			wsLogout.doWs();
		}
		catch(Exception e)
		{
			System.err.println("aborted: message : " + e.getMessage());
		}
		catch(Throwable e)
		{
			e.printStackTrace(System.err);
		}
		finally
		{
			// This is reached after an exception while the transaction is still open. An exception
			// from this abort propagates out of convertFile.
			if(transactionId != null)
			{
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, this.getUrl(), transactionId);
				wsAbortTransaction.doWs();
				transactionId = null;
			}
		}
	}

	private Long createFile(LoginResponseBean loginResponseBean, String transactionId, File file) throws Exception
	{
		WsProperties prop = new WsProperties();
		// Erzeuge File-Object im Repository ******************************************************************************
		WsCreateObject wsco = new WsCreateObject(loginResponseBean, this.getUrl(), transactionId);
		new ObjectLookupBean();
		wsco.addAttribute("Name", file.getName());
		wsco.setClassName("FileObject");
		// The expiration date is set to the current time at creation.
		wsco.addAttribute("ExpirationDate", new Date());
		ParseXMLResponseBean parseXMLResponseBean = wsco.doWs();
		this.checkResponseError(parseXMLResponseBean);
		String[] fileArr = parseXMLResponseBean.getReturnValues();
		Long fileId = null;
		StringUtils su = new StringUtils();
		if(fileArr != null)
		{
			// Only the first return value is used, with its double quotes removed, e.g. "\"123\""
			// becomes 123. A non-numeric value throws NumberFormatException. If no values come
			// back, fileId stays null.
			fileId = new Long(su.strReplace(fileArr[0], "\"", ""));
		}
		System.err.println("ID : " +fileId);

		// Upload File zum Server ************************************************************************************
		WsUploadFile wsuf = new WsUploadFile(loginResponseBean, prop.getUploadUrl(), transactionId);
		FileInputStream fis = new FileInputStream(file);
		wsuf.setFileInputStream(fis);
		// The narrowing cast gives a wrong length for files larger than Integer.MAX_VALUE bytes.
		wsuf.setFileLength((int) file.length());
		wsuf.setFileId(fileId);
		// The id returned by the upload replaces fileId and is the one the download uses.
		fileId = wsuf.doWs();
		fis.close();
		return fileId;
	}

	
	
	/**
	 * Main-method which loads and converts the file.
	 * @param args String-arguments from the command line.
	 */
	public static void main(String[] args)
	{
		// With fewer than five arguments only the usage is printed and no login happens.
		if (args.length < 5)
		{
			System.err.println("Usage: TestConvertFileToPdfOrHtml <UserName> <PassWord> <SourcePath(Disk-Path)> <DestinationPath(Disk-Path)> <newFormat(pdf or html)>");
		}
		else
		{
			try
			{
				TestConvertFileToPdfOrHtml test = new TestConvertFileToPdfOrHtml(args);
				LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test.getUrl());
				// The conversion runs only when the login reports a connection.
				if (loginResponseBean.getConnected())
				{
					test.convertFile(loginResponseBean);
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace(System.err);
			}
			System.err.println("test finished");
		}
	}


	/* ---------------------------------
	 * getters and setters
	 ----------------------------------*/
	
	/**
	 * Returns the disk path of the file to upload.
	 * @return String Path to file (e.g. C:\TEMP\TEMP.doc).
	 */
	public String getSourcePath()
	{
		return sourcePath;
	}

	/**
	 * Sets the source path (includes the file with path) which should be loaded.
	 * @param sourcePath Path to file (e.g. C:\TEMP\TEMP.doc).
	 */
	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	/**
	 * Returns the disk path where the converted file should be placed.
	 * @return Path to file (e.g. C:\TEMP\TEMP.pdf)
	 */
	public String getDestinationPath()
	{
		return destinationPath;
	}


	/**
	 * Sets destination path to a file.
	 * @param destinationPath Path to file (e.g. C:\TEMP\TEMP.pdf)
	 */
	public void setDestinationPath(String destinationPath)
	{
		this.destinationPath = destinationPath;
	}

	/**
	 * Returns the target format for the download.
	 * @return String E.g. pdf
	 */
	public String getNewFormat()
	{
		return newFormat;
	}

	/**
	 * Set target format for the download.
	 * @param newFormat E.g. pdf
	 */
	public void setNewFormat(String newFormat)
	{
		this.newFormat = newFormat;
	}
	
	
	
}
