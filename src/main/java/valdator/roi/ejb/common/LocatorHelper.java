package valdator.roi.ejb.common;

/**
 * Tells whether the code runs inside the container. SystemSessionEJB.initSession marks the
 * process as container.
 */
public class LocatorHelper {

	/**
	 * Created when the class loads, so getInstance never returns null; there is one shared
	 * instance per class loader.
	 */
	private static final LocatorHelper locatorHelper = new LocatorHelper();

	/**
	 * False until setIsContainer is called.
	 */
	private boolean isContainer = false;

	public static LocatorHelper getInstance() {
		return locatorHelper;
	}

	public boolean getIsContainer() {
		return isContainer;
	}

	public void setIsContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}
}
