package valdator.roi.preview;

import java.io.InputStream;

/**
 * Class which is returning information from a Preview operation.
 */
public abstract class PreviewBaseHelper implements PreviewInterface
{
	/**
	 * Holds height of image.
	 */
	protected int imageHeight = 0;
	
	/**
	 * Holds height of wanted master image.
	 */
	protected int masterHeight = -1;

	/**
	 * Stream of requested preview/image.
	 */
	protected InputStream returnStream = null;

	/**
	 * Holds number of images in document.
	 */
	protected int imageCount = 0;

	/**
	 * Holds width of image.
	 */
	protected int imageWidth = 0;

	/**
	 * Holds width of wanted master image.
	 */
	protected int masterWidth = -1;

	/**
	 * Holds size of image.
	 */
	protected long returnSize = 0;

	/**
	 * Holds counter of preview usage.
	 */
	protected long returnCounter = 0;

	/**
	 * Date of last modification of the preview.
	 */
	protected long lastModified;

	/**
	 * Returns width of preview image.
	 * @return width of preview image
	 */ 
	public int getImageWidth()
	{
		return imageWidth;
	}

	/**
	 * Returns height of preview image.
	 * @return height of preview image
	 */ 
	public int getImageHeight()
	{
		return imageHeight;
	}

	/**
	 * Returns width of master image.
	 * @return width of master image
	 */ 
    public int getMasterWidth()
	{
		return masterWidth;
	}

	/**
	 * Returns height of master image.
	 * @return height of master image
	 */ 
    public int getMasterHeight()
	{
		return masterHeight;
	}

	/**
	 * Returns stream of the requested preview/image.
	 * @return preview image in a stream
	 */
    public InputStream getReturnStream()
	{
		return returnStream;
	}

	/**
	 * Returns count of previews/images.
	 * @return count of previews/images
	 */ 
	public int getReturnImageCount()
	{
		return imageCount;
	}

	/**
	 * Returns size of preview/image.
	 * @return size of preview/image
	 */ 
	public long getReturnSize()
	{
		return returnSize;
	}

	/**
	 * Returns counter of preview usage.
	 * @return counter of preview usage
	 */ 
	public long getReturnCounter()
	{
		return returnCounter;
	}
	
	/**
	 * Returns date of last modified.
	 * @return date of last modified.
	 */ 
	public long getLastModified()
	{
		// lastModified has no initializer and stays 0 until a subclass sets it.
		return lastModified;
	}

}
