/*
 * Holds the result of a file system walk as a serializable value object. Setters fill each field
 * and getters read it back, with no checks or derived values, so a field never set stays null or
 * zero.
 */
package valdator.roi.ejb.common;

/**
 * Counts and sizes RoiFileSystemEJB.getFileSystemInfo collects below an object.
 */
public class RoiFileSystemInfoBean implements java.io.Serializable {

	private String fullpath;
	private long infoTime;
	/**
	 * Set apart from maxDepthPath; nothing here ties the two together, so a caller changing one
	 * must set the other to keep them matching.
	 */
	private int maxDepth;
	private String maxDepthPath;
	private long folderCount;
	private long fileCount;
	private long otherObjectCount;
	/**
	 * A long, so totals above the int range still fit.
	 */
	private long fileSize;

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public long getInfoTime() {
		return infoTime;
	}

	public void setInfoTime(long infoTime) {
		this.infoTime = infoTime;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public String getMaxDepthPath() {
		return maxDepthPath;
	}

	public void setMaxDepthPath(String maxDepthPath) {
		this.maxDepthPath = maxDepthPath;
	}

	public long getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(long folderCount) {
		this.folderCount = folderCount;
	}

	public long getFileCount() {
		return fileCount;
	}

	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}

	public long getOtherObjectCount() {
		return otherObjectCount;
	}

	public void setOtherObjectCount(long otherObjectCount) {
		this.otherObjectCount = otherObjectCount;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

}
