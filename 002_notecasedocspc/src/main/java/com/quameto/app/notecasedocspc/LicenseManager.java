package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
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
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class LicenseManager extends JFrame {

	public static LicenseManager frameLm;
	
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	
	private String wDatabasePath;
	
	private final Action actionOpenLicense = new OpenLicense();
	private final Action actionClose = new Close();
	private final Action actionBuyLicense = new BuyLicense();
	private ValidateLicense vl;
	
	/**
	 * Launch the application.
	 * @param args
	 */
	
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					if (frameLm == null) {
						frameLm = new LicenseManager();
					}
					frameLm.setVisible(true);
				} catch (Exception e) {
					Log.error("LicenseManager >> main: " + e);
				}
			}
		});
	}

	/**
	 * Create the frame.
	 * 
	 */
	public LicenseManager() {

		setResizable(false);
		setTitle("URSafe NoteCase - PC");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				LicenseManager.class.getResource("/resources/notecase_128x128.png")));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 402, 332);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblLicenseImage = new JLabel("");
		lblLicenseImage.setIcon(new ImageIcon(LicenseManager.class.getResource("/resources/license_54x54.png")));
		lblLicenseImage.setBounds(10, 3, 54, 54);
		contentPane.add(lblLicenseImage);
		
		JLabel lblLicenseManagement = new JLabel("License Management");
		lblLicenseManagement.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLicenseManagement.setFont(new Font("Verdana", Font.BOLD, 17));
		lblLicenseManagement.setBounds(72, 23, 306, 27);
		contentPane.add(lblLicenseManagement);
		
		javax.swing.JSeparator separator = new javax.swing.JSeparator();
		separator.setBounds(0, 59, 388, 2);
		contentPane.add(separator);
		
		JLabel lblInstalledLicence = new JLabel("Installed Licence:");
		lblInstalledLicence.setFont(new Font("Verdana", Font.BOLD, 11));
		lblInstalledLicence.setBounds(10, 68, 368, 14);
		contentPane.add(lblInstalledLicence);
		
		JLabel lblLicenseType = new JLabel("New label");
		lblLicenseType.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLicenseType.setBounds(32, 93, 346, 14);
		contentPane.add(lblLicenseType);
		
		JLabel lblLicenseForFrom = new JLabel("New label");
		lblLicenseForFrom.setFont(new Font("Verdana", Font.BOLD, 11));
		lblLicenseForFrom.setBounds(10, 118, 368, 14);
		contentPane.add(lblLicenseForFrom);
		
		JLabel lblLicenseUserName = new JLabel("New label");
		lblLicenseUserName.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLicenseUserName.setBounds(32, 143, 346, 14);
		contentPane.add(lblLicenseUserName);
		
		JLabel lblLicenseUserEmail = new JLabel("New label");
		lblLicenseUserEmail.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLicenseUserEmail.setBounds(32, 168, 346, 14);
		contentPane.add(lblLicenseUserEmail);
		
		JLabel lblLicenseDate = new JLabel("New label");
		lblLicenseDate.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLicenseDate.setBounds(32, 193, 346, 14);
		contentPane.add(lblLicenseDate);
		
		JLabel lblLicenseSupport = new JLabel("For support email to: support@acme.example");
		lblLicenseSupport.setFont(new Font("Verdana", Font.PLAIN, 11));
		lblLicenseSupport.setBounds(32, 218, 346, 14);
		contentPane.add(lblLicenseSupport);
		
		javax.swing.JSeparator separator_1 = new javax.swing.JSeparator();
		separator_1.setBounds(0, 249, 388, 2);
		contentPane.add(separator_1);
		
		JButton btnOpenLicense = new JButton("Open License");
		btnOpenLicense.setAction(actionOpenLicense);
		btnOpenLicense.setToolTipText("Open License File");
		btnOpenLicense.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOpenLicense.setBounds(10, 262, 115, 23);
		contentPane.add(btnOpenLicense);
		
		JButton btnBuyLicense = new JButton("Buy License");
		btnBuyLicense.setAction(actionBuyLicense);
		btnBuyLicense.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnBuyLicense.setToolTipText("Go to Acme site");
		btnBuyLicense.setBounds(135, 262, 115, 23);
		contentPane.add(btnBuyLicense);
		
		vl = ValidateLicense.getInstance();
		ValidateLicense.UserData ud = vl.getUd();
		
		if (ud.getUserName()!=null) {
			if (ud.getUserName().equals("Quameto Software")) {
				int daysToExpire = 30 - ud.getDeltaDays();
				lblLicenseType.setText("Trial Version ("+daysToExpire+" days to expire)");
				lblLicenseForFrom.setText("Licensed From:");
			} else {
				lblLicenseType.setText("Permanent License");
				lblLicenseForFrom.setText("Licensed To:");
			}
			lblLicenseUserName.setText(ud.getUserName());
			lblLicenseUserEmail.setText(ud.getUserEmail());
			lblLicenseDate.setText("Licensed since: "+ud.getLicenseDate());
		}
		
		JButton btnClose = new JButton("Close");
		btnClose.setAction(actionClose);
		btnClose.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnClose.setBounds(289, 263, 89, 23);
		contentPane.add(btnClose);
		
        Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
        wDatabasePath = prefs.get("database_path",
        		GlobalConstants.databasePath+File.separator);

	}

	// Open License
	private class OpenLicense extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public OpenLicense() {
			putValue(NAME, "Open License");
			putValue(SHORT_DESCRIPTION, "Open License File");
		}
		public void actionPerformed(ActionEvent e) {
			
			int returnVal = 0;
			int retValidateLicense = 0;
			int retCheckLicense = 0;
			
			JFileChooser fChooserDB = new JFileChooser(wDatabasePath);
			fChooserDB.setSelectedFile(new File("License-untitled.xml"));
			fChooserDB.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".xml") || f.isDirectory()) {
						return true;
					} else {
						return false;
					}
				}
				public String getDescription() {
					return "*.xml - License Files";
				}
			});
			
			returnVal = fChooserDB.showSaveDialog(LicenseManager.this);
			if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserDB.getSelectedFile().toString();

				if (selectedFile.substring(selectedFile.length()-4, selectedFile.length()).equalsIgnoreCase(".xml")) {
					retValidateLicense = vl.EnterNewLicense(selectedFile);
				} else {
					retValidateLicense = vl.EnterNewLicense(selectedFile + ".xml");
				}
				
				if (retValidateLicense == 0) {
					retCheckLicense = vl.CheckLicense(); 
					if (retCheckLicense == 0) {
						JOptionPane.showMessageDialog(contentPane, "New License Validated (Code "+retCheckLicense+").", "New License", JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(contentPane, "Invalid License file (Code "+retCheckLicense+").", "New License", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(contentPane, "Error in License File (Code "+retValidateLicense+").", "New License", JOptionPane.ERROR_MESSAGE);
				}
				frameLm.setVisible(false);
				frameLm = null;
				frameLm = new LicenseManager();
			}
		}
	}
	
	// Close
	private class Close extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public Close() {
			putValue(NAME, "Close");
			putValue(SHORT_DESCRIPTION, "Close");
		}
		public void actionPerformed(ActionEvent e) {
			frameLm.setVisible(false);
		}
	}

	// Buy License
	private class BuyLicense extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public BuyLicense() {
			putValue(NAME, "Buy License");
			putValue(SHORT_DESCRIPTION, "Go to Acme site");
		}

		public void actionPerformed(ActionEvent e) {
			String quametoSite =
					"http://www.acme.example/desenvolvimento/ursafe-notecase-pc#TOC-buy-notecase";
			try {
				Desktop.getDesktop().browse(new URI(quametoSite));
			} catch (Exception er) {
				Log.error("LicenseManager >> BuyLicense: " + er);
			}
		}
	}
}
