/*
 * Builds and runs the login window that gates access to an encrypted document vault. main
 * schedules, on the Swing event thread, the lookup of the FrontEndController and ValidateLicense
 * singletons, then the construction of this class, whose initialize method checks the license,
 * builds the widgets from stored Preferences and queries a remote file for a newer version. Four
 * inner AbstractAction classes handle the buttons and the password field; the open action unlocks
 * the vault through the shared NoteCaseDocsBO and counts failed passwords. State shared across
 * these paths sits in static fields (lgm, prefs, bo, fec, tc, vl, retCheckLicense), so the order
 * in which main assigns them matters.
 */
package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.LogControl;
import com.quameto.app.notecasedocspc.util.OSValidator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.prefs.BackingStoreException;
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
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Class responsible for application authentication.
 * 
 */
public class LoginMain {
	/** Class tag. */
	private static final String TAG = LoginMain.class.getSimpleName();
	/** Instance of this class. */
	private static LoginMain lgm;
	/**
	 * Login window, created in initialize; the open action reaches it through lgm to switch the
	 * wait cursor on and off.
	 */
	public JFrame frameLgm;
	/** Contains password entered. */
	public JPasswordField pwdField;
	/** Current password. */
	public String pwdSave;
	/** License check return. */
	public static int retCheckLicense;
	private JPanel contentPane;
	private JButton btnOpenNoteCase;
	private JButton btnSwitchDb;
	private JTextField txtDatabasePath;
	private JTextField txtBackupPath;
	private JLabel lblPassword;
	/**
	 * Label text built at start-up: the prefix plus everything after the last file separator of
	 * the stored database path, so a path ending in Notes.db yields "Password For: Notes.db".
	 */
	private String currentDbFileName = "";	
	/**
	 * All four actions are created as field initializers, which run before the constructor body,
	 * so they already exist when initialize attaches them to the widgets.
	 */
	private final Action actionExitApplication = new ExitApplication();
	private final Action actionOpenNoteCase = new OpenNoteCase();
	private final Action actionPasswordField = new PasswordField();
	private final Action actionChooseDatabase = new ChooseDatabase();
	/** Contains number of password attempts. */
	private int passwordAttempts = 0;
	/** Contains maximum number of password attempts. */
	private int maxPasswordAttempts = 0;	
	/** Instance of {@link Preferences}. */
	private static Preferences prefs;
	/** Instance of {@link NoteCaseDocsBO}. */
	private static NoteCaseDocsBO bo;
	/** Provide an interface to handle log from this Class. */
	private static LogControl lc;	
	/** Provide an interface to handle License File. */
	private static ValidateLicense vl;
	/** Provide access to the application JFrames. */
	private static FrontEndController fec;
	/** Provide an interface to handle JFrames hiding intervals. */
	private static TimerControl tc;
		
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Everything below runs on the event dispatch thread, so every Swing component is created
		// and shown from that thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				fec = FrontEndController.getInstance();
				// vl must be assigned before LoginMain is constructed, because initialize calls
				// vl.CheckFirstRun and vl.CheckLicense.
				vl = ValidateLicense.getInstance();
				
				// Create an instance of this Class.
				lgm = new LoginMain();
				// Create an instance of "LogControl". Setup for log to a file.
				lc = new LogControl(LoginMain.class.getSimpleName());
				// Log output goes to a file; the minlog level set next limits it to error
				// messages.
				lc.writeTo("file");
				// Enable only ERROR type messages.
				Log.set(Log.LEVEL_ERROR);
				
				// retCheckLicense was filled in by initialize during the constructor above; on a
				// non-zero code the login frame is shown and then hidden again in favour of the
				// license manager.
				fec.showLoginMain();
								
