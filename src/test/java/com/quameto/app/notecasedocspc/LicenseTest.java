package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Início e License Manager: a licença de avaliação enviada não valida (código 22) e o programa abre o License Manager, e fica nele.
 */
class LicenseTest {

	@Test
	void freshStartShowsCode22ThenLicenseManager() throws Exception {
		// Removing "Jva" makes this a first run. The check below shows main writes "va" back.
		Preferences.userRoot().node("Jva").removeNode();
		// A 1 s auto-lock with the 3 s sleep below gives it ample time to fire if it could get
		// past the License Manager.
		Preferences.userRoot().node(GlobalConstants.packageName).putInt(GlobalConstants.TIME_TO_HIDE, 1);
		LoginMain.main(new String[0]);
		assertTrue(Gui.answer("License Error", "OK").contains("Code=22"));
		assertEquals(22, LoginMain.retCheckLicense);
		assertFalse(Preferences.userRoot().node("Jva").get("va", "").isEmpty());
		Window lm = Gui.window("URSafe NoteCase - PC");
		assertTrue(Gui.find(lm, javax.swing.JLabel.class, l -> "invalid!".equals(l.getText())) != null);
		// o auto-lock não passa da licença: o License Manager fica, o Login não aparece
		Thread.sleep(3000);
		assertTrue(lm.isShowing());
		assertFalse(LoginMain.getInstance().frameLgm.isShowing());
	}

	@Test
	void enterNewLicenseRejectsMissingAndMalformedFiles() throws Exception {
		ValidateLicense vl = ValidateLicense.getInstance();
		// 32 means the file is missing; 34 means it lacks the expected elements.
		assertEquals(32, vl.EnterNewLicense("target/no-such-license.xml"));
		File malformed = new File("target/malformed-license.xml");
		Files.writeString(malformed.toPath(), "<tns:license><nothing/></tns:license>");
		assertEquals(34, vl.EnterNewLicense(malformed.getPath()));
		// The rejected files did not replace the evaluation licence, so the check still gives 22.
		vl.CheckFirstRun();
		assertEquals(22, vl.CheckLicense());
	}
}
