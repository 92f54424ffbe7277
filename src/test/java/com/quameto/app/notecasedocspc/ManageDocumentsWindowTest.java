package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * Log, About e Hide numa sessão do Manage Documents: o log em user.home, About (menu Help e barra) e Hide.
 */
class ManageDocumentsWindowTest {

	/**
	 * Hide must bring back the Login window while leaving the vault open with the same key.
	 */
	@Test
	void logFileAboutAndHideKeepingTheVault() throws Exception {
		Gui.freshState();
		LoginMain lgm = Gui.startBehindLicence();

		// log: stdout/stderr vão para <user.home>/LoginMain-<data>.log
		System.err.println("log-marker");
		// The log name must be LoginMain-, eight digits, an underscore, six digits, then .log.
		File[] logs = new File(System.getProperty("user.home")).listFiles((d, n) -> n.matches("LoginMain-\\d{8}_\\d{6}\\.log"));
		// Several matching logs may exist in the home folder; one holding the marker is enough.
		assertTrue(Arrays.stream(logs).anyMatch(f -> read(f).contains("log-marker")));

		ManageDocuments md = Gui.openManageDocuments(lgm, "secret123");
		// About pelo menu Help e pelo botão da barra; Close volta ao Manage Documents
		Gui.click(((JMenu) Gui.button(md, "Help")).getPopupMenu(), "About");
		closeAbout(md);
		JButton aboutTb = Gui.find(md, JButton.class, b -> "Show program Information".equals(b.getToolTipText()));
		Gui.onEdt(aboutTb::doClick);
		closeAbout(md);

		// Hide mostra o Login e o cofre continua aberto
		Gui.click(md, "Hide");
		Gui.waitFor(() -> lgm.frameLgm.isShowing() && !md.isShowing());
		assertTrue(NoteCaseDocsBO.isVaultOpen());
		assertEquals("secret123", NoteCaseDocsBO.getInstance().getKey());
	}

	/**
	 * While About is open it must hide Manage Documents, and its Close must show it again.
	 */
	private static void closeAbout(ManageDocuments md) throws Exception {
		Window about = Gui.windowWith("Close");
		Gui.waitFor(() -> !md.isShowing());
		Gui.click(about, "Close");
		Gui.waitFor(() -> md.isShowing() && !about.isShowing());
	}

	private static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			// An unreadable log counts as one without the marker instead of failing the test.
			return "";
		}
	}
}
