package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Login: senha errada conta as tentativas; passado o limite (password_retry) o arquivo do banco é esvaziado.
 */
class LoginTest {

	@Test
	void wrongPasswordsPastTheLimitEmptyTheDatabase() throws Exception {
		NoteCaseDocsBO bo = Gui.newVault("vault-password");
		// Set after newVault, which clears the preferences. With a limit of 1, the first wrong
		// password is counted as (1) and the second deletes.
		Preferences.userRoot().node(GlobalConstants.packageName).putInt(GlobalConstants.PASSWORD_RETRY, 1);
		Gui.addDocument("Bank", "Card");
		// Closing lets the Login window open the vault again and fixes the file length checked
		// below.
		bo.closeVault();
		File db = new File(GlobalConstants.databasePath, GlobalConstants.databaseFileName);
		assertTrue(db.length() > 0);

		LoginMain lgm = Gui.startBehindLicence();
		Gui.onEdt(() -> lgm.pwdField.setText("wrong-password"));
		Gui.click(lgm.frameLgm, "Open NoteCase");
		assertEquals("Password error! (1)", Gui.answer("Password Error", "OK"));
		Gui.onEdt(() -> lgm.pwdField.setText("wrong-password"));
		Gui.click(lgm.frameLgm, "Open NoteCase");
		assertTrue(Gui.answer("Password Error", "OK").contains("Database deleted!"));
		// File.length is 0 for an emptied file and also for a missing one.
		assertEquals(0, db.length());
	}
}
