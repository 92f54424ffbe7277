/*
 * Runs the main document window: a tree of categories and document names on the left and an edit
 * form on the right, with save, delete, search, backup and restore, optional network sync and
 * links to other screens. Documents come from the list returned by NoteCaseDocsBO.getLista.
 * loadTree rebuilds the whole JTree from that list after every change. Selecting a tree node
 * copies its document into the form and into the saved* snapshot, which checkRecordModified
 * compares against before any step that would drop edits. Actions that open another screen ask
 * FrontEndController to show it and hide this frame.
 */
package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.network.ClientServer;
import com.quameto.app.notecasedocspc.persistence.DocumentImageAdapter;
import com.quameto.app.notecasedocspc.util.OSValidator;
import com.quameto.app.notecasedocspc.util.SMTPSendMail;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Most menu and toolbar entries come in pairs of Action classes. The menu variant carries a name,
 * mnemonic and accelerator. The Tb variant has an empty name, so its toolbar button shows only the
 * icon. Both variants call the same private method.
 */
public class ManageDocuments extends JFrame {

	private static final String TAG = ManageDocuments.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	/**
	 * Thumbnail size for imgDocument. The 85 and 65 sizes given to imgDocument in the document
	 * panel layout match these values, so the image fills its slot.
	 */
	private static final int imgWidth = 85;
	private static final int imgHeight = 65;
	/**
	 * Prefix that marks a document as deleted. Delete prepends it to the notes and saves the
	 * record, so the record stays in the list. The tree, the selection listener, the
	 * duplicate-name check and search all skip entries whose notes start with it, which makes the
	 * prefix the only thing that hides them.
	 */
	private static final String DELETED_MARK = "#*del*#";
	/**
	 * Preference keys for the frame size: the exit action writes them and initialize reads them
	 * back.
	 */
	private static final String FRAME_WIDTH = "md_frame_width";
	private static final String FRAME_HEIGHT = "md_frame_height";
	private static final int DEFAULT_FRAME_WIDTH = 615;
	private static final int DEFAULT_FRAME_HEIGHT = 623;
	/**
	 * Platform menu-shortcut modifier (Ctrl on Windows and Linux, Command on macOS), used by every
	 * accelerator declared below.
	 */
	private static final int defaultActionEventKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	private int frameWidth = 0;
	private int frameHeight = 0;
	/**
	 * Wrong backup passwords entered in restore since the last successful restore. Only a
	 * successful restore resets it to zero.
	 */
	private int passwordAttempts = 0;
	/**
	 * Read from the password_retry preference in initialize; restore allows this many wrong
	 * passwords before it empties the backup file.
	 */
	private int maxPasswordAttempts = 0;
	/**
	 * Filled only when the password limit is exceeded, from the backup_path preference or the
	 * default backup location.
	 */
	private String txtBackupPath = "";
	private String currentDbFileName = "";
	/**
	 * Folder of the database file; deletePhoto looks for image files there.
	 */
	private String dbPath = "";
	private Preferences prefs;
	private final Action actionHideWindow = new ActionHideWindow();
	private final Action actionExitApplication = new ActionExitApplication();
	private final Action actionSaveDocument = new ActionSaveDocument();
	private final Action actionDeleteDocument = new ActionDeleteDocument();
	private final Action actionShowHideSecret = new ActionShowHideSecret();
	private final Action actionSynch = new ActionSynchronize();
	private final Action actionGoButton = new ActionGoButton();
	private final Action actionSaveBackup = new ActionSaveBackup();
	private final Action actionSaveBackupTb = new ActionSaveBackupTb();
	private final Action actionRestoreBackup = new ActionRestoreBackup();
	private final Action actionRestoreBackupTb = new ActionRestoreBackupTb();
	private final Action actionManagePreferences = new ActionManagePreferences();
	private final Action actionManagePreferencesTb = new ActionManagePreferencesTb();
	private final Action actionChangePassword = new ActionChangePassword();
	private final Action actionChangePasswordTb = new ActionChangePasswordTb();
	private final Action actionLicenseManager = new ActionLicenseManager();
	private final Action actionLicenseManagerTb = new ActionLicenseManagerTb();
	private final Action actionUserGuide = new ActionUserGuide();
	private final Action actionUserGuideTb = new ActionUserGuideTb();
	private final Action actionAbout = new ActionAbout();
	private final Action actionAboutTb = new ActionAboutTb();
	/**
	 * Collaborators shared through static fields. The constructor fills fec, tc, lgm, dia and md.
	 * initialize sets bo, and sets cs only when sync is enabled.
	 */
	private static NoteCaseDocsBO bo;
	private static ClientServer cs;
	private static LoginMain lgm;
	private static ManageDocuments md;
	private static FrontEndController fec;
	private static DocumentImageAdapter dia;
	private static TimerControl tc;
	/**
	 * Same list object that getLista returned at the last loadTree. The selection listener and the
	 * Go action read it, while save and the tree builder go through bo.getLista or this field as
	 * noted there.
	 */
	private List<Elemento> listElemento;
	/**
	 * Filled by the Go action with the live documents that match; the public getter exposes it to
	 * code outside this class after the frame hides.
	 */
	private List<Elemento> searchResultList;

	public List<Elemento> getSearchResultList() {
		return searchResultList;
	}

	public void setSearchResultList(List<Elemento> searchResultList) {
		this.searchResultList = searchResultList;
	}

	/**
	 * Written by the setters below, which leave them false after each call.
	 */
	private boolean serverSynched = false;
	private boolean clientSynched = false;

	/**
	 * UUID of the document shown in the form. It is empty when the form holds a new document or a
	 * selected category. Save uses it to choose between insert and update, and delete refuses to
	 * run while it is empty.
	 */
	public String currUUID = "";
	/**
	 * Number of images for currUUID as reported by dia; it only picks the tooltip text of the
	 * thumbnail.
	 */
	private int currNbrOfImages = 0;
	/**
	 * Set through setImageChanged; timerImageChanged consumes it on its next tick and clears it.
	 */
	private boolean imageChanged = false;
	public Timer timerImageChanged;

	public void setImageChanged(boolean imageChanged) {
		this.imageChanged = imageChanged;
	}

	/**
	 * Starts from the view_toolbar preference in initialize.
	 */
	private boolean viewToolBar = true;

	/**
	 * Returns early when the value is unchanged, so repeated calls do not touch the panel.
	 */
	public void setViewToolBar(boolean viewToolBar) {
		if (this.viewToolBar == viewToolBar)
			return;
		this.viewToolBar = viewToolBar;
		if (viewToolBar) {
			panelToolBar.setVisible(true);
		} else {
			panelToolBar.setVisible(false);
		}
	}

	/**
	 * Password typed in the restore dialog; after a successful restore it becomes the key and the
	 * login password.
	 */
	private String restorePwd = "";
	private JPanel contentPane;
	private JTree tree;
	private JScrollPane scrollPaneTree;
	private JLabel imgDocument;
	private JTextField txfDocumentCategory;
	private JTextField txfDocumentName;
	private JTextArea txaDocumentDetails;
	private JTextArea txaDocumentSecret;
	private JTextArea txaDocumentNotes;
	private JCheckBox ckbShowHideSecret;
	private JButton btnHideWindow;
	private JButton btnSynch;
	private JPanel panelToolBar;
	public JLabel lblStatusBar;
	private JTextField txfSearch;
	private JButton btnGo;
	/**
	 * Files matched by the last deletePhoto call.
	 */
	private File[] mImageIds;
	/**
	 * The five saved* strings hold the form as it was last loaded, prepared or saved.
	 * checkRecordModified compares the live fields against them to detect unsaved edits, so every
	 * path that fills the form must update them too.
	 */
	private String savedDocumentCategory = "";
	private String savedDocumentName = "";
	private String savedDocumentDetails = "";
	private String savedDocumentSecret = "";
	private String savedDocumentNotes = "";
	/**
	 * Lets code change the tree selection without running the listener body. The revert branch in
	 * the listener uses it so that restoring the old selection does not prompt again.
	 */
	private boolean treeSelectionListenerEnabled = true;
	private JLabel lblDateModified;

	/**
	 * The collaborators must be fetched before initialize, because building the tree and the image
	 * label already use lgm.pwdSave and dia.
	 */
	public ManageDocuments() {
		fec = FrontEndController.getInstance();
		tc = TimerControl.getInstance();
		lgm = LoginMain.getInstance();
		dia = new DocumentImageAdapter();
		md = this;
		initialize();
	}

