/*
 * RoiException fixed to the error key valdator.roi.remote.exception.QuotaReached and error code
 * 305, with no cause.
 */
package valdator.roi.exception;

public class QuotaReachedException extends RoiException {

	private static final long serialVersionUID = 1L;

	public QuotaReachedException(String msg) {
		
		super(msg, "valdator.roi.remote.exception.QuotaReached", 305, null);
				
	}

}
