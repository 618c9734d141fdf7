/*
 * Two static transforms, both going through UTF-8 bytes and the shared toHex: encode hex-encodes
 * the text's bytes, and encrypt hex-encodes the SHA-256 digest of the text's own bytes, not of
 * encode's output.
 */
package codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The login protocol's encoding of the id, the password and the flag: encode turns the text into
 * hex digits of its UTF-8 bytes, encrypt into the hex SHA-256 digest of those digits. Both are
 * deterministic and give only [0-9a-f], so the result goes into a form body as it is. There is no
 * decoder: the server compares encoded values.
 */
public class StringCodec {

	/**
	 * The result has two characters per byte: "A" gives "41"; a null text fails in getBytes.
	 */
	public static String encode(String text) {
		try {
			return toHex(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The digest is 32 bytes, so the result is always 64 hex characters.
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The & 0xf masks undo sign extension: byte -1 (0xff) shifted right gives -1, masked
			// to 15, so it prints as "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
