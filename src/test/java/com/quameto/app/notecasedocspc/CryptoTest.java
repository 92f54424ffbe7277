package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;
import com.quameto.app.notecasedocspc.util.CriptoUtil;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * As regras de cifra em que o cofre, a licença e as fotos se apoiam.
 */
class CryptoTest {

	@Test
	void criptoUtilIsDeterministicAndKeyed() throws Exception {
		CriptoUtil.setUp("password-one");
		// Tab, CR and non-ASCII characters check that UTF-8 is used both ways.
		byte[] first = CriptoUtil.encrypt("Bank\t\r\tCard ção");
		// Deterministic: equal text under the same key gives equal bytes.
		assertArrayEquals(first, CriptoUtil.encrypt("Bank\t\r\tCard ção"));
		assertEquals("Bank\t\r\tCard ção", CriptoUtil.decrypt(first));
		CriptoUtil.setUp("password-two");
		// A key from another password is expected to make decrypt throw, not return text.
		assertThrows(Exception.class, () -> CriptoUtil.decrypt(first));
	}

	@Test
	void aesHexAndPasswordRoundTrips() throws Exception {
		String hex = AESEncryptDecrypt.encrypt("seed", "smtp secret");
		// encrypt returns uppercase hex.
		assertEquals(hex.toUpperCase(), hex);
		assertEquals("smtp secret", AESEncryptDecrypt.decrypt("seed", hex));
		byte[] photo = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = AESEncryptDecrypt.pbeEncryptByte("uuid-of-document", photo);
		assertArrayEquals(photo, AESEncryptDecrypt.pbeDecryptByte("uuid-of-document", sealed, "f.ncdx"));
		// The PBE key comes from the uuid, so another uuid must fail to decrypt.
		assertThrows(Exception.class, () -> AESEncryptDecrypt.pbeDecryptByte("other-uuid", sealed, "f.ncdx"));
	}
}
