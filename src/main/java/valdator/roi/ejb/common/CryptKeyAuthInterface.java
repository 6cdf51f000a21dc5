package valdator.roi.ejb.common;

/**
 * A caller that may manage crypt keys through the CryptKey bean.
 */
public interface CryptKeyAuthInterface {

	/**
	 * Only true allows crypt key management.
	 */
	public boolean isPrivilegedForCrypting();
}
