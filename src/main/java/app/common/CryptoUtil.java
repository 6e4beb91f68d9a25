package app.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA helpers over a bank's public key.
 */
public class CryptoUtil {
	/**
	 * Reads a Base64 X.509 encoded RSA public key (white space ignored).
	 */
	public static PublicKey toPublicKey(String base64) throws Exception {
		byte[] der = Base64.getMimeDecoder().decode(base64);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/**
	 * Encrypts the UTF-8 bytes of text with RSA (PKCS#1 padding), block by block as the key size
	 * allows, and returns the cipher text as Base64.
	 */
	public static String encrypt(String text, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		int block = cipher.getOutputSize(1) - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
