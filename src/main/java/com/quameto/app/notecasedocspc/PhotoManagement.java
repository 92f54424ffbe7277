/*
 * Shows, adds and deletes the encrypted photo files attached to one document, whose UUID is both
 * part of each file name and the password used to encrypt and decrypt it. The photos sit in the
 * folder of the database file named in user preferences; loadImgDocuments lists and decrypts them
 * into static arrays that Previous and Next walk through with a shared index. Loading and
 * rescaling are driven by the image panel's resize listener, so nothing is shown until the panel
 * is laid out. Add and Delete change files on disk, reload the list, show its first entry and flag
 * the documents form that images changed. Close returns to the window named by the caller string.
 */
package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.imgscalr.Scalr;
import org.imgscalr.Scalr.Method;
import org.imgscalr.Scalr.Mode;

/**
 * Frame opened for a single document UUID; most of its image state is static, so it is shared by
 * every instance of this class.
 */
public class PhotoManagement extends JFrame {
	private static final long serialVersionUID = -4242677377515132215L;

	private static final String TAG = "PhotoManagement";

	/**
	 * Target box for added photos and the pixel-count limit above which they are shrunk into it;
	 * 640 x 480 equals the 307200 limit exactly and so is not shrunk.
	 */
	private static final int REQ_WIDTH = 640;
	private static final int REQ_HEIGHT = 480;
	private static final int REQ_RESOLUTION = 300 * 1024;

	/**
	 * Holds the full database path until the constructor turns it into a "Current Database: name"
	 * label for the title.
	 */
	private static String currentDbFileName = "";
	private static String dbPath = "";
	private static Preferences prefs;
	/**
	 * Encrypted photo files found for the current UUID, in the same order as imgTaken; null or
	 * empty when none were found.
	 */
	private static File[] mImageIds;
	private static int imgWidth = 110;
	private static int imgHeight = 85;
	private static int imgBorder = 12;
	/**
	 * Index into imgTaken and mImageIds of the photo on screen, reset to 0 on every load.
	 */
	private static int currentPhoto= 0;
	/**
	 * Last UUID loaded; the resize listener compares it with currUUID so photos are loaded once
	 * per document and not on every resize.
	 */
	private String oldUUID= "";

	public String currUUID= "";
	private String caller;

	private static BufferedImage imgNoteCase;
	private static BufferedImage imgToShow;
	/**
	 * Decoded photos in display order; a failed photo is replaced by the application icon, and a
	 * document without photos gets a single icon entry.
	 */
	private static BufferedImage[] imgTaken= new BufferedImage[0];

	private JPanel panelImage;
	private JLabel imgDocument;
	private JPanel contentPane;
	private JLabel lblImageNumber;

