/*
 * Keeps encrypted photos as ".ncdx" files in the folder that holds the database file, grouped by
 * the UUID in each name. The constructor loads a bundled fallback icon and works out the photo
 * folder from the stored database path. encryptAndWriteImage shrinks, JPEG-encodes, encrypts and
 * writes a timestamped file. loadLastAddedImage lists a UUID's files, sorts them, decrypts the
 * newest and scales it for display. deleteImage leaves "D.ncdx" marker files, and both listings
 * skip them.
 */
package com.quameto.app.notecasedocspc.persistence;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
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
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.imgscalr.Scalr;

public class DocumentImageAdapter {
	private static final String TAG = DocumentImageAdapter.class.getSimpleName();

    private static final int REQ_WIDTH = 640;
    private static final int REQ_HEIGHT = 480;
    /**
     * Pixel budget of 640 × 480 = 307200; encryptAndWriteImage shrinks any image with more pixels
     * than this.
     */
    private static final int REQ_RESOLUTION = REQ_WIDTH * REQ_HEIGHT;
    /**
     * Result of the most recent listing, replaced by each call of getNumberOfImages or
     * loadLastAddedImage.
     */
    private File[] mImageIds;
    
    private String dbPath = "";
    private static Preferences prefs;
	/**
	 * Fallback icon used by showDefaultImage; it is static, so each constructor call replaces it
	 * for every instance.
	 */
	private static BufferedImage imgNoteCase;

