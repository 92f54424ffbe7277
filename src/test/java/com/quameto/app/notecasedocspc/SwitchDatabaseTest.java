package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Login, Switch DB; o arquivo escolhido (sem .db, o programa o acrescenta) vira database_path e backup_path.
 */
class SwitchDatabaseTest {

	@Test
	void chosenFileIsStoredWithItsBackupPathAndOpened() throws Exception {
		Gui.freshState();
		File dir = new File(System.getProperty("user.home"), "Quameto" + File.separator + "Vaults");
		dir.mkdirs();
		LoginMain lgm = Gui.startBehindLicence();

		Gui.click(lgm.frameLgm, "Switch DB");
		Window chooser = Gui.windowWith("Save");
		// The file name box is taken as the chooser's only visible text field.
		JTextField fileName = Gui.find(chooser, JTextField.class, t -> t.isShowing());
		Gui.onEdt(() -> fileName.setText(new File(dir, "Work").getPath()));
		Gui.click(chooser, "Save");
		Gui.waitFor(() -> !chooser.isShowing());
		// An empty EDT task lets the Switch DB action finish before the checks.
		Gui.onEdt(() -> { }); // a ação do Switch DB termina

		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		assertEquals(new File(dir, "Work.db").getPath(), prefs.get("database_path", null));
		// The backup goes to a Backup folder beside the database, named after it: Work.db gives
		// Backup/WorkBackup.xml.
		assertEquals(dir + File.separator + "Backup" + File.separator + "WorkBackup.xml", prefs.get("backup_path", null));
		assertTrue(Gui.find(lgm.frameLgm, JLabel.class, l -> "Password for: Work.db".equals(l.getText())) != null);

		ManageDocuments md = Gui.openManageDocuments(lgm, "secret123");
		assertTrue(md.getTitle().endsWith("Current Database: Work.db)"));
		// Opening the vault must create the new database file with content.
		assertTrue(new File(dir, "Work.db").length() > 0);
	}
}