	/**
	 * Create the frame.
	 */
	public PhotoManagement(String caller, String currUUID) {
		// The caller is compared with class simple names when the window closes, to choose which
		// window to show again.
		this.caller = caller;
		this.currUUID = currUUID;
		// Set minimum size of the main frame
		setMinimumSize(new Dimension(505, 375));

		// Load image for this window
		URL fileInput = ManageDocuments.class.getResource("/resources/notecase_128x128.png");
		// On a read failure the error is only logged and the icon keeps its previous static value.
		try {
			imgNoteCase = ImageIO.read(fileInput);
		} catch (IOException e) {
			Log.error(TAG, "Exception reading resource.");
			e.printStackTrace();
		}
		setIconImage(imgNoteCase);

		//Get current DB from preferences
		prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		currentDbFileName = prefs.get("database_path", 
				GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName);
		// Example: a preference of "/data/nc/notes.db" gives dbPath "/data/nc" and the title label
		// "Current Database: notes.db"; a value without a separator makes the substring call
		// throw.
		dbPath = currentDbFileName;

		// Strip Database name from path
		dbPath= dbPath.substring(0, dbPath.lastIndexOf(File.separator));

		// Strip path from Database name
		currentDbFileName= "Current Database: "+ 
				currentDbFileName.substring(currentDbFileName.lastIndexOf(File.separator)+ 1, currentDbFileName.length());

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Fechar pela janela volta ao chamador, como o botão Close
		addWindowListener(new WindowAdapter() {
			// Routes the title-bar close through the same action as the Close button so the
			// controller restores the calling window.
			@Override
			public void windowClosing(WindowEvent e) {
				actionClosePhotoManagement.actionPerformed(null);
			}
		});
		setTitle("URSafe NoteCase - PC ("+ currentDbFileName + ")");
		setBounds(100, 100, 505, 375);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		panelImage = new JPanel();
		panelImage.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Photos are loaded here, not in the constructor, so they are read only after the
				// panel has a size to scale them to.
				if (!currUUID.equals(oldUUID)){
					oldUUID= currUUID;
					loadImgDocuments(currUUID);
				}

				// The label area is the panel minus a 12 pixel border; for example a 682 x 499
				// panel gives 670 x 487.
				imgWidth= e.getComponent().getWidth()- imgBorder;
				imgHeight= e.getComponent().getHeight()- imgBorder;

				// Keeps currentPhoto, which may be nonzero after Next or Previous, when the window
				// is only being resized.
				if (imgTaken.length== 0){
					imgToShow= imgNoteCase;
				} else {
					imgToShow= imgTaken[currentPhoto];
				}

				imgDocument.setIcon(new ImageIcon(
						scaleImageTaken(imgWidth, imgHeight, imgToShow)));
				//Weird behavior of Horizontal scroll, not sure why this is required for below methods to work as expected.
				imgDocument.setMinimumSize(new Dimension(0, 0));
				Log.debug(TAG, "Panel - Width: "+ 
						e.getComponent().getWidth()+ " - Height: "+ 
						e.getComponent().getHeight());
			}
		});

		JPanel panelButtonLeft = new JPanel();
		JPanel panelButtonRight = new JPanel();
		
		JPanel panelLicensedTo = new JPanel();
		panelLicensedTo.setAlignmentY(Component.TOP_ALIGNMENT);
		JPanel panelImageNumber = new JPanel();
		panelImageNumber.setAlignmentY(Component.TOP_ALIGNMENT);
		// Image-count label and licence label sit on top, the image panel fills the middle and
		// grows, and the two button rows sit at the bottom.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(panelButtonLeft, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panelButtonRight, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
					.addGap(1))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(panelImageNumber, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panelLicensedTo, GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE))
				.addComponent(panelImage, GroupLayout.DEFAULT_SIZE, 682, Short.MAX_VALUE)
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
						.addComponent(panelLicensedTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(panelImageNumber, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGap(0)
					.addComponent(panelImage, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
					.addGap(0)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
						.addComponent(panelButtonLeft, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(panelButtonRight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGap(0))
		);

		// Set to "n/total" by updateImageNumber once photos are loaded.
		lblImageNumber= new JLabel("0/0");
		panelImageNumber.add(lblImageNumber);
		lblImageNumber.setFont(new Font("Verdana", Font.BOLD, 10));

		JLabel lblLicensedTo = new JLabel("Licensed to: ");
		lblLicensedTo.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panelLicensedTo.add(lblLicensedTo);
		lblLicensedTo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLicensedTo.setForeground(Color.GRAY);
		lblLicensedTo.setFont(new Font("Verdana", Font.PLAIN, 10));
		panelImageNumber.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panelLicensedTo.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		panelImage.setLayout(new GridBagLayout());
		panelButtonLeft.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panelButtonRight.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		JButton btnPrevious = new JButton("Previous");
		// Setting the action replaces the button text with the action's NAME and adds its tooltip.
		btnPrevious.setAction(actionPreviousPhoto);
		btnPrevious.setMinimumSize(new Dimension(105, 23));
		btnPrevious.setMaximumSize(new Dimension(105, 23));
		btnPrevious.setPreferredSize(new Dimension(105, 23));
		btnPrevious.setFont(new Font("Verdana", Font.PLAIN, 11));
		panelButtonLeft.add(btnPrevious);

		JButton btnNext = new JButton("Next");
		btnNext.setAction(actionNextPhoto);
		btnNext.setMinimumSize(new Dimension(105, 23));
		btnNext.setMaximumSize(new Dimension(105, 23));
		btnNext.setPreferredSize(new Dimension(105, 23));
		btnNext.setFont(new Font("Verdana", Font.PLAIN, 11));
		panelButtonLeft.add(btnNext);

		JButton btnAdd = new JButton("Add");
		btnAdd.setAction(actionAddPhoto);
		btnAdd.setPreferredSize(new Dimension(75, 23));
		btnAdd.setMinimumSize(new Dimension(75, 23));
		btnAdd.setMaximumSize(new Dimension(105, 23));
		btnAdd.setFont(new Font("Verdana", Font.PLAIN, 11));
		panelButtonRight.add(btnAdd);

		JButton btnDelete = new JButton("Delete");
		btnDelete.setAction(actionDeletePhoto);
		btnDelete.setPreferredSize(new Dimension(75, 23));
		btnDelete.setMinimumSize(new Dimension(75, 23));
		btnDelete.setMaximumSize(new Dimension(105, 23));
		btnDelete.setFont(new Font("Verdana", Font.PLAIN, 11));
		panelButtonRight.add(btnDelete);
		
		JButton btnClose = new JButton("Close");
		btnClose.setAction(actionClosePhotoManagement);
		btnClose.setPreferredSize(new Dimension(75, 23));
		btnClose.setMinimumSize(new Dimension(75, 23));
		btnClose.setMaximumSize(new Dimension(105, 23));
		btnClose.setFont(new Font("Verdana", Font.PLAIN, 11));
		panelButtonRight.add(btnClose);

		// Starts with an empty icon; the first resize event sets the scaled photo.
		imgDocument = new JLabel(new ImageIcon());
		imgDocument.setRequestFocusEnabled(false);

		panelImage.add(imgDocument);
		contentPane.setLayout(gl_contentPane);
		ValidateLicense vl = ValidateLicense.getInstance();
		ValidateLicense.UserData ud= vl.getUd();
		// The "Demo Vendor" user name marks a trial; the days left are 30 minus the days reported
		// by the licence data, so 12 elapsed days shows "18 days remaining".
		if (ud.getUserName().equals("Demo Vendor")){
			lblLicensedTo.setText("Trial License from: "+ ud.getUserName()+ " ("+ (30 - ud.getDeltaDays())+ " days remaining)");
		} else {
			lblLicensedTo.setText("Licensed to: "+ ud.getUserName());
		}
	}

	/**
	 * Lists the photo files for the UUID, decrypts and decodes each into imgTaken, resets the
	 * index to the first photo and refreshes the counter label.
	 */
	private void loadImgDocuments(String currUUID) {

		Log.debug(TAG, "Load of Documents Images - currUUID: "+ currUUID);
		//Load image taken for this document
		File folder = new File(dbPath);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				// Selects files whose name contains the UUID and skips the "D.ncdx" markers left
				// by Delete, so deleted photos never come back.
				if (name.contains(currUUID) && !name.endsWith("D.ncdx")){
					return true;
				} else {
					return false;
				}
			}
		};


		mImageIds= folder.listFiles(filter);
		if (mImageIds != null) {
			// File names are UUID plus a "-yyyyMMdd-HHmmssSSS" stamp, so sorting by path in
			// reverse puts the newest photo first; Add and Delete rely on this when they show
			// imgTaken[0].
			Arrays.sort(mImageIds, Collections.reverseOrder());
		}
		
		currentPhoto= 0;

		//Load docs contained in list
		if (mImageIds != null && mImageIds.length > 0) {
			// One slot per file, so index x in imgTaken always matches mImageIds[x].
			imgTaken= new BufferedImage[mImageIds.length];
			for (int x= 0; x < mImageIds.length; x++){

				//Read file
				byte[] encryptedByteRead= null;
				try {
					FileInputStream fis = new FileInputStream(mImageIds[x].toString());
					BufferedInputStream bis = new BufferedInputStream(fis, GlobalConstants.BUFFER);
					ByteArrayOutputStream baos= new ByteArrayOutputStream();

					// Byte by byte copy from input to output
					int ch;
					// Copies the whole encrypted file into memory one byte at a time through the
					// buffered stream.
					while ((ch = bis.read()) != -1) {
						baos.write(ch);
					}

					// Convert to Byte Array
					encryptedByteRead = baos.toByteArray(); 

					fis.close();
					bis.close();
					baos.close();
				} catch (FileNotFoundException e2) {
					Log.error(TAG, "Exception reading encrypted photo. "+ e2);
				} catch (IOException e) {
					Log.error(TAG, "Exception reading encrypted photo. "+ e);
				}

				//Decrypt Files
				byte[] decryptedByte= null;
				try {
					// The UUID is the password; the file path is passed as a further argument to
					// the decrypt helper.
					decryptedByte = AESEncryptDecrypt.pbeDecryptByte(
							currUUID, encryptedByteRead, mImageIds[x].toString());
				} catch (Exception e1) {
					Log.error(TAG, "Exception decrypting photo. "+ e1);
					// A photo that cannot be decrypted still takes its slot, showing the icon, so
					// the counter and the file indexes stay aligned.
					imgTaken[x]= imgNoteCase;
					continue;
				}

				//Convert decrypted byte array to BufferedImage
				try {
					InputStream in = new ByteArrayInputStream(decryptedByte);
					// ImageIO.read returns null when no reader recognises the bytes, which the
					// next check turns into the icon.
					imgTaken[x] = ImageIO.read(in);

					//Set icon image if no decrypted preview image is found
					if (imgTaken[x]== null){
						imgTaken[x]= imgNoteCase;
						continue;
					}
				} catch (IOException e) {
					Log.error(TAG, 
							"Exception creating BufferedImage of decrypted photo. "+ e);
				}
			}

		} else { //No photos found in database for currUUID
			// With no files the icon becomes a single entry, so the counter reads "1/1" and Next
			// and Previous have nothing to move to.
			imgTaken= new BufferedImage[1];
			imgTaken[0]= imgNoteCase;
		}

		updateImageNumber();
	}

	/**
	 * Resizes while keeping the aspect ratio, fitting the image inside a w x h box by whichever
	 * side limits it.
	 */
	private BufferedImage scaleImageTaken(int w, int h, BufferedImage imgToScale) {

		float propCanvas = (float) w / (float) h;
		float propImage = (float) imgToScale.getWidth() / (float) imgToScale.getHeight();

		BufferedImage scaledImage = null;

		// A canvas relatively wider than the image is limited by height: a 400 x 200 canvas (2.0)
		// and a 640 x 480 image (about 1.33) give FIT_TO_HEIGHT, about 267 x 200.
		if (propCanvas > propImage){
			scaledImage= Scalr.resize(imgToScale, Method.ULTRA_QUALITY, 
					Mode.FIT_TO_HEIGHT, w, h);
		} else {
			scaledImage= Scalr.resize(imgToScale, Method.ULTRA_QUALITY, 
					Mode.FIT_TO_WIDTH, w, h);
		}

		return scaledImage;
	}

	private void updateImageNumber(){
		// The label is 1-based: index 0 of 3 photos shows "1/3".
		lblImageNumber.setText(String.valueOf(currentPhoto+1)+"/"+imgTaken.length);
	}

	/*
	 * ACTIONS DEFINITION
	 */

	//Actions definition
	private final Action actionPreviousPhoto = new PreviousPhoto();
	private final Action actionNextPhoto = new NextPhoto();
	private final Action actionAddPhoto = new AddPhoto();
	private final Action actionDeletePhoto = new DeletePhoto();
	private final Action actionClosePhotoManagement = new ClosePhotoManagement();

	private class PreviousPhoto extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public PreviousPhoto() {
			putValue(NAME, "Previous");
			putValue(SHORT_DESCRIPTION, "Show Previous Photo");
		}
		public void actionPerformed(ActionEvent e) {
			if (imgTaken.length > 0){
				// Does nothing on the first photo; the index never goes below 0.
				if (currentPhoto > 0){
					currentPhoto--;
					updateImageNumber();

					imgDocument.setIcon(new ImageIcon(
							scaleImageTaken(imgWidth, imgHeight, 
									imgTaken[currentPhoto])));
					//Weird behavior of Horizontal scroll, not sure why this is required for below methods to work as expected.
					imgDocument.setMinimumSize(new Dimension(0, 0));
					// Logs only the file name, from the last separator on, of the photo now shown.
					String str= mImageIds[currentPhoto].toString();
					Log.debug(TAG, "Previous -> Current photo: "+ 
							str.substring(str.lastIndexOf(File.separator), str.length()));
				}
			}
		}
	}
	private class NextPhoto extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public NextPhoto() {
			putValue(NAME, "Next");
			putValue(SHORT_DESCRIPTION, "Show Next Photo");
		}
		public void actionPerformed(ActionEvent e) {
			if (imgTaken.length > 0){
				// Stops at the last photo, so the index stays within imgTaken.
				if (currentPhoto < imgTaken.length-1){
					currentPhoto++;
					updateImageNumber();

					imgDocument.setIcon(new ImageIcon(
							scaleImageTaken(imgWidth, imgHeight, 
									imgTaken[currentPhoto])));
					//Weird behavior of Horizontal scroll, not sure why this is required for below methods to work as expected.
					imgDocument.setMinimumSize(new Dimension(0, 0));
					String str= mImageIds[currentPhoto].toString();
					Log.debug(TAG, "Next -> Current photo: "+ 
							str.substring(str.lastIndexOf(File.separator), str.length()));
				}
			}
		}
	}
	private class AddPhoto extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public AddPhoto() {
			putValue(NAME, "Add");
			putValue(SHORT_DESCRIPTION, "Add New Photo");
		}
		/**
		 * Lets the user pick a JPEG, shrinks it when large, encrypts it with the UUID and stores
		 * it as a new timestamped file beside the database.
		 */
		public void actionPerformed(ActionEvent e) {
			JFileChooser fChooserDB = new JFileChooser();
			fChooserDB.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File f) {
					String fileName = f.getName().toLowerCase();

					// Directories must be accepted so the user can move through folders in the
					// chooser.
					if (fileName.endsWith(".jpg") 
							|| fileName.endsWith(".jpeg") 
							|| f.isDirectory()){
						return true;
					} else {
						return false;
					}
				}

				@Override
				public String getDescription() {
					return "*.jpg | jpeg - Image Files";
				}
			});

			int returnVal= fChooserDB.showSaveDialog(PhotoManagement.this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Path of the selected image file
				String selectedFile= fChooserDB.getSelectedFile().toString();

				// Read image
				BufferedImage imageRead= null;
				try {
					imageRead = ImageIO.read(new File(selectedFile));
				} catch (IOException e1) {
					Log.error(TAG, "Exception reading image file to add. "+ e1);
				}
				// Stops without writing when the file could not be read or was not a readable
				// image.
				if (imageRead == null) {
					return;
				}

				// Convert BufferedImage to byte array
				byte[] byteToEncrypt= new byte[0];
				BufferedImage imageToEncrypt= null;
				// Pixel count, compared with REQ_RESOLUTION; for example 1024 x 768 = 786432 is
				// above 307200 and is fitted to 640 x 480.
				int resolution= (imageRead.getHeight() * imageRead.getWidth());

				if (resolution > REQ_RESOLUTION){
					// Scale image to max 640x480
					imageToEncrypt= scaleImageTaken(REQ_WIDTH, REQ_HEIGHT, imageRead);
				} else {
					//Fix to keep original size
					imageToEncrypt= scaleImageTaken(imageRead.getWidth()+ 1, 
							imageRead.getHeight()+ 1, imageRead);
				}

				// Re-encodes as JPEG whatever format was read, so every stored photo is JPEG data.
				byteToEncrypt= convertBufferedImageToByteArray(imageToEncrypt);

				// Encrypt byte array
				byte[] byteEncrypted= new byte[0];
				try {
					byteEncrypted = AESEncryptDecrypt.pbeEncryptByte(
							currUUID, byteToEncrypt);
				} catch (Exception e1) {
					Log.error(TAG, "Exception encrypting image file to add. "+ e1);
					// Encryption failure ends the action before any file is written or reloaded.
					return;
				}

				// Locale.US fixes the digits; the stamp starts with a dash so it joins the UUID
				// directly in the file name.
				SimpleDateFormat sdf = new SimpleDateFormat( "-yyyyMMdd-HHmmssSSS" , Locale.US );
				String currentDateTimeString = sdf.format( new Date() );

				// Fix timestamp format
				if (currentDateTimeString.length() != 18){
					// Appends zeros only when the stamp is one or two characters short of 18;
					// other lengths pass unchanged.
					if (currentDateTimeString.length() == 17){
						currentDateTimeString+= "0";
					} else if (currentDateTimeString.length() == 16){
						currentDateTimeString+= "00";
					}
				}

				// Build file name
				String currentFileName= currUUID + currentDateTimeString + ".ncdx";

				// Write encrypted file
				FileOutputStream fos;
				try {
					// Written next to the database file so loadImgDocuments finds it on the next
					// listing.
					fos = new FileOutputStream(dbPath+ File.separator + currentFileName);
					BufferedOutputStream bos= new BufferedOutputStream(fos, byteEncrypted.length);
					bos.write(byteEncrypted, 0, byteEncrypted.length);
					fos.close();
					bos.close();
					Log.info("Add Photo File: "+ currentFileName+ " writed successfuly.");
				} catch (FileNotFoundException e1) {
					Log.error(TAG, "Error writing encrypted file to add. "+ e1);
				} catch (IOException e1) {
					Log.error(TAG, "Error writing encrypted file to add. "+ e1);
				}

				// Reload photos and flag the change for the documents form
				loadImgDocuments(currUUID);
				if (imgTaken.length== 0){
					imgToShow= imgNoteCase;
				} else {
					imgToShow= imgTaken[0];
				}

				imgDocument.setIcon(new ImageIcon(
						scaleImageTaken(imgWidth, imgHeight, imgToShow)));
				//Weird behavior of Horizontal scroll, not sure why this is required for below methods to work as expected.
				imgDocument.setMinimumSize(new Dimension(0, 0));

				// Tells the documents form its images changed, through the controller's shared
				// instance.
				FrontEndController.getInstance().getManageDocumentsInstance().setImageChanged(true);
			}
		}
	}

	/**
	 * Encodes an image as JPEG bytes; on a write error it logs and returns what the stream holds,
	 * possibly an empty array.
	 */
	private byte[] convertBufferedImageToByteArray(BufferedImage in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(in, "jpg", baos);
			baos.flush();
		} catch (IOException e) {
			Log.error(TAG, "Exception converting BufferedImage to Byte Array. "+ e);
		}
		byte[] byteArray = baos.toByteArray();
		return byteArray;
	}

	private class DeletePhoto extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public DeletePhoto() {
			putValue(NAME, "Delete");
			putValue(SHORT_DESCRIPTION, "Delete Current Photo");
		}
		/**
		 * Deletes the file of the photo on screen after confirmation, leaves a marker file in its
		 * place and reloads the list.
		 */
		public void actionPerformed(ActionEvent e) {

			// No files means only the placeholder icon is on screen, so there is nothing to
			// delete.
			if (mImageIds == null || mImageIds.length == 0){
				JOptionPane.showMessageDialog(contentPane, 
						"Default URSafe NoteCase Icon, could not be deleted!", 
						"Delete Photo - Alert!", 
						JOptionPane.ERROR_MESSAGE);
			} else {
				int action= JOptionPane.showConfirmDialog (contentPane, 
						"Are you sure you want to delete current photo?", 
						"Confirm Delete Photo", 
						JOptionPane.YES_NO_OPTION); 

				if (action == JOptionPane.YES_OPTION){
					// Delete current photo file
					File file= new File(mImageIds[currentPhoto].toString());
					// Only a successful delete creates the marker and reloads; a failure is just
					// logged and the list stays as it was.
					boolean deleted= file.delete();
					if (!deleted){
						Log.debug(TAG, "Photo not deleted: "+ mImageIds[currentPhoto].toString());
					} else {
						//Create empty file with marker of deleted file
						boolean created= false;
						String markFileDeleted= "";
						try {
							String work= mImageIds[currentPhoto].toString();
							// Cuts the 5-character ".ncdx" and appends "D.ncdx"; for example
							// "U-stamp.ncdx" becomes "U-stampD.ncdx", which the load filter skips.
							markFileDeleted= work.substring(0, work.length()- 5) + "D.ncdx";
							File deletedFile= new File(markFileDeleted);
							created= deletedFile.createNewFile();
						} catch (IOException exc) {
							Log.error(TAG, "Error deleting photo: "+ exc);
						}

						if (!created){
							Log.debug(TAG, "Empty photo file not created: "+ markFileDeleted);
						} else {
							Log.debug(TAG, "Empty photo file created: "+ markFileDeleted);
						}

						// Reload photos and flag the change for the documents form
						loadImgDocuments(currUUID);
						if (imgTaken.length== 0){
							imgToShow= imgNoteCase;
						} else {
							imgToShow= imgTaken[0];
						}

						imgDocument.setIcon(new ImageIcon(
								scaleImageTaken(imgWidth, imgHeight, imgToShow)));
						//Weird behavior of Horizontal scroll, not sure why this is required for below methods to work as expected.
						imgDocument.setMinimumSize(new Dimension(0, 0));

						FrontEndController.getInstance().getManageDocumentsInstance().setImageChanged(true);
					}
				}
			}
		}
	}
	
	private class ClosePhotoManagement extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ClosePhotoManagement() {
			putValue(NAME, "Close");
			putValue(SHORT_DESCRIPTION, "Close Window");
		}
		/**
		 * Shows the calling window again when the caller is ManageDocuments or SearchResults, then
		 * always has the controller hide and dispose this frame.
		 */
		public void actionPerformed(ActionEvent e) {
			if (caller.equals(ManageDocuments.class.getSimpleName())) {
				FrontEndController.getInstance().showManageDocuments();
			}
			if (caller.equals(SearchResults.class.getSimpleName())) {
				FrontEndController.getInstance().showSearchResults();
			}
			FrontEndController.getInstance().hideDisposePhotoManagement();
		}
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the Swing event thread with an empty caller and UUID, so closing it
		// restores no other window.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					PhotoManagement framePhotoManagement = new PhotoManagement("", "");
					framePhotoManagement.setVisible(true);
				} catch (Exception e) {
					Log.error(TAG, "Exception trying to execute Main method.");
					e.printStackTrace();
				}
			}
		});
	}
}
