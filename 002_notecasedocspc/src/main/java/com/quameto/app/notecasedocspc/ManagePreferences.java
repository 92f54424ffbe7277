package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class ManagePreferences extends JFrame {

	public static ManagePreferences frameNcPreferences = new ManagePreferences();
	private static final long serialVersionUID = 1L;
	private int prefTimeToHide;
	private int prefPasswordRetry;
	private int prefSmtpPort;
	private int prefTcpPort;
	private JPanel contentPane;
	private JTextField txfDatabasePath;
	private JTextField txfBackupPath;
	private JTextField txfTimeToHide;
	private JTextField txfPasswordRetry;
	private JTextField txfSmtpServer;
	private JTextField txfSmtpPort;
	private JCheckBox ckbSmtpAuth;
	private JTextField txfEmailFrom;
	private JTextField txfEmailTo;
	private JTextField txfUserId;
	private JButton btnBrowseDatabasePath;
	private JButton btnBrowseBackupPath;
	private JButton btnOk;
	
	private final Action actionCancelButton = new CancelButton();
	private final Action actionBrowseDatabasePath = new BrowseDatabasePath();
	private final Action actionBrowseBackupPath = new BrowseBackupPath();
	private final Action actionOk = new Ok();
	private final Action actionSmtpAuth = new SmtpAuth();
	private final Action actionEnableSynch = new EnableSynch();
	private Preferences prefs;
	private JPasswordField pwfPassword;
	private JTextField txfTcpPort;
	private JTextField txfLanIpAddress;
	private JTextField txfDnsAddress;
	private JCheckBox ckbEnableSynch;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frameNcPreferences = new ManagePreferences();
					frameNcPreferences.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public ManagePreferences() {
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(ManagePreferences.class.getResource("/resources/notecase_128x128.png")));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				ManageDocuments.frameManageDocuments.timer.start();
				ManageDocuments.frameManageDocuments.setVisible(true);
			}
		});
		setResizable(false);
		setTitle("URSafe NoteCase - PC");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 400, 640);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblNoteCaseImage = new JLabel("");
		lblNoteCaseImage.setIcon(new ImageIcon(ManagePreferences.class.getResource("/resources/notecase_48x48.png")));
		lblNoteCaseImage.setBounds(10, 4, 48, 48);
		contentPane.add(lblNoteCaseImage);
		
		JLabel lblPreferences = new JLabel("Preferences");
		lblPreferences.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreferences.setFont(new Font("Verdana", Font.BOLD, 22));
		lblPreferences.setBounds(138, 30, 246, 22);
		contentPane.add(lblPreferences);
		
		JSeparator separatorTop = new JSeparator();
		separatorTop.setBounds(0, 63, 396, 2);
		contentPane.add(separatorTop);

		/*
		 * Populate data
		 */
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		prefTimeToHide = prefs.getInt("time_to_hide", 60);
		prefPasswordRetry = prefs.getInt("password_retry", 3);
		prefSmtpPort = prefs.getInt("smtp_port", 587);
		prefTcpPort = prefs.getInt("sync_tcp_port", 54555);
		
		JLabel lblTimeToHide = new JLabel("Time to Hide Document Window (in seconds)");
		contentPane.add(lblTimeToHide);
		lblTimeToHide.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblTimeToHide.setBounds(10, 79, 305, 14);
		
		txfTimeToHide = new JTextField();
		contentPane.add(txfTimeToHide);
		txfTimeToHide.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfTimeToHide.setBounds(322, 76, 62, 20);
		txfTimeToHide.setColumns(10);
		txfTimeToHide.setText(String.valueOf(prefTimeToHide));
		
		JLabel lblMaximumNumberOf = new JLabel("Maximum number of Password Retries");
		contentPane.add(lblMaximumNumberOf);
		lblMaximumNumberOf.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblMaximumNumberOf.setBounds(10, 104, 305, 14);
				
		txfPasswordRetry = new JTextField();
		contentPane.add(txfPasswordRetry);
		txfPasswordRetry.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfPasswordRetry.setBounds(322, 101, 62, 20);
		txfPasswordRetry.setColumns(10);
		txfPasswordRetry.setText(String.valueOf(prefPasswordRetry));
		
		JLabel lblDatabasePath = new JLabel("DataBase Path");
		contentPane.add(lblDatabasePath);
		lblDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblDatabasePath.setBounds(10, 129, 163, 14);
		
		btnBrowseDatabasePath = new JButton("Browse");
		contentPane.add(btnBrowseDatabasePath);
		btnBrowseDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnBrowseDatabasePath.setToolTipText("Choose the desired Database Path and Filename");
		btnBrowseDatabasePath.setAction(actionBrowseDatabasePath);
		btnBrowseDatabasePath.setBounds(295, 125, 89, 23);
		
		txfDatabasePath = new JTextField();
		contentPane.add(txfDatabasePath);
		txfDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDatabasePath.setBounds(10, 154, 374, 20);
		txfDatabasePath.setColumns(10);
		txfDatabasePath.setText(prefs.get("database_path", GlobalConstants.databasePath+File.separator+GlobalConstants.databaseFileName));
		
		JLabel lblBackupPath = new JLabel("Back-up Path");
		contentPane.add(lblBackupPath);
		lblBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblBackupPath.setBounds(10, 185, 163, 14);
		
		btnBrowseBackupPath = new JButton("Browse");
		contentPane.add(btnBrowseBackupPath);
		btnBrowseBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnBrowseBackupPath.setToolTipText("Choose the desired Backup Path and Filename");
		btnBrowseBackupPath.setAction(actionBrowseBackupPath);
		btnBrowseBackupPath.setBounds(295, 181, 89, 23);
		
		txfBackupPath = new JTextField();
		contentPane.add(txfBackupPath);
		txfBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfBackupPath.setBounds(10, 210, 374, 20);
		txfBackupPath.setColumns(10);
		txfBackupPath.setText(prefs.get("backup_path", GlobalConstants.databaseBackupPath+File.separator+GlobalConstants.databaseBackupFileName));
		
		JLabel lblBackupEmailOptions = new JLabel("Backup Email Options");
		contentPane.add(lblBackupEmailOptions);
		lblBackupEmailOptions.setFont(new Font("Verdana", Font.BOLD, 11));
		lblBackupEmailOptions.setBounds(10, 241, 277, 14);
		
		JLabel lblSmtpServer = new JLabel("SMTP Server");
		contentPane.add(lblSmtpServer);
		lblSmtpServer.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblSmtpServer.setBounds(10, 266, 89, 14);
		
		txfSmtpServer = new JTextField();
		contentPane.add(txfSmtpServer);
		txfSmtpServer.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfSmtpServer.setText("smtp.gmail.com");
		txfSmtpServer.setBounds(109, 266, 275, 20);
		txfSmtpServer.setColumns(10);
		txfSmtpServer.setText(prefs.get("smtp_server", GlobalConstants.defaultSmtpServer));
		
		JLabel lblSmtpPort = new JLabel("SMTP Port");
		contentPane.add(lblSmtpPort);
		lblSmtpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblSmtpPort.setBounds(10, 291, 89, 14);
		
		txfSmtpPort = new JTextField();
		contentPane.add(txfSmtpPort);
		txfSmtpPort.setText(String.valueOf(prefs.getInt("smtp_port", 587)));
		txfSmtpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfSmtpPort.setBounds(109, 289, 48, 20);
		txfSmtpPort.setColumns(10);
		txfSmtpPort.setText(String.valueOf(prefSmtpPort));
		
		JLabel lblSmtpAuthentication = new JLabel("SMTP Authentication");
		contentPane.add(lblSmtpAuthentication);
		lblSmtpAuthentication.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblSmtpAuthentication.setBounds(10, 316, 130, 14);
		
		ckbSmtpAuth = new JCheckBox("");
		contentPane.add(ckbSmtpAuth);
		ckbSmtpAuth.setAction(actionSmtpAuth);
		ckbSmtpAuth.setBounds(146, 313, 97, 23);
		ckbSmtpAuth.setSelected(prefs.getBoolean("smtp_authentic", false));
		
		JLabel lblUserId = new JLabel("User ID");
		contentPane.add(lblUserId);
		lblUserId.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblUserId.setBounds(10, 341, 89, 14);
		
		txfUserId = new JTextField();
		contentPane.add(txfUserId);
		txfUserId.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfUserId.setBounds(109, 339, 275, 20);
		txfUserId.setColumns(10);
		txfUserId.setText(prefs.get("user_id", ""));
		if (ckbSmtpAuth.isSelected() == false) {
			txfUserId.setEnabled(false);
		}
		
		JLabel lblPassword = new JLabel("Password");
		contentPane.add(lblPassword);
		lblPassword.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblPassword.setBounds(10, 366, 89, 14);
		
		pwfPassword = new JPasswordField();
		contentPane.add(pwfPassword);
		pwfPassword.setBounds(109, 364, 275, 20);
		pwfPassword.setText(prefs.get("password", ""));
		if (ckbSmtpAuth.isSelected() == false) {
			pwfPassword.setEnabled(false);
		}
		
		JLabel lblEmailFrom = new JLabel("Email From");
		contentPane.add(lblEmailFrom);
		lblEmailFrom.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblEmailFrom.setBounds(10, 391, 89, 14);
		
		txfEmailFrom = new JTextField();
		contentPane.add(txfEmailFrom);
		txfEmailFrom.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfEmailFrom.setBounds(109, 389, 275, 20);
		txfEmailFrom.setColumns(10);
		txfEmailFrom.setText(prefs.get("email_from", ""));
		
		JLabel lblEmailTo = new JLabel("Email To");
		contentPane.add(lblEmailTo);
		lblEmailTo.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblEmailTo.setBounds(10, 416, 89, 14);
		
		txfEmailTo = new JTextField();
		contentPane.add(txfEmailTo);
		txfEmailTo.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfEmailTo.setBounds(109, 414, 275, 20);
		txfEmailTo.setColumns(10);
		txfEmailTo.setText(prefs.get("email_to", ""));
		
		JLabel lblSynchOptions = new JLabel("Synchronization Options");
		lblSynchOptions.setFont(new Font("Verdana", Font.BOLD, 11));
		lblSynchOptions.setBounds(10, 441, 374, 14);
		contentPane.add(lblSynchOptions);
					
		JLabel lblEnableSynch = new JLabel("Enable Synchronization");
		lblEnableSynch.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblEnableSynch.setBounds(10, 466, 163, 14);
		contentPane.add(lblEnableSynch);
				
		ckbEnableSynch = new JCheckBox("");
		contentPane.add(ckbEnableSynch);
		ckbEnableSynch.setAction(actionEnableSynch);
		ckbEnableSynch.setBounds(174, 462, 97, 23);
		ckbEnableSynch.setSelected(prefs.getBoolean("sync_enable", false));
		
		JLabel lblTcpPort = new JLabel("TCP Port");
		lblTcpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblTcpPort.setBounds(10, 491, 89, 14);
		contentPane.add(lblTcpPort);
				
		txfTcpPort = new JTextField();
		txfTcpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfTcpPort.setBounds(109, 488, 48, 20);
		contentPane.add(txfTcpPort);
		txfTcpPort.setColumns(10);
		txfTcpPort.setText(String.valueOf(prefTcpPort));
		if (ckbEnableSynch.isSelected() == false) {
			txfTcpPort.setEnabled(false);
		}
		
		JLabel lblLanIpAddress = new JLabel("LAN IP Address");
		lblLanIpAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLanIpAddress.setBounds(10, 516, 89, 14);
		contentPane.add(lblLanIpAddress);
				
		txfLanIpAddress = new JTextField();
		txfLanIpAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfLanIpAddress.setBounds(109, 513, 134, 20);
		contentPane.add(txfLanIpAddress);
		txfLanIpAddress.setColumns(10);
		txfLanIpAddress.setText(prefs.get("sync_lan_ip_addr", "127.0.0.1"));
		if (ckbEnableSynch.isSelected() == false) {
			txfLanIpAddress.setEnabled(false);
		}
		
		JLabel lblDnsAddress = new JLabel("DNS Address");
		lblDnsAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblDnsAddress.setBounds(10, 541, 89, 14);
		contentPane.add(lblDnsAddress);
				
		txfDnsAddress = new JTextField();
		txfDnsAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDnsAddress.setBounds(109, 538, 275, 20);
		contentPane.add(txfDnsAddress);
		txfDnsAddress.setColumns(10);
		txfDnsAddress.setText(prefs.get("sync_dns_addr", "localhost"));
		if (ckbEnableSynch.isSelected() == false) {
			txfDnsAddress.setEnabled(false);
		}
		
		JSeparator separatorBottom = new JSeparator();
		separatorBottom.setBounds(0, 568, 396, 2);
		contentPane.add(separatorBottom);

		btnOk = new JButton("OK");
		btnOk.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOk.setToolTipText("Commit all Preference changes");
		btnOk.setAction(actionOk);
		btnOk.setBounds(198, 578, 89, 23);
		contentPane.add(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnCancel.setToolTipText("Ignore any changes");
		btnCancel.setAction(actionCancelButton);
		btnCancel.setBounds(295, 578, 89, 23);
		contentPane.add(btnCancel);
	}
	
	private class CancelButton extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public CancelButton() {
			putValue(NAME, "Cancel");
			putValue(SHORT_DESCRIPTION, "Ignore any changes");
		}
		public void actionPerformed(ActionEvent e) {
			ManagePreferences.frameNcPreferences.setVisible(false);
			
			/*
			 * Restart the main window's timer
			 */
			ManageDocuments.frameManageDocuments.timer.start();

			ManageDocuments.frameManageDocuments.setVisible(true);
		}
	}

	private class BrowseDatabasePath extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public BrowseDatabasePath() {
			putValue(NAME, "Browse");
			putValue(SHORT_DESCRIPTION, "Choose the desired Database Path and Filename");
		}
		public void actionPerformed(ActionEvent e) {
			JFileChooser fChooserDB = new JFileChooser(txfDatabasePath.getText());
			fChooserDB.setSelectedFile(new File("untitled-NoteCase.db"));
			
			// Only show directories and ".db" files
			fChooserDB.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (!f.getName().toLowerCase().endsWith(".db") && !f.isDirectory()) {
						return false;
					}
					return true;
				}
				public String getDescription() {
					return "*.db - NoteCase Databases";
				}
			});
			
			int returnVal = fChooserDB.showSaveDialog(txfDatabasePath);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserDB.getSelectedFile().toString();

				/*
				 * If the selected file does not have the extension ".db", make sure that it gets added.
				 */
				if (selectedFile.substring(selectedFile.length() - 3, selectedFile.length()).equalsIgnoreCase(".db")) {
					txfDatabasePath.setText(selectedFile);
				}
				else {
					txfDatabasePath.setText(selectedFile + ".db");
				}
			}
		}
	}
	
	private class BrowseBackupPath extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		public BrowseBackupPath() {
			putValue(NAME, "Browse");
			putValue(SHORT_DESCRIPTION, "Choose the desired Backup Path and Filename");
		}
		public void actionPerformed(ActionEvent e) {
			JFileChooser fChooserBK = new JFileChooser(txfBackupPath.getText());
			fChooserBK.setSelectedFile(new File("untitled-NoteCaseBackup.xml"));
			
			// Only show directories and ".xml" files
			fChooserBK.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (!f.getName().toLowerCase().endsWith(".xml") && !f.isDirectory()) {
						return false;
					}
					return true;
				}
				public String getDescription() {
					return "*.xml - NoteCase Backup Files";
				}
			});
			
			int returnVal = fChooserBK.showSaveDialog(txfBackupPath);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserBK.getSelectedFile().toString();

				/*
				 * If the selected file does not have the extension ".xml", make sure that it gets added.
				 */
				if (selectedFile.substring(selectedFile.length() - 4, selectedFile.length()).equalsIgnoreCase(".xml")) {
					txfBackupPath.setText(selectedFile);
				}
				else {
					txfBackupPath.setText(selectedFile + ".xml");
				}
			}
		}
	}

	private class Ok extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public Ok() {
			putValue(NAME, "OK");
			putValue(SHORT_DESCRIPTION, "Commit all Preference changes");
		}
		public void actionPerformed(ActionEvent e) {

			try {
				try {
					prefTimeToHide = Integer.parseInt(txfTimeToHide.getText());
				} catch (NumberFormatException e0) {
					prefTimeToHide = 60;
				}
				try {
					prefPasswordRetry = Integer.parseInt(txfPasswordRetry.getText());
				} catch (NumberFormatException e0) {
					prefPasswordRetry = 3;
				}
				
				prefs.putInt("password_retry", prefPasswordRetry);
				prefs.putInt("time_to_hide", prefTimeToHide);
				prefs.put("database_path", txfDatabasePath.getText());
				prefs.put("backup_path", txfBackupPath.getText());
				prefs.put("smtp_server", txfSmtpServer.getText());
				try {
					prefSmtpPort = Integer.parseInt(txfSmtpPort.getText());
				} catch (NumberFormatException e0) {
					prefSmtpPort = 587;
				}
				prefs.putInt("smtp_port", prefSmtpPort);
				if (ckbSmtpAuth.isSelected()) {
					prefs.putBoolean("smtp_authentic", true);
				} else {
					prefs.putBoolean("smtp_authentic", false);
				}
				prefs.put("user_id", txfUserId.getText());
				prefs.put("password", pwfPassword.getText());
				prefs.put("email_from", txfEmailFrom.getText());
				prefs.put("email_to", txfEmailTo.getText());
				if (ckbEnableSynch.isSelected()) {
					prefs.putBoolean("sync_enable", true);
				} else {
					prefs.putBoolean("sync_enable", false);
				}
				try {
					prefTcpPort = Integer.parseInt(txfTcpPort.getText());
				} catch (NumberFormatException e0) {
					prefTcpPort = 54555;
				}
				prefs.putInt("sync_tcp_port", prefTcpPort);
				prefs.put("sync_lan_ip_addr", txfLanIpAddress.getText());
				prefs.put("sync_dns_addr", txfDnsAddress.getText());
				prefs.flush();			
			} catch (BackingStoreException e1) {
				e1.printStackTrace();
			} finally {
				frameNcPreferences.setVisible(false);
				
				// Pass the time to hide on to the main window
				ManageDocuments.frameManageDocuments.prefTimeToHide = prefTimeToHide;
				ManageDocuments.frameManageDocuments.timeToHide = prefTimeToHide;
				
				/*
				 * Restart the main window's timer
				 */
				ManageDocuments.frameManageDocuments.timer.start();

				ManageDocuments.frameManageDocuments.setVisible(true);
			}
		}
	}
	
	private class SmtpAuth extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SmtpAuth() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "");
		}
		public void actionPerformed(ActionEvent e) {
			if (ckbSmtpAuth.isSelected()) {
				txfUserId.setEnabled(true);
				pwfPassword.setEnabled(true);
			} else {
				txfUserId.setEnabled(false);
				pwfPassword.setEnabled(false);
			} // end if/else
		} // end public actionPerformed
	}

	private class EnableSynch extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public EnableSynch() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "");
		}
		public void actionPerformed(ActionEvent e) {
			if (ckbEnableSynch.isSelected()) {
				txfTcpPort.setEnabled(true);
				txfLanIpAddress.setEnabled(true);
				txfDnsAddress.setEnabled(true);
			} else {
				txfTcpPort.setEnabled(false);
				txfLanIpAddress.setEnabled(false);
				txfDnsAddress.setEnabled(false);
			} // end if/else
		} // end public actionPerformed
	}	

} // end public class ManagePreferences
