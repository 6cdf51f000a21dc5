package valdator.roi.ejb.common;

/**
 * A class that logs in by what it is rather than by password. BaseCredentialManager lets only a
 * few known classes through, and only while isClassBasedAuthActive is true.
 */
public interface ClassBasedAuthInterface {

	/**
	 * While this returns false, the class gets no class-based login.
	 */
	public boolean isClassBasedAuthActive();
}
