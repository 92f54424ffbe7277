package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.persistence.DBAdapter;
import com.quameto.app.notecasedocspc.persistence.DocumentImageAdapter;
import com.quameto.app.notecasedocspc.util.CriptoUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Login, Save Backup, Restore Backup e Change Password pelo NoteCaseDocsBO, como as janelas o chamam, e as regras em que se apoiam.
 */
class VaultTest {
	private static final String KEY = "right-password";
	private final File dbDir = new File(GlobalConstants.databasePath);
	private final NoteCaseDocsBO bo = NoteCaseDocsBO.getInstance();

	@BeforeEach
	void freshVault() throws Exception {
		Gui.newVault(KEY);
	}

	/**
	 * Closes the vault, sets the key, and reports whether the vault opened with it.
	 */
	private boolean reopen(String key) {
		bo.closeVault();
		bo.setKey(key);
		return bo.openVault();
	}

	@Test
	void vaultOpensOnlyWithItsPassword() {
		Gui.addDocument("Bank", "Card");
		assertTrue(reopen(KEY));
		assertEquals("Card", bo.getLista().get(0).getDocumentName());
		assertFalse(reopen("wrong-password"));
		// A wrong password must not make the file count as a new database.
		assertFalse(bo.isNewDatabase());
	}

	@Test
	void changePasswordReEncryptsEveryRecord() {
		Gui.addDocument("Bank", "Card");
		Gui.addDocument("Home", "Alarm");
		bo.setKey("new-password");
		assertTrue(bo.reEncryptAll());
		// After re-encryption the old key no longer opens the vault.
		assertFalse(reopen(KEY));
		assertTrue(reopen("new-password"));
		assertEquals(2, bo.getLista().size());
	}

	@Test
	void backupRestoresRecordsAndPhotosOnlyWithItsPassword() throws Exception {
		Elemento card = Gui.addDocument("Bank", "Card");
		Gui.addDocument("Home", "Alarm");
		new DocumentImageAdapter().encryptAndWriteImage(card.getUUID(), new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB));
		assertEquals(0, bo.saveBackup());
		File backup = new File(GlobalConstants.databaseBackupPath, GlobalConstants.databaseBackupFileName);
		String xml = Files.readString(backup.toPath());
		// The backup XML must carry data version 1 and a hash element.
		assertTrue(xml.contains("<tns:versaoData>1</tns:versaoData>") && xml.contains("<tns:hashTexto>"));
		// Photos are copied beside the backup file.
		assertEquals(1, new File(GlobalConstants.databaseBackupPath).list((d, n) -> n.endsWith(".ncdx")).length);

		File otherVault = new File(dbDir, "Other.db");
		Files.writeString(otherVault.toPath(), "other vault");
		// A wrong password returns 20 and leaves everything as it was: other databases and the
		// photo stay.
		assertEquals(20, bo.restoreBackup("wrong-password"));
		assertTrue(otherVault.exists());
		assertEquals(1, new DocumentImageAdapter().getNumberOfImages(card.getUUID()));

