/*
 * A PreviewInterface implementation that does nothing. Queries answer false or null, calls that
 * would yield an image, prepared pages or a stream throw an Exception, and master-image creation
 * returns without effect. It sets none of the inherited PreviewBaseHelper fields, so the getters
 * keep their initial values, for example imageWidth 0 and masterWidth -1. Every method behaves
 * exactly as in PreviewHelper.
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

public class DisablePreviewHelper extends PreviewBaseHelper
{

	public DisablePreviewHelper()
	{
	}

	public ArrayList loadOverlayInformation(GlobalObjectClientBean fileObject, int pageNumber) throws Exception
	{
		// Callers get null rather than an empty list, so they must check for null before
		// iterating.
		return null;
	}

    public boolean getPreviewImage(SessionController sessionController, GlobalObjectClientBean fileObject, 
								   String ident, int width, int height, int size, int pageNumber, 
								   boolean cached, boolean onlyCreated) throws Exception
	{
		// Unlike the false answers of the query methods, fetching an image fails with an
		// exception, so a caller that skips isPreviewInstalled gets an error and not an empty
		// result.
		throw new Exception("Preview is not installed");
    }

    public boolean createNewPreview(String ident, GlobalObjectClientBean fileObject) throws Exception
	{
		// No preview is built; false reports that nothing was created.
		return false;
    }

    public boolean createPreviewInBackground()
	{
		// No background work is ever scheduled.
		return false;
    }
	
    public boolean shouldUsePreviewFromOcr()
	{
		// OCR output is never offered as a preview source.
		return false;
    }
	
    public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception
	{
		// The argument is never read, so every object, null included, reports no preview.
		return false;
    }

    public boolean isPreviewInstalled()
    {
        // When previewInterfaceClass names this class, PreviewHelperGateway.isPreviewInstalled
        // reports false through this method.
        return false;
    }

    public void preparePreviewImages(SessionController sessionController, String ticketOrId, int page,
                                    int width, int height, int size, boolean cached)
                                    throws Exception
    {
		// Each preparePreviewImages overload throws the same way, whatever page, size or cache
		// flag is passed.
		throw new Exception("not implemented");
	}

    public void preparePreviewImages(SessionController sessionController, String ticketOrId, int page,
									 int width, int height, int size, boolean cached,
									 boolean onlyCreated)
                                    throws Exception
	{
		throw new Exception("not implemented");
    }

	public void preparePreviewImages(SessionController sessionController, 
	                                 GlobalObjectClientBean object, int page,
	                                 int width, int height, int size, boolean cached,
	                                 boolean onlyCreated)
	                                throws Exception
	{
	    throw new Exception("not implemented");
	}

	public InputStream streamPreview(SessionController sessionController, String mimeType)
		throws Exception
	{
	    throw new Exception("not implemented");
	}

	public FileObjectClientBean createPreviewImage(SessionController sessionController, 
								                   String ident, GlobalObjectClientBean fileObject, 
								                   int pageNumber, boolean isMaster, int width, 
								                   int height, int size, InputStream is)
	    throws Exception
	{
	    throw new Exception("not implemented");
	}

	/**
	 * The file is neither read nor deleted; the caller still owns it.
	 */
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, 
								  File tmpFile, Date timestamp)
	    throws Exception
	{}

	/**
	 * The source image is ignored and no master image is stored.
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
