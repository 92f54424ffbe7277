package com.quameto.app.notecasedocspc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encripta os registros do cofre com AES, chave derivada da senha do cofre.
 * Determinística: a mesma senha e o mesmo texto dão os mesmos bytes.
 */
public class CriptoUtil {
	private static final String ALGORITMO = "AES/ECB/PKCS5Padding";
	private static SecretKeySpec chave;

	/**
	 * The key is the SHA-256 of the password's UTF-8 bytes, so it is always 32 bytes (AES-256)
	 * whatever the password length. Until setUp runs, chave is null and encrypt and decrypt fail
	 * in init.
	 */
	public static void setUp(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		chave = new SecretKeySpec(hash, "AES");
	}

	/**
	 * There is no IV or salt, so the same key and text always give the same bytes.
	 */
	public static byte[] encrypt(String clearText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, chave);
		return cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(byte[] cypherText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, chave);
		return new String(cipher.doFinal(cypherText), StandardCharsets.UTF_8);
	}

	/**
	 * The synch variants share the key and mode, so their output matches encrypt and decrypt byte
	 * for byte.
	 */
	public static byte[] encryptForSynch(String clearText) throws Exception {
		return encrypt(clearText);
	}

	public static String decryptForSynch(byte[] cypherText) throws Exception {
		return decrypt(cypherText);
	}
}
