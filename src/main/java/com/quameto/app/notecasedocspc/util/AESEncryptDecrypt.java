package com.quameto.app.notecasedocspc.util;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES com semente (licença e senha do SMTP, em hexadecimal) e AES por senha (arquivos de fotos).
 */
public class AESEncryptDecrypt {
	private static final int PBE_ITERACOES = 1000;
	private static final int SALT_LEN = 8;
	private static final int IV_LEN = 16;

	/**
	 * Output is hex, two characters per byte. AES pads to 16-byte blocks, so 5 bytes of text give
	 * 16 bytes, or 32 characters.
	 */
	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = doCipher(Cipher.ENCRYPT_MODE, seed, cleartext.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : result) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Two hex characters make one byte; an odd trailing character is dropped.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(doCipher(Cipher.DECRYPT_MODE, seed, enc));
	}

	/**
	 * Decryption works only because SHA1PRNG seeded with the same seed yields the same key. Key
	 * generation depends on that provider behaviour.
	 */
	private static byte[] doCipher(int mode, String seed, byte[] data) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed.getBytes());
		kgen.init(128, sr);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(kgen.generateKey().getEncoded(), "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * Encripta os bytes com a senha: salt e IV aleatórios vão na frente do texto cifrado.
	 */
	public static byte[] pbeEncryptByte(String password, byte[] clear) throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LEN];
		byte[] iv = new byte[IV_LEN];
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[] cifrado = pbeCipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(clear);
		// Layout is 8 salt bytes, 16 IV bytes, then the ciphertext. E.g. 100 bytes pad to 112,
		// giving 136 bytes in all.
		return ByteBuffer.allocate(SALT_LEN + IV_LEN + cifrado.length).put(salt).put(iv).put(cifrado).array();
	}

	/**
	 * Decripta os bytes gravados por pbeEncryptByte; fileName identifica o arquivo nos erros.
	 */
	public static byte[] pbeDecryptByte(String password, byte[] data, String fileName) throws Exception {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			byte[] salt = new byte[SALT_LEN];
			byte[] iv = new byte[IV_LEN];
			// Input that is null or shorter than 24 bytes fails here and is rethrown naming
			// fileName.
			buffer.get(salt).get(iv);
			byte[] cifrado = new byte[buffer.remaining()];
			buffer.get(cifrado);
			return pbeCipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(cifrado);
		} catch (Exception e) {
			throw new Exception("Cannot decrypt " + fileName + ": " + e, e);
		}
	}

	private static Cipher pbeCipher(int mode, String password, byte[] salt, byte[] iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// The salt stored in each file gives each file its own key: PBKDF2 with SHA-256, 1000
		// rounds, 128 bits.
		byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, PBE_ITERACOES, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
