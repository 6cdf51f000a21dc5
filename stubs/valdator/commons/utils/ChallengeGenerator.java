package valdator.commons.utils;

import java.security.SecureRandom;

/**
 * Stands in for the maker's commons library (valdator.commons.utils.ChallengeGenerator): random
 * challenges (nonces) for challenge/response authentication.
 */
public class ChallengeGenerator {

	private static final SecureRandom random = new SecureRandom();

	public static byte[] getChallenge(int length) {
		return getRealChallenge(length);
	}

	public static byte[] getRealChallenge(int length) {
		byte[] challenge = new byte[length];
		random.nextBytes(challenge);
		return challenge;
	}
}