    public DocumentImageAdapter() {
    	URL fileInput = DocumentImageAdapter.class.getResource("/resources/notecase_128x128.png");
    	try {
			imgNoteCase = ImageIO.read(fileInput);
		} catch (IOException e) {
			// On failure the icon keeps whatever value it had before this constructor ran.
			Log.error(TAG, "Exception reading resource. "+e);
		}    	
    	
    	//Gets the database preferences
    	prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		dbPath = prefs.get("database_path", GlobalConstants.databasePath+File.separator+GlobalConstants.databaseFileName);
		// Keeps only the part before the last separator, so a stored path made of a folder and a
		// file name yields just the folder; photos are read from and written to it.
		dbPath = dbPath.substring(0,dbPath.lastIndexOf(File.separator));
    }


  
    // This method returns the number of images associated with the current objective
    public int getNumberOfImages(final String currUUID) {

        // get all of the encrypted image file names
        File folder = new File(dbPath);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches any name that contains the UUID anywhere, not only at the start, and
                // leaves out the deletion markers made by deleteImage.
                if(name.contains(currUUID) && !name.endsWith("D.ncdx")){
                    return true;
                } else {
                    return false;
                }
            }
        }; 

        mImageIds = folder.listFiles(filter);
        return mImageIds.length;
    }

    public ImageIcon loadLastAddedImage (String currUUID, int imgWidth, int imgHeight) {
    	
        // get all of the encrypted image file names
        File folder = new File(dbPath);
    	FilenameFilter filter = new FilenameFilter() {
    		@Override
    		public boolean accept(File dir, String name) {
    			if(name.contains(currUUID) && !name.endsWith("D.ncdx")){
    				return true;
    			} else {
    				return false;
    			}
    		}
    	}; 

    	mImageIds = folder.listFiles(filter);
        
        if(mImageIds != null && mImageIds.length > 0) {
            // get the newest image to display
            Arrays.sort(mImageIds);
            // there exists at least one image so we can get the last added
            BufferedImage myBitmap = readAndDecryptImage(currUUID,mImageIds[mImageIds.length-1].toString());
            // Null means the file could not be decrypted or decoded, so the fallback icon is shown
            // instead.
            if(myBitmap == null) {
                return showDefaultImage(imgWidth, imgHeight);
            } else {
            	BufferedImage scaledBitmap = scaleImageTaken(imgWidth, imgHeight, myBitmap);
            	return new ImageIcon(scaledBitmap);
            } 
        } else {
            // no images on the system yet so show the default resource
            return showDefaultImage(imgWidth, imgHeight);
        }

    }	

    /**
     * Fits imgToScale inside a w × h box while keeping its aspect ratio; comparing the box's
     * width/height ratio with the image's decides which side is held to the box.
     */
    public BufferedImage scaleImageTaken (int w, int h, BufferedImage imgToScale) {

        // prepare for scaling
        float propCanvas = (float)w/(float)h;
        float propImage = (float)imgToScale.getWidth()/(float)imgToScale.getHeight();
        
        BufferedImage scaledImage = null;
        // A box that is relatively wider than the image makes height the limit: a 200 × 100 box
        // (2.0) and a 400 × 400 image (1.0) give 100 × 100.
        if(propCanvas > propImage) {
            // fit to height
            scaledImage =  Scalr.resize(imgToScale, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_TO_HEIGHT,
            								w, h, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
        } else {
            // fit to width
            scaledImage =  Scalr.resize(imgToScale, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_TO_WIDTH,
            								w, h, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
        }
    	return scaledImage;
    }

    /**
     * Always fits the icon to imgHeight, without the ratio comparison that scaleImageTaken makes.
     */
    public ImageIcon showDefaultImage (int imgWidth, int imgHeight) {
        // display the default no_image icon resource
           BufferedImage scaledImage =  Scalr.resize(imgNoteCase, Scalr.Method.QUALITY, Scalr.Mode.FIT_TO_HEIGHT,
        		   									  imgWidth, imgHeight, new BufferedImageOp[] {Scalr.OP_ANTIALIAS});
    	return new ImageIcon(scaledImage);
    }
    
    /**
     * Reads the whole file into memory, decrypts it with the UUID and the file name, then decodes
     * an image. Returns null when decryption throws, and also when ImageIO finds no readable image
     * in the bytes.
     */
    public BufferedImage readAndDecryptImage(String currUUID, String fileName) {

        // open the input file
    	byte[] encryptedByteRead = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis, GlobalConstants.BUFFER);

            // read the file's contents
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            // Copies one byte at a time; the BufferedInputStream keeps this from being one disk
            // read per byte.
            while((ch = bis.read()) != -1){
              baos.write(ch);
            }
            encryptedByteRead = baos.toByteArray();

            // close the file
            fis.close();
            bis.close();
            baos.close();

        } catch (FileNotFoundException e) {
        	// If opening or reading fails, encryptedByteRead is still null when it is passed to
        	// decryption.
        	Log.error(TAG, "Exception reading encrypted photo. "+e);
        } catch (IOException e) { 
        	Log.error(TAG, "Exception reading encrypted photo. "+e);
        }

        // decrypt the bytes

        byte[] decryptedByte = null;
        try {
        	decryptedByte = AESEncryptDecrypt.pbeDecryptByte(currUUID, encryptedByteRead, fileName);
        } catch(Exception e) {
        	Log.error(TAG, "Exception decrypting photo. "+e);
        	return null;
        }


        // convert the byte[] to bitmap
        BufferedImage myBitmap = null;
        try {
			InputStream in = new ByteArrayInputStream(decryptedByte);
			myBitmap = ImageIO.read(in);			
		} catch (IOException e) {
			Log.error(TAG, "Exception reading to BufferedImage photo. "+e);
			e.printStackTrace();
		} 

        return myBitmap;
    }

    /**
     * Writes nothing when encryption throws; the error is only logged.
     */
    public void encryptAndWriteImage(String currUUID, BufferedImage imageRead) {
        // Resize the bitmap to current required dimensions
        byte[] byteToEncrypt = new byte[] {};
		BufferedImage imageToEncrypt = null;
        int resolution = imageRead.getHeight()*imageRead.getWidth();

        // Example: 1000 × 500 = 500000 pixels, which is over 307200, so it is fitted into 640 ×
        // 480 and becomes 640 × 320.
        if(resolution > REQ_RESOLUTION) {
            imageToEncrypt = scaleImageTaken(REQ_WIDTH, REQ_HEIGHT, imageRead);
        } else {
        	// Smaller images still go through the scaler, into a box one pixel larger on each
        	// side, so they keep about their size: 300 × 200 is fitted by width to about 301 ×
        	// 200.
        	imageToEncrypt = scaleImageTaken(imageRead.getWidth()+1, imageRead.getHeight()+1, imageRead);
        }

        // Convert bitmap to byte[] in order to encrypt

        byteToEncrypt = convertBufferedImageToByteArray(imageToEncrypt);

        // encrypt the image
        byte[] byteEncrypted = new byte[] {};
        try {
        	byteEncrypted = AESEncryptDecrypt.pbeEncryptByte(currUUID, byteToEncrypt);
        } catch(Exception e) {
			Log.error(TAG, "Exception encrypting image file to add. "+e);        	
			return;
        }


        // Write the file
        SimpleDateFormat sdf = new SimpleDateFormat("-yyyyMMdd-HHmmssSSS", Locale.US);
        String currentDateTimeString = sdf.format(new Date());

        // Pads a stamp that is 16 or 17 characters long with trailing zeros to reach 18; any other
        // length is left unchanged.
        if(currentDateTimeString.length() != 18){
            if(currentDateTimeString.length() == 17){
                currentDateTimeString += "0";
            } else if(currentDateTimeString.length() == 16){
                currentDateTimeString += "00";
            }
        }

        // Two writes for the same UUID in the same millisecond produce the same name, and the
        // second overwrites the first.
        String currentFileName = currUUID + currentDateTimeString + ".ncdx";

        try {
            FileOutputStream fos = new FileOutputStream(dbPath + File.separator + currentFileName);
			// Because the write length equals the buffer size, BufferedOutputStream passes the
			// bytes straight to fos, so closing fos first loses nothing.
			BufferedOutputStream bos = new BufferedOutputStream(fos, byteEncrypted.length);
			bos.write(byteEncrypted, 0, (byteEncrypted.length));
			fos.close();
			bos.close();

            Log.info("Add Photo File: " + currentFileName + " writed successfuly.");

        } catch (FileNotFoundException e) {
        	Log.error(TAG, "Error writing encrypted file to add. "+e);        	
        } catch (IOException e) {
        	Log.error(TAG, "Error writing encrypted file to add. "+e);        	
        }

    }

    /**
     * Encodes to JPEG in memory; on an IOException the error is logged and whatever bytes were
     * written, possibly none, are returned for encryption.
     */
    private byte[] convertBufferedImageToByteArray(BufferedImage in) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
    		ImageIO.write(in, "jpg", baos);
			baos.flush();
		} catch (IOException e) {
			Log.error(TAG, "Exception converting BufferedImage to Byte Array. "+e);
		}
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }
    
	/**
	 * Creates the "D.ncdx" marker only if the photo was deleted; the return value reports only the
	 * photo deletion, not the marker.
	 */
	public boolean deleteImage(String fileName) {
		

			boolean ret = false;
			File file = new File(fileName);
			ret = file.delete();
			// leave an empty marker file in place of the deleted one
			if(ret){
				boolean created = false;
				String markFileDeleted = "";
				try{
					String work = fileName;
					// Drops the last five characters (".ncdx") and appends "D.ncdx", so
					// "uuid-stamp.ncdx" becomes "uuid-stampD.ncdx".
					markFileDeleted = (work.substring(0, work.length() - 5)) + "D.ncdx";
				    File deletedFile = new File(markFileDeleted);
				    created = deletedFile.createNewFile();
				  } catch(IOException exc){
					  Log.error(TAG, "IOError creating empty photo file: "+exc);
				  }
				
				// createNewFile returns false when the marker already exists; that case is only
				// logged.
				if(created == false){
					Log.debug(TAG, "Empty photo file not created: "+markFileDeleted);
				} else {
					Log.debug(TAG, "Empty photo file created: "+markFileDeleted);
				}
			}
			return ret;
	}
}
