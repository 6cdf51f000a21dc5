/*
 * Exposes folder filing, copying and file transfer operations as web service calls, each taking a
 * request bean and returning a response bean that carries either a result or an error key with a
 * log message. Every method reads the SessionController from the request's web service session,
 * resolves object references through the inherited lookupObject, and then acts on the resolved
 * folder and object beans. All methods except downloadFile wrap their work in a
 * RoiTransactionHandler that is ended on success and aborted in the finally block otherwise.
 * Failures come back through the response bean's error fields rather than as exceptions.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.common.utils.FileCodingUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.CopyObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.DownloadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.FilingResponseBean;
import valdator.roi.interfaces.webservices.client.beans.filing.MoveObjectRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.RemoveItemFromFolderRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileRequestBean;
import valdator.roi.interfaces.webservices.client.beans.filing.UploadFileResponseBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.common.WebServiceErrorKeys;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * Each operation builds its own response bean and transaction, so instances hold no per-call state
 * beyond what BaseItemService keeps.
 */
public class FilingService extends BaseItemService
{
	private WebServiceSessionBean wsSessionBean = null;

	/**
	 * The session bean is handed to BaseItemService, whose lookupObject and fillItemBean are used
	 * by the operations below.
	 */
	public FilingService(WebServiceSessionBean wsSessionBean) {
		super(wsSessionBean);
	}
	
	/**
	 * Moves an object by removing it from the source folder and adding it to the destination
	 * folder inside one transaction; the source folder, the destination folder and the object are
	 * resolved in that order, and the first one not found decides the error key.
	 */
	public FilingResponseBean moveObject(MoveObjectRequestBean requestBean)
	{
		FilingResponseBean responseBean = new FilingResponseBean();

		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			// The transaction is opened before any lookup so that every read and change in this
			// call runs under it.
			rth.begin();
      // The SessionController is taken from the request's own session bean under the
      // "SessionController" attribute, not from the session bean passed to the constructor.
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");

			FolderObjectClientBean fromFolder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getFromFolder());
			// An early return here leaves rth non-null, so the finally block aborts the
			// transaction that was already begun.
			if(fromFolder == null)
			{
	      responseBean.setErrorKey(WebServiceErrorKeys.FROM_FOLDER_NOT_FOUND);
        responseBean.setLogError("given source folder was not found: " + requestBean.getFromFolder());
	      return responseBean;
			}

