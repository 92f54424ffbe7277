package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Tools > Preferences; OK grava cada campo, um tempo para esconder zero é recusado e a janela fica para corrigir.
 */
class PreferencesTest {

	/** Campo da janela, valor digitado, chave nas preferências. */
	private static final String[][] FIELDS = {
			{ "txfPasswordRetry", "5", "password_retry" },
			{ "txfDatabasePath", "/tmp/other/Other.db", "database_path" },
			{ "txfBackupPath", "/tmp/other/Backup/OtherBackup.xml", "backup_path" },
			{ "txfSmtpServer", "127.0.0.1", "smtp_server" },
			{ "txfSmtpPort", "2525", "smtp_port" },
			{ "txfUserId", "me", "user_id" },
			{ "txfEmailFrom", "me@vault.example", "email_from" },
			{ "txfEmailTo", "you@vault.example", "email_to" },
			{ "txfTcpPort", "54556", "sync_tcp_port" },
			{ "txfLanIpAddress", "127.0.0.2", "sync_lan_ip_addr" },
			{ "txfDnsAddress", "vault.example", "sync_dns_addr" } };

	@Test
	void okStoresEveryFieldAndRefusesZeroTimeToHide() throws Exception {
		Gui.freshState();
		ManageDocuments md = Gui.openManageDocuments(Gui.startBehindLicence(), "secret123");
		Gui.click(((JMenu) Gui.button(md, "Tools")).getPopupMenu(), "Preferences");
		Window mp = Gui.windowWith("Cancel");

		// SMTP e sync habilitam com as caixas; a barra de ferramentas é desligada
		JTextComponent userId = Gui.field(mp, "txfUserId");
		JTextComponent tcpPort = Gui.field(mp, "txfTcpPort");
		// User id and TCP port stay disabled until their boxes are ticked.
		assertFalse(userId.isEnabled() || tcpPort.isEnabled());
		// Each click flips a box from its default: SMTP auth and sync on, toolbar off.
		for (String box : new String[] { "ckbSmtpAuth", "ckbEnableSynch", "ckbViewToolBar" }) {
			AbstractButton b = Gui.field(mp, box);
			Gui.onEdt(b::doClick);
		}
		assertTrue(userId.isEnabled() && tcpPort.isEnabled());
		for (String[] f : FIELDS) {
			JTextComponent t = Gui.field(mp, f[0]);
			Gui.onEdt(() -> t.setText(f[1]));
		}
		JTextComponent pwd = Gui.field(mp, "pwfPassword");
		JTextComponent timeToHide = Gui.field(mp, "txfTimeToHide");
		Gui.onEdt(() -> { pwd.setText("smtp-secret"); timeToHide.setText("0"); });

		// The program keeps its settings in the node named after the package.
		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		Gui.click(mp, "OK");
		assertTrue(Gui.answer("Time to Hide Document Window", "OK").contains("greater than Zero"));
		// An empty task queued behind the dialog lets the OK handler finish before the checks.
		Gui.onEdt(() -> { }); // a ação do OK termina
		assertTrue(mp.isShowing() && !md.isShowing());
		// After the refusal the field shows 60 while the stored value stays 600, and no other
		// field is written.
		assertEquals("60", timeToHide.getText());
		assertEquals(600, prefs.getInt("time_to_hide", 0));
		assertNull(prefs.get("smtp_server", null));

		Gui.onEdt(() -> timeToHide.setText("45"));
		Gui.click(mp, "OK");
		Gui.waitFor(() -> md.isShowing() && !mp.isShowing());
		for (String[] f : FIELDS) {
			assertEquals(f[1], prefs.get(f[2], null), f[2]);
		}
		assertEquals(45, prefs.getInt("time_to_hide", 0));
		// The new time reaches TimerControl at once, without a restart.
		assertEquals(45, TimerControl.getInstance().getPrefTimeToHide());
		assertTrue(prefs.getBoolean("smtp_authentic", false) && prefs.getBoolean("sync_enable", false));
		assertFalse(prefs.getBoolean("view_toolbar", true));
		assertFalse(Gui.find(md, JToolBar.class, t -> true).isShowing());
		// The SMTP password is never stored as plain text; it is kept encrypted under enp, keyed
		// by the package name.
		assertNull(prefs.get("password", null));
		assertEquals("smtp-secret", AESEncryptDecrypt.decrypt(GlobalConstants.packageName, prefs.get("enp", "")));
	}
}
