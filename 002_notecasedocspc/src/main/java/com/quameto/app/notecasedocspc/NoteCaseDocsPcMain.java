package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.LogControl;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class NoteCaseDocsPcMain {

	public static final NoteCaseDocsPcMain window = new NoteCaseDocsPcMain();

	public JPasswordField pwdField;
	
	public JFrame frmUrsafeNotecase;
	
	public String pwdSave;
	// Start >> License Verify !!!
	public static int retCheckLicense;
	// END >> License Verify !!!

	
	public static void main(String[] args) {
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Logging
				LogControl.writeTo("file"); // file (new Log file) | append (to existing) |
		        Log.set(Log.LEVEL_ERROR); // debug | warn | error
			   	try {
			   		window.frmUrsafeNotecase.setLocationRelativeTo(null);
			   		window.frmUrsafeNotecase.setVisible(true);

			   		// Start >> License Verify !!!
					if (retCheckLicense != 0) {
						// Create window License Manager
						if (LicenseManager.frameLm == null) {
							LicenseManager.frameLm = new LicenseManager();					
						}
						// hide login window
						window.frmUrsafeNotecase.setVisible(false);
						// Open LicenseManager Window
						LicenseManager.frameLm.setLocationRelativeTo(null);
						LicenseManager.frameLm.setVisible(true);
					}
					// END >> License Verify !!!

			   		
			   	} catch (Exception e) {
			   		Log.error("NoteCaseDocsPcMain >> main: " + e);
			   	}
			}
		});

	}

	/**
	 * Create the frame.
	 */
	public NoteCaseDocsPcMain() {
		initialize();
	}

	
	private class ExitApplication extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ExitApplication() {
			putValue(NAME, "Exit");
			putValue(SHORT_DESCRIPTION, "Exit Application");
		}
		public void actionPerformed(ActionEvent e) {
			// Delete logfile if empty !
			LogControl.deleteEmptyLogFile();
			
			System.exit(0);
		}
	}

	private class PasswordField extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public PasswordField() {
			putValue(NAME, "Password");
			putValue(SHORT_DESCRIPTION, "Enter password");
		}
		public void actionPerformed(ActionEvent e) {
			btnOpenNoteCase.requestFocusInWindow();
		}
	}
	
	private class OpenNoteCase extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public OpenNoteCase() {
			putValue(NAME, "Open NoteCase");
			putValue(SHORT_DESCRIPTION, "Open List of Documents");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {

			pwdSave = pwdField.getText();

			if ( (pwdSave.length() < 8) || (pwdSave.length() > 24) ) {
				pwdField.requestFocusInWindow();				
				JOptionPane.showMessageDialog(frmUrsafeNotecase, "Password must have between 8 and 24 letters or digits.\n" +
						"Larger passwords are more secure.", "Password Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			window.frmUrsafeNotecase.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			bo =  NoteCaseDocsBO.getInstance();
			
			if (NoteCaseDocsBO.isVaultOpen()) {
				bo.closeVault();		    					
			}
			bo.setKey(pwdSave);
			
			boolean res = bo.openVault();

			window.frmUrsafeNotecase.setCursor(Cursor.getDefaultCursor());
			
			if (res == false) {
				if (bo.isNewDatabase() == false) {
					pwdField.setText("");
					pwdField.requestFocusInWindow();				
					passwordAttempts++;
					
					if (passwordAttempts <= maxPasswordAttempts) {
						JOptionPane.showMessageDialog(frmUrsafeNotecase, "Password error!"+" ("+ passwordAttempts + ")", "Password Error", JOptionPane.ERROR_MESSAGE);
						return;				
					} else {
						// locate and create a new database with 0 bytes !
						txtDatabasePath.setText(prefs.get("database_path", GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName));
						File dbFile = new File(txtDatabasePath.getText());
						dbFile.delete();
						try {
							dbFile.createNewFile();
						} catch (IOException ex) {
							Log.error("NoteCaseDocsPcMain >> OpenNoteCase: " + ex);
						}
						
						JOptionPane.showMessageDialog(frmUrsafeNotecase, "You reached the maximum number of Password attempts.\nDatabase deleted!",
								"Password Error", JOptionPane.ERROR_MESSAGE);
						return;				
					}
				} else {
					passwordAttempts = 0;					
					btnOpenNoteCase.requestFocusInWindow();
					JOptionPane.showMessageDialog(frmUrsafeNotecase,
							"New Database created!"+"\n\n"+"Now you can start using it.\nClick Open NoteCase again."+"\n\n"+"The password entered will be validated only after\nthe first record inserted.",
							"New Database !", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
			window.frmUrsafeNotecase.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			pwdField.setText("");
			pwdField.requestFocusInWindow();
			btnSwitchDb.setEnabled(false);
			passwordAttempts = 0;
			// Time to hide from Preferences
			int prefTimeToHide = prefs.getInt("time_to_hide", 60);
			ManageDocuments.frameManageDocuments.timeToHide = prefTimeToHide;
			ManageDocuments.frameManageDocuments.timer.start();
			ManageDocuments.frameManageDocuments.setLocationRelativeTo(null); // null = Center of the screen
			ManageDocuments.frameManageDocuments.setVisible(true);
			
			window.frmUrsafeNotecase.setCursor(Cursor.getDefaultCursor());

			window.frmUrsafeNotecase.setVisible(false);
		}
	}
	
	private class ChooseDatabase extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ChooseDatabase() {
			putValue(NAME, "Switch DB");
			putValue(SHORT_DESCRIPTION, "Choose a different Database");
		}
		public void actionPerformed(ActionEvent e) {
			
	    	txtDatabasePath.setText(prefs.get("database_path", GlobalConstants.databasePath + File.separator +
					GlobalConstants.databaseFileName));

			JFileChooser fChooser = new JFileChooser(txtDatabasePath.getText());
			fChooser.setSelectedFile(new File("untitled-NoteCase.db"));
			fChooser.setFileFilter(new FileFilter() {
			    public boolean accept(File f) {
					if (!f.getName().toLowerCase().endsWith(".db") && !f.isDirectory())
					    return false;
			    	return true;
			    }
			    public String getDescription() { 
			    	return "*.db - NoteCase Databases";
			    }
			});
			int returnVal = fChooser.showSaveDialog(txtDatabasePath);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooser.getSelectedFile().toString();
				if (selectedFile.substring(selectedFile.length()-3, selectedFile.length()).equalsIgnoreCase(".db")) {
					txtDatabasePath.setText(selectedFile);
				} else {
					txtDatabasePath.setText(selectedFile + ".db");
				}

				// Database Path
				prefs.put("database_path", txtDatabasePath.getText());				

				// get file name of backup file and databasefile and extract file path
				String dirDbPath = txtDatabasePath.getText().substring(0,txtDatabasePath.getText().lastIndexOf(File.separator));
				String dbFileName = txtDatabasePath.getText().substring(txtDatabasePath.getText().lastIndexOf(File.separator) + 1,txtDatabasePath.getText().length());
				lblPassword.setText("Password for: " + dbFileName);

				// Backup Path				
				String bkFileName = dbFileName.substring(0, dbFileName.lastIndexOf(".")) + "Backup.xml";
				dirDbPath = dirDbPath + File.separator + "Backup" + File.separator + bkFileName;

				prefs.put("backup_path", dirDbPath);

				try {
					prefs.flush();
				} catch (BackingStoreException ex) {
					Log.error("NoteCaseDocsPcMain >> ChooseDatabase: " + ex);
				}
				pwdField.requestFocusInWindow();
	        }
		}
	}

	private final Action actionExitApplication = new ExitApplication();
	private final Action actionOpenNoteCase = new OpenNoteCase();
	private final Action actionPasswordField = new PasswordField();
	private final Action actionChooseDatabase = new ChooseDatabase();

	private JPanel contentPane;

	private JButton btnOpenNoteCase;
	private JButton btnSwitchDb;

	private JTextField txtDatabasePath;
	private JTextField txtBackupPath;

	private JLabel lblPassword;

	private String currentDbFileName = "";
	
	private int passwordAttempts = 0;
	private int maxPasswordAttempts = 0;
	
	private Preferences prefs;

	private NoteCaseDocsBO bo;
	
	private ValidateLicense vl = ValidateLicense.getInstance();
	
	private void initialize() {

		// Start >> License Verify !!!
		
		int expiredLicense = 18;

		vl.CheckFirstRun();
		retCheckLicense = vl.CheckLicense();
		if (retCheckLicense != 0) {
			if (retCheckLicense == expiredLicense) {
				JOptionPane.showMessageDialog(frmUrsafeNotecase,
						"Expired Trial License! "+" (Code="+retCheckLicense+")"+"\n" +
						"Choose a valid License File and launch URSafeNoteCasePC again.",
						"License Error", JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(frmUrsafeNotecase,
						"License file error, corrupted or malformed!"+" (Code="+retCheckLicense+")"+"\n" +
						"The license is invalid or was by some way tampered.\n" +
						"Choose a valid License File and launch URSafeNoteCasePC again.",
						"License Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		// END >> License Verify !!!		
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

		frmUrsafeNotecase = new JFrame();
		frmUrsafeNotecase.setIconImage(Toolkit.getDefaultToolkit().getImage(NoteCaseDocsPcMain.class.getResource("/resources/notecase_128x128.png")));
		frmUrsafeNotecase.setResizable(false);
		frmUrsafeNotecase.setTitle("URSafe NoteCase - PC ");
		frmUrsafeNotecase.setBounds(100, 100, 361, 235);
		frmUrsafeNotecase.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmUrsafeNotecase.setLocationByPlatform(true);
		
		contentPane = new JPanel();
		contentPane.setBounds(0, 0, 361, 235);
		frmUrsafeNotecase.setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblNoteCaseIcon = new JLabel("");
		lblNoteCaseIcon.setBounds(10, 4, 48, 48);
		lblNoteCaseIcon.setIcon(new ImageIcon(NoteCaseDocsPcMain.class.getResource("/resources/notecase_48x48.png")));
		contentPane.add(lblNoteCaseIcon);
		
		JLabel lblLogin = new JLabel("Login");
		lblLogin.setBounds(79, 29, 266, 27);
		lblLogin.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLogin.setFont(new Font("Verdana", Font.BOLD, 22));
		contentPane.add(lblLogin);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(0, 63, 355, 2);
		contentPane.add(separator);
		
		lblPassword = new JLabel("Password for:");
		lblPassword.setBounds(10, 76, 335, 14);
		lblPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		contentPane.add(lblPassword);
		
		pwdField = new JPasswordField();
		pwdField.setBounds(10, 95, 335, 22);
		pwdField.setFont(new Font("Verdana", Font.PLAIN, 11));
		pwdField.setToolTipText("Enter Password");
		pwdField.setAction(actionPasswordField);
		contentPane.add(pwdField);
		
		btnOpenNoteCase = new JButton("Open NoteCase");
		btnOpenNoteCase.setBounds(10, 126, 146, 23);
		btnOpenNoteCase.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOpenNoteCase.setAction(actionOpenNoteCase);
		btnOpenNoteCase.setToolTipText("Open List of Documents");
		contentPane.add(btnOpenNoteCase);

		btnSwitchDb = new JButton("Switch DB");
		btnSwitchDb.setBounds(236, 128, 109, 23);
		btnSwitchDb.setToolTipText("Choose a different Database");
		btnSwitchDb.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnSwitchDb.setAction(actionChooseDatabase);
		btnSwitchDb.setVisible(true);
		contentPane.add(btnSwitchDb);

		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(0, 160, 355, 2);
		contentPane.add(separator_1);
		
		JLabel lblQuameto = new JLabel("Copyright 2011 \u00A9 - Example Corp");
		lblQuameto.setBounds(10, 173, 242, 11);
		lblQuameto.setFont(new Font("Verdana", Font.PLAIN, 9));
		contentPane.add(lblQuameto);
		
		JLabel lblVersion = new JLabel("");
		lblVersion.setBounds(10, 187, 242, 11);
		lblVersion.setFont(new Font("Verdana", Font.PLAIN, 9));
		contentPane.add(lblVersion);
		lblVersion.setText("Version: " + GlobalConstants.programVersion);

		JButton btnExit = new JButton("Exit");
		btnExit.setBounds(262, 173, 83, 23);
		btnExit.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnExit.setAction(actionExitApplication);
		btnExit.setToolTipText("Exit Application");
		contentPane.add(btnExit);

        txtDatabasePath = new JTextField();
        txtDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
        
        txtBackupPath = new JTextField();
        txtBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));

        // Preferences
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);		

		// Max Password Attempts
		maxPasswordAttempts = prefs.getInt("password_retry", 3);
		
		// Database Path
		txtDatabasePath.setText(prefs.get("database_path", GlobalConstants.databasePath + File.separator +
				GlobalConstants.databaseFileName));
		
		// Show only *.db file name !
		currentDbFileName = "Password For: " + txtDatabasePath.getText().substring(txtDatabasePath.getText().lastIndexOf(File.separator) + 1, 
				txtDatabasePath.getText().length());
		lblPassword.setText(currentDbFileName);

		// Check for a new version on the update server
		int newProgramVersion = 0;
		int currentProgramVersion = 0;
		String remoteFile = "";
		URI uri = null;
		URL iFile = null;
		try {
			Desktop desktop = Desktop.getDesktop();
			currentProgramVersion = Integer.parseInt(GlobalConstants.programVersion.substring(GlobalConstants.programVersion.lastIndexOf(".") + 1, GlobalConstants.programVersion.length()));
			iFile = new URL("http://downloads.notecase-vendor.example/URSafeNoteCasePC/NewProgramVersion.txt");
			remoteFile = new Scanner(iFile.openStream(), "UTF-8").useDelimiter("\\A").next();
			remoteFile = remoteFile.substring(remoteFile.lastIndexOf(".") + 1, remoteFile.lastIndexOf(".") + 7);
			newProgramVersion = Integer.parseInt(remoteFile);
			if (newProgramVersion > currentProgramVersion) {
				int response = JOptionPane.showConfirmDialog(frmUrsafeNotecase,
						"A New Version of URSafeNoteCase-PC is available !\n\nClick YES do Download Now or\nClick NO to do it later.\n\n",
						"New Version Available !", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					try {
						uri = new URI("http://www.notecase-vendor.example/ursafe-notecase-pc#TOC-buy-notecase");
						desktop.browse(uri);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} catch (URISyntaxException use) {
						use.printStackTrace();
					}
					// Delete logfile if empty !
					LogControl.deleteEmptyLogFile();
					System.exit(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
