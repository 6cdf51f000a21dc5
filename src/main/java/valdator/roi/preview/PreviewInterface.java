/*
 * The contract for a preview provider. It covers overlay lookup, rendering and caching of page
 * images, master images, background creation and streaming. PreviewHelperGateway obtains an
 * implementation and calls isPreviewInstalled and hasPreview on it. PreviewHelper and
 * DisablePreviewHelper implement it with false or null answers and thrown exceptions.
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

public interface PreviewInterface
{
	/**
	 * The shown implementations return null, so callers must accept null as well as a list.
	 */
	public ArrayList loadOverlayInformation(GlobalObjectClientBean fileObject, int pageNumber) throws Exception;

	public FileObjectClientBean createPreviewImage(SessionController sessionController, 
										   String ident, GlobalObjectClientBean fileObject, 
										   int pageNumber, boolean isMaster, int width, 
										   int height, int size, InputStream is)
		throws Exception;

    /**
     * Both shown implementations throw here instead of returning false.
     */
    public boolean getPreviewImage(SessionController sessionController, GlobalObjectClientBean fileObject,
								   String ident, int width, int height, int size,
								   int pageNumber, boolean cached, boolean onlyCreated) throws Exception;
    public boolean createNewPreview(String ident, GlobalObjectClientBean fileObject) throws Exception;
    public boolean createPreviewInBackground();
    public boolean shouldUsePreviewFromOcr();
    public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception;
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, 
								  File tmpFile, Date timestamp)
	    throws Exception;
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, 
	                              ContentInterface srcImage, Date timestamp)
	    throws Exception;
	/**
	 * Both shown implementations return false.
	 */
	public boolean maxMasterImage(int page, GlobalObjectClientBean fileObject, 
								  Date timestamp)
	    throws Exception;
    /**
     * Declared without a throws clause, yet PreviewHelperGateway still catches any exception
     * around its call.
     */
    boolean isPreviewInstalled();
    
	/**
	 * One of three overloads; each shown implementation throws for all of them.
	 */
	void preparePreviewImages(SessionController sessionController,
			                  String ticketOrId, int page, int width,
			                  int height, int size, boolean cached)
	    throws Exception;

    void preparePreviewImages(SessionController sessionController, 
							  String ticketOrId, int page,
							  int width, int height, int size, boolean cached,
							  boolean onlyCreated)
	    throws Exception;

	void preparePreviewImages(SessionController sessionController, GlobalObjectClientBean object,
							  int page, int width, int height, int size, 
							  boolean cached, boolean onlyCreated)
	    throws Exception;
	/**
	 * Both shown implementations throw instead of returning a stream.
	 */
	public InputStream streamPreview(SessionController sessionController, String mimeType)
	    throws Exception;

}
