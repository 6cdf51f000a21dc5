package valdator.roi.auth.netlogon.message;

import java.nio.charset.StandardCharsets;

import jcifs.dcerpc.ndr.NdrBuffer;

/**
 * NDR encoding of the string types of the Netlogon messages.
 */
final class NdrUtil {

	private NdrUtil() {
	}

	/**
	 * A [string] wchar_t* parameter: unique pointer, then max count, offset, actual count and the
	 * characters with the terminating null.
	 */
	static void encodeUniqueString(NdrBuffer dst, String s, int referent) {
		// A null string is only a zero pointer, with no referent and no characters.
		if (s == null) {
			dst.enc_ndr_long(0);
			return;
		}
		dst.enc_ndr_long(referent);
		encodeRefString(dst, s);
	}

	static void encodeRefString(NdrBuffer dst, String s) {
		// A ref pointer has no referent id, so only the conformant string is written.
		dst.enc_ndr_string(s);
	}

	/**
	 * The scalar part of an RPC_UNICODE_STRING: length and maximum length in bytes, pointer.
	 */
	static void encodeUnicodeStringHeader(NdrBuffer dst, String s, int referent) {
		// Lengths are in bytes without a terminator: "DOM" gives 6 and 6. A null string gives 0
		// and a null pointer.
		int len = s == null ? 0 : s.length() * 2;
		dst.enc_ndr_short(len);
		dst.enc_ndr_short(len);
		dst.enc_ndr_long(s == null ? 0 : referent);
	}

	/**
	 * The deferred part of an RPC_UNICODE_STRING: conformant varying array of the characters.
	 */
	static void encodeUnicodeStringBody(NdrBuffer dst, String s) {
		// This must be called in the same order as the headers, and only when the header wrote a
		// nonzero pointer; null skips both.
		if (s == null)
			return;
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		// Counts are in UTF-16 units, not bytes: "DOM" gives 3, 0, 3, then 6 bytes with no null at
		// the end.
		dst.enc_ndr_long(s.length());
		dst.enc_ndr_long(0);
		dst.enc_ndr_long(s.length());
		dst.writeOctetArray(b, 0, b.length);
	}

	/**
	 * The scalar part of a STRING (bytes): length, maximum length, pointer.
	 */
	static void encodeByteStringHeader(NdrBuffer dst, byte[] b, int referent) {
		// Unlike the unicode header, the lengths here count bytes.
		int len = b == null ? 0 : b.length;
		dst.enc_ndr_short(len);
		dst.enc_ndr_short(len);
		dst.enc_ndr_long(b == null ? 0 : referent);
	}

	static void encodeByteStringBody(NdrBuffer dst, byte[] b) {
		if (b == null)
			return;
		// Counts are in bytes, with no terminator.
		dst.enc_ndr_long(b.length);
		dst.enc_ndr_long(0);
		dst.enc_ndr_long(b.length);
		dst.writeOctetArray(b, 0, b.length);
	}
}
