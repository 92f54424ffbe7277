package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * Auto-lock: com time_to_hide curto e o mouse parado, Manage Documents e o About fecham e o Login aparece.
 */
class AutoLockTest {

	@Test
	void idleTimeToHideClosesWindowsAndShowsLogin() throws Exception {
		Gui.freshState();
		// Set after freshState, which puts 600 s. Four seconds is short enough to wait for and
		// long enough to open the windows first.
		Preferences.userRoot().node(GlobalConstants.packageName).putInt(GlobalConstants.TIME_TO_HIDE, 4);
		LoginMain lgm = Gui.startBehindLicence();
		long start = System.nanoTime();
		ManageDocuments md = Gui.openManageDocuments(lgm, "secret123");
		Gui.click(((JMenu) Gui.button(md, "Help")).getPopupMenu(), "About");
		Window about = Gui.windowWith("Close");

		// The About window and Manage Documents must close, and the Login window must show.
		Gui.waitFor(() -> lgm.frameLgm.isShowing() && !about.isShowing() && !md.isShowing());
		// The lock must not fire early. A one-second margin under the configured 4 s absorbs timer
		// slack.
		assertTrue(System.nanoTime() - start >= 3_000_000_000L);
	}
}