			FolderObjectClientBean toFolder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getToFolder());
			if(toFolder == null)
			{
	      responseBean.setErrorKey(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND);
        responseBean.setLogError("given destination folder was not found: " + requestBean.getToFolder());
	      return responseBean;
			}
			
			GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
			if(object == null)
			{
        responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
        responseBean.setLogError("given object was not found: " + requestBean.getObject());
        return responseBean;
			}
			
			// Removal comes first; if addItem then throws, rth is still set and the finally block
			// calls abort on the whole transaction.
			fromFolder.removeItem(object);
			toFolder.addItem(object);
			
      // Clearing rth after end() is what tells the finally block that the commit succeeded and no
      // abort is needed.
      rth.end();
      rth = null;
		}
		catch(RoiException re)
		{
      // RoiException is caught before the general Exception so that its own error key and message
      // reach the log text under NGFS_ERROR.
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
		}
		catch(Exception ex)
		{
			// Only unexpected exceptions print a stack trace to standard error; RoiException is
			// reported through the response bean alone.
			ex.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
		}
		finally
		{
			// rth is non-null here on every path that did not reach end(): early returns,
			// exceptions, and failures inside end() itself.
			if(rth != null)
			{
				try
				{
					// Errors from abort are swallowed so that the error already recorded in the
					// response bean is what the caller sees.
					rth.abort();
					rth = null;
				}
				catch(Exception ex2)
				{}
			}
		}
		
		return responseBean;
	}

	/**
	 * Copies an object and returns the copy as a single item; the destination folder is optional,
	 * and only when it is given is it looked up and set as the definition's add-to-folder option.
	 */
	public ItemsResponseBean copyObject(CopyObjectRequestBean requestBean)
	{
    ItemsResponseBean responseBean = new ItemsResponseBean();

    RoiTransactionHandler rth = null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");
      
      FolderObjectClientBean toFolder = null;
      if(requestBean.getToFolder() != null)
      {
        toFolder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getToFolder());
        // A destination that was given but cannot be resolved fails the call instead of copying
        // without a folder.
        if(toFolder == null)
        {
          responseBean.setErrorKey(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND);
          responseBean.setLogError("given destination folder was not found: " + requestBean.getToFolder());
          return responseBean;
        }
      }
      
      GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
      if(object == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
        responseBean.setLogError("given object was not found: " + requestBean.getObject());
        return responseBean;
      }
      
      // The copy is driven by the original object's definition for this session, so any folder
      // option set next is carried into copy().
      GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)object.getDefinition(sessionController);
      if(toFolder != null)
      	def.setAddToFolderOption(toFolder);
      
      GlobalObjectClientBean copyiedObject = (GlobalObjectClientBean)object.copy(def);
      
      // fillItemBean shapes the copy's item according to the request attributes; the third
      // argument is passed as null.
      ItemBean itemBean = fillItemBean(copyiedObject, requestBean.getRequestAttributes(), null);
      
      ItemBean[] itemBeans = new ItemBean[]{itemBean};
      // The result count is fixed at 1 because exactly one copy is returned in the items array.
      responseBean.setResultCount(1);
      responseBean.setItems(itemBeans);
      
      rth.end();
      rth = null;
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
    }
    finally
    {
      if(rth != null)
      {
        try
        {
          rth.abort();
          rth = null;
        }
        catch(Exception ex2)
        {}
      }
    }
    
    return responseBean;
	}

	/**
	 * Adds an already existing object to a folder, without removing it from any other folder, in
	 * its own transaction.
	 */
	public FilingResponseBean addItemToFolder(AddItemToFolderRequestBean requestBean)
	{
    FilingResponseBean responseBean = new FilingResponseBean();

    RoiTransactionHandler rth = null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");

      FolderObjectClientBean toFolder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getToFolder());
      if(toFolder == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.TO_FOLDER_NOT_FOUND);
        responseBean.setLogError("given destination folder was not found: " + requestBean.getToFolder());
        return responseBean;
      }
      
      GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
      if(object == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
        responseBean.setLogError("given object was not found: " + requestBean.getObject());
        return responseBean;
      }
      
      toFolder.addItem(object);
      
      rth.end();
      rth = null;
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
    }
    finally
    {
      if(rth != null)
      {
        try
        {
          rth.abort();
          rth = null;
        }
        catch(Exception ex2)
        {}
      }
    }
    
    return responseBean;
	}
	
	/**
	 * Removes an object from the given folder only; the object itself is left in place.
	 */
	public FilingResponseBean removeItemFromFolder(RemoveItemFromFolderRequestBean requestBean)
	{
    FilingResponseBean responseBean = new FilingResponseBean();

    RoiTransactionHandler rth = null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");

      FolderObjectClientBean fromFolder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getFromFolder());
      if(fromFolder == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.FROM_FOLDER_NOT_FOUND);
        responseBean.setLogError("given source folder was not found: " + requestBean.getFromFolder());
        return responseBean;
      }
      
      GlobalObjectClientBean object = lookupObject(sessionController, requestBean.getObject());
      if(object == null)
      {
        responseBean.setErrorKey(WebServiceErrorKeys.OBJECT_NOT_FOUND);
        responseBean.setLogError("given object was not found: " + requestBean.getObject());
        return responseBean;
      }
      
      fromFolder.removeItem(object);
      
      rth.end();
      rth = null;
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch(Exception ex)
    {
      ex.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
    }
    finally
    {
      if(rth != null)
      {
        try
        {
          rth.abort();
          rth = null;
        }
        catch(Exception ex2)
        {}
      }
    }
    
    return responseBean;
	}
	
	/**
	 * Streams a document's content directly to the servlet output, optionally converted to another
	 * format first; on success the response bean carries no data, and if the looked-up object is
	 * not a document nothing is written.
	 */
	public DownloadFileResponseBean downloadFile(DownloadFileRequestBean requestBean)
	{
    DownloadFileResponseBean responseBean = new DownloadFileResponseBean();

    RoiTransactionHandler rth = null;
    try
    {
      // No transaction is begun here, so rth stays null for the whole call.
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");

      InputStream is = null;
      
      GlobalObjectClientBean gocb = lookupObject(sessionController, requestBean.getObject());
      if(sessionController.isDocument(gocb))
      {
      	ContentInterface contentInterface = (ContentInterface)gocb;
        is = contentInterface.getContentStream();
        String filename = gocb.getName();
      	// The content type stays empty when the document has no format.
      	String contentType = "";
      	FormatObjectClientBean format = contentInterface.getFormat();
      	// docSize is used for the Content-Length header and is replaced by the converted file's
      	// length when a conversion produces output.
      	long docSize = contentInterface.getContentSize();
      	long modifyTime = gocb.getLastModifyDate().getTime();
        
        if(format != null)
          contentType = format.getMimeType();
        
        String tmpName = null;
        // A null or empty target format sends the stored content unchanged with its own MIME type.
        if(requestBean.getTargetFormat() != null && requestBean.getTargetFormat().length() > 0)
        {
          String extension = format.getExtension();
        	// The content type follows the target format: pdf gives application/pdf, html gives a
        	// zip type, and anything else gives application/octet-stream.
        	if(requestBean.getTargetFormat().equalsIgnoreCase("pdf"))
	          contentType = "application/pdf";
        	else if(requestBean.getTargetFormat().equalsIgnoreCase("html"))
        		contentType = "application/x-zip-compressed";
        	else
        		contentType = "application/octet-stream";

          // Only the last extension is replaced: for a target of pdf, "report.v2.doc" becomes
          // "report.v2.pdf", and a name without a dot, such as "notes", becomes "notes.pdf".
          if(filename.lastIndexOf(".") != -1)
          	filename = filename.substring(0, filename.lastIndexOf("."));
          filename = filename + "." + requestBean.getTargetFormat();
          
          // The session id, object id and current time in milliseconds go into the temporary file
          // name to keep concurrent conversions apart; the file is created relative to the working
          // directory.
          tmpName = "tmpwsconverted_file_" + sessionController.getSessionId() + "_" + gocb.getId() + "_" + System.currentTimeMillis();
          File fOut = new File(tmpName);
          DocumentServiceWSUtils dService = new DocumentServiceWSUtils();
          // The conversion name combines both formats in upper case: a source extension of doc
          // with target pdf gives "convertDOC2PDF".
          dService.convertFile(sessionController.getMetaDbInstance(), dService.getDefaultServer(), "convert" + extension.toUpperCase() + "2" + requestBean.getTargetFormat().toUpperCase(), is, docSize, fOut);
          try
          {
            // The original stream is closed after the conversion has read it, before it is
            // replaced.
            is.close();
          }
          catch(Exception ex)
          {}
          // When the conversion wrote no file, the content stream is fetched again and the
          // original bytes are sent, while the filename and content type already set for the
          // target format stay in place.
          if(fOut.exists())
          {
          	is = new FileInputStream(fOut);
          	docSize = fOut.length();
          }
          else
            is = contentInterface.getContentStream();
        }

        try
        {
          HttpServletResponse response = requestBean.getServletResponse();
          // Headers are set before the first write, because the servlet response can be committed
          // once the body starts flowing.
          response.setHeader("Content-Length", "" + docSize);
          response.setContentType(contentType);
          response.setDateHeader("Last-Modified", modifyTime);
          // The filename is URL-encoded with the platform default encoding, which keeps spaces and
          // special characters out of the raw header.
          response.setHeader("Content-Disposition", "inline; filename=" + URLEncoder.encode(filename));
          
          OutputStream out = requestBean.getOutStream();
          byte[] buffer = new byte[2048];
          int i = 0;
          // Content is copied in 2048-byte chunks until read returns -1, so the whole document is
          // never held in memory.
          while((i = is.read(buffer, 0, 2048)) != -1)
          {
            out.write(buffer, 0, i);
          }
        }
        finally
        {
          // The stream is closed and the temporary file deleted even when writing fails, so
          // converted files do not pile up on disk.
          try
          {
            is.close();
          }
          catch(Exception ex)
          {}
          
          if(tmpName != null)
          {
          	try
          	{
          		File f = new File(tmpName);
          		f.delete();
          	}
          	catch(Exception ex2)
          	{}
          }
        }
      }
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch(Throwable thr)
    {
      thr.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + thr.getLocalizedMessage());
    }
    
    return responseBean;
	}

	/**
	 * Stores uploaded content, either replacing the content of the object given in the request or
	 * creating a new file in the destination folder, and returns the resulting object's id as a
	 * string.
	 */
	public UploadFileResponseBean uploadFile(UploadFileRequestBean requestBean)
	{
    UploadFileResponseBean responseBean = new UploadFileResponseBean();

    RoiTransactionHandler rth = null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();
      SessionController sessionController = (SessionController)requestBean.getWsSessionBean().getAttribute("SessionController");

      FileCodingUtils fcu = new FileCodingUtils();
      fcu.encodeName(requestBean.getName());

      // Whether an object reference is present decides between updating that object and creating a
      // new one.
      if(requestBean.getObject() != null)
      {
      	// update content of already existing file
      	GlobalObjectClientBean globalObject = lookupObject(sessionController, requestBean.getObject());
      	
      	FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
      	// The facade is told to work with a transaction, in addition to the handler already begun
      	// by this method.
      	fsf.setWithTransaction(true);
      	fsf.setGlobalObject(globalObject);
      	fsf.setContentStream(requestBean.getInStream());
      	globalObject = fsf.update();
      	responseBean.setObjectId("" + globalObject.getId());
      }
      else
      {
      	// create new file
	      FolderObjectClientBean folder = (FolderObjectClientBean)lookupObject(sessionController, requestBean.getDestinationFolder());

	      FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
	      fsf.setWithTransaction(true);
	      // The new file's class is taken from the destination folder instead of being set
	      // explicitly.
	      fsf.setClassnameFromDestinationFolder(true);
	      fsf.setDestinationFolder(folder);
	      // The new object gets the request's name unchanged and an empty description.
	      fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, requestBean.getName());
	      fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "");
	      fsf.setContentStream(requestBean.getInStream());
	      
	      GlobalObjectClientBean globalObject = fsf.create();
	      responseBean.setObjectId("" + globalObject.getId());
      }
      
      // Ending and clearing rth only after the object id has been recorded means that any failure
      // in create or update leaves the transaction to be aborted in the finally block.
      rth.end();
      rth = null;
    }
    catch(RoiException re)
    {
      responseBean.setErrorKey(WebServiceErrorKeys.NGFS_ERROR);
      responseBean.setLogError("an ngfs error has occured: " + re.getErrorKey() + ", " + re.getErrorMessage());
    }
    catch(Exception ex)
    {
    	ex.printStackTrace(System.err);
      responseBean.setErrorKey(WebServiceErrorKeys.UNKNOWN_ERROR);
      responseBean.setLogError("an unknown error has occured: " + ex.getLocalizedMessage());
    }
    finally
    {
      if(rth != null)
      {
        try
        {
          rth.abort();
          rth = null;
        }
        catch(Exception ex2)
        {}
      }
    }
    
    return responseBean;
	}
}
