package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;

/**
 * This UnknownDirectoryUserObjectClientBean is a special DirectoryUserObjectClientBean for 
 * an unknown user. The Id is -1.
 * Any attempts to set or get arbitrary attributes results in an UnsupportedOperationException.
 */
public class UnknownDirectoryUserObjectClientBean extends DirectoryUserObjectClientBean {
	private static final String OPERATION_ERROR = "operation not allowed on unknown user";
	  	
	@Override
	public String getFullName() throws Exception {
        return sessionController.translate("valdator.roiwebui.username.Unknown");

	}
	
	@Override
	public String getName() throws Exception {
		return "unknown user";
	}
	
	/**
	 * Fixed at -1 whatever id the bean was initialised with.
	 */
	@Override
	public Long getId() {
		return -1l;
	}
	
	/**
	 * Generic attribute access is blocked because no stored object backs this user. Callers must
	 * catch UnsupportedOperationException or avoid these calls.
	 */
	@Override
	public AttributeValue getAttribute(String attribute) throws Exception {
		throw new UnsupportedOperationException(OPERATION_ERROR);
	}
	
	@Override
	public void setAttribute(String attribute, AttributeValue value)
			throws Exception {
		throw new UnsupportedOperationException(OPERATION_ERROR);
	}
	
}
