/*
 * Shows a fixed-size preferences window with five tabs and keeps its fields in step with a
 * per-user java.util.prefs node. initialize builds the widgets, then reads each key from that node
 * and fills the fields, using GlobalConstants values when a key is absent; a stored password is
 * decrypted before it is shown. The OK action checks the two security numbers and writes every
 * field back, encrypting the password. It then flushes the node, refreshes the shared TimerControl
 * and returns to the documents window; Cancel returns without writing anything. The controller,
 * timer and documents-window references are static and reassigned by each construction, and mouse
 * movement over the frame resets the timer's time to hide to its preferred value.
 */
package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Every widget field is created in initialize and read later by the inner Action classes. Those
 * actions only fire on user input, which comes after construction has finished.
 */
public class ManagePreferences extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * These hold the last value read from the store or parsed by OK. They match their text fields
	 * only at those two moments, not while the user is typing.
	 */
	private int prefTimeToHide;
	private int prefPasswordRetry;

	/**
	 * Same pattern as the security values: at load it comes from the store, and at OK it comes
	 * from the text field, with the default used when the text does not parse.
	 */
	private int prefSmtpPort;
	
	/**
	 * Filled at load from the sync_tcp_port key and at OK from txfTcpPort, with the same fallback
	 * to the default on a parse failure.
	 */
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

	/**
	 * Actions are field initializers, so they exist before the constructor body calls initialize,
	 * which attaches them with setAction. setAction also replaces each button's text and tool tip
	 * with the action's NAME and SHORT_DESCRIPTION.
	 */
	private final Action actionCancelButton = new ActionCancelButton();
	private final Action actionBrowseDatabasePath = new ActionBrowseDatabasePath();
	private final Action actionBrowseBackupPath = new ActionBrowseBackupPath();
	private final Action actionOk = new ActionOk();
	private final Action actionSmtpAuth = new ActionSmtpAuth();
	private final Action actionEnableSynch = new ActionEnableSynch();

	/**
	 * Opened near the end of initialize. Every read at load time and every write in ActionOk goes
	 * through this one node.
	 */
	private Preferences prefs;
	private JPasswordField pwfPassword;
	private JTextField txfTcpPort;
	private JTextField txfLanIpAddress;
	private JTextField txfDnsAddress;
	private JCheckBox ckbEnableSynch;
	private JCheckBox ckbViewToolBar;

	/**
	 * Static, so all instances share them and each construction overwrites them. The inner actions
	 * and the mouse listener reach the controller, timer and documents window through these.
	 */
	private static FrontEndController fec;
	private static TimerControl tc;
	private static ManageDocuments md;

	/**
	 * Create the frame.
	 */
	public ManagePreferences() {
		// Any mouse movement over the frame sets the timer's time to hide back to its preferred
		// value, so activity in this window keeps resetting it.
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// tc is assigned a few lines below. The listener only reads it when an event
				// arrives, not when the listener is registered.
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});

		// md is fetched from the controller, so fec must be assigned first. initialize runs after
		// all three assignments; the actions it attaches call fec, md and tc.
		fec = FrontEndController.getInstance();
		md = fec.getManageDocumentsInstance();
		tc = TimerControl.getInstance();

		initialize();
	}

	private void initialize() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(ManagePreferences.class.getResource("/resources/notecase_128x128.png")));
		setResizable(false);
		setTitle("URSafe NoteCase - PC");
		// Closing with the window's own close button ends the whole application, unlike Cancel,
		// which goes back to the documents window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 429, 386);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Absolute layout: every top-level component below is placed with setBounds.
		// setResizable(false) keeps those coordinates matching the 429 by 386 window.
		contentPane.setLayout(null);

		JLabel lblNoteCaseImage = new JLabel("");
		lblNoteCaseImage.setIcon(new ImageIcon(ManagePreferences.class.getResource("/resources/notecase_48x48.png")));
		lblNoteCaseImage.setBounds(10, 4, 48, 48);
		contentPane.add(lblNoteCaseImage);

		JLabel lblPreferences = new JLabel("Preferences");
		lblPreferences.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreferences.setFont(new Font("Verdana", Font.BOLD, 22));
		lblPreferences.setBounds(167, 30, 246, 22);
		contentPane.add(lblPreferences);

		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(0, 63, 423, 2);
		contentPane.add(separator_1);

		JSeparator separator = new JSeparator();
		separator.setBounds(0, 308, 423, 2);
		contentPane.add(separator);

		btnOk = new JButton("OK");
		btnOk.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOk.setToolTipText("Commit all Preference changes");
		// setAction replaces the "OK" text and tool tip given above with the action's NAME and
		// SHORT_DESCRIPTION, which here hold the same strings.
		btnOk.setAction(actionOk);
		btnOk.setBounds(227, 321, 89, 23);
		contentPane.add(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnCancel.setToolTipText("Ignore any changes");
		btnCancel.setAction(actionCancelButton);
		btnCancel.setBounds(324, 321, 89, 23);
		contentPane.add(btnCancel);

		// Five tabs, each laid out with its own GroupLayout; the order of the addTab calls sets
		// the order of the tabs.
		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setFont(new Font("Verdana", Font.PLAIN, 11));
		tabbedPane.setBounds(10, 76, 401, 221);
		contentPane.add(tabbedPane);

		JPanel tpnlGeneral = new JPanel();
		tabbedPane.addTab("General", null, tpnlGeneral, null);

		JLabel lblViewToolBar = new JLabel("View Tool Bar");
		lblViewToolBar.setForeground(Color.DARK_GRAY);
		lblViewToolBar.setFont(new Font("Verdana", Font.PLAIN, 11));

		ckbViewToolBar = new JCheckBox("");
		ckbViewToolBar.setFont(new Font("Verdana", Font.PLAIN, 11));
		// This default is overwritten when the stored view_toolbar value is read near the end of
		// initialize.
		ckbViewToolBar.setSelected(true);
		GroupLayout gl_tpnlGeneral = new GroupLayout(tpnlGeneral);
		gl_tpnlGeneral.setHorizontalGroup(gl_tpnlGeneral.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlGeneral.createSequentialGroup().addContainerGap().addComponent(lblViewToolBar).addGap(18).addComponent(ckbViewToolBar).addContainerGap(272, Short.MAX_VALUE)));
		gl_tpnlGeneral.setVerticalGroup(gl_tpnlGeneral.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlGeneral.createSequentialGroup().addContainerGap().addGroup(gl_tpnlGeneral.createParallelGroup(Alignment.LEADING).addComponent(ckbViewToolBar).addComponent(lblViewToolBar)).addContainerGap(160, Short.MAX_VALUE)));
		tpnlGeneral.setLayout(gl_tpnlGeneral);

		JPanel tpnlSecurity = new JPanel();
		tabbedPane.addTab("Security", null, tpnlSecurity, null);

		JLabel lblTimeToHide = new JLabel("Time to Hide Document Window (in seconds)");
		lblTimeToHide.setForeground(Color.DARK_GRAY);
		lblTimeToHide.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfTimeToHide = new JTextField();
		txfTimeToHide.setHorizontalAlignment(SwingConstants.RIGHT);
		txfTimeToHide.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfTimeToHide.setColumns(10);

		JLabel lblMaximumNumberOf = new JLabel("Maximum number of Password Retries");
		lblMaximumNumberOf.setForeground(Color.DARK_GRAY);
		lblMaximumNumberOf.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfPasswordRetry = new JTextField();
		txfPasswordRetry.setHorizontalAlignment(SwingConstants.RIGHT);
		txfPasswordRetry.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfPasswordRetry.setColumns(10);
		GroupLayout gl_tpnlSecurity = new GroupLayout(tpnlSecurity);
		gl_tpnlSecurity.setHorizontalGroup(gl_tpnlSecurity.createParallelGroup(Alignment.LEADING).addGroup(
				gl_tpnlSecurity.createSequentialGroup().addContainerGap().addGroup(
						gl_tpnlSecurity.createParallelGroup(Alignment.LEADING).addGroup(
								gl_tpnlSecurity.createSequentialGroup().addComponent(lblTimeToHide, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE).addGap(7).addComponent(txfTimeToHide, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)).addGroup(
										gl_tpnlSecurity.createSequentialGroup().addComponent(lblMaximumNumberOf, GroupLayout.PREFERRED_SIZE, 305, GroupLayout.PREFERRED_SIZE).addGap(7).addComponent(txfPasswordRetry, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))).addContainerGap(94, Short.MAX_VALUE)));
		gl_tpnlSecurity.setVerticalGroup(gl_tpnlSecurity.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlSecurity.createSequentialGroup().addContainerGap().addGroup(gl_tpnlSecurity.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlSecurity.createSequentialGroup().addGap(3).addComponent(lblTimeToHide, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfTimeToHide, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addGroup(gl_tpnlSecurity.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlSecurity.createSequentialGroup().addGap(3).addComponent(lblMaximumNumberOf, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfPasswordRetry, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addContainerGap(293, Short.MAX_VALUE)));
		tpnlSecurity.setLayout(gl_tpnlSecurity);

		JPanel tpnlPaths = new JPanel();
		tabbedPane.addTab("Paths", null, tpnlPaths, null);

		JLabel lblDatabasePath = new JLabel("DataBase Path");
		lblDatabasePath.setForeground(Color.DARK_GRAY);
		lblDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));

		btnBrowseDatabasePath = new JButton("Browse");
		btnBrowseDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnBrowseDatabasePath.setToolTipText("Choose the desired Database Path and Filename");
		btnBrowseDatabasePath.setAction(actionBrowseDatabasePath);

		txfDatabasePath = new JTextField();
		txfDatabasePath.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDatabasePath.setColumns(10);

		JLabel lblBackupPath = new JLabel("Back-up Path");
		lblBackupPath.setForeground(Color.DARK_GRAY);
		lblBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));

		btnBrowseBackupPath = new JButton("Browse");
		btnBrowseBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnBrowseBackupPath.setToolTipText("Choose the desired Backup Path and Filename");
		btnBrowseBackupPath.setAction(actionBrowseBackupPath);

		txfBackupPath = new JTextField();
		txfBackupPath.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfBackupPath.setColumns(10);
		GroupLayout gl_tpnlPaths = new GroupLayout(tpnlPaths);
		gl_tpnlPaths.setHorizontalGroup(gl_tpnlPaths.createParallelGroup(Alignment.TRAILING).addGroup(
				gl_tpnlPaths.createSequentialGroup().addContainerGap().addGroup(
						gl_tpnlPaths.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlPaths.createParallelGroup(Alignment.TRAILING).addGroup(gl_tpnlPaths.createSequentialGroup().addComponent(txfDatabasePath, GroupLayout.PREFERRED_SIZE, 374, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)).addComponent(btnBrowseDatabasePath, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)).addGroup(
								gl_tpnlPaths.createParallelGroup(Alignment.TRAILING).addComponent(txfBackupPath, GroupLayout.PREFERRED_SIZE, 374, GroupLayout.PREFERRED_SIZE).addComponent(btnBrowseBackupPath, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)).addComponent(lblBackupPath, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE).addComponent(lblDatabasePath, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)).addContainerGap(12, Short.MAX_VALUE)));
		gl_tpnlPaths.setVerticalGroup(gl_tpnlPaths.createParallelGroup(Alignment.LEADING).addGroup(
				gl_tpnlPaths.createSequentialGroup().addContainerGap().addComponent(lblDatabasePath, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(txfDatabasePath, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnBrowseDatabasePath).addGap(4).addComponent(lblBackupPath, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(txfBackupPath, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnBrowseBackupPath).addContainerGap(39, Short.MAX_VALUE)));
		tpnlPaths.setLayout(gl_tpnlPaths);

		JPanel tpnlBackupEmail = new JPanel();
		tabbedPane.addTab("Backup Email", null, tpnlBackupEmail, null);

		JLabel lblSmtpServer = new JLabel("SMTP Server");
		lblSmtpServer.setForeground(Color.DARK_GRAY);
		lblSmtpServer.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfSmtpServer = new JTextField();
		txfSmtpServer.setFont(new Font("Verdana", Font.PLAIN, 11));
		// Placeholder text, as with the port's "587" below. Both are replaced by the stored value
		// or the GlobalConstants default once preferences load.
		txfSmtpServer.setText("smtp.gmail.com");
		txfSmtpServer.setColumns(10);

		JLabel lblSmtpPort = new JLabel("SMTP Port");
		lblSmtpPort.setForeground(Color.DARK_GRAY);
		lblSmtpPort.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfSmtpPort = new JTextField();
		txfSmtpPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txfSmtpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfSmtpPort.setColumns(10);
		txfSmtpPort.setText("587");

		JLabel lblSmtpAuthentication = new JLabel("SMTP Authentication");
		lblSmtpAuthentication.setForeground(Color.DARK_GRAY);
		lblSmtpAuthentication.setFont(new Font("Verdana", Font.PLAIN, 11));

		ckbSmtpAuth = new JCheckBox("");
		// The action's empty NAME becomes the checkbox text, so the checkbox shows no text of its
		// own. Clicking it enables or disables the user ID and password fields.
		ckbSmtpAuth.setAction(actionSmtpAuth);

		JLabel lblUserId = new JLabel("User ID");
		lblUserId.setForeground(Color.DARK_GRAY);
		lblUserId.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfUserId = new JTextField();
		txfUserId.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfUserId.setColumns(10);

		JLabel lblPassword = new JLabel("Password");
		lblPassword.setForeground(Color.DARK_GRAY);
		lblPassword.setFont(new Font("Verdana", Font.PLAIN, 11));

		pwfPassword = new JPasswordField();
		// Unlike the text fields, the password field has no font or column count set. Its size
		// comes from these dimensions, and the layout also pins it to 275 wide.
		pwfPassword.setPreferredSize(new Dimension(275, 20));
		pwfPassword.setMinimumSize(new Dimension(275, 20));

		JLabel lblEmailFrom = new JLabel("Email From");
		lblEmailFrom.setForeground(Color.DARK_GRAY);
		lblEmailFrom.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfEmailFrom = new JTextField();
		txfEmailFrom.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfEmailFrom.setColumns(10);

		JLabel lblEmailTo = new JLabel("Email To");
		lblEmailTo.setForeground(Color.DARK_GRAY);
		lblEmailTo.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfEmailTo = new JTextField();
		txfEmailTo.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfEmailTo.setColumns(10);
		GroupLayout gl_tpnlBackupEmail = new GroupLayout(tpnlBackupEmail);
		gl_tpnlBackupEmail.setHorizontalGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(
				gl_tpnlBackupEmail.createSequentialGroup().addContainerGap().addGroup(
						gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblSmtpServer, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(txfSmtpServer, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblSmtpPort, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(txfSmtpPort, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblSmtpAuthentication, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).addGap(6).addComponent(ckbSmtpAuth, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblUserId, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(txfUserId, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblPassword, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(pwfPassword, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblEmailFrom, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(txfEmailFrom, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addComponent(lblEmailTo, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE).addGap(10).addComponent(txfEmailTo, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))).addContainerGap(94, Short.MAX_VALUE)));
		gl_tpnlBackupEmail.setVerticalGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(
				gl_tpnlBackupEmail.createSequentialGroup().addContainerGap().addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addComponent(lblSmtpServer, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addComponent(txfSmtpServer, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(3).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(2).addComponent(lblSmtpPort, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfSmtpPort, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(4).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(3).addComponent(lblSmtpAuthentication, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(ckbSmtpAuth, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addGap(3).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(2).addComponent(lblUserId, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfUserId, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(5).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(2).addComponent(lblPassword, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(pwfPassword, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(5).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(2).addComponent(lblEmailFrom, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfEmailFrom, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(5).addGroup(gl_tpnlBackupEmail.createParallelGroup(Alignment.LEADING).addGroup(gl_tpnlBackupEmail.createSequentialGroup().addGap(2).addComponent(lblEmailTo, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)).addComponent(txfEmailTo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addContainerGap(168, Short.MAX_VALUE)));
		tpnlBackupEmail.setLayout(gl_tpnlBackupEmail);

		JPanel tpnlSync = new JPanel();
		tabbedPane.addTab("Synchronization", null, tpnlSync, null);

		JLabel lblEnableSynch = new JLabel("Enable Synchronization");
		lblEnableSynch.setForeground(Color.DARK_GRAY);
		lblEnableSynch.setFont(new Font("Verdana", Font.PLAIN, 11));

		JLabel lblTcpPort = new JLabel("TCP Port");
		lblTcpPort.setForeground(Color.DARK_GRAY);
		lblTcpPort.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfTcpPort = new JTextField();
		txfTcpPort.setHorizontalAlignment(SwingConstants.RIGHT);
		txfTcpPort.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfTcpPort.setColumns(10);
		
		JLabel lblLanIpAddress = new JLabel("LAN IP Address");
		lblLanIpAddress.setForeground(Color.DARK_GRAY);
		lblLanIpAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		
		txfLanIpAddress = new JTextField();
		txfLanIpAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfLanIpAddress.setColumns(10);
		
		JLabel lblDnsAddress = new JLabel("DNS Address");
		lblDnsAddress.setForeground(Color.DARK_GRAY);
		lblDnsAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		
		txfDnsAddress = new JTextField();
		txfDnsAddress.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDnsAddress.setColumns(10);
		
		ckbEnableSynch = new JCheckBox("");
		// Same pattern as the SMTP checkbox: no text, and clicking it enables or disables the
		// three synchronization fields.
		ckbEnableSynch.setAction(actionEnableSynch);
		GroupLayout gl_tpnlSync = new GroupLayout(tpnlSync);
		gl_tpnlSync.setHorizontalGroup(
			gl_tpnlSync.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_tpnlSync.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_tpnlSync.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addComponent(lblEnableSynch, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(ckbEnableSynch, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addComponent(lblTcpPort, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txfTcpPort, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addComponent(lblLanIpAddress, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txfLanIpAddress, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addComponent(lblDnsAddress, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
							.addComponent(txfDnsAddress, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(94, Short.MAX_VALUE))
		);
		gl_tpnlSync.setVerticalGroup(
			gl_tpnlSync.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_tpnlSync.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_tpnlSync.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(ckbEnableSynch, 0, 0, Short.MAX_VALUE)
						.addComponent(lblEnableSynch, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
					.addGap(8)
					.addGroup(gl_tpnlSync.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addGap(3)
							.addComponent(lblTcpPort, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
						.addComponent(txfTcpPort, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(5)
					.addGroup(gl_tpnlSync.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addGap(3)
							.addComponent(lblLanIpAddress, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
						.addComponent(txfLanIpAddress, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(5)
					.addGroup(gl_tpnlSync.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_tpnlSync.createSequentialGroup()
							.addGap(3)
							.addComponent(lblDnsAddress, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
						.addComponent(txfDnsAddress, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(244, Short.MAX_VALUE))
		);
		tpnlSync.setLayout(gl_tpnlSync);

		// Per-user node named after GlobalConstants.packageName. Every read below supplies a
		// default, so a first run against an empty store still fills every field.
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);

		// Replaces the true set when the checkbox was built; a missing key keeps true.
		ckbViewToolBar.setSelected(prefs.getBoolean("view_toolbar", true));

		// Stored ints are shown as decimal text. ActionOk parses them back, so a stored 30 appears
		// as "30" and is read back as 30.
		prefTimeToHide = prefs.getInt("time_to_hide", GlobalConstants.defaultTimeToHide);
		txfTimeToHide.setText(String.valueOf(prefTimeToHide));

		prefPasswordRetry = prefs.getInt("password_retry", GlobalConstants.defaultPasswordRetry);
		txfPasswordRetry.setText(String.valueOf(prefPasswordRetry));

		// The default joins the constant directory and file name with the platform separator; for
		// a directory d and name n this gives d/n on Unix-like systems.
		txfDatabasePath.setText(prefs.get("database_path", GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName));

		// Same construction as the database path, using the backup directory and file name
		// constants.
		txfBackupPath.setText(prefs.get("backup_path", GlobalConstants.databaseBackupPath + File.separator + GlobalConstants.databaseBackupFileName));

		txfSmtpServer.setText(prefs.get("smtp_server", GlobalConstants.defaultSmtpServer));

		prefSmtpPort = prefs.getInt("smtp_port", GlobalConstants.defaultSmtpPort);
		txfSmtpPort.setText(String.valueOf(prefSmtpPort));
		ckbSmtpAuth.setSelected(prefs.getBoolean("smtp_authentic", false));
		// The fields start enabled, so only the unchecked case needs a call here. ActionSmtpAuth
		// keeps them in step after that.
		if (!ckbSmtpAuth.isSelected()) {
			txfUserId.setEnabled(false);
			pwfPassword.setEnabled(false);
		}

		// The user ID is loaded even when its field is disabled, so saving with authentication off
		// writes back the same value.
		txfUserId.setText(prefs.get("user_id", ""));

		// A non-empty plain value under "password" takes priority and is shown as it is. Otherwise
		// an empty "enp" gives an empty field, and a non-empty "enp" is decrypted. ActionOk
		// removes "password" and rewrites "enp", so after one save only the decrypt branch can
		// supply a value.
		if (!prefs.get("password", "").equals("")) {
			pwfPassword.setText(prefs.get("password", ""));
		} else {
			if (prefs.get("enp", "").equals("")) {
				pwfPassword.setText("");
			} else {
				String wPass = "";
				try {
					// Uses the same first argument that ActionOk passes to encrypt, so the two
					// calls must stay matched for a saved password to read back. Any exception,
					// for example from a corrupted stored value, leaves the field empty instead of
					// stopping the window from opening.
					wPass = AESEncryptDecrypt.decrypt(GlobalConstants.packageName, prefs.get("enp", ""));
				} catch (Exception e) {
					wPass = "";
				}
				pwfPassword.setText(wPass);
			}
		}

		txfEmailFrom.setText(prefs.get("email_from", ""));
		txfEmailTo.setText(prefs.get("email_to", ""));
		
		ckbEnableSynch.setSelected(prefs.getBoolean("sync_enable", false));
		// Same pattern as the SMTP checkbox: the three fields are disabled only when
		// synchronization is off, and ActionEnableSynch toggles them afterwards.
		if (!ckbEnableSynch.isSelected()) {
			txfTcpPort.setEnabled(false);
			txfLanIpAddress.setEnabled(false);
			txfDnsAddress.setEnabled(false);
		}
		
		// setText works on disabled fields, so the port and addresses are filled whether or not
		// synchronization is enabled.
		prefTcpPort = prefs.getInt("sync_tcp_port", GlobalConstants.defaultTcpPort);
		txfTcpPort.setText(String.valueOf(prefTcpPort));
		
		// These two addresses are kept as plain strings and are not parsed or checked at any point
		// in this class.
		txfLanIpAddress.setText(prefs.get("sync_lan_ip_addr", GlobalConstants.defaultLanIpAddr));
		txfDnsAddress.setText(prefs.get("sync_dns_addr", GlobalConstants.defaultDnsAddr));
		
	}

	/**
	 * Cancel writes nothing to the store. Anything edited in this window is discarded along with
	 * the frame.
	 */
	private class ActionCancelButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionCancelButton() {
			putValue(NAME, "Cancel");
			putValue(SHORT_DESCRIPTION, "Ignore any changes");
		}
		public void actionPerformed(ActionEvent e) {

			// Shows the documents window first, then hides and disposes this one through the
			// controller; OK ends with the same pair of calls.
			fec.showManageDocuments();
			fec.hideDisposeManagePreferences();

		}
	}

	/**
	 * Lets the user pick a database file name for the Paths tab. The chosen path only goes into
	 * the text field; it is not stored until OK.
	 */
	private class ActionBrowseDatabasePath extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionBrowseDatabasePath() {
			putValue(NAME, "Browse");
			putValue(SHORT_DESCRIPTION, "Choose the desired Database Path and Filename");
		}
		public void actionPerformed(ActionEvent e) {

			// Opens the dialog on the path currently in the field and proposes a default file
			// name. A save dialog is used so that a file that does not exist yet can be named.
			JFileChooser fChooserDB = new JFileChooser(txfDatabasePath.getText());
			fChooserDB.setSelectedFile(new File("untitled-NoteCase.db"));
			// Lists directories so the user can move between folders, plus files whose lower-cased
			// name ends in ".db". The filter affects only what is listed, not what name the user
			// may type.
			fChooserDB.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".db") || f.isDirectory()) {
						return true;
					} else {
						return false;
					}
				}

				public String getDescription() {
					return "*.db - NoteCase Databases";
				}
			});

			// The dialog is parented to the text field. Cancelling, or any result other than
			// approval, leaves the field unchanged.
			int returnVal = fChooserDB.showSaveDialog(txfDatabasePath);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserDB.getSelectedFile().toString();
				// Compares the last three characters ignoring case, so "/home/u/notes.DB" is kept
				// as it is, while "/home/u/notes" becomes "/home/u/notes.db".
				if (selectedFile.substring((selectedFile.length() - 3), selectedFile.length()).equalsIgnoreCase(".db")) {
					txfDatabasePath.setText(selectedFile);
				} else {

					txfDatabasePath.setText(selectedFile + ".db");
				}
			}

		}
	}

	/**
	 * Same flow as the database browse action, but for the backup file, using ".xml" in place of
	 * ".db".
	 */
	private class ActionBrowseBackupPath extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionBrowseBackupPath() {
			putValue(NAME, "Browse");
			putValue(SHORT_DESCRIPTION, "Choose the desired Backup Path and Filename");
		}
		public void actionPerformed(ActionEvent e) {

			JFileChooser fChooserBK = new JFileChooser(txfBackupPath.getText());
			// Proposes a default backup name. The filter below lists directories and files ending
			// in ".xml", ignoring case.
			fChooserBK.setSelectedFile(new File("untitled-NoteCaseBackup.xml"));
			fChooserBK.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (f.getName().toLowerCase().endsWith(".xml") || f.isDirectory()) {
						return true;
					} else {
						return false;
					}
				}

				public String getDescription() {
					return "*.xml - NoteCase Backup Files";
				}
			});

			int returnVal = fChooserBK.showSaveDialog(txfBackupPath);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = fChooserBK.getSelectedFile().toString();
				// Checks the last four characters ignoring case: "backup.XML" is kept, and
				// "backup" becomes "backup.xml".
				if (selectedFile.substring((selectedFile.length() - 4), selectedFile.length()).equalsIgnoreCase(".xml")) {
					txfBackupPath.setText(selectedFile);
				} else {

					txfBackupPath.setText(selectedFile + ".xml");
				}
			}

		}
	}

	/**
	 * Checks, saves and closes in one step. Every early exit leaves the window open so the user
	 * can correct the input and press OK again.
	 */
	private class ActionOk extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionOk() {
			putValue(NAME, "OK");
			putValue(SHORT_DESCRIPTION, "Commit all Preference changes");
		}
		public void actionPerformed(ActionEvent e) {

			// The outer try catches only the flush failure; the inner tries turn text that does
			// not parse into the defaults.
			try {

				try {
					// Text that is not an integer, such as a blank field or "12s", quietly becomes
					// the default, and the range check below then applies to that default.
					prefTimeToHide = Integer.parseInt(txfTimeToHide.getText());
				} catch (NumberFormatException e0) {
					prefTimeToHide = GlobalConstants.defaultTimeToHide;
				}
				// A value of zero or less, for example -5, resets the field to the default text
				// and returns before anything is written, so the store keeps its old values.
				if (prefTimeToHide <= 0) {
					txfTimeToHide.requestFocusInWindow();
					JOptionPane.showMessageDialog(contentPane, "Time to Hide Document Window\n"
							+ "Must be greater than Zero.\n"
							+ "Returning to default.",
							"Time to Hide Document Window", JOptionPane.ERROR_MESSAGE);
					txfTimeToHide.setText(String.valueOf(GlobalConstants.defaultTimeToHide));
					return;
				}

				try {
					// Same handling as the time to hide: a parse failure gives the default, and a
					// value of zero or less is reported and stops the save.
					prefPasswordRetry = Integer.parseInt(txfPasswordRetry.getText());
				} catch (NumberFormatException e0) {
					prefPasswordRetry = GlobalConstants.defaultPasswordRetry;
				}
				if (prefPasswordRetry <= 0) {
					txfPasswordRetry.requestFocusInWindow();
					JOptionPane.showMessageDialog(contentPane, "Maximum number of Password Retries\n"
							+ "Must be greater than Zero.\n"
							+ "Returning to default.",
							"Password Retries", JOptionPane.ERROR_MESSAGE);
					txfPasswordRetry.setText(String.valueOf(GlobalConstants.defaultPasswordRetry));
					return;
				}

				// Both security values have passed their checks, so writing starts here. Nothing
				// before this point changes the store.
				prefs.putInt("time_to_hide", prefTimeToHide);
				prefs.putInt("password_retry", prefPasswordRetry);
				
				// Applies the tool bar choice to the documents window right away, before the
				// flush, as well as storing it.
				if (ckbViewToolBar.isSelected()) {
					md.setViewToolBar(true);
					prefs.putBoolean("view_toolbar", true);
				} else {
					md.setViewToolBar(false);
					prefs.putBoolean("view_toolbar", false);
				}

				// The paths are stored exactly as they appear in the fields, whether typed or
				// chosen with Browse; this method does not check whether they exist.
				prefs.put("database_path", txfDatabasePath.getText());
				prefs.put("backup_path", txfBackupPath.getText());

				prefs.put("smtp_server", txfSmtpServer.getText());
				
				try {
					// Only a parse failure falls back to the default; any integer that parses is
					// stored as it is.
					prefSmtpPort = Integer.parseInt(txfSmtpPort.getText());
				} catch (NumberFormatException e0) {
					prefSmtpPort = GlobalConstants.defaultSmtpPort;
				}
				prefs.putInt("smtp_port", prefSmtpPort);
				if (ckbSmtpAuth.isSelected()) {
					prefs.putBoolean("smtp_authentic", true);
				} else {
					prefs.putBoolean("smtp_authentic", false);
				}

				// The user ID is saved even when SMTP authentication is off and its field is
				// disabled.
				prefs.put("user_id", txfUserId.getText());

				// drop any plain-text password; only the encrypted one is kept
				prefs.remove("password");

				// An empty password field stores an empty "enp", which the loader turns back into
				// an empty field. An exception from encrypt stores the same empty value, so the
				// next load also shows an empty field.
				String wPass = "";
				if (!String.valueOf(pwfPassword.getPassword()).equals("")) {
					try {
						wPass = AESEncryptDecrypt.encrypt(GlobalConstants.packageName, String.valueOf(pwfPassword.getPassword()));
					} catch (Exception e1) {
						wPass = "";
					}
				}
				prefs.put("enp", wPass);

				prefs.put("email_from", txfEmailFrom.getText());
				prefs.put("email_to", txfEmailTo.getText());
				
				// Only the checkbox state is stored here; the port and addresses below are written
				// whether or not synchronization is enabled.
				if (ckbEnableSynch.isSelected()) {
					prefs.putBoolean("sync_enable", true);
				} else {
					prefs.putBoolean("sync_enable", false);
				}

				try {
					// Same parsing as the SMTP port: text that does not parse becomes
					// GlobalConstants.defaultTcpPort.
					prefTcpPort = Integer.parseInt(txfTcpPort.getText());
				} catch (NumberFormatException e0) {
					prefTcpPort = GlobalConstants.defaultTcpPort;
				}
				prefs.putInt("sync_tcp_port", prefTcpPort);
				
				prefs.put("sync_lan_ip_addr", txfLanIpAddress.getText());
				
				prefs.put("sync_dns_addr", txfDnsAddress.getText());

				// Pushes all changes to the backing store. A BackingStoreException jumps to the
				// catch, which skips the timer refresh and the return to the documents window.
				prefs.flush();
				
				// Runs only after a successful flush, so the timer is refreshed after the new time
				// to hide has been stored.
				tc.refreshTimer();

			} catch (BackingStoreException e1) {
				// The tool bar change made through md has already been applied. Only the error is
				// reported; the window stays open.
				e1.printStackTrace();
				JOptionPane.showMessageDialog(contentPane, "Preferences not saved.\n" + e1.getMessage(),
						"Preferences", JOptionPane.ERROR_MESSAGE);
				// Returning here skips the navigation below, leaving the user free to press OK
				// again or Cancel.
				return;
			}
			// Reached only when both numbers passed their checks and the flush succeeded.
			fec.showManageDocuments();
			fec.hideDisposeManagePreferences();

		}
	}

	/**
	 * Bound through setAction, so it runs on each click after the checkbox has already changed its
	 * selection. The fields follow the new state.
	 */
	private class ActionSmtpAuth extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionSmtpAuth() {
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
			}

		}
	}

	/**
	 * Same mechanism as ActionSmtpAuth: it runs after the click has changed the selection, and the
	 * three synchronization fields follow that new state.
	 */
	private class ActionEnableSynch extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionEnableSynch() {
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
			}

		}
	}

}