				// Need License Manager !
				if (retCheckLicense != 0) {
					fec.showLicenseManager(LoginMain.class.getSimpleName());
					fec.hideLoginMain();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public LoginMain() {
		try {
			// Any failure to set the system look and feel is ignored and the default one stays in
			// place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}
		
		// initialize runs after the look and feel is set, so the components it creates pick it up.
		initialize();
	}

	/**
	 * Initialize.
	 */
	private void initialize() {
		// License check code for an expired trial.
		final int expiredLicense = 18;
		
		// Check if it is the first run.
		vl.CheckFirstRun();
		
		// Check for a valid Trial or Licensed file.
		retCheckLicense = vl.CheckLicense();
		// Check error message.
		if (retCheckLicense != 0) {
			// Only 0 counts as a valid license; code 18 selects the expired-trial text and any
			// other non-zero code the corrupted-file text. frameLgm is still null at this point,
			// so these dialogs have no owner window.
			if (retCheckLicense == expiredLicense) {
				JOptionPane.showMessageDialog(frameLgm, 
						"Expired Trial License! "
						+ " (Code=" + retCheckLicense + ")" + "\n"
						+ "Choose a valid License File and launch "
						+ "URSafeNoteCasePC again.", 
						"License Error", 
						JOptionPane.ERROR_MESSAGE); 
			}
			else {
				JOptionPane.showMessageDialog(frameLgm, 
						"License file error, corrupted or malformed!"
						+ " (Code=" + retCheckLicense + ")" + "\n"
						+ "The license is invalid or was by some way tampered.\n"
						+ "Choose a valid License File and launch "
						+ "URSafeNoteCasePC again.", 
						"License Error", 
						JOptionPane.ERROR_MESSAGE); 
			}
		}
		
		// To fire Action on Focus
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
		
		// Instantiate frameLgm objects.
		frameLgm = new JFrame();
		frameLgm.setResizable(false);
		// The listener and the open action share the tc timer: the first show creates and starts
		// it, and each later show resets its countdown to the preferred value.
		frameLgm.addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentShown(ComponentEvent arg0) {
				if (tc == null) {
					tc = new TimerControl();
					tc.startTimer();
				} else {
					tc.setTimeToHide(tc.getPrefTimeToHide());
				}
			}
		});
		frameLgm.setIconImage(Toolkit.getDefaultToolkit().getImage(
						LoginMain.class.getResource("/resources/notecase_128x128.png")));
		frameLgm.setTitle("URSafe NoteCase - PC ");
		// Width is 372 on every system; height is 258 on Linux, 264 on Mac and 240 otherwise.
		if (OSValidator.isLinux()) {
			frameLgm.setBounds(100, 100, 372, 258);
		} else {
			if (OSValidator.isMac()) {
				frameLgm.setBounds(100, 100, 372, 264);
			} else {
				// Windows
				frameLgm.setBounds(100, 100, 372, 240);
			}
		}
		// Closing the window ends the JVM directly; the cleanup in exitApplication runs only
		// through the Exit button or the update prompt.
		frameLgm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The platform picks the window position, so the 100,100 origin given above is not used.
		frameLgm.setLocationByPlatform(true);

		contentPane = new JPanel();
		frameLgm.setContentPane(contentPane);

		JLabel lblNoteCaseIcon = new JLabel("");
		lblNoteCaseIcon.setIcon(new ImageIcon(LoginMain.class
				.getResource("/resources/notecase_48x48.png")));

		JLabel lblLogin = new JLabel("Login");
		lblLogin.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLogin.setFont(new Font("Verdana", Font.BOLD, 22));

		JSeparator separator = new JSeparator();

		lblPassword = new JLabel("Password for:");
		lblPassword.setForeground(Color.DARK_GRAY);
		lblPassword.setFont(new Font("Verdana", Font.PLAIN, 11));

		pwdField = new JPasswordField();
		pwdField.setFont(new Font("Verdana", Font.PLAIN, 11));
		pwdField.setToolTipText("Enter Password");
		// Pressing Enter here runs the PasswordField action, which only moves focus to the open
		// button so the user can activate it next.
		pwdField.setAction(actionPasswordField);

		btnOpenNoteCase = new JButton("Open NoteCase");
		btnOpenNoteCase.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOpenNoteCase.setAction(actionOpenNoteCase);
		btnOpenNoteCase.setToolTipText("Open List of Documents");

		btnSwitchDb = new JButton("Switch DB");
		btnSwitchDb.setToolTipText("Choose a different Database");
		btnSwitchDb.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnSwitchDb.setAction(actionChooseDatabase);
		// Switch DB stays usable until the first successful login, which disables it.
		btnSwitchDb.setVisible(true);

		JSeparator separator_1 = new JSeparator();

		JLabel lblQuameto = new JLabel("\u00a9 2011-2015 - Northwind Works");
		lblQuameto.setFont(new Font("Verdana", Font.PLAIN, 9));

		JLabel lblVersion = new JLabel("");
		lblVersion.setFont(new Font("Verdana", Font.PLAIN, 9));
		// The same version string is parsed further down to compare against the remote version.
		lblVersion.setText("Version: " + GlobalConstants.programVersion);

		JButton btnExit = new JButton("Exit");
		btnExit.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnExit.setAction(actionExitApplication);
		btnExit.setToolTipText("Exit Application");

		txtDatabasePath = new JTextField();
		txtDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));

		txtBackupPath = new JTextField();
		txtBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		
		// Get the Preferences node of this application.
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		
		// Get how many password attempts is allowed.
		maxPasswordAttempts = prefs.getInt("password_retry", GlobalConstants.defaultPasswordRetry);
		
		// Get database path and file name from the Preferences.
		// Cannot be null reference.
		txtDatabasePath.setText(prefs.get("database_path", 
				GlobalConstants.databasePath + File.separator 
				+ GlobalConstants.databaseFileName));
		
		// Build a String for password label.
		currentDbFileName = "Password For: " 
				+ txtDatabasePath.getText().substring(
						txtDatabasePath.getText().lastIndexOf(File.separator)+1,
						txtDatabasePath.getText().length());
		// The label text depends only on the stored path, so a path without any separator shows
		// the whole string.
		lblPassword.setText(currentDbFileName);
		
		// Layout.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		// Each row is its own sequential group inside one trailing parallel group, with fixed 10
		// or 11 pixel side margins.
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(10)
					.addComponent(lblNoteCaseIcon)
					.addGap(21)
					.addComponent(lblLogin, GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
					.addGap(10))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(1)
					.addComponent(separator, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(10)
					.addComponent(pwdField, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
					.addGap(10))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(11)
					.addComponent(btnOpenNoteCase, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
					.addComponent(btnSwitchDb, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
					.addGap(10))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(1)
					.addComponent(separator_1, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(11)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(lblQuameto, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
						.addComponent(lblVersion, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE))
					.addGap(10)
					.addComponent(btnExit, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
					.addGap(10))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(11)
					.addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
					.addContainerGap())
		);
		// Rows run top to bottom: icon with title, separator, password label, password field, the
		// two buttons, a second separator, then the footer labels beside Exit.
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(4)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(lblNoteCaseIcon)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(25)
							.addComponent(lblLogin, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
					.addGap(7)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblPassword, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(pwdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(9)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(btnOpenNoteCase)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(2)
							.addComponent(btnSwitchDb)))
					.addGap(9)
					.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(lblQuameto)
							.addGap(3)
							.addComponent(lblVersion))
						.addComponent(btnExit))
					.addContainerGap(7, Short.MAX_VALUE))
		);
		// The layout only takes effect once it is installed on the content pane.
		contentPane.setLayout(gl_contentPane);
		
		// Check for a newer version.
		try {
			int newProgramVersion = 0;
			int currentProgramVersion = 0;
			
			// The Desktop is obtained before any network access; where it is unsupported the
			// exception lands in the outer catch and the whole check is skipped.
			Desktop desktop = Desktop.getDesktop();
			
			// The local version number is the digits after the last dot; for example "1.2.345"
			// gives 345.
			currentProgramVersion = 
					Integer.parseInt(GlobalConstants.programVersion.substring(
							GlobalConstants.programVersion.lastIndexOf(".")+1, 
							GlobalConstants.programVersion.length()));
			// Connect to Web Site.
			URL iFile = new URL("http://updates.example/notecase-pc/NewProgramVersion.txt");
			// Scan the entire document.
			String inputLine = new Scanner(iFile.openStream(), "UTF-8").useDelimiter("\\A").next();
			// The text must end with a dot followed by at least six characters, and those six are
			// parsed: for example "x.000346" gives 346. If fewer than six follow, the exception is
			// caught below.
			inputLine = inputLine.substring(inputLine.lastIndexOf(".")+1, 
							inputLine.lastIndexOf(".") + 7);
			newProgramVersion = Integer.parseInt(inputLine);
			// Comparison is numeric, so 346 against a local 345 triggers the prompt, while an
			// equal or lower number does nothing.
			if (newProgramVersion > currentProgramVersion) {
				int response = JOptionPane.showConfirmDialog (frameLgm, 
						"A New Version of URSafe NoteCase-PC is available !"
						+ "\n\n" 
						+ "Click YES do Download Now or\n"
						+ "Click NO to do it later."
						+ "\n\n", 
						"New Version Available !" ,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// Choosing YES opens the browser page and then exits, even if browse threw; those
				// exceptions are only printed.
				if (response == JOptionPane.YES_OPTION){
					URI uri = null;
					// Open Default Web Browser.
					try {
						uri = new URI("http://www.vendor.example/ursafe-notecase-pc#TOC-buy-notecase");						
						desktop.browse(uri);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} catch (URISyntaxException use) {
						use.printStackTrace();
					}
					// Close Program.
					exitApplication();
				}
			}			
		} catch (Exception e) {
			// Network, parsing or desktop failures are printed, and the login window carries on as
			// normal.
			e.printStackTrace();
		}
	}

	/**
	 * Action that handles {@link #pwdField} password entry.
	 * 
	 */
	private class PasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public PasswordField() {
			putValue(NAME, "Password");
			putValue(SHORT_DESCRIPTION, "Enter password");
		}
		public void actionPerformed(ActionEvent e) {
			// Only focus moves here; the password is read when the open action runs.
			btnOpenNoteCase.requestFocusInWindow();			
		}
	}
	
	/**
	 * Action that handles the Exit button click.
	 * 
	 */
	private class ExitApplication extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ExitApplication() {
			putValue(NAME, "Exit");
			putValue(SHORT_DESCRIPTION, "Exit Application");
		}
		public void actionPerformed(ActionEvent e) {
			// Delegates to the static cleanup shared with the update prompt.
			exitApplication();
		}
	}
	
	/**
	 * Action that handles {@link #btnOpenNoteCase} button click.
	 * 
	 */
	private class OpenNoteCase extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public OpenNoteCase() {
			putValue(NAME, "Open NoteCase");
			putValue(SHORT_DESCRIPTION, "Open List of Documents");
		}
		public void actionPerformed(ActionEvent e) {
			// Makes this Window retain focus for timeToHide amount of seconds.
			// Avoid close during background verification.
			// Start in case tc is null.
			// If tc is not null then retain focus.
			if (tc == null) {
				// Same timer handling as the componentShown listener, so the window stays up while
				// the vault is opened.
				tc = new TimerControl();
				tc.startTimer();
			}
			else {
				// Set Time to Hide again.
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}			
			
			// Turns the char array into a String, which is kept in pwdSave and handed to the
			// business object as the key.
			pwdSave = String.valueOf(pwdField.getPassword());
			
			// Remember 8 and 24 !			
			if (pwdSave.length() >= 8 && pwdSave.length() <= 24) {
				// Wait cursor covers the vault open and is reset just after, whatever the result.
				lgm.frameLgm.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Shared singleton; an already open vault is closed first so the new key is
				// applied to a fresh open.
				bo = NoteCaseDocsBO.getInstance();
				// Close Vault if currently open.
				if (NoteCaseDocsBO.isVaultOpen()) {
					bo.closeVault();
				}
				// Set the key on the shared business object instance.
				bo.setKey(pwdSave);
				// A false result means either a wrong password or a new empty database;
				// isNewDatabase tells the two apart.
				boolean res = bo.openVault();
				lgm.frameLgm.setCursor(Cursor.getDefaultCursor());
				
				if (res == false) {
					// Wrong password: the field is cleared and the counter goes up.
					if (!bo.isNewDatabase()) {
						pwdField.setText("");
						pwdField.requestFocusInWindow();
						passwordAttempts++;
						// With a limit of 3, failures 1 to 3 show the numbered message and the 4th
						// takes the deletion branch.
						if (passwordAttempts <= maxPasswordAttempts) {
							JOptionPane.showMessageDialog (frameLgm, 
									"Password error! (" + passwordAttempts+ ")",
									"Password Error", 
									JOptionPane.ERROR_MESSAGE);
						}
						else {
							// Database deleted !!!
							txtDatabasePath.setText(prefs.get("database_path", 
									GlobalConstants.databasePath + File.separator 
									+ GlobalConstants.databaseFileName));
							// The path is read again from Preferences, so a file chosen through
							// Switch DB is the one deleted and recreated empty.
							File dbFile = new File(txtDatabasePath.getText());
							dbFile.delete();
					        try {
								dbFile.createNewFile();
							} catch (IOException e1) {
								Log.error(TAG + " >> OpenNoteCase: " + e1);
							}
							JOptionPane.showMessageDialog (frameLgm, 
									"You reached the maximum number of Password attempts."
									+ "\n" + "Database deleted!",
									"Password Error", 
									JOptionPane.ERROR_MESSAGE);
						}
						// Returning keeps the login window open for another attempt.
						return;
					}
					else {
						// A new database resets the counter, and the user must press Open again to
						// get in.
						passwordAttempts = 0;
						btnOpenNoteCase.requestFocusInWindow();
						JOptionPane.showMessageDialog (frameLgm, "New Database created!"
								+ "\n\n" + "Now you can start using it."
								+ "\n" + "Click Open NoteCase again."
								+ "\n\n" + "The password entered will be validated only after"
								+ "\n" + "the first record inserted.",
								"New Database !", 
								JOptionPane.INFORMATION_MESSAGE);
						// Returns without opening the document list.
						return;
					}					
				}
											
				// Password OK !
				lgm.frameLgm.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The field is cleared before the next window is shown, so the password does not
				// stay on screen.
				pwdField.setText("");
				pwdField.requestFocusInWindow();
				// Once a vault is open, the database can no longer be switched from this window.
				btnSwitchDb.setEnabled(false);
				passwordAttempts = 0;
				
				fec.showManageDocuments();
				lgm.frameLgm.setCursor(Cursor.getDefaultCursor());
				// The document window is shown before the login window is hidden.
				fec.hideLoginMain();
			}
			else{
				// The length is counted in characters of the field, so 7 or 25 characters are
				// rejected before the vault is touched.
				pwdField.requestFocusInWindow();
				JOptionPane.showMessageDialog (frameLgm, "Password must have between 8 and 24 letters or digits."
														+ "\n" + "Larger passwords are more secure.",
														"Password Error", 
														JOptionPane.ERROR_MESSAGE);
				return;
			}			
		}
	}
	
	/**
	 * Action that handles {@link #btnSwitchDb} button click.
	 * 
	 * 
	 */	
	private class ChooseDatabase extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ChooseDatabase() {
			putValue(NAME, "Switch DB");
			putValue(SHORT_DESCRIPTION, "Choose a different Database");
			
		}
		public void actionPerformed(ActionEvent e) {
			// The chooser opens at the stored database path, or at the default path when none is
			// stored.
			txtDatabasePath.setText(prefs.get("database_path", 
					GlobalConstants.databasePath + File.separator 
					+ GlobalConstants.databaseFileName));
			JFileChooser fChooser = new JFileChooser(txtDatabasePath.getText());
			// Suggested name for a new database file.
			fChooser.setSelectedFile(new File("untitled-NoteCase.db"));
			fChooser.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Directories stay visible for navigation, and files pass only if the name
					// ends in .db in any letter case.
					if (f.getName().toLowerCase().endsWith(".db") || f.isDirectory()) {
						return true;
					}
					return false;
				}

				@Override
				public String getDescription() {
					return "*.db - NoteCase Databases";
				}
			});
			// A save dialog lets the user type a name that does not exist yet, which creates a new
			// database on the next open.
			int returnVal = fChooser.showSaveDialog(txtDatabasePath);
			// Cancelling leaves the path, the label and the Preferences unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooser.getSelectedFile().toString();
				
				// Check if selectedFile already has a .db or .DB extension.
				if (selectedFile.substring(selectedFile.length() - 3, selectedFile.length()).equalsIgnoreCase(".db")) {
					// A name already ending in .db in any case is kept, so "Work.DB" stays as it
					// is.
					txtDatabasePath.setText(selectedFile);
				} else {
					// Otherwise .db is appended, so "Work" becomes "Work.db".
					txtDatabasePath.setText(selectedFile + ".db");
				}
				
				// Save path to Preferences.
				prefs.put("database_path", txtDatabasePath.getText());
				// Update label.
				String dirDbPath = txtDatabasePath.getText().substring(0, txtDatabasePath.getText().lastIndexOf(File.separator));
				// The file name after the last separator feeds both the label and the backup name.
				String dbFileName = txtDatabasePath.getText().substring(
						txtDatabasePath.getText().lastIndexOf(File.separator) + 1, 
						txtDatabasePath.getText().length());
				lblPassword.setText("Password for: " + dbFileName);
				
				// Reset Backup path.
				// Rename file to ex.: [databaseName]Backup.xml.
				String bkFileName = dbFileName.substring(0, dbFileName.lastIndexOf(".")) + "Backup" + ".xml"; 
				// The backup goes into a Backup folder beside the database; for example
				// /home/u/Work.db gives /home/u/Backup/WorkBackup.xml.
				dirDbPath = dirDbPath + File.separator + "Backup" + File.separator + bkFileName;
				// Store Backup path into Preferences.
				prefs.put("backup_path", dirDbPath);
				try {
					// The flush writes both the database and backup keys to the store; a failure
					// is only logged.
					prefs.flush();
				} catch (BackingStoreException e1) {
					Log.error(TAG + " >> ChooseDatabase: " + e1);
				}
				pwdField.requestFocusInWindow();
			}			
		}
	}
	
	/**
	 * Perform Application cleanup.
	 * 
	 */
	public static void exitApplication() {
		// The log file is removed only if it is empty, and only when logging goes to a file.
		if (lc != null && lc.isLogToFile()) {
			lc.deleteEmptyLogFile();
		}
		lc = null;
		// Open frames are disposed and the timer is stopped before the JVM exits with status 0.
		fec.disposeLiveFrames();
		if (tc != null) {
			tc.stopTimer();
		}
		System.exit(0);
	}

	/**
	 * Return only one instance of this Class.
	 * <p>
	 * @return	Only one instance of this Class.
	 */
	public static LoginMain getInstance() {
		// Returns null until main has created the instance.
		return lgm;
	}	
}
