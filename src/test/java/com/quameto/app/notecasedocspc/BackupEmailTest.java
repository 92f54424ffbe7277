package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;
import com.quameto.app.notecasedocspc.util.SMTPSendMail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

/**
 * Backup por e-mail: depois do Save Backup, a pasta do backup vai zipada por e-mail a um servidor SMTP real (GreenMail em 127.0.0.1).
 */
class BackupEmailTest {

	@Test
	void savedBackupIsMailedZippedWithAndWithoutSmtpAuth() throws Exception {
		// newVault clears the preferences, so the first send finds no SMTP settings.
		NoteCaseDocsBO bo = Gui.newVault("backup-key-2024");
		Elemento doc = Gui.addDocument("Bank", "Card");
		byte[] photo = "sealed jpeg".getBytes();
		// The zip check below expects this file beside the XML, so saveBackup must carry such
		// files into the backup folder.
		Files.write(new File(GlobalConstants.databasePath, doc.getUUID() + "-1.ncdx").toPath(), photo);
		assertEquals(0, bo.saveBackup());
		File xml = new File(GlobalConstants.databaseBackupPath, GlobalConstants.databaseBackupFileName);

		int port;
		// The OS picks a free port; the socket is closed so GreenMail can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			// sem SMTP nas preferências nada sai
			assertFalse(SMTPSendMail.SendBackupEmail());
			assertEquals(0, server.getReceivedMessages().length);

			Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
			prefs.put(GlobalConstants.SMTP_SERVER, "127.0.0.1");
			prefs.putInt(GlobalConstants.SMTP_PORT, port);
			prefs.put(GlobalConstants.EMAIL_FROM, "vault@example.org");
			prefs.put(GlobalConstants.EMAIL_TO, "owner@example.org");
			assertTrue(SMTPSendMail.SendBackupEmail());
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals("vault@example.org", mail.getFrom()[0].toString());
			assertEquals("owner@example.org", mail.getAllRecipients()[0].toString());
			BodyPart zip = ((MimeMultipart) mail.getContent()).getBodyPart(1);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// The name is the backup file's base name plus today's date, as SendBackupEmail builds
			// it.
			assertEquals("URSafeNoteCaseBackup-" + today + ".zip", zip.getFileName());
			Map<String, byte[]> entries = new HashMap<>();
			try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					entries.put(e.getName(), in.readAllBytes());
				}
			}
			// There are exactly two entries: only top-level files are zipped, and the zip itself
			// lives outside the backup folder.
			assertEquals(Set.of(doc.getUUID() + "-1.ncdx", "URSafeNoteCaseBackup.xml"), entries.keySet());
			assertArrayEquals(Files.readAllBytes(xml.toPath()), entries.get("URSafeNoteCaseBackup.xml"));
			assertArrayEquals(photo, entries.get(doc.getUUID() + "-1.ncdx"));

			// com autenticação na mesma JVM (antes: "Access to default session denied"); a senha cifrada (enp) como ManagePreferences a grava
			server.setUser("mailer@example.org", "mailer", "smtp-secret");
			prefs.putBoolean(GlobalConstants.SMTP_AUTH, true);
			prefs.put(GlobalConstants.EMAIL_USER_ID, "mailer");
			// The password is stored encrypted with the package name as seed, the form
			// SendBackupEmail decrypts.
			prefs.put(GlobalConstants.EMAIL_NEW_PASSWORD, AESEncryptDecrypt.encrypt(GlobalConstants.packageName, "wrong-secret"));
			// GreenMail rejects the wrong password, so the send returns false and nothing is
			// stored.
			assertFalse(SMTPSendMail.SendBackupEmail());
			prefs.put(GlobalConstants.EMAIL_NEW_PASSWORD, AESEncryptDecrypt.encrypt(GlobalConstants.packageName, "smtp-secret"));
			assertTrue(SMTPSendMail.SendBackupEmail());
			// One message from the unauthenticated send and one from the send with the correct
			// password.
			assertEquals(2, server.getReceivedMessages().length);
		} finally {
			server.stop();
		}
	}
}
