/*
 * Shows the global search results one document at a time in a read-only frame. Previous and Next
 * move an index over the result list, which is taken from the document manager when the frame is
 * built. showDocument fills every field, the image thumbnail, the counter label and the button
 * states from the list entry at that index, and both the constructor and the two navigation
 * actions go through it. Moving the mouse over the content pane resets the shared TimerControl
 * countdown, so the inactivity time-out does not return to the login window while the user reads.
 * Ok saves the frame size to Preferences, selects the shown document in the Manage Documents tree
 * and closes this frame, while clicking the thumbnail passes the current document UUID to photo
 * management.
 */
package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.persistence.DocumentImageAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * SearchResults class creates a Frame for the global search.
 */
public class SearchResults extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Thumbnail size in pixels passed to loadLastAddedImage. The layout reserves the same 85 by 65
	 * box for imgDocument, so changing one without the other crops the image or leaves a gap.
	 */
	private static final int imgWidth = 85;
	private static final int imgHeight = 65;
	/**
	 * Keys under the package Preferences node for the saved frame size. The constructor reads them
	 * and only the Ok action writes them.
	 */
	private static final String FRAME_WIDTH = "sr_frame_width";
	private static final String FRAME_HEIGHT = "sr_frame_height";
	/**
	 * Fallback size used while no size has been saved under the keys above.
	 */
	private static final int DEFAULT_FRAME_WIDTH = 400;
	private static final int DEFAULT_FRAME_HEIGHT = 520;
	/**
	 * Filled from Preferences in the constructor and applied once through setBounds.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	/**
	 * Static references shared by all instances and overwritten by each new SearchResults. The Ok
	 * action measures sr, the latest instance, when saving the size.
	 */
	private static Preferences prefs;
	private static FrontEndController fec;
	private static ManageDocuments md;
	private static DocumentImageAdapter dia;
	private static TimerControl tc;
	private static SearchResults sr;
	/**
	 * Captured once in the constructor; currDocNumber and every get(docNum) below index into this
	 * list.
	 */
	private List<Elemento> searchResultList;
	/**
	 * Image count of the shown document. The thumbnail click and its tooltip act on the images
	 * only when this is above 0.
	 */
	private int currNbrOfImages = 0;
	/**
	 * Zero-based index of the shown document, valid from 0 to size - 1 and displayed one higher in
	 * lblDocNumber.
	 */
	private int currDocNumber = 0;
	/**
	 * UUID of the shown document, used as the key for image lookups and handed to photo
	 * management.
	 */
	private String currUUID = "";
	/**
	 * The actions are created as field initialisers, which run before the constructor body, so
	 * they already exist when the buttons and checkbox are wired to them.
	 */
	private final Action actionPreviousButton = new ActionPreviousButton();
	private final Action actionNextButton = new ActionNextButton();
	private final Action actionOkButton = new ActionOkButton();
	private final Action actionShowHideSecret = new ActionShowHideSecret();
	private JPanel contentPane;
	private JLabel imgDocument;
	private JCheckBox ckbShowHideSecret;
	private JTextArea txaDocumentSecret;
	private JTextArea txaDocumentDetails;
	private JTextArea txaDocumentNotes;
	private JTextField txfDocumentCategory;
	private JTextField txfDocumentName;
	private JButton btnPrevious;
	private JButton btnNext;
	private JLabel lblDocNumber;
	private JLabel lblDateModified;

	/**
	 * Constructor of SearchResults class.
	 */
	public SearchResults() {

		fec = FrontEndController.getInstance();
		// getInstance returns whichever TimerControl last ran its constructor. The timer must
		// therefore be created before this frame, or the mouse-motion listener below has no
		// instance to call.
		tc = TimerControl.getInstance();
		md = fec.getManageDocumentsInstance();
		dia = new DocumentImageAdapter();
		// Kept so the Ok action can read this frame's current width and height.
		sr = this;

		// Set this Frame Icon
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				SearchResults.class.getResource("/resources/notecase_128x128.png")));
		setTitle("URSafe NoteCase - PC");
		// Closing the window ends the whole program, so the frame size is saved only through the
		// Ok button.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Get Preferences
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		// A missing key yields the 400 by 520 default.
		frameWidth = prefs.getInt(FRAME_WIDTH, DEFAULT_FRAME_WIDTH);
		frameHeight = prefs.getInt(FRAME_HEIGHT, DEFAULT_FRAME_HEIGHT);

		// Set Frame Size and Position
		setMinimumSize(new Dimension(350, 464));
		// The saved size is applied, but the position is always 100,100. Window.setBounds enlarges
		// values below the minimum set just above, so a saved width of 300 opens as 350.
		setBounds(100, 100, frameWidth, frameHeight);
		
		// Set Frame contentPane
		contentPane = new JPanel();
		// TimerControl lowers the countdown once per second. At 0 or below it disposes the live
		// frames and shows the login window, so each pointer move over this pane restores the full
		// preference time.
		contentPane.addMouseMotionListener(new MouseMotionAdapter() {
			// After a MouseEvent, time out in this Frame is extended to Preferences Time
			@Override
			public void mouseMoved(MouseEvent e) {
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		// Frame Panel Layout
		JPanel panelDocument = new JPanel();
		panelDocument.setBorder(new LineBorder(Color.GRAY));
		JScrollPane scrollDocumentNotes = new JScrollPane();
		
		// Small Image to View Document Images
		imgDocument = new JLabel((Icon) null);
		// Clicks do nothing for a document without images. Otherwise the UUID and this class's
		// simple name go to photo management, and hideSearchResults is called instead of the
		// hide-and-dispose call that Ok uses.
		imgDocument.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The image functions only work if there are images available
				if (currNbrOfImages > 0) {
					// Send current Document UUID to Photo Management
					fec.showPhotoManagement(SearchResults.class.getSimpleName(), currUUID);
					// Hide SearchResults Frame
					fec.hideSearchResults();
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				// The tooltip is recomputed on every entry because currNbrOfImages changes as the
				// user moves between documents.
				if (currNbrOfImages > 0)
					imgDocument.setToolTipText("Click to Preview Image(s)");
				else
					imgDocument.setToolTipText("There is no Image to Preview");
			}
		});
		// The image, text fields, text areas and checkbox are all made non-focusable, so Tab
		// cycles only among the Previous, Next and Ok buttons.
		imgDocument.setFocusable(false);
		imgDocument.setFocusTraversalKeysEnabled(false);
		imgDocument.setHorizontalAlignment(SwingConstants.LEFT);

		// Document Category
		JLabel lblDocumentCategory = new JLabel("Document Category");
		lblDocumentCategory.setForeground(Color.DARK_GRAY);
		lblDocumentCategory.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Document Name
		JLabel lblDocumentName = new JLabel("Document Name");
		lblDocumentName.setForeground(Color.DARK_GRAY);
		lblDocumentName.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Document Details
		JLabel lblDocumentDetails = new JLabel("Document Details");
		lblDocumentDetails.setForeground(Color.DARK_GRAY);
		lblDocumentDetails.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Secret Code
		JLabel lblSecretCode = new JLabel("Secret Code");
		lblSecretCode.setForeground(Color.DARK_GRAY);
		lblSecretCode.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Action Show/Hide Text
		ckbShowHideSecret = new JCheckBox("Show/Hide Secret Code");
		ckbShowHideSecret.setForeground(Color.DARK_GRAY);
		// setAction replaces the constructor text with the action's NAME, which here is the same
		// label.
		ckbShowHideSecret.setAction(actionShowHideSecret);
		ckbShowHideSecret.setFocusTraversalKeysEnabled(false);
		ckbShowHideSecret.setFocusable(false);
		ckbShowHideSecret.setToolTipText("Show/Hide Secret Code");
		ckbShowHideSecret.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Document Notes
		JLabel lblDocumentNotes = new JLabel("Notes");
		lblDocumentNotes.setForeground(Color.DARK_GRAY);
		lblDocumentNotes.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Document Name Text Field
		txfDocumentName = new JTextField();
		txfDocumentName.setFocusable(false);
		txfDocumentName.setFocusTraversalKeysEnabled(false);
		// Results are display-only; edits are made in Manage Documents.
		txfDocumentName.setEditable(false);
		txfDocumentName.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDocumentName.setColumns(10);

		// Document Category Text Field
		txfDocumentCategory = new JTextField();
		txfDocumentCategory.setFocusTraversalKeysEnabled(false);
		txfDocumentCategory.setFocusable(false);
		txfDocumentCategory.setEditable(false);
		txfDocumentCategory.setFont(new Font("Verdana", Font.PLAIN, 11));
		txfDocumentCategory.setColumns(10);

		// Document Secret Code
		JScrollPane scrollDocumentSecret = new JScrollPane();
		
		// Document Details
		JScrollPane scrollDocumentDetails = new JScrollPane();

		// Last Modified Label
		JLabel lblDateModifiedsync = new JLabel("Date Modified/Sync");
		lblDateModifiedsync.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblDateModifiedsync.setForeground(Color.GRAY);

		// Last Modified Date
		lblDateModified = new JLabel("");
		lblDateModified.setFont(new Font("Verdana", Font.PLAIN, 10));
		lblDateModified.setForeground(Color.GRAY);
		
		// Arrange Frame Panel Components
		GroupLayout gl_panelDocument = new GroupLayout(panelDocument);
		// Horizontal layout: the thumbnail and the date labels share the top row, pushed apart by
		// a stretchable gap. Every field and scroll pane grows with the frame width from a
		// preferred 371.
		gl_panelDocument.setHorizontalGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_panelDocument.createSequentialGroup()
				.addGap(9)
				.addGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
					.addComponent(scrollDocumentNotes, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
					.addGroup(gl_panelDocument.createSequentialGroup()
						.addComponent(imgDocument, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, 193, Short.MAX_VALUE)
						.addGroup(gl_panelDocument.createParallelGroup(Alignment.TRAILING)
							.addComponent(lblDateModifiedsync)
							.addComponent(lblDateModified)))
					.addComponent(lblDocumentCategory, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblDocumentName, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblDocumentDetails, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblSecretCode, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addComponent(ckbShowHideSecret, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
					.addComponent(lblDocumentNotes, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
					.addComponent(txfDocumentName, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
					.addComponent(txfDocumentCategory, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
					.addComponent(scrollDocumentSecret, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
					.addComponent(scrollDocumentDetails, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE))
				.addContainerGap()));
		// Vertical layout: labels and single-line fields keep fixed heights, while the scroll
		// panes for details, secret code and notes take up any extra frame height.
		gl_panelDocument.setVerticalGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
			.addGroup(gl_panelDocument.createSequentialGroup()
				.addGap(9)
				.addGroup(gl_panelDocument.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelDocument.createSequentialGroup()
						.addComponent(imgDocument, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(lblDocumentCategory, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
					.addGroup(gl_panelDocument.createSequentialGroup()
						.addComponent(lblDateModifiedsync)
						.addGap(0)
						.addComponent(lblDateModified)))
				.addGap(2)
				.addComponent(txfDocumentCategory, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addGap(7)
				.addComponent(lblDocumentName, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
				.addGap(2)
				.addComponent(txfDocumentName, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addGap(9)
				.addComponent(lblDocumentDetails, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
				.addGap(2)
				.addComponent(scrollDocumentDetails, GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
				.addGap(9)
				.addComponent(lblSecretCode, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
				.addGap(2)
				.addComponent(scrollDocumentSecret, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(ckbShowHideSecret)
				.addGap(2)
				.addComponent(lblDocumentNotes, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
				.addGap(2)
				.addComponent(scrollDocumentNotes, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
				.addGap(10)));
		
		// Document Details Set Text Area
		txaDocumentDetails = new JTextArea();
		txaDocumentDetails.setFocusable(false);
		txaDocumentDetails.setFocusTraversalKeysEnabled(false);
		txaDocumentDetails.setEditable(false);
		txaDocumentDetails.setTabSize(4);
		txaDocumentDetails.setBackground(new Color(240,240,240,255));
		txaDocumentDetails.setBorder(new LineBorder(Color.LIGHT_GRAY));
		// The area becomes the scroll pane's view, so long text scrolls instead of enlarging the
		// layout.
		scrollDocumentDetails.setViewportView(txaDocumentDetails);
		
		// Secret Code Set Text Area
		txaDocumentSecret = new JTextArea();
		txaDocumentSecret.setFocusable(false);
		txaDocumentSecret.setFocusTraversalKeysEnabled(false);
		txaDocumentSecret.setEditable(false);
		txaDocumentSecret.setTabSize(4);
		txaDocumentSecret.setBackground(new Color(240,240,240,255));
		txaDocumentSecret.setBorder(new LineBorder(Color.LIGHT_GRAY));
		scrollDocumentSecret.setViewportView(txaDocumentSecret);
		
		// Document Notes Set Text Area
		txaDocumentNotes = new JTextArea();
		txaDocumentNotes.setFocusable(false);
		txaDocumentNotes.setFocusTraversalKeysEnabled(false);
		txaDocumentNotes.setEditable(false);
		txaDocumentNotes.setToolTipText("");
		txaDocumentNotes.setTabSize(4);
		txaDocumentNotes.setBackground(new Color(240,240,240,255));
		txaDocumentNotes.setBorder(new LineBorder(Color.LIGHT_GRAY));
		scrollDocumentNotes.setViewportView(txaDocumentNotes);
		// The layout is installed only after all of its components have been created and placed in
		// their scroll panes.
		panelDocument.setLayout(gl_panelDocument);

		// NoteCase Image
		JLabel lblNoteCaseImage = new JLabel("");
		lblNoteCaseImage.setIcon(new ImageIcon(
				SearchResults.class.getResource("/resources/notecase_48x48.png")));
		lblNoteCaseImage.setBounds(10, 4, 48, 48);

		// View Title
		JLabel lblShearchResults = new JLabel("Shearch Results");
		lblShearchResults.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShearchResults.setFont(new Font("Verdana", Font.BOLD, 22));

		// Ok Button
		JButton btnOk = new JButton("");
		// Takes the "Ok" text and the tooltip from ActionOkButton.
		btnOk.setAction(actionOkButton);
		btnOk.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOk.setPreferredSize(new Dimension(75, 23));
		btnOk.setMinimumSize(new Dimension(70, 23));

		// Previous Button
		btnPrevious = new JButton("Previous");
		// The action supplies the back icon and an empty NAME, so the "Previous" constructor text
		// is replaced by the icon alone.
		btnPrevious.setAction(actionPreviousButton);
		btnPrevious.setPreferredSize(new Dimension(60, 23));
		btnPrevious.setMinimumSize(new Dimension(55, 23));
		btnPrevious.setFont(new Font("Verdana", Font.PLAIN, 11));

		// Next Button
		btnNext = new JButton("Next");
		btnNext.setAction(actionNextButton);
		btnNext.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnNext.setPreferredSize(new Dimension(60, 23));
		btnNext.setMinimumSize(new Dimension(55, 23));

		// Current Document Counter
		lblDocNumber = new JLabel("1/0");
		// The initial "1/0" text is overwritten by showDocument before the frame is shown.
		lblDocNumber.setForeground(Color.DARK_GRAY);
		lblDocNumber.setFont(new Font("Verdana", Font.PLAIN, 11));
		
		// Arrange this Frame Content Pane Components
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		// The bottom row holds Previous, the counter and Next on the left, with Ok pushed to the
		// right edge by a stretchable gap. Above it are the title row and the document panel.
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(btnPrevious, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblDocNumber)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnNext, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 172, Short.MAX_VALUE)
					.addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(panelDocument, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(lblNoteCaseImage, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 98, Short.MAX_VALUE)
							.addComponent(lblShearchResults, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)))
					.addGap(2))
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblShearchResults, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblNoteCaseImage, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(panelDocument, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
							.addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
							.addComponent(btnPrevious, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
							.addComponent(btnNext, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
						.addComponent(lblDocNumber, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)))
		);
		// Layout must be set before showDocument fills the components, so the first document
		// appears in a fully arranged frame.
		contentPane.setLayout(gl_contentPane);
		
		// Get Search Results List
		searchResultList = md.getSearchResultList();

		// Shows first Document on this Frame
		currDocNumber = 0;
		// Needs at least one search result, because showDocument reads index 0 directly. It also
		// sets the counter and the button states for the first document.
		showDocument(currDocNumber);
		// Disable Back Button on first Document
		this.btnPrevious.setEnabled(false);
		// Update Document Counter label
		this.lblDocNumber.setText("1/" + searchResultList.size());
	}

	/**
	 * Method: showDocument
	 * 
	 * Shows specific Document in SearchResults Frame, given its Document number.
	 */
	private void showDocument(int docNum) {

		// Get Current Document UUID
		currUUID = searchResultList.get(docNum).getUUID();
		// Get Current Document Number of Images
		currNbrOfImages = dia.getNumberOfImages(currUUID);

		// Load last added Image, if any
		imgDocument.setIcon(dia.loadLastAddedImage(currUUID, imgWidth, imgHeight));
		// Show Document Category, Name, Details, Secret Code and Notes
		txfDocumentCategory.setText(searchResultList.get(docNum).getDocumentCategory());
		txfDocumentName.setText(searchResultList.get(docNum).getDocumentName());
		txaDocumentDetails.setText(searchResultList.get(docNum).getDocumentDetails());
		// setText leaves the caret after the inserted text. Moving it back to 0 scrolls each area
		// to the start of the new document instead of its end.
		txaDocumentDetails.setCaretPosition(0);
		txaDocumentSecret.setText(searchResultList.get(docNum).getDocumentSecret());
		txaDocumentSecret.setCaretPosition(0);
		txaDocumentNotes.setText(searchResultList.get(docNum).getDocumentNotes());
		txaDocumentNotes.setCaretPosition(0);

		// Date format for the last modified label
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd - kk:mm", Locale.US);
		// SimpleDateFormat.format(Object) accepts a Date or a Number of milliseconds. The kk
		// pattern prints hours 1 to 24, so five minutes past midnight shows as 24:05 instead of
		// 00:05.
		lblDateModified.setText(sdf.format(searchResultList.get(docNum).getDataModificacao()));
		
		// If current Document has Secret Code, it is hidden by default
		if (txaDocumentSecret.getText().equals("")) {
			// If the secret is empty, the box is unticked and the empty area stays visible.
			// Otherwise the box is ticked and the area hidden. A ticked box means hidden, both
			// here and in ActionShowHideSecret, so every newly shown document starts with its
			// secret concealed.
			ckbShowHideSecret.setSelected(false);
			txaDocumentSecret.setVisible(true);
		} else {
			ckbShowHideSecret.setSelected(true);
			txaDocumentSecret.setVisible(false);
		}

		// Update Document Counter label
		lblDocNumber.setText(String.valueOf(docNum + 1) + "/" + searchResultList.size());
		// Enable/Disable Back/Next Buttons if First/Last Document
		if (docNum == 0)
			btnPrevious.setEnabled(false);
		else
			btnPrevious.setEnabled(true);
		// Example with 3 results: index 0 shows "1/3" and disables Previous, and index 2 shows
		// "3/3" because docNum + 1 equals 3, which disables Next. With a single result, both
		// buttons are disabled.
		if (docNum + 1 == searchResultList.size())
			btnNext.setEnabled(false);
		else
			btnNext.setEnabled(true);
	}

	/**
	 * ActionPreviousButton class.
	 */
	private class ActionPreviousButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionPreviousButton() {
			// NAME is set to empty below, so the button shows only this icon, and
			// SHORT_DESCRIPTION becomes its tooltip.
			putValue(SMALL_ICON, new ImageIcon(
					SearchResults.class.getResource("/resources/back_16x16.png")));
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "View Previous Document");
		}

		/**
		 * Action to perform with this Button.
		 * 
		 * Method: actionPerformed
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Keeps the index at 0 or above. showDocument also disables this button whenever index
			// 0 is shown.
			if ((searchResultList.size() > 0) && (currDocNumber > 0)) {
				currDocNumber--;
				showDocument(currDocNumber);
			}
		}
	}

	/**
	 * ActionNextButton class.
	 */
	private class ActionNextButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionNextButton() {
			putValue(SMALL_ICON, new ImageIcon(
					SearchResults.class.getResource("/resources/forward_16x16.png")));
			putValue(NAME, "");
			putValue(SHORT_DESCRIPTION, "View Next Document");
		}

		/**
		 * Action to perform with this Button.
		 * 
		 * Method: actionPerformed
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// showDocument disables this button while the last document is shown, so in normal use
			// the incremented index stays at most size - 1.
			if ((searchResultList.size() > 0) && (currDocNumber < searchResultList.size())) {
				currDocNumber++;
				showDocument(currDocNumber);
			}
		}
	}
	
	/**
	 * ActionOkButton class.
	 */
	private class ActionOkButton extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionOkButton() {
			// Becomes btnOk's visible text through setAction.
			putValue(NAME, "Ok");
			putValue(SHORT_DESCRIPTION, "Return with this Document as current");
		}

		/**
		 * Action to perform with this Button.
		 * 
		 * Method: actionPerformed
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The size is taken from sr and flushed to the backing store. A BackingStoreException
			// is ignored, so the steps after it still run: the tree is positioned on the shown
			// category and name text before Manage Documents is displayed, and only then is this
			// frame hidden and disposed.
			try {
				prefs = Preferences.userRoot().node(GlobalConstants.packageName);
				prefs.putInt(FRAME_WIDTH, sr.getWidth());
				prefs.putInt(FRAME_HEIGHT, sr.getHeight());
				prefs.flush();
			} catch (BackingStoreException e1) { }
			
			// Position Current Document in Manage Documents Tree on Document Category and Name
			md.positionDocumentCategoryAndNameInTree(txfDocumentCategory.getText(),
					txfDocumentName.getText());
			// Open Manage Documents Frame
			fec.showManageDocuments();
			// Hide and dispose this Frame
			fec.hideDisposeSearchResults();
		}
	}
	
	/**
	 * ActionShowHideSecret class.
	 */
	private class ActionShowHideSecret extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionShowHideSecret() {
			// Becomes the checkbox label through setAction, replacing the text passed to the
			// JCheckBox constructor.
			putValue(NAME, "Show/Hide Secret Code");
			putValue(SHORT_DESCRIPTION, "Show/Hide Secret Code");
		}

		/**
		 * Action to perform with this CheckBox.
		 * 
		 * Method: actionPerformed
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Action Show/Hide Secret Code
			if (ckbShowHideSecret.isSelected()) {
				// Ticked hides the secret area, matching the default that showDocument sets for
				// documents that have a secret.
				txaDocumentSecret.setVisible(false);
			} else {
				// Unticking reveals the secret text that showDocument already loaded into the
				// area.
				txaDocumentSecret.setVisible(true);
			}
		}
	}
}