	private void initialize() {

		// Any mouse motion over the frame calls setTimeToHide with getPrefTimeToHide on tc.
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});

		// Closing goes to the exit action through windowClosing below. If the user keeps unsaved
		// changes, the window stays open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ManageDocuments.class.getResource("/resources/notecase_128x128.png")));
		// prefs
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		viewToolBar = prefs.getBoolean("view_toolbar", true);
		maxPasswordAttempts = prefs.getInt("password_retry", GlobalConstants.defaultPasswordRetry);
		// Example: a stored path /home/u/nc/docs.db gives dbPath /home/u/nc and the title suffix
		// "Current Database: docs.db". Both substring calls rely on the path containing
		// File.separator.
		currentDbFileName = prefs.get("database_path",
				GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName);
		dbPath = currentDbFileName;
		dbPath = dbPath.substring(0, dbPath.lastIndexOf(File.separator));
		currentDbFileName = "Current Database: " + currentDbFileName.substring(currentDbFileName.lastIndexOf(File.separator) + 1, currentDbFileName.length());
		setTitle("URSafe NoteCase - PC (" + currentDbFileName + ")");
		
		// Uses the size saved at the last exit, or the defaults. The minimum is the default less
		// 60 by 67, which is 555 by 556.
		frameWidth = prefs.getInt(FRAME_WIDTH, DEFAULT_FRAME_WIDTH);
		frameHeight = prefs.getInt(FRAME_HEIGHT, DEFAULT_FRAME_HEIGHT);
		setMinimumSize(new Dimension(DEFAULT_FRAME_WIDTH-60, DEFAULT_FRAME_HEIGHT-67));
		setBounds(100, 100, frameWidth, frameHeight);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		setContentPane(contentPane);
		// MENU BAR
		JMenuBar menuBar = new JMenuBar();
		menuBar.setFont(new Font("Verdana", Font.PLAIN, 12));
		setJMenuBar(menuBar);
		// MENU TOOLS
		JMenu mnTools = new JMenu("Tools");
		mnTools.setMnemonic(KeyEvent.VK_T);
		mnTools.setFont(new Font("Verdana", Font.PLAIN, 12));
		// On Linux the menu titles are drawn in white.
		if (OSValidator.isLinux())
			mnTools.setForeground(Color.WHITE);
		menuBar.add(mnTools);

		JMenuItem mntmBackup = new JMenuItem("Save Backup");
		mntmBackup.setFont(new Font("Verdana", Font.PLAIN, 12));
		mntmBackup.setAction(actionSaveBackup);
		mnTools.add(mntmBackup);

		JMenuItem mntmRestore = new JMenuItem("Restore Backup");
		mntmRestore.setFont(new Font("Verdana", Font.PLAIN, 12));
		mntmRestore.setAction(actionRestoreBackup);
		mnTools.add(mntmRestore);

		JMenuItem mntmChangePassword = new JMenuItem("Change Password");
		mntmChangePassword.setFont(new Font("Verdana", Font.PLAIN, 12));
		mntmChangePassword.setAction(actionChangePassword);
		mnTools.add(mntmChangePassword);

		JMenuItem mntmPreferences = new JMenuItem("Preferences");
		mntmPreferences.setFont(new Font("Verdana", Font.PLAIN, 12));
		mntmPreferences.setAction(actionManagePreferences);
		mnTools.add(mntmPreferences);

		// MENU HELP
		JMenu mnHelp = new JMenu("Help");
		mnHelp.setMnemonic(KeyEvent.VK_H);
		mnHelp.setFont(new Font("Verdana", Font.PLAIN, 12));
		if (OSValidator.isLinux())
			mnHelp.setForeground(Color.WHITE);
		menuBar.add(mnHelp);

		JMenuItem mntmLicenceManager = new JMenuItem("Licence Manager");
		mntmLicenceManager.setAction(actionLicenseManager);
		mntmLicenceManager.setFont(new Font("Verdana", Font.PLAIN, 12));
		mnHelp.add(mntmLicenceManager);

		JMenuItem mntmUserGuide = new JMenuItem("User Guide");
		mntmUserGuide.setAction(actionUserGuide);
		mntmUserGuide.setFont(new Font("Verdana", Font.PLAIN, 12));
		mnHelp.add(mntmUserGuide);

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.setAction(actionAbout);
		mntmAbout.setFont(new Font("Verdana", Font.PLAIN, 12));
		mnHelp.add(mntmAbout);

		// setAction replaces the empty label with the action's NAME, so the button reads "Save";
		// the other command buttons are built the same way.
		JButton btnSaveDocument = new JButton("");
		btnSaveDocument.setPreferredSize(new Dimension(95, 23));
		btnSaveDocument.setMinimumSize(new Dimension(90, 23));
		btnSaveDocument.setMaximumSize(new Dimension(105, 23));
		btnSaveDocument.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnSaveDocument.setAction(actionSaveDocument);
		btnSaveDocument.setToolTipText("Save edited or new document");

		JButton btnDeleteDocument = new JButton("");
		btnDeleteDocument.setPreferredSize(new Dimension(95, 23));
		btnDeleteDocument.setMinimumSize(new Dimension(90, 23));
		btnDeleteDocument.setMaximumSize(new Dimension(105, 23));
		btnDeleteDocument.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnDeleteDocument.setAction(actionDeleteDocument);
		btnDeleteDocument.setToolTipText("Delete current document");

		JButton btnExit = new JButton("Exit");
		btnExit.setPreferredSize(new Dimension(95, 23));
		btnExit.setMinimumSize(new Dimension(90, 23));
		btnExit.setMaximumSize(new Dimension(105, 23));
		btnExit.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnExit.setAction(actionExitApplication);
		btnExit.setToolTipText("Exit Application");

		// Status line written by sendMsgStatusBar and by the sync code, and cleared by the message
		// timers.
		lblStatusBar = new JLabel("");
		lblStatusBar.setForeground(Color.DARK_GRAY);
		lblStatusBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		lblStatusBar.setFont(new Font("Verdana", Font.PLAIN, 12));

		JSplitPane splitPane = new JSplitPane();
		// Motion over the split pane calls the same reset as the frame-level listener, because
		// motion events are delivered to the component under the pointer.
		splitPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});
		splitPane.setPreferredSize(new Dimension(589, 447));

		btnHideWindow = new JButton("Hide");
		btnHideWindow.setPreferredSize(new Dimension(95, 23));
		btnHideWindow.setMinimumSize(new Dimension(90, 23));
		btnHideWindow.setMaximumSize(new Dimension(105, 23));
		btnHideWindow.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnHideWindow.setAction(actionHideWindow);

		btnSynch = new JButton("Synch");
		btnSynch.setPreferredSize(new Dimension(95, 23));
		btnSynch.setMinimumSize(new Dimension(90, 23));
		btnSynch.setMaximumSize(new Dimension(105, 23));
		btnSynch.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnSynch.setAction(actionSynch);

		JLabel lblSearch = new JLabel("Search:");
		lblSearch.setForeground(Color.DARK_GRAY);
		lblSearch.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfSearch = new JTextField();
		// Enter in the search field only moves focus to Go; the search itself runs when Go is
		// activated.
		txfSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				btnGo.requestFocusInWindow();
			}
		});
		// Keeps Go enabled while the field has text.
		txfSearch.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				btnGo.setEnabled(true);
			}

			public void insertUpdate(DocumentEvent e) {
				btnGo.setEnabled(true);
			}

			// Only a removal can empty the field, so only this callback checks the length. Go is
			// disabled at the end of initialize, so an empty search cannot start until something
			// is typed.
			public void removeUpdate(DocumentEvent e) {
				String text = "";
				text = txfSearch.getText();
				if (text.length() == 0) {
					btnGo.setEnabled(false);
				} else {
					btnGo.setEnabled(true);
				}
			}
		});
		txfSearch.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfSearch.setColumns(10);

		btnGo = new JButton("GO");
		btnGo.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnGo.setAction(actionGoButton);

		panelToolBar = new JPanel();
		panelToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		// On Windows the toolbar panel, the toolbars and their buttons share the same light blue
		// background.
		if (OSValidator.isWindows())
			panelToolBar.setBackground(new Color(176, 196, 222));
		// Main layout from top to bottom: toolbar panel, search row, split pane, command buttons,
		// status bar. The split pane and status bar stretch with the frame.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(5)
					.addComponent(btnSynch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnHideWindow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 96, Short.MAX_VALUE)
					.addComponent(btnSaveDocument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnDeleteDocument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnExit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(5))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(5)
					.addComponent(lblSearch)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(txfSearch, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnGo, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
					.addGap(5))
				.addComponent(lblStatusBar, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
				.addComponent(panelToolBar, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(5)
					.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
					.addGap(5))
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(panelToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(7)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblSearch, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addComponent(txfSearch, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnGo, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnSynch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnHideWindow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnExit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnDeleteDocument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnSaveDocument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblStatusBar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
		);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		if (OSValidator.isWindows())
			toolBar.setBackground(new Color(176, 196, 222));

		JToolBar toolBar_1 = new JToolBar();
		toolBar_1.setFloatable(false);
		if (OSValidator.isWindows())
			toolBar_1.setBackground(new Color(176, 196, 222));

		JSeparator sepTollBar = new JSeparator();
		// The separators are shown only on Windows, where the toolbar has a coloured background.
		if (!OSValidator.isWindows())
			sepTollBar.setVisible(false);
		GroupLayout gl_panelToolBar = new GroupLayout(panelToolBar);
		gl_panelToolBar.setHorizontalGroup(
			gl_panelToolBar.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelToolBar.createSequentialGroup()
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(0)
					.addComponent(toolBar_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(23, Short.MAX_VALUE))
				.addGroup(gl_panelToolBar.createSequentialGroup()
					.addComponent(sepTollBar, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE))
		);
		gl_panelToolBar.setVerticalGroup(
			gl_panelToolBar.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelToolBar.createSequentialGroup()
					.addGroup(gl_panelToolBar.createParallelGroup(Alignment.LEADING)
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(toolBar_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(sepTollBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

		JButton btnLicense = new JButton("");
		btnLicense.setAction(actionLicenseManagerTb);
		toolBar_1.add(btnLicense);
		btnLicense.setBackground(new Color(176, 196, 222));

		JSeparator separator_6 = new JSeparator();
		toolBar_1.add(separator_6);
		separator_6.setOrientation(SwingConstants.VERTICAL);

		JButton btnUguide = new JButton("");
		btnUguide.setAction(actionUserGuideTb);
		toolBar_1.add(btnUguide);
		btnUguide.setBackground(new Color(176, 196, 222));

		JSeparator separator_7 = new JSeparator();
		toolBar_1.add(separator_7);
		separator_7.setOrientation(SwingConstants.VERTICAL);

		JButton btnAbout = new JButton("");
		btnAbout.setAction(actionAboutTb);
		toolBar_1.add(btnAbout);
		btnAbout.setBackground(new Color(176, 196, 222));

		JSeparator separator_8 = new JSeparator();
		toolBar_1.add(separator_8);
		separator_8.setOrientation(SwingConstants.VERTICAL);

		JSeparator separator_10 = new JSeparator();
		separator_10.setOrientation(SwingConstants.VERTICAL);
		toolBar_1.add(separator_10);

		JSeparator separator_2 = new JSeparator();
		toolBar.add(separator_2);
		separator_2.setOrientation(SwingConstants.VERTICAL);

		JSeparator separator_11 = new JSeparator();
		separator_11.setOrientation(SwingConstants.VERTICAL);
		toolBar.add(separator_11);

		JButton btnSaveBackup = new JButton("");
		btnSaveBackup.setAction(actionSaveBackupTb);
		toolBar.add(btnSaveBackup);
		btnSaveBackup.setBackground(new Color(176, 196, 222));

		JSeparator separator_5 = new JSeparator();
		toolBar.add(separator_5);
		separator_5.setOrientation(SwingConstants.VERTICAL);

		JButton btnRestoreBackup = new JButton("");
		btnRestoreBackup.setAction(actionRestoreBackupTb);
		toolBar.add(btnRestoreBackup);
		btnRestoreBackup.setBackground(new Color(176, 196, 222));

		JSeparator separator_3 = new JSeparator();
		toolBar.add(separator_3);
		separator_3.setOrientation(SwingConstants.VERTICAL);

		JButton btnChangePassword = new JButton("");
		btnChangePassword.setAction(actionChangePasswordTb);
		toolBar.add(btnChangePassword);
		btnChangePassword.setBackground(new Color(176, 196, 222));

		JSeparator separator_4 = new JSeparator();
		toolBar.add(separator_4);
		separator_4.setOrientation(SwingConstants.VERTICAL);

		JButton btnPreferences = new JButton("");
		btnPreferences.setAction(actionManagePreferencesTb);
		toolBar.add(btnPreferences);
		btnPreferences.setBackground(new Color(176, 196, 222));

		JSeparator separator = new JSeparator();
		toolBar.add(separator);
		separator.setOrientation(SwingConstants.VERTICAL);

		JSeparator separator_9 = new JSeparator();
		separator_9.setOrientation(SwingConstants.VERTICAL);
		toolBar.add(separator_9);
		panelToolBar.setLayout(gl_panelToolBar);
		// Every toolbar separator is hidden outside Windows, leaving the icon buttons side by
		// side.
		if (!OSValidator.isWindows()) {
			separator.setVisible(false);
			separator_2.setVisible(false);
			separator_3.setVisible(false);
			separator_4.setVisible(false);
			separator_5.setVisible(false);
			separator_6.setVisible(false);
			separator_7.setVisible(false);
			separator_8.setVisible(false);
			separator_9.setVisible(false);
			separator_10.setVisible(false);
			separator_11.setVisible(false);
		}

		scrollPaneTree = new JScrollPane();
		scrollPaneTree.setPreferredSize(new Dimension(192, 223));
		scrollPaneTree.setMinimumSize(new Dimension(192, 223));
		splitPane.setLeftComponent(scrollPaneTree);
		// JTree
		bo = NoteCaseDocsBO.getInstance();
		bo.setKey(lgm.pwdSave);
		if (bo.getLista().size() == 0) {
			bo.openVault();
		}
		// Builds the tree from the list now in memory and puts it into the left scroll pane.
		loadTree();

		JPanel panelDocument = new JPanel();
		splitPane.setRightComponent(panelDocument);
		panelDocument.setBorder(new LineBorder(Color.GRAY));

		// Starts with the default image; the tree listener and the image timer replace it with the
		// last added image of the selected document.
		imgDocument = new JLabel(dia.showDefaultImage(imgWidth, imgHeight));
		imgDocument.setHorizontalAlignment(SwingConstants.LEFT);
		imgDocument.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Opens photo management for the current document, passing this class name as the
				// caller. This also runs when currUUID is empty, as for a category or a new
				// document.
				fec.showPhotoManagement(ManageDocuments.class.getSimpleName(), currUUID);
				fec.hideManageDocuments();
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				// The tooltip depends on whether the current document already has images.
				if (currNbrOfImages > 0)
					imgDocument.setToolTipText("Click to Preview, Add or Delete Image(s)");
				else
					imgDocument.setToolTipText("Click to Add new Image(s)");
			}
		});

		JLabel lblDocumentCategory = new JLabel("Document Category");
		lblDocumentCategory.setForeground(Color.DARK_GRAY);
		lblDocumentCategory.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfDocumentCategory = new JTextField();
		// Enter moves focus through the form: category, then name, then details.
		txfDocumentCategory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txfDocumentName.requestFocusInWindow();
			}
		});
		txfDocumentCategory.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDocumentCategory.setColumns(10);

		JLabel lblDocumentName = new JLabel("Document Name");
		lblDocumentName.setForeground(Color.DARK_GRAY);
		lblDocumentName.setFont(new Font("Verdana", Font.PLAIN, 11));

		txfDocumentName = new JTextField();
		txfDocumentName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txaDocumentDetails.requestFocusInWindow();
			}
		});
		txfDocumentName.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDocumentName.setColumns(10);

		JLabel lblDocumentDetails = new JLabel("Document Details");
		lblDocumentDetails.setForeground(Color.DARK_GRAY);
		lblDocumentDetails.setFont(new Font("Verdana", Font.PLAIN, 11));

		JScrollPane scrollDocumentDetails = new JScrollPane();

		txaDocumentDetails = new JTextArea();
		scrollDocumentDetails.setViewportView(txaDocumentDetails);
		txaDocumentDetails.setBorder(new LineBorder(Color.LIGHT_GRAY));
		txaDocumentDetails.setTabSize(4);

		JLabel lblSecretCode = new JLabel("Secret Code");
		lblSecretCode.setForeground(Color.DARK_GRAY);
		lblSecretCode.setFont(new Font("Verdana", Font.PLAIN, 11));

		JScrollPane scrollDocumentSecret = new JScrollPane();
		txaDocumentSecret = new JTextArea();
		scrollDocumentSecret.setViewportView(txaDocumentSecret);
		txaDocumentSecret.setBorder(new LineBorder(Color.LIGHT_GRAY));
		txaDocumentSecret.setTabSize(4);

		ckbShowHideSecret = new JCheckBox("Show/Hide Secret Code");
		ckbShowHideSecret.setForeground(Color.DARK_GRAY);
		ckbShowHideSecret.setFont(new Font("Verdana", Font.PLAIN, 11));
		ckbShowHideSecret.setToolTipText("Show/Hide Secret Code");
		// A ticked box means the secret area is hidden; the tree listener ticks it whenever a
		// loaded document has a non-empty secret.
		ckbShowHideSecret.setAction(actionShowHideSecret);

		JLabel lblDocumentNotes = new JLabel("Notes");
		lblDocumentNotes.setForeground(Color.DARK_GRAY);
		lblDocumentNotes.setFont(new Font("Verdana", Font.PLAIN, 11));

		JScrollPane scrollDocumentNotes = new JScrollPane();

		txaDocumentNotes = new JTextArea();
		txaDocumentNotes.setToolTipText("");
		scrollDocumentNotes.setViewportView(txaDocumentNotes);
		txaDocumentNotes.setBorder(new LineBorder(Color.LIGHT_GRAY));
		txaDocumentNotes.setTabSize(4);
		
		// Header for lblDateModified, which the tree listener fills from the selected document's
		// modification date.
		JLabel lblDateModifiedHdr = new JLabel("Date Modified/Sync");
		lblDateModifiedHdr.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblDateModifiedHdr.setForeground(Color.GRAY);
		
		lblDateModified = new JLabel("");
		lblDateModified.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblDateModified.setForeground(Color.GRAY);

		GroupLayout gl_panelDocument = new GroupLayout(panelDocument);
		gl_panelDocument.setHorizontalGroup(
			gl_panelDocument.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelDocument.createSequentialGroup()
					.addGap(9)
					.addGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
						.addComponent(ckbShowHideSecret, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
						.addComponent(scrollDocumentNotes, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
						.addGroup(gl_panelDocument.createSequentialGroup()
							.addComponent(imgDocument, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 218, Short.MAX_VALUE)
							.addGroup(gl_panelDocument.createParallelGroup(Alignment.TRAILING)
								.addComponent(lblDateModifiedHdr)
								.addComponent(lblDateModified)))
						.addComponent(lblDocumentCategory, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblDocumentName, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblDocumentDetails, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSecretCode, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblDocumentNotes, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
						.addComponent(txfDocumentName, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
						.addComponent(txfDocumentCategory, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
						.addComponent(scrollDocumentSecret, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
						.addComponent(scrollDocumentDetails, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE))
					.addContainerGap())
		);
		gl_panelDocument.setVerticalGroup(
			gl_panelDocument.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelDocument.createSequentialGroup()
					.addGap(9)
					.addGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelDocument.createSequentialGroup()
							.addComponent(imgDocument, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(lblDocumentCategory, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelDocument.createSequentialGroup()
							.addComponent(lblDateModifiedHdr)
							.addGap(0)
							.addComponent(lblDateModified)))
					.addGap(2)
					.addComponent(txfDocumentCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(7)
					.addComponent(lblDocumentName, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(txfDocumentName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(9)
					.addComponent(lblDocumentDetails, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(scrollDocumentDetails, GroupLayout.DEFAULT_SIZE, 62, Short.MAX_VALUE)
					.addGap(9)
					.addComponent(lblSecretCode, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(scrollDocumentSecret, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
					.addGap(2)
					.addComponent(ckbShowHideSecret, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblDocumentNotes, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addComponent(scrollDocumentNotes, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
					.addGap(10))
		);
		panelDocument.setLayout(gl_panelDocument);
		contentPane.setLayout(gl_contentPane);
		// Refreshes the image count and thumbnail for currUUID only when imageChanged is set, then
		// clears the flag so the next tick does nothing.
		ActionListener actionImageChanged = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (imageChanged) {
					currNbrOfImages = dia.getNumberOfImages(currUUID);
					imgDocument.setIcon(dia.loadLastAddedImage(currUUID, imgWidth, imgHeight));
					imageChanged = false;
				}
			}
		};
		// javax.swing.Timer fires on the event thread every 2000 ms, so the listener can update
		// the label directly. An image change flagged by setImageChanged shows within about two
		// seconds.
		timerImageChanged = new Timer(2000, actionImageChanged);
		timerImageChanged.start();
		
		// With sync_enable off, the Synch button is hidden and cs is never created. Synch and
		// conectForSynch are reachable only when it is on.
		boolean enableSynch = prefs.getBoolean("sync_enable", false);
		if (enableSynch) {
			btnSynch.setVisible(true);
			cs = new ClientServer(md);
			cs.start();
			// Connects at startup, so the Synch button text and the status bar show the connection
			// state right away.
			conectForSynch(); // used both for Wan or Lan connections
		} else {
			btnSynch.setVisible(false);
		}

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Search gets focus when the window first opens.
				txfSearch.requestFocus();
			}
			public void windowClosing(WindowEvent e) {
				actionExitApplication.actionPerformed(null);
			}
		});

		// Disabled until text is typed, matching the empty search field.
		btnGo.setEnabled(false);
		// Applies the view_toolbar preference read at the top of this method.
		if (viewToolBar) {
			panelToolBar.setVisible(true);
		} else {
			panelToolBar.setVisible(false);
		}
	}

	/**
	 * Replaces the whole JTree with a new one built from the current list and installs it in the
	 * scroll pane. The previous tree, its listener and its selection are discarded, so every
	 * caller selects a path on the new tree afterwards.
	 */
	private void loadTree() {
		listElemento = bo.getLista();
		tree = new JTree();
		tree.setFont(new Font("Verdana", Font.PLAIN, 11));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A fresh tree always starts with its listener active.
		treeSelectionListenerEnabled = true;
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// When the guard is off, selection changes pass through without touching the form.
				if (treeSelectionListenerEnabled) {
					// checkRecordModified returns true when nothing changed or the user agrees to
					// drop the changes. Otherwise the else branch puts the old selection back.
					if (checkRecordModified()) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
						// No selected node, for example after the selection is cleared: the form
						// text is kept, but the current document and its image are reset.
						if (node == null) {
							currUUID = "";
							currNbrOfImages = 0;
							imgDocument.setIcon(dia.showDefaultImage(imgWidth, imgHeight));
							return;
						}
						String treeDocumentName = node.getUserObject().toString();
						// Category nodes always have at least one child, because each is created
						// from a live document, so a leaf is always a document.
						if (node.isLeaf()) {
							// Leaves are matched by name only, ignoring category. Save rejects
							// duplicate names among live documents, so at most one should match.
							// There is no break, so if several did match, the last one would be
							// shown.
							for (Elemento eSelected : listElemento) {
								if (eSelected.getDocumentNotes().startsWith(DELETED_MARK)) continue;
								if (eSelected.getDocumentName().equals(treeDocumentName)) {
									savedDocumentCategory = eSelected.getDocumentCategory();
									savedDocumentName = eSelected.getDocumentName();
									savedDocumentDetails = eSelected.getDocumentDetails();
									savedDocumentSecret = eSelected.getDocumentSecret();
									savedDocumentNotes = eSelected.getDocumentNotes();
									txfDocumentCategory.setText(eSelected.getDocumentCategory());
									txfDocumentName.setText(eSelected.getDocumentName());
									txaDocumentDetails.setText(eSelected.getDocumentDetails());
									txaDocumentDetails.setCaretPosition(0);
									txaDocumentSecret.setText(eSelected.getDocumentSecret());
									txaDocumentSecret.setCaretPosition(0);
									txaDocumentNotes.setText(eSelected.getDocumentNotes());
									txaDocumentNotes.setCaretPosition(0);
									// A document with a secret opens with the secret hidden; an
									// empty secret leaves the area visible and the box unticked.
									if (txaDocumentSecret.getText().equals("")) {
										ckbShowHideSecret.setSelected(false);
										txaDocumentSecret.setVisible(true);
									} else {
										ckbShowHideSecret.setSelected(true);
										txaDocumentSecret.setVisible(false);
									}
									// kk is the 1-to-24 hour field, so a time just after midnight
									// prints with hour 24.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - kk:mm", Locale.US);
									lblDateModified.setText(sdf.format(eSelected.getDataModificacao()));
									// currUUID switches to this document, so a later Save updates
									// it instead of inserting a new one.
									currUUID = eSelected.getUUID();
									currNbrOfImages = dia.getNumberOfImages(currUUID);
									imgDocument.setIcon(dia.loadLastAddedImage(currUUID, imgWidth, imgHeight));
								}
							}
						} else {
							// Selecting a category prepares a new document in it. The snapshot
							// holds just the category, so the prefilled field does not count as an
							// edit. currUUID is cleared, so Save inserts.
							savedDocumentCategory = treeDocumentName;
							savedDocumentName = "";
							savedDocumentDetails = "";
							savedDocumentSecret = "";
							savedDocumentNotes = "";
							txfDocumentCategory.setText(treeDocumentName);
							txfDocumentName.setText("");
							txaDocumentDetails.setText("");
							txaDocumentSecret.setText("");
							txaDocumentNotes.setText("");
							ckbShowHideSecret.setSelected(false);
							txaDocumentSecret.setVisible(true);
							currUUID = "";
							currNbrOfImages = 0;
							imgDocument.setIcon(dia.showDefaultImage(imgWidth, imgHeight));
						}
					} else {
						// The user chose to keep editing. The previous lead path is selected again
						// with the guard off, so this restore does not re-enter the listener or
						// prompt a second time.
						TreePath treePath = e.getOldLeadSelectionPath();
						treeSelectionListenerEnabled = false;
						try {
							tree.setSelectionPath(treePath);
						} finally {
							treeSelectionListenerEnabled = true;
						}
					}
				}
			}
		});
		// The root label is never shown because the root is hidden, but it is the user object of
		// the root node.
		tree.setModel(new DefaultTreeModel(
			new DefaultMutableTreeNode("JTree") {
				private static final long serialVersionUID = 1L;
				{
					// Builds one category node for each run of live documents that share a
					// category. The inner loop collects the category's documents and stops at the
					// first different category after a match, so each category's documents are
					// expected to sit together in the list. Example: [Bank/Visa, Bank/Amex,
					// Home/Alarm] gives Bank with Visa and Amex, then Home with Alarm. Bank/Amex
					// adds nothing, because its category equals categorySave.
					String categorySave = "";
					boolean achou = false;
					DefaultMutableTreeNode rootNode = this;
					for (Elemento e : listElemento) {
						if (!e.getDocumentNotes().startsWith(DELETED_MARK)) {
							if (!e.getDocumentCategory().equals(categorySave)) {
								categorySave = e.getDocumentCategory();
								DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(categorySave);
								for (Elemento eChild : listElemento) {
									if (eChild.getDocumentNotes().startsWith(DELETED_MARK)) continue;
									if (eChild.getDocumentCategory().equals(categorySave)) {
										achou = true;
										categoryNode.add(new DefaultMutableTreeNode(eChild.getDocumentName()));
									} else if (achou) {
										achou = false;
										break;
									}
								}
								rootNode.add(categoryNode);
							}
						}
					}
				}
			}
		));
		scrollPaneTree.setViewportView(tree);
	}

	/**
	 * Checks only the root's direct children and returns the first whose label equals the
	 * category. It returns null when that category no longer has any live document.
	 */
	private DefaultMutableTreeNode searchCategoryNode(String docCategoryStr) {
		DefaultMutableTreeNode categoryNode = null;
		TreeNode root = (TreeNode) this.tree.getModel().getRoot();
		Enumeration categoryEnumer = root.children();
		while (categoryEnumer.hasMoreElements()) {
			categoryNode = (DefaultMutableTreeNode) categoryEnumer.nextElement();
			if (docCategoryStr.equals(categoryNode.getUserObject().toString()))
				return categoryNode;
		}
		return null;
	}
	
	/**
	 * Returns the leaf whose label equals the name under the matching category. If no leaf
	 * matches, it returns the category node, and if no category matches, it returns null.
	 */
	private DefaultMutableTreeNode searchCategoryAndNameNode(String docCategoryStr, String docNameStr) {
		DefaultMutableTreeNode categoryNode = null;
		TreeNode root = (TreeNode) this.tree.getModel().getRoot();
		Enumeration categoryEnumer = root.children();
		while (categoryEnumer.hasMoreElements()) {
			categoryNode = (DefaultMutableTreeNode) categoryEnumer.nextElement();
			if (docCategoryStr.equals(categoryNode.getUserObject().toString())) {
				DefaultMutableTreeNode nameNode = null;
				Enumeration nameEnumer = categoryNode.children();
				while (nameEnumer.hasMoreElements()) {
					nameNode = (DefaultMutableTreeNode) nameEnumer.nextElement();
					if (docNameStr.equals(nameNode.getUserObject().toString()))
						return nameNode;
				}
				return categoryNode;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the tree and leaves the form empty, with no current document.
	 */
	private void reloadTreeAndClearRecordPanel() {
		currUUID = "";
		loadTree();
		TreeNode root = (TreeNode) this.tree.getModel().getRoot();
		TreePath path = new TreePath(root);
		// Selecting the hidden root fires the new tree's listener. In a non-empty tree the root is
		// not a leaf, so the listener writes the root label into the category field and snapshot.
		// The clearing below then blanks both fields and snapshot alike.
		tree.setSelectionPath(path);
		txfDocumentCategory.setText("");
		txfDocumentName.setText("");
		txaDocumentDetails.setText("");
		txaDocumentSecret.setText("");
		txaDocumentNotes.setText("");
		savedDocumentCategory = "";
		savedDocumentName = "";
		savedDocumentDetails = "";
		savedDocumentSecret = "";
		savedDocumentNotes = "";
	}

	public boolean isServerSynched() {
		return serverSynched;
	}

	/**
	 * On true, closes the vault, reopens it with the login password, rebuilds the tree from the
	 * reloaded list, clears the form and shows a 15-second message. The parameter is set to false
	 * before it is stored, so the field reads false after either call.
	 */
	public void setServerSynched(boolean serverSynched) {
		if (serverSynched) {
			bo.closeVault();
			bo.setKey(lgm.pwdSave);
			bo.openVault();
			reloadTreeAndClearRecordPanel();
			sendMsgStatusBar("Syncronization finished.", 15);
			serverSynched = false;
		}
		this.serverSynched = serverSynched;
	}

	public boolean isClientSynched() {
		return clientSynched;
	}

	/**
	 * Same steps as setServerSynched, for the client side; the stored flag also ends as false.
	 */
	public void setClientSynched(boolean clientSynched) {
		if (clientSynched) {
			bo.closeVault();
			bo.setKey(lgm.pwdSave);
			bo.openVault();
			reloadTreeAndClearRecordPanel();
			sendMsgStatusBar("Syncronization finished.", 15);
			clientSynched = false;
		}
		this.clientSynched = clientSynched;
	}

	/**
	 * Messages without a duration stay for 3 seconds.
	 */
	private void sendMsgStatusBar(String msg) {
		sendMsgStatusBar1(msg, 3);
	}

	private void sendMsgStatusBar(String msg, int timeSeconds) {
		sendMsgStatusBar1(msg, timeSeconds);
	}

	/**
	 * Shows the message at once and starts a one-shot timer that blanks the status bar after
	 * timeSeconds; for example, 15 gives a 15000 ms delay. The timer clears whatever text is
	 * showing when it fires.
	 */
	private void sendMsgStatusBar1(String msg, int timeSeconds) {
		int timeMili = timeSeconds * 1000;
		Timer timerMsg = new Timer(timeMili, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lblStatusBar.setText("");
			}
		});
		timerMsg.setRepeats(false);
		timerMsg.start();
		lblStatusBar.setText(msg);
	}

	private class ActionHideWindow extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionHideWindow() {
			putValue(NAME, "Hide");
			putValue(SHORT_DESCRIPTION, "Hide this Window");
		}

		/**
		 * Hands control back to the login screen and keeps this frame's state.
		 */
		public void actionPerformed(ActionEvent e) {
			fec.hideManageDocuments();
			fec.showLoginMain();
		}
	}

	private class ActionExitApplication extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionExitApplication() {
			putValue(NAME, "Exit");
			putValue(SHORT_DESCRIPTION, "Exit Application");
		}

		/**
		 * Runs only when there are no unsaved edits or the user agrees to drop them. It closes the
		 * vault, stops the image timer, stores the frame size and exits.
		 */
		public void actionPerformed(ActionEvent e) {
			if (checkRecordModified()) {
				bo.closeVault();
				timerImageChanged.stop();
				try {
					prefs = Preferences.userRoot().node(GlobalConstants.packageName);
					prefs.putInt(FRAME_WIDTH, md.getWidth());
					prefs.putInt(FRAME_HEIGHT, md.getHeight());
					// A BackingStoreException is ignored, so a failed preference write does not
					// block exit.
					prefs.flush();
				} catch (BackingStoreException e1) {
				}
				LoginMain.exitApplication();
			}
		}
	}

	private class ActionSaveDocument extends AbstractAction {
		private static final long serialVersionUID = 1L;
		/**
		 * Hold the saved category and name for the status and error messages.
		 */
		private String currentSavedDocumentCategory = "";
		private String currentSavedDocumentName = "";

		public ActionSaveDocument() {
			putValue(NAME, "Save");
			putValue(SHORT_DESCRIPTION, "Save edited or new document");
		}

		public void actionPerformed(ActionEvent e) {
			// Category and name are mandatory. On failure, focus moves to the empty field and
			// nothing is stored.
			if (txfDocumentCategory.getText().toString().length() == 0) {
				txfDocumentCategory.requestFocusInWindow();
				JOptionPane.showMessageDialog(contentPane,
						"Document Category is a\n*** Mandatory field ***",
						"Document Category", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (txfDocumentName.getText().toString().length() == 0) {
				txfDocumentName.requestFocusInWindow();
				JOptionPane.showMessageDialog(contentPane,
						"Document Name is a\n*** Mandatory field ***",
						"Document Name", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The snapshot is updated before storing. The reselection below fires the tree
			// listener, whose checkRecordModified call then finds no changes and does not prompt.
			savedDocumentCategory = txfDocumentCategory.getText().toString();
			savedDocumentName = txfDocumentName.getText().toString();
			savedDocumentDetails = txaDocumentDetails.getText().toString();
			savedDocumentSecret = txaDocumentSecret.getText().toString();
			savedDocumentNotes = txaDocumentNotes.getText().toString();
			// Names must be unique, case-insensitively, among live documents other than the one
			// being edited. Example: with "Visa" stored, a new "visa" is rejected, while renaming
			// "Visa" itself to "VISA" passes because its own UUID is skipped. Unique names are
			// what let the tree listener find a document by name alone.
			for (Elemento eIns : bo.getLista()) {
				if (eIns.getDocumentNotes().startsWith(DELETED_MARK) || eIns.getUUID().equals(currUUID))
					continue;
				if (eIns.getDocumentName().equalsIgnoreCase(txfDocumentName.getText().toString())) {
					JOptionPane.showMessageDialog(contentPane,
							"Document Name already exists,\nchoose another name.",
							"Document Name", JOptionPane.ERROR_MESSAGE);
					txfDocumentName.requestFocusInWindow();
					return;
				}
			}
			// An empty currUUID means a new document; otherwise the record with that UUID is
			// replaced by one built from the form.
			if (currUUID.equals("")) {
				Elemento elemento = new Elemento();
				elemento.setDocumentCategory(txfDocumentCategory.getText().toString());
				elemento.setDocumentName(txfDocumentName.getText().toString());
				elemento.setDocumentDetails(txaDocumentDetails.getText().toString());
				elemento.setDocumentSecret(txaDocumentSecret.getText().toString());
				elemento.setDocumentNotes(txaDocumentNotes.getText().toString());
				currentSavedDocumentCategory = elemento.getDocumentCategory().toString();
				currentSavedDocumentName = elemento.getDocumentName().toString();
				boolean ret = bo.addElement(elemento);
				if (ret) {
					sendMsgStatusBar("Document: '" + currentSavedDocumentCategory + " >>> " 
							+ currentSavedDocumentName + "' has been Inserted.");
					// Rebuilding and selecting the new leaf makes the listener load it, which sets
					// currUUID from the list entry, so pressing Save again updates it.
					positionDocumentCategoryAndNameInTree(currentSavedDocumentCategory, currentSavedDocumentName);
				} else {
					JOptionPane.showMessageDialog(contentPane,
							"Document:\n" + currentSavedDocumentCategory
							+ " >>> " + currentSavedDocumentName
							+ "\nhas NOT been Inserted.",
							"Save Document", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				Elemento elemento = new Elemento();
				elemento.setUUID(currUUID);
				elemento.setDocumentCategory(txfDocumentCategory.getText().toString());
				elemento.setDocumentName(txfDocumentName.getText().toString());
				elemento.setDocumentDetails(txaDocumentDetails.getText().toString());
				elemento.setDocumentSecret(txaDocumentSecret.getText().toString());
				elemento.setDocumentNotes(txaDocumentNotes.getText().toString());
				currentSavedDocumentCategory = elemento.getDocumentCategory().toString();
				currentSavedDocumentName = elemento.getDocumentName().toString();
				boolean ret = bo.saveElement(elemento);
				if (!ret) {
					JOptionPane.showMessageDialog(contentPane,
							"Document:\n" + currentSavedDocumentCategory
									+ " >>> " + currentSavedDocumentName
									+ "\nhas NOT been Updated.",
									"Save Document", JOptionPane.ERROR_MESSAGE);
				} else {
					sendMsgStatusBar("Document: '" + currentSavedDocumentCategory 
							+ " >>> " + currentSavedDocumentName + "' has been Updated.");
					positionDocumentCategoryAndNameInTree(currentSavedDocumentCategory, currentSavedDocumentName);
				}
			}
		}
	}

	/**
	 * Rebuilds the tree, then selects and expands the node for the given category and name, or the
	 * category node when the name is not under it. Selecting a leaf fires the listener, which
	 * reloads the form from the list.
	 */
	public void positionDocumentCategoryAndNameInTree(String docCategoryStr, String docNameStr) {
		loadTree();
		DefaultMutableTreeNode categoryNode = searchCategoryAndNameNode(docCategoryStr, docNameStr);
		TreeNode[] pathToRoot = categoryNode.getPath();
		TreePath categoryPath = new TreePath(pathToRoot);
		tree.setSelectionPath(categoryPath);
		tree.expandPath(categoryPath);
	}

	/**
	 * Returns true when all five fields equal the snapshot, or when the user confirms dropping the
	 * changes, and false when the user answers No. Callers go ahead only on true.
	 */
	private boolean checkRecordModified() {
		if (!txfDocumentCategory.getText().toString().equals(savedDocumentCategory)
				|| !txfDocumentName.getText().toString().equals(savedDocumentName)
				|| !txaDocumentDetails.getText().toString().equals(savedDocumentDetails)
				|| !txaDocumentSecret.getText().toString().equals(savedDocumentSecret)
				|| !txaDocumentNotes.getText().toString().equals(savedDocumentNotes)) {
			int action = JOptionPane.showConfirmDialog(contentPane,
					"Changes will be lost!\nConfirm your option?",
					"Record Modified!", JOptionPane.YES_NO_OPTION);
			if (action == JOptionPane.YES_OPTION) { // YES
				return true;
			} else {
				return false;
			}
		} else
			return true;
	}

	private class ActionDeleteDocument extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionDeleteDocument() {
			putValue(NAME, "Delete");
			putValue(SHORT_DESCRIPTION, "Delete current document");
		}

		public void actionPerformed(ActionEvent e) {
			// There is nothing to delete while a category or a new document is shown.
			if (currUUID.equals("")) {
				JOptionPane.showMessageDialog(contentPane,
					"You need to select a Document from the Tree to deletion.",
					"Delete Document", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// The record sent for deletion is built from the form, so any unsaved edits are
				// stored along with the deletion mark.
				Elemento elemento = new Elemento();
				elemento.setUUID(currUUID);
				elemento.setDocumentCategory(txfDocumentCategory.getText().toString());
				elemento.setDocumentName(txfDocumentName.getText().toString());
				elemento.setDocumentDetails(txaDocumentDetails.getText().toString());
				elemento.setDocumentSecret(txaDocumentSecret.getText().toString());
				elemento.setDocumentNotes(txaDocumentNotes.getText().toString());
				String deletedDocumentCategory = elemento.getDocumentCategory().toString();
				String deletedDocumentName = elemento.getDocumentName().toString();
				int action = JOptionPane.showConfirmDialog(contentPane,
						"Are you sure you want to delete?\n"
								+ deletedDocumentCategory + " >>> "
								+ deletedDocumentName,
						"Confirm Delete record", JOptionPane.YES_NO_OPTION);
				if (action == JOptionPane.YES_OPTION) { // YES
					// Image files are removed before the record is saved with the mark.
					deletePhoto(currUUID);
					// Soft delete: the record is saved with DELETED_MARK before its notes, which
					// hides it everywhere in this class.
					elemento.setDocumentNotes(DELETED_MARK + elemento.getDocumentNotes());
					boolean ret = bo.saveElement(elemento);
					if (ret) {
						// Selects the category the document was in, or clears the form if that
						// category is now empty.
						positionDocumentCategoryInTree(deletedDocumentCategory);
						sendMsgStatusBar("Document: '" + deletedDocumentCategory 
								+ " >>> " + deletedDocumentName + "' has been Deleted.");
					} else {
						JOptionPane.showMessageDialog(contentPane,
								"Document:\n" + deletedDocumentCategory + " >>> " + deletedDocumentName
										+ "\nhas NOT been Deleted.",
								"Delete Document", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the tree, then selects and expands the category. Selecting it fires the listener,
	 * which prepares a blank document in that category.
	 */
	private void positionDocumentCategoryInTree(String docCategoryStr) {
		loadTree();
		DefaultMutableTreeNode categoryNode = searchCategoryNode(docCategoryStr);
		// the category disappears from the tree once its last document is deleted
		if (categoryNode == null) {
			reloadTreeAndClearRecordPanel();
			return;
		}
		TreeNode[] pathToRoot = categoryNode.getPath();
		TreePath categoryPath = new TreePath(pathToRoot);
		tree.setSelectionPath(categoryPath);
		tree.expandPath(categoryPath);
	}

	/**
	 * For each file in dbPath whose name contains the UUID, deletes the file and then creates an
	 * empty marker file in its place. Failures are only logged, and the loop continues with the
	 * next file.
	 */
	private void deletePhoto(String uuidPhoto) {
		File imageFile = null;
		File folder = new File(dbPath);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				// Marker files end in "D.ncdx" and are excluded, so a repeated call never deletes
				// the markers it made.
				if (name.contains(uuidPhoto) && !name.endsWith("D.ncdx"))
					return true;
				return false;
			}
		};
		// listFiles returns null when dbPath is not a readable directory, and then nothing is
		// deleted.
		mImageIds = folder.listFiles(filter);
		if (mImageIds != null) {
			for (int i = 0; i < mImageIds.length; i++) {
				imageFile = new File(mImageIds[i].toString());
				// Delete the physical file
				boolean deleted = imageFile.delete();
				if (!deleted) {
					Log.debug(TAG, "Arquivo não deletado: "
							+ mImageIds[i].toString() + " Ind: " + i);
				} else {
					// Create an empty marker file named after the deleted file, ending in "D.ncdx"
					boolean created = false;
					try {
						String work = mImageIds[i].toString();
						// Drops the last five characters of the full path and appends "D.ncdx".
						// For a file X1.ncdx the marker is X1D.ncdx.
						String markFileDeleted = work.substring(0, work.length() - 5) + "D.ncdx";
						Log.debug(TAG, "File name do arquivo a deletar: " + markFileDeleted);
						File deletedFile = new File(markFileDeleted);
						created = deletedFile.createNewFile();
					} catch (IOException e) {
						Log.error(TAG, "IOException creating empty file. " + e);
					}
					if (!created) {
						Log.debug(TAG,
								"Arquivo vazio não criado: " + mImageIds[i].toString()
										+ " Ind: " + i);
					} else {
						Log.debug(TAG,
								"Arquivo vazio criado: " + mImageIds[i].toString()
										+ " Ind: " + i);
					}
				}
			}
		}
	}

	private class ActionShowHideSecret extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionShowHideSecret() {
			putValue(NAME, "Show/Hide Secret Code");
			putValue(SHORT_DESCRIPTION, "Show/Hide Secret Code");
		}

		/**
		 * The checkbox state alone decides visibility; the secret text is kept either way.
		 */
		public void actionPerformed(ActionEvent e) {
			if (ckbShowHideSecret.isSelected()) {
				txaDocumentSecret.setVisible(false);
			} else {
				txaDocumentSecret.setVisible(true);
			}
		}
	}

	private class ActionManagePreferences extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionManagePreferences() {
			putValue(NAME, "Preferences");
			putValue(SHORT_DESCRIPTION, "Specify diferent parameters for application");
			putValue(MNEMONIC_KEY, KeyEvent.VK_F);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/preferences_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/preferences_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			managePreferencesCommonAction();
		}
	}

	private class ActionManagePreferencesTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionManagePreferencesTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Specify diferent parameters for application");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/preferences_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/preferences_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			managePreferencesCommonAction();
		}
	}

	/**
	 * Opens the preferences screen and hides this frame; the screens behind the other toolbar
	 * pairs open the same way.
	 */
	private void managePreferencesCommonAction() {
		fec.showManagePreferences();
		fec.hideManageDocuments();
	}

	private class ActionChangePassword extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionChangePassword() {
			putValue(NAME, "Change Password");
			putValue(SHORT_DESCRIPTION, "Choose a New Password");
			putValue(MNEMONIC_KEY, KeyEvent.VK_P);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/password_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/password_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonChangePasswordAction();
		}
	}

	private class ActionChangePasswordTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionChangePasswordTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Choose a New Password");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/password_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/password_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonChangePasswordAction();
		}
	}

	private void commonChangePasswordAction() {
		fec.showChangePassword();
		fec.hideManageDocuments();
	}

	private class ActionRestoreBackup extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionRestoreBackup() {
			putValue(NAME, "Restore Backup");
			putValue(SHORT_DESCRIPTION, "Restore Database from Backup file");
			putValue(MNEMONIC_KEY, KeyEvent.VK_R);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/restore_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/restore_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			restoreBackupCommonAction();
		}
	}

	private class ActionRestoreBackupTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionRestoreBackupTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Restore Database from Backup file");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/restore_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(PhotoManagement.class.getResource("/resources/restore_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			restoreBackupCommonAction();
		}
	}

	/**
	 * Asks for the backup password and passes it to restoreBackup. Success replaces the open data
	 * and the key, a wrong password counts towards the attempt limit, and any other code is
	 * reported as an error.
	 */
	private void restoreBackupCommonAction() {
		JPanel pwdPanel = new JPanel();
		JLabel pwdLabel = new JLabel("Inform Backup Password: ");
		pwdPanel.add(pwdLabel);
		JPasswordField pwdField = new JPasswordField(24);
		pwdPanel.add(pwdField);
		pwdField.addAncestorListener(new RequestFocusListener());
		int action = JOptionPane.showConfirmDialog(contentPane, pwdPanel,
				"Restore NoteCase Database", JOptionPane.OK_CANCEL_OPTION);
		if (action == JOptionPane.OK_OPTION) {
			int ret = 0;
			restorePwd = new String(pwdField.getPassword());
			try {
				// The wait cursor is reset in finally, so the cursor returns to normal even if
				// restoreBackup throws.
				contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ret = bo.restoreBackup(restorePwd);
			} finally {
				contentPane.setCursor(Cursor.getDefaultCursor());
			}
			// A media error still counts as a restored database; its photo warning is shown after
			// the count.
			if (ret == GlobalConstants.RETORNO_OK || ret == GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP) {
				passwordAttempts = 0;
				// The count is read before the vault is closed and reopened.
				int restored = bo.getQtdeRestaurados();
				bo.closeVault();
				// The vault is reopened with the backup's password, and lgm.pwdSave is updated so
				// later reopens, such as after sync, use it too.
				bo.setKey(restorePwd);
				lgm.pwdSave = restorePwd;
				bo.openVault();
				reloadTreeAndClearRecordPanel();
				JOptionPane.showMessageDialog(contentPane,
						restored + " records have been restored.",
						"Restore Database", JOptionPane.INFORMATION_MESSAGE);
				if (ret == GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP) {
					JOptionPane.showMessageDialog(contentPane,
							"Photos not restored: I/O Error (Code " + ret + ").",
							"Restore Database", JOptionPane.ERROR_MESSAGE);
				}
			} else if (ret == GlobalConstants.HASHCODE_BACKUP_INVALIDO) {
				// Example: with maxPasswordAttempts 3, the first three wrong passwords show an
				// error, and the fourth empties the backup file. The counter is not reset
				// afterwards, so every later wrong password empties the file again.
				passwordAttempts += 1;
				if (passwordAttempts <= maxPasswordAttempts) {
					JOptionPane.showMessageDialog(contentPane,
							"Password error! (" + passwordAttempts + ")",
							"Password Error", JOptionPane.ERROR_MESSAGE);
				} else {
					txtBackupPath = prefs.get("backup_path",
							GlobalConstants.databaseBackupPath
									+ File.separator
									+ GlobalConstants.databaseBackupFileName);
					File dbFile = new File(txtBackupPath);
					// The backup file is deleted and recreated empty, leaving a zero-length file
					// at the same path.
					dbFile.delete();
					try {
						dbFile.createNewFile();
					} catch (IOException e1) {
						Log.error(
								TAG,
								"Exception destroying Backup File after password error. "
										+ e1);
					}
					JOptionPane
							.showMessageDialog(
									contentPane,
									"You reached the maximum number of Password attempts.\n" +
									"Backup of Database deleted!",
									"Password Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(contentPane,
						"Invalid Backup file or I/O Error (Code " + ret + ").",
						"Restore Database", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private class ActionSaveBackup extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionSaveBackup() {
			putValue(NAME, "Save Backup");
			putValue(SHORT_DESCRIPTION, "Save a Backup of the Database");
			putValue(MNEMONIC_KEY, KeyEvent.VK_B);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/backup_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/backup_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			saveBackupCommonAction();
		}
	}

	private class ActionSaveBackupTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionSaveBackupTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Save a Backup of the Database");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/backup_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/backup_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			saveBackupCommonAction();
		}
	}

	/**
	 * Runs only when there are no unsaved edits or the user drops them, then writes a backup
	 * through saveBackup.
	 */
	private void saveBackupCommonAction() {
		if (checkRecordModified()) {
			int ret = 0;
			contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ret = bo.saveBackup();
			if (ret == GlobalConstants.RETORNO_OK) {
				// The email is sent on its own thread, so the confirmation dialog is not held up
				// by the send.
				Runnable sendEmailBackup = new Runnable() {
			    	public void run() {
						boolean retEmail = SMTPSendMail.SendBackupEmail();
						if (retEmail) {
							// The status update is posted back to the event thread, because Swing
							// components should only be changed there.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									sendMsgStatusBar("Your Backup was sent to your Mailbox!", 10);
								}
							});
						}
			    	}
				};
				Thread thread = new Thread(sendEmailBackup);
				thread.start();
				JOptionPane.showMessageDialog(contentPane,
						"Document database saved successfuly.", "Save Backup",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(contentPane,
						"Error saving database (Code " + ret + ").",
						"Save Backup", JOptionPane.ERROR_MESSAGE);
			}
		}
		// Runs on every path, including when the user keeps unsaved edits and no backup is made.
		contentPane.setCursor(Cursor.getDefaultCursor());
	}

	private class ActionLicenseManager extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionLicenseManager() {
			putValue(NAME, "License Manager");
			putValue(SHORT_DESCRIPTION, "License Manager");
			putValue(MNEMONIC_KEY, KeyEvent.VK_L);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/license_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/license_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonLicenseManagerAction();
		}
	}

	private class ActionLicenseManagerTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionLicenseManagerTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "License Manager");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/license_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/license_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonLicenseManagerAction();
		}
	}

	/**
	 * Passes this class name so the license screen knows which frame opened it.
	 */
	private void commonLicenseManagerAction() {
		fec.showLicenseManager(ManageDocuments.class.getSimpleName());
		fec.hideManageDocuments();
	}

	private class ActionAbout extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionAbout() {
			putValue(NAME, "About");
			putValue(SHORT_DESCRIPTION, "Show program Information");
			putValue(MNEMONIC_KEY, KeyEvent.VK_A);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/about_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/about_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonAboutAction();
		}
	}

	private class ActionAboutTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionAboutTb() {
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Show program Information");
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/about_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/about_16x16.png")));
		}

		public void actionPerformed(ActionEvent e) {
			commonAboutAction();
		}
	}

	private void commonAboutAction() {
		fec.showAbout();
		fec.hideManageDocuments();
	}

	private class ActionSynchronize extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionSynchronize() {
			putValue(NAME, "Synch DB");
			putValue(SHORT_DESCRIPTION, "Synchronize Data Base");
		}

		/**
		 * Only proceeds when there are no unsaved edits or the user drops them, because a finished
		 * sync rebuilds the tree and clears the form.
		 */
		public void actionPerformed(ActionEvent e) {
			if (checkRecordModified()) {
				// A client that is already connected starts syncing at once. Otherwise the code
				// reconnects, and syncing starts only when the result is a WAN or LAN client
				// connection; server and off-line results just update the status through
				// conectForSynch.
				if (cs.clientIsConnected()) {
					lblStatusBar.setText("Client synchronization started.");
					cs.clientStartSynchronization();
				} else {
					int ret = conectForSynch();
					if (ret == cs.connClientDynDns) { // client WAN connected
						lblStatusBar.setText("Client WAN synchronization started.");
						cs.clientStartSynchronization();
					}
					if (ret == cs.connClientLan) { // client LAN connected
						lblStatusBar.setText("Client LAN synchronization started.");
						cs.clientStartSynchronization();
					}
				}
			}
		}
	}

	/**
	 * Connects through connectNetwork and maps the result onto the status bar and the Synch
	 * button. As a client, the button is enabled for manual sync. As a server or off-line, it is
	 * disabled and its text shows the state. The result code is returned to the caller.
	 */
	private int conectForSynch() {
		int ret = cs.connectNetwork();
		if (ret == cs.connClientDynDns) { // client WAN connected
			lblStatusBar.setText("Client WAN connected.");
			btnSynch.setText("Synch DB");
			btnSynch.setEnabled(true);
		} else if (ret == cs.connClientLan) { // client LAN connected
			lblStatusBar.setText("Client LAN connected.");
			btnSynch.setText("Synch DB");
			btnSynch.setEnabled(true);
		} else if (ret == cs.connServer) { // running as server
			// The address shown is the local site-local address on which the sync port accepts a
			// connection.
			lblStatusBar.setText("Connected as Server. (LAN IP Address: " + getLocalIpAddress() + ")");
			btnSynch.setText("Server Up");
			btnSynch.setEnabled(false);
		} else if (ret == cs.connNot) { // no network
			lblStatusBar.setText("No network available or network error, working off-line.");
			btnSynch.setText("Off-line");
			btnSynch.setEnabled(false);
		}
		return ret;
	}
	
	private class ActionUserGuide extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionUserGuide() {
			putValue(NAME, "User Guide");
			putValue(MNEMONIC_KEY, KeyEvent.VK_U);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, defaultActionEventKey));
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/uguide_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/uguide_16x16.png")));
			putValue(SHORT_DESCRIPTION, "Access the User Guide on Northwind Site");
		}

		public void actionPerformed(ActionEvent e) {
			commonUserGuideAction();
		}
	}
	
	private class ActionUserGuideTb extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionUserGuideTb() {
			putValue(Action.LARGE_ICON_KEY, new ImageIcon(ManageDocuments.class.getResource("/resources/uguide_24x24.png")));
			putValue(Action.SMALL_ICON, new ImageIcon(ManageDocuments.class.getResource("/resources/uguide_16x16.png")));
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "Access the User Guide on Northwind Site");
		}

		public void actionPerformed(ActionEvent e) {
			commonUserGuideAction();
		}
	}
	
	/**
	 * Opens the user guide in the default browser. Any failure, such as a missing desktop browser,
	 * is only logged.
	 */
	private void commonUserGuideAction() {
		String quametoSite = "http://www.northwind-docs.example/user-guide";
		try {
			Desktop.getDesktop().browse(new URI(quametoSite));
		} catch (Exception e1) {
			Log.error(TAG, "Exception accessing UserGuide. " + e1);
		}
	}
	
	private String getLocalIpAddress() {
		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		String ipAddress = "";
		Enumeration<NetworkInterface> interfaces = null;
	    try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return "";
		}
	    if (interfaces != null) {
		    while (interfaces.hasMoreElements()) {
		        NetworkInterface netInt = interfaces.nextElement();
		        Enumeration<InetAddress> inetAddr = netInt.getInetAddresses();
		        while (inetAddr.hasMoreElements()) {
		            InetAddress address = inetAddr.nextElement();
		            if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isMulticastAddress() )
		                continue;
		            if (address.isSiteLocalAddress()) {
		            	ipAddress = checkPortListening(address.getHostAddress(), prefs.getInt("sync_tcp_port", GlobalConstants.defaultTcpPort));
		            	if (!ipAddress.equals("")) {
		            		return ipAddress;
		            	}
		            }
		        }
		    }
	    } else {
	    	return "";
	    }
	    return "";
	}

	/**
	 * Opens a TCP connection and closes it at once. It returns the address when the connection
	 * succeeds and an empty string on any I/O failure, including an unknown host.
	 */
	private String checkPortListening(String ipAddress, int port) {
		try {
			final Socket socket = new Socket(ipAddress, port);
			socket.close();
			return ipAddress;
		} catch (UnknownHostException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
	}
	
	private class ActionGoButton extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ActionGoButton() {
			putValue(NAME, "Go");
			putValue(SHORT_DESCRIPTION, "Go to Search Results");
		}

		/**
		 * Case-insensitive substring search over category, name, details, secret and notes of live
		 * documents. For example, "bank" matches a document named "My Bank Card".
		 */
		public void actionPerformed(ActionEvent e) {
			String searchText = txfSearch.getText().toLowerCase();
			if (listElemento != null) {
				searchResultList = new ArrayList<Elemento>();
				for (Elemento el : listElemento) {
					if (el.getDocumentNotes().startsWith(DELETED_MARK)) continue;
					if (el.getDocumentCategory().toLowerCase().contains(searchText) 
							|| el.getDocumentName().toLowerCase().contains(searchText)
							|| el.getDocumentDetails().toLowerCase().contains(searchText)
							|| el.getDocumentSecret().toLowerCase().contains(searchText)
							|| el.getDocumentNotes().toLowerCase().contains(searchText)) {
						searchResultList.add(el);
					}
				}
				// With no match, the search text stays in the field and only a status message is
				// shown.
				if (searchResultList.size() == 0) {
					sendMsgStatusBar("Not found any document containing the string: '" + searchText + "'");
					return;
				}
			} else {
				return;
			}
			// After a match, the field is cleared and the results screen replaces this frame;
			// searchResultList holds the matches for it.
			txfSearch.setText("");
			fec.showSearchResults();
			fec.hideManageDocuments();
		}
	}
}
