/*
 * The fallback PreviewInterface. PreviewHelperGateway.getPreviewInterface creates it directly
 * whenever the Preview module or its PreviewEnabled property is off, and previewInterfaceClass
 * names it by default. Read-only queries report false or null, and calls that would yield an
 * image, prepared pages or a stream throw an Exception. Master-image creation is a no-op. No
 * inherited field is set, so the PreviewBaseHelper getters keep their initial values, such as
 * masterHeight -1 and a null returnStream.
 */
package valdator.roi.preview;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Preview implementation used when no preview is available.
 */
public class PreviewHelper extends PreviewBaseHelper
{
    /**
     * Class.newInstance in the gateway needs this public no-argument constructor, because
     * previewInterfaceClass names this class by default.
     */
    public PreviewHelper()
	{
	}

	/**
	 * Returns no overlay information.
	 * @param fileObject object from database
	 * @param pageNumber page of the document
	 * @return always null
	 */
	public ArrayList loadOverlayInformation(GlobalObjectClientBean fileObject, int pageNumber) throws Exception
	{
		return null;
	}

    /**
	 * Always fails, as no preview is installed.
	 */
    public boolean getPreviewImage(SessionController sessionController, GlobalObjectClientBean fileObject, String ident, 
								   int width, int height, int size, int pageNumber, boolean cached, boolean onlyCreated) throws Exception
	{
        // This message names the missing installation, unlike the "not implemented" thrown by the
        // other operations.
        throw new Exception("Preview is not installed");
    }

    public boolean createNewPreview(String ident, GlobalObjectClientBean fileObject) throws Exception
	{
		// Nothing is generated; false reports that no preview was created.
		return false;
    }

    public boolean createPreviewInBackground()
	{
		// No preview is ever created in the background.
		return false;
    }

    public boolean shouldUsePreviewFromOcr()
	{
		// OCR output is never used as a preview source.
		return false;
    }

    public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception
	{
		// PreviewHelperGateway.hasPreview reaches this when the module is active but
		// PreviewEnabled is false, so that path answers false.
		return false;
    }

    /**
     * @return always false, the preview is not installed
     */
    public boolean isPreviewInstalled()
    {
        return false;
    }

    public void preparePreviewImages(SessionController sessionController,
			                         String ticketOrId, int page,
			                         int width, int height, int size, boolean cached) 
	    throws Exception {
		// Each overload throws whatever its arguments are, including the page and size.
		throw new Exception("not implemented");
	}
	
    public void preparePreviewImages(SessionController sessionController,
			                         String ticketOrId, int page,
			                         int width, int height, int size,
			                         boolean cached, boolean onlyCreated)
	    throws Exception
	{
		throw new Exception("not implemented");
    }

	public void preparePreviewImages(SessionController sessionController, 
	                                 GlobalObjectClientBean object, int page,
	                                 int width, int height, int size, 
	                                 boolean cached, boolean onlyCreated)
	    throws Exception
	{
		throw new Exception("not implemented");
    }
    
	public InputStream streamPreview(SessionController sessionController, String mimeType)
		throws Exception
	{
		// No stream is produced, so getReturnStream keeps returning null.
		throw new Exception("not implemented");
	}
	
	
	public FileObjectClientBean createPreviewImage(SessionController sessionController, 
								                   String ident, GlobalObjectClientBean fileObject, 
								                   int pageNumber, boolean isMaster, int width, 
								                   int height, int size, InputStream is)
	    throws Exception
	{
		// The method throws before touching is, so the caller keeps the stream and must close it.
		throw new Exception("not implemented");
	}

	/**
	 * The arguments are never read; the temporary file is left as it is.
	 */
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, 
								  File tmpFile, Date timestamp)
	    throws Exception
	{}

	/**
	 * The source image is ignored and nothing is stored.
	 */
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, 
								  ContentInterface srcImage, Date timestamp)
	    throws Exception
	{}

	public boolean maxMasterImage(int page, GlobalObjectClientBean clieanBean, 
								  Date timestamp)
	    throws Exception
	{
		// Returns false for every page and timestamp.
		return false;
	}

}