		// A copy is iterated so removals from the vault cannot disturb the loop.
		for (Elemento e : new ArrayList<Elemento>(bo.getLista())) {
			assertTrue(bo.removeElement(e));
		}
		for (File photo : dbDir.listFiles((d, n) -> n.endsWith(".ncdx"))) {
			assertTrue(photo.delete());
		}
		// Restoring into the emptied vault returns 0, brings back both records and the photo, and
		// leaves other .db files alone.
		assertEquals(0, bo.restoreBackup(KEY));
		assertEquals(2, bo.getQtdeRestaurados());
		assertTrue(reopen(KEY));
		assertEquals(2, bo.getLista().size());
		assertNotNull(new DocumentImageAdapter().readAndDecryptImage(card.getUUID(),
				dbDir.listFiles((d, n) -> n.endsWith(".ncdx"))[0].getPath()));
		assertTrue(otherVault.exists());
	}

	@Test
	void databaseAndCipherErrorsFailTheSaveAndKeepTheRecords() throws Exception {
		Gui.addDocument("Bank", "Card");
		bo.setKey(null); // o hash do backup não se cifra
		// With no key the backup hash cannot be encrypted, so saving fails with 40.
		assertEquals(40, bo.saveBackup());
		bo.setKey(KEY);

		// a troca de todos os registros que falha num deles desfaz o expurgo
		List<Elemento> list = new ArrayList<Elemento>(bo.getLista());
		list.add(0, new Elemento()); // sem data: a cifra falha
		DBAdapter db = new DBAdapter();
		db.checkElementTableExists();
		// One failing record makes the whole swap fail and undoes the purge, so the stored record
		// survives.
		assertFalse(db.updateNewList(list, KEY));
		assertTrue(reopen(KEY));
		assertEquals(1, bo.getLista().size());

		// sem a tabela, incluir e fazer o backup falham
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dbDir, GlobalConstants.databaseFileName))) {
			// The table is dropped directly through the SQLite driver, outside the program.
			c.createStatement().executeUpdate("DROP TABLE elemento");
		}
		assertEquals(40, bo.saveBackup());
		Elemento alarm = new Elemento();
		alarm.setDocumentCategory("Home");
		alarm.setDocumentName("Alarm");
		alarm.setDocumentNotes("");
		assertFalse(bo.addElement(alarm));
	}

	@Test
	void photoThatCannotBeCopiedFailsTheBackupAndIsReportedByTheRestore() throws Exception {
		Elemento card = Gui.addDocument("Bank", "Card");
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		new DocumentImageAdapter().encryptAndWriteImage(card.getUUID(), img);
		new DocumentImageAdapter().encryptAndWriteImage(card.getUUID(), img);
		// The test relies on listing order matching the order the backup copies photos.
		String first = dbDir.list((d, n) -> n.endsWith(".ncdx"))[0]; // a primeira que o backup copia
		File blocked = new File(GlobalConstants.databaseBackupPath, first);
		assertTrue(blocked.mkdirs()); // uma pasta no lugar da cópia: a cópia falha
		assertEquals(40, bo.saveBackup());
		assertTrue(blocked.delete());
		assertEquals(0, bo.saveBackup());

		File photo = new File(dbDir, first);
		// A folder in place of the photo makes the restore fail with 40 while the record stays.
		assertTrue(photo.delete() && photo.mkdir());
		assertEquals(40, bo.restoreBackup(KEY));
		assertTrue(reopen(KEY));
		assertEquals(1, bo.getLista().size());
	}

	@Test
	void recordWhoseHashDoesNotMatchKeepsTheVaultClosed() throws Exception {
		DBAdapter db = new DBAdapter();
		db.checkElementTableExists();
		CriptoUtil.setUp(KEY);
		String S = bo.FIELD_SEPARATOR;
		// The last field holds a hash that does not match the record, so the vault must refuse to
		// open.
		db.insert("uuid-1", CriptoUtil.encrypt("Bank" + S + "Card" + S + "d" + S + "n" + S + "s" + S + "Jan 1, 2026, 10:00:00 AM" + S + "12345"));
		assertFalse(reopen(KEY));
	}

	@Test
	void documentsAreOrderedByCategoryThenName() {
		List<Elemento> list = new ArrayList<Elemento>();
		for (String[] cn : Arrays.asList(new String[] {"bank", "a"}, new String[] {"Bank", "b"}, new String[] {"Bank", "B"}, new String[] {"Bank", "a"})) {
			Elemento e = new Elemento();
			e.setDocumentCategory(cn[0]);
			e.setDocumentName(cn[1]);
			list.add(e);
		}
		Collections.sort(list);
		StringBuilder order = new StringBuilder();
		list.forEach(e -> order.append(e.getDocumentCategory()).append('/').append(e.getDocumentName()).append(' '));
		// Category first, then name, both case-sensitive: upper case sorts before lower, so B, a,
		// b and Bank before bank.
		assertEquals("Bank/B Bank/a Bank/b bank/a ", order.toString());
	}
}
