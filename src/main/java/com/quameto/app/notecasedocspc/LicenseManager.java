/*
 * Shows a window with the details of the installed license, and lets the user load a new license
 * file, open the purchase page in a browser, or close the window. The constructor gets the shared
 * license validator and front-end controller, then builds the window and fills its labels from the
 * validator's current user data. Loading a file goes through the validator in two steps, entry
 * then check, and only a passing check refreshes the labels. Closing hands control back to the
 * front-end controller, which may reopen the document manager depending on which window opened
 * this one.
 */
package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.OSValidator;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URI;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The window the user sees is the separate frame held in frameLm; this object's own frame serves
 * as the owner of dialogs and supplies the inner action classes.
 */
public class LicenseManager extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Every component and the layout are attached to this frame, so callers must show it rather
	 * than this object.
	 */
	public JFrame frameLm;
	private JPanel panelLm;
	/**
	 * Read once during initialize from user preferences under the key "database_path", defaulting
	 * to the global database path plus a separator; it only sets the folder where the license file
	 * chooser opens.
	 */
	private String wDatabasePath;
	/**
	 * Simple class name of the window that opened this one; the Close action compares it against
	 * ManageDocuments to decide whether to show that window again.
	 */
	private String caller;
	
	private final Action actionOpenLicense = new ActionOpenLicense();
	private final Action actionClose = new ActionClose();
	private final Action actionBuyLicense = new ActionBuyLicense();
	private JLabel lblLicenseType;
	private JLabel lblLicenseForFrom;
	private JLabel lblLicenseUserName;
	private JLabel lblLicenseUserEmail;
	private JLabel lblLicenseDate;
	
	/**
	 * These are static, so every instance shares them, and each new constructor call overwrites
	 * them with the same singletons.
	 */
	private static FrontEndController fec;
	private static TimerControl tc;
	private static ValidateLicense vl;


	/**
	 * Create the frame.
	 */
	public LicenseManager(String c) {
		
		// Controllers Instantiation
		caller = c;
		// Must be set before initialize runs, because fillFrameData reads the user data through
		// vl.
		vl = ValidateLicense.getInstance();
		fec = FrontEndController.getInstance();
		tc = TimerControl.getInstance();

		initialize();

	}
		/**
		 * Builds all components, lays them out on frameLm's content pane, and reads the saved
		 * database path, then fills the labels as the last step so they exist before any text is
		 * set.
		 */
		private void initialize() {
			frameLm = new JFrame();
			frameLm.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					
					// Any mouse movement over the window resets the timer's hide countdown to the
					// user's preferred value, so the countdown does not run out while the window
					// is being used.
					TimerControl.getInstance().setTimeToHide(TimerControl.getInstance().getPrefTimeToHide());
				}
			});
			frameLm.setResizable(false);
			frameLm.setTitle("URSafe NoteCase - PC");
			frameLm.setIconImage(Toolkit.getDefaultToolkit().getImage(LicenseManager.class.getResource("/resources/notecase_128x128.png")));
			// Closing through the title bar ends the whole application, unlike the Close button,
			// which only disposes of this window through the controller.
			frameLm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// The height differs slightly per platform (332 on Linux, 336 on macOS, 322
			// elsewhere), while the position and the 392 width stay the same.
			if (OSValidator.isLinux()) {
				frameLm.setBounds(100, 100, 392, 332);
			} else if (OSValidator.isMac()) {
				frameLm.setBounds(100, 100, 392, 336);
			} else {
				frameLm.setBounds(100, 100, 392, 322);
			}
			panelLm = new JPanel();
			panelLm.setBorder(new EmptyBorder(5, 5, 5, 5));
			setContentPane(panelLm);
			
			JLabel lblLicenseImage = new JLabel("");
			lblLicenseImage.setIcon(new ImageIcon(LicenseManager.class.getResource("/resources/license_54x54.png")));
			
			JLabel lblLicenseManagement = new JLabel("License Management");
			lblLicenseManagement.setHorizontalAlignment(SwingConstants.RIGHT);
			lblLicenseManagement.setFont(new Font("Verdana", Font.BOLD, 17));
			
			JSeparator separator = new JSeparator();
			
			JLabel lblInstalledLicence = new JLabel("Installed Licence:");
			lblInstalledLicence.setForeground(Color.DARK_GRAY);
			lblInstalledLicence.setFont(new Font("Verdana", Font.BOLD, 11));
			
			lblLicenseType = new JLabel("New label");
			lblLicenseType.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			lblLicenseForFrom = new JLabel("New label");
			lblLicenseForFrom.setForeground(Color.DARK_GRAY);
			lblLicenseForFrom.setFont(new Font("Verdana", Font.BOLD, 11));
			
			lblLicenseUserName = new JLabel("New label");
			lblLicenseUserName.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			lblLicenseUserEmail = new JLabel("New label");
			lblLicenseUserEmail.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			lblLicenseDate = new JLabel("New label");
			lblLicenseDate.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			JLabel lblLicenseSupport = new JLabel("For support email to: support@notesoft.example");
			lblLicenseSupport.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			JSeparator separator_1 = new JSeparator();
			
			JButton btnOpenLicense = new JButton("Open License");
			btnOpenLicense.setAction(actionOpenLicense);
			btnOpenLicense.setToolTipText("Open License File");
			btnOpenLicense.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			JButton btnBuyLicense = new JButton("Buy License");
			btnBuyLicense.setAction(actionBuyLicense);
			btnBuyLicense.setFont(new Font("Verdana", Font.PLAIN, 11));
			btnBuyLicense.setToolTipText("Go to NoteSoft site");
			
			JButton btnClose = new JButton("Close");
			btnClose.setToolTipText("Close Window");
			btnClose.setAction(actionClose);
			btnClose.setFont(new Font("Verdana", Font.PLAIN, 11));
			
			// Horizontally, the heading rows and the buttons are indented by 10 pixels and the
			// detail values by 32, so the values sit under their headings.
			GroupLayout gl_panelLm = new GroupLayout(frameLm.getContentPane());
			gl_panelLm.setHorizontalGroup(
				gl_panelLm.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelLm.createSequentialGroup()
						.addGroup(gl_panelLm.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(10)
								.addComponent(lblLicenseImage)
								.addGap(8)
								.addComponent(lblLicenseManagement, GroupLayout.PREFERRED_SIZE, 306, GroupLayout.PREFERRED_SIZE))
							.addComponent(separator, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(10)
								.addComponent(lblInstalledLicence, GroupLayout.PREFERRED_SIZE, 368, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(32)
								.addComponent(lblLicenseType, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(10)
								.addComponent(lblLicenseForFrom, GroupLayout.PREFERRED_SIZE, 368, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(32)
								.addComponent(lblLicenseUserName, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(32)
								.addComponent(lblLicenseUserEmail, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(32)
								.addComponent(lblLicenseDate, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(32)
								.addComponent(lblLicenseSupport, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE))
							.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(10)
								.addComponent(btnOpenLicense, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
								.addGap(10)
								.addComponent(btnBuyLicense, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
								.addGap(53)
								.addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap())
			);
			// Vertically the rows are stacked with fixed 14-pixel heights and 11-pixel gaps; the
			// Buy and Close buttons share a baseline group nested beside the Open button.
			gl_panelLm.setVerticalGroup(
				gl_panelLm.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelLm.createSequentialGroup()
						.addGroup(gl_panelLm.createParallelGroup(Alignment.LEADING)
							.addComponent(lblLicenseImage)
							.addGroup(gl_panelLm.createSequentialGroup()
								.addGap(20)
								.addComponent(lblLicenseManagement, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
						.addGap(2)
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(7)
						.addComponent(lblInstalledLicence, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseType, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseForFrom, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseUserName, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseUserEmail, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseDate, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addComponent(lblLicenseSupport, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addGap(17)
						.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11)
						.addGroup(gl_panelLm.createParallelGroup(Alignment.LEADING)
							.addComponent(btnOpenLicense)
							.addGroup(gl_panelLm.createParallelGroup(Alignment.BASELINE)
								.addComponent(btnBuyLicense)
								.addComponent(btnClose))))
			);
			frameLm.getContentPane().setLayout(gl_panelLm);
			
			// get database path from preferences
			wDatabasePath = Preferences.userRoot().node(GlobalConstants.packageName).get("database_path", GlobalConstants.databasePath + File.separator);	
	
			// Fill License data
			fillFrameData();
			
		}

	/**
	 * Copies the validator's current user data into the labels. When the user name is null nothing
	 * is changed and the labels keep their earlier text.
	 */
	private void fillFrameData() {
		ValidateLicense.UserData ud = vl.getUd();
		
		if (ud.getUserName() != null) {
		    // The exact name "Demo Vendor" marks a trial license; any other name is treated as a
		    // permanent license.
		    if (ud.getUserName().equals("Demo Vendor")) {
		       // Trial Version
		       int daysToExpire = 30 - ud.getDeltaDays();
		       // The remaining days are 30 minus the days counted since the license date, so a
		       // trial that is 12 days old shows "18 days to expire".
		       lblLicenseType.setText("Trial Version (" + daysToExpire + " days to expire)");
		       lblLicenseForFrom.setText("Licensed From:");
		       }
		    else {
		    // Permanent License
		       lblLicenseType.setText("Permanent License");
		       lblLicenseForFrom.setText("Licensed To:");
		       }
		    // Name, email and date are set for both license kinds; only the type text and the
		    // "From"/"To" heading differ.
		    lblLicenseUserName.setText(ud.getUserName());
		    lblLicenseUserEmail.setText(ud.getUserEmail());
		    lblLicenseDate.setText("Licensed since: " + ud.getLicenseDate());
		    }

	}
	
	/**
	 * Lets the user pick a license file, passes it to the validator, re-checks the license and
	 * reports the numeric result codes in a dialog.
	 */
	private class ActionOpenLicense extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ActionOpenLicense() {
			putValue(NAME, "Open License");
			putValue(SHORT_DESCRIPTION, "Open License File");
		}
		public void actionPerformed(ActionEvent e) {
			// Valida arquivo de licença
			int retValidateLicense = 0;
			int retCheckLicense = 0;
					
			// Starts in the saved database folder and suggests a default file name the user can
			// overwrite.
			JFileChooser fChooserDB = new JFileChooser(wDatabasePath);
			fChooserDB.setSelectedFile(new File("License-untitled.xml"));
			fChooserDB.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Directories must pass the filter so the user can still move between folders;
					// files pass only with an .xml extension in any case.
					if (f.getName().toLowerCase().endsWith(".xml") || f.isDirectory()) {
						return true;
					} else {
						return false;
					}
				}
				@Override
				public String getDescription() {
					return "*.xml - License Files";
				}
			});
			// Dialogs use this object's frame as their parent; cancelling or closing the chooser
			// returns without touching the license.
			int returnVal = fChooserDB.showSaveDialog(LicenseManager.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserDB.getSelectedFile().toString();
				// Appends ".xml" only when the name lacks it in any case, so "lic\\mine" becomes
				// "lic\\mine.xml" while "mine.XML" is passed as it is.
				if (selectedFile.substring(selectedFile.length() - 4, selectedFile.length()).equalsIgnoreCase(".xml")) {
					retValidateLicense = vl.EnterNewLicense(selectedFile);
				} else {
					retValidateLicense = vl.EnterNewLicense(selectedFile + ".xml");
				}
				
				// A zero from EnterNewLicense means the file was accepted; only then is
				// CheckLicense run, and its own zero means the newly entered license is valid.
				if (retValidateLicense == 0) {
					retCheckLicense = vl.CheckLicense();
					// Refreshes the labels before showing the success dialog, so the new license
					// details are already visible behind it.
					if (retCheckLicense == 0) { // Valid License
						fillFrameData();
						JOptionPane.showMessageDialog(panelLm, "New License Validated (Code " + retCheckLicense + ")." ,"New License", JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(panelLm, "Invalid License file (Code " + retCheckLicense + ")." ,"New License", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(panelLm, "Error in License File (Code " + retValidateLicense + ")." ,"New License", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				return;
			}
		}
	}
	
	private class ActionClose extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ActionClose() {
			putValue(NAME, "Close");
			putValue(SHORT_DESCRIPTION, "Close Window");
		}
		public void actionPerformed(ActionEvent e) {
			// Shows the document manager again only when it opened this window, and does so before
			// this window is disposed.
			if (caller.equals(ManageDocuments.class.getSimpleName())) {
				fec.showManageDocuments();
			}
			// Hiding and disposing is left to the front-end controller, which manages this
			// window's lifetime.
			fec.hideDisposeLicenseManager();
		}
	}
	
	private class ActionBuyLicense extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public ActionBuyLicense() {
			putValue(NAME, "Buy License");
			putValue(SHORT_DESCRIPTION, "Go to NoteSoft site");
		}
		
		public void actionPerformed(ActionEvent e) {
			String quametoSite = "http://www.notesoft.example/desenvolvimento/ursafe-notecase-pc#TOC-buy-notecase";
			
			// Open default browser on the vendor site
			try {
				// The Desktop browse call opens the address in the system's default browser;
				// unsupported desktops and malformed addresses raise exceptions.
				Desktop.getDesktop().browse(new URI(quametoSite));
			} catch (Exception e1) {
				// Any failure is only logged, so the window stays open and the user sees no
				// message.
				Log.error("LicenseManager >> BuyLicense: " + e1);
			}
		}
	}
}
