package valdator.commons.utils;

import java.security.SecureRandom;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.RandomIdGenerator): random ids of
 * 24 letters and digits (also used as passwords).
 */
public class RandomIdGenerator {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String createId() {
		StringBuilder sb = new StringBuilder(24);
		for (int i = 0; i < 24; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
