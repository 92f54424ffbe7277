/*
 * Saves and restores a backup made of an XML text file plus copies of the ".ncdx" photo files,
 * with both paths taken from user preferences. Static fields carry state between calls:
 * getXMLString and setXMLString reload the paths, and restaurarBackupPictures uses the paths they
 * left. So when restoring, getXMLString has to run first. Failures are reported through the shared
 * lastError code rather than exceptions; each public call resets it, and copyFile overwrites it
 * for every file.
 */
package com.quameto.app.notecasedocspc.persistence;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.prefs.Preferences;

public class FileStorageAdapter {

	private static String TAG = "FileStorageAdapter";

	private static String dbBackupPath = "";
	private static String dbPath = "";
	/**
	 * 0 means success; any other value is a GlobalConstants error code from the latest call.
	 */
	public static int lastError = 0;

	/**
	 * Returns the backup text with every line, including the last, ended by "\r\n". Returns an
	 * empty string when the file is missing or unreadable, and lastError tells which.
	 */
	public static String getXMLString () {

		lastError = 0;
		StringBuffer retorno = new StringBuffer();
		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		dbBackupPath = prefs.get("backup_path", GlobalConstants.databaseBackupPath+File.separator+GlobalConstants.databaseBackupFileName);
		// Kept for restaurarBackupPictures, which reads no preferences of its own.
		dbPath = prefs.get("database_path", GlobalConstants.databasePath+File.separator+GlobalConstants.databaseFileName);
		
		File backupFile = new File(dbBackupPath);
		if(!backupFile.exists()){
			lastError = GlobalConstants.ERRO_RESTAURAR_ARQUIVO_NAO_EXISTE;
		} else {

			try {
				FileReader entrada = new FileReader(backupFile);
				BufferedReader reader = new BufferedReader(entrada);

				//Obtendo xml do arquivo de backup...
				String linha = null;
				while((linha = reader.readLine()) != null){
					retorno.append(linha);
					retorno.append("\r\n");
				}
				entrada.close();
				
			} catch (IOException e) {
				lastError = GlobalConstants.ERRO_LER_BACKUP;
			}
		}

		return retorno.toString();
	}


	/**
	 * Replaces the ".ncdx" files in the database folder with those from the backup folder. Returns
	 * the code of the last failed copy, or 0 if every copy worked.
	 */
	public static int restaurarBackupPictures() {

		Log.debug(TAG, "Entrou em restaurar Imagens.");
		
		// An empty path has no separator; lastIndexOf then gives -1 and substring throws, so both
		// paths must already be set.
		String dirDbBackupPath = dbBackupPath.substring(0,dbBackupPath.lastIndexOf(File.separator));
		String dirDbPath = dbPath.substring(0,dbPath.lastIndexOf(File.separator));
		
		String backupFileName = dbBackupPath.substring(dbBackupPath.lastIndexOf(File.separator)+1, dbBackupPath.length());
		String dbFileName = dbPath.substring(dbPath.lastIndexOf(File.separator)+1, dbPath.length());
		File sourceLocation = new File(dirDbBackupPath);
		File targetLocation = new File(dirDbPath);
		
		if(!targetLocation.exists()){
		    // make sure the directory exists
		    targetLocation.mkdirs();
		}
		
		//deleta todas as imagens que possam existir...
		deleteFilesFromTarget(targetLocation, dbFileName);
		
		//carrega para salvar todas imagens de backup...
		int erro = 0;
		String[] children = sourceLocation.list();
		// A failed copy does not stop the loop; erro keeps the latest failure because copyFile
		// resets lastError to 0 after each success.
		for(int i = 0; i < children.length; i++) {
	    	File testFile = new File(sourceLocation.toString()+File.separator + children[i]);
	    	if(children[i].endsWith(".ncdx") && testFile.isFile()){
	    		if (copyFile(sourceLocation, targetLocation, children[i]) != 0) {
	    			erro = lastError;
	    		}
	    	}
    	}
		lastError = erro;
		
		Log.debug(TAG, "Restaurou o backup das Imagens.");
		return lastError;
	}


	/**
	 * Writes xml2Save as the backup file, creating its folder if needed, then copies the photos
	 * beside it. getBytes uses the platform default charset, the same one FileReader uses when
	 * getXMLString reads it back.
	 */
	public static int setXMLString (String xml2Save) {

		lastError = 0;
		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		dbBackupPath = prefs.get("backup_path", GlobalConstants.databaseBackupPath+File.separator+GlobalConstants.databaseBackupFileName);
		try {
			//Gravando o xml no arquivo de backup...
			String dirDbBackupPath = dbBackupPath.substring(0,dbBackupPath.lastIndexOf(File.separator));
			String backupFileName = dbBackupPath.substring(dbBackupPath.lastIndexOf(File.separator)+1,dbBackupPath.length());
			File directory = new File(dirDbBackupPath);
			
		    // if the directory does not exist, create it
		    if (!directory.exists()) {
		        // make the directory
		        directory.mkdirs();
		    }
			
			FileOutputStream out = new FileOutputStream(dbBackupPath);
			out.write(xml2Save.getBytes());
			out.close();

			// Skipped when the XML write throws; any photo copy failure is left in lastError and
			// returned below.
			salvarBackupPictures(dirDbBackupPath, backupFileName);
			

		} catch (IOException e) {
			lastError = GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP;
		}

		return lastError;
	}
	
	/**
	 * Works like restaurarBackupPictures in the opposite direction: it clears ".ncdx" files from
	 * the backup folder, then copies the database folder's ".ncdx" files into it.
	 */
	private static void salvarBackupPictures(String dirDbBackupPath, String backupFileName) {
		
		Log.debug(TAG, "Entrou em salvar Imagens.");
		
		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		dbPath = prefs.get("database_path", GlobalConstants.databasePath+File.separator+GlobalConstants.databaseFileName);
		
		String dirDbPath = dbPath.substring(0,dbPath.lastIndexOf(File.separator));
		File sourceLocation = new File(dirDbPath);
		File targetLocation = new File(dirDbBackupPath);
		
		if(!targetLocation.exists()){
		    // make sure the directory exists
		    targetLocation.mkdirs();
		}
		
		//deleta todas as imagens que possam existir...
		deleteFilesFromTarget(targetLocation, backupFileName);
		
		//carrega para salvar todas imagens de backup...
		int erro = 0;
		String[] children = sourceLocation.list();
		for(int i = 0; i < children.length; i++) {
		    	File testFile = new File(sourceLocation.toString()+File.separator + children[i]);
		    	if(testFile.isFile()){
		    		if(children[i].endsWith(".ncdx")){
		    			if (copyFile(sourceLocation, targetLocation, children[i]) != 0) {
		    				erro = lastError;
		    			}
		    		}
		    	}
	    	}
		lastError = erro;

		Log.debug(TAG, "Gravou o backup das Imagens.");
	}


	/**
	 * Deletes each regular ".ncdx" file directly inside targetLocation, not in subfolders; the
	 * results of delete are not checked.
	 */
	static void deleteFilesFromTarget (File targetLocation, String backupFileName) {
		File dir = new File(targetLocation.toString());
		String[] fileToBeDeleted = dir.list();
		for(int i = 0; i < fileToBeDeleted.length; i++) {
	    	File deleteFile = new File(targetLocation.toString()+File.separator + fileToBeDeleted[i]);
	    	if(fileToBeDeleted[i].endsWith(".ncdx") && deleteFile.isFile()){
	    		deleteFile.delete();
	    	}
	    	deleteFile = null;
    	}
		dir = null;
	}
	
	/**
	 * Copies the file named children from one folder to the other through buffers, replacing any
	 * existing target. Sets and returns lastError, which is 0 on success.
	 */
	private static int copyFile (File sourceLocation, File targetLocation, String children) {
		try {
			FileInputStream inFile = new FileInputStream(sourceLocation.toString()+File.separator + children);
			BufferedInputStream inBuff = new BufferedInputStream(inFile, GlobalConstants.BUFFER);
			FileOutputStream outFile = new FileOutputStream(targetLocation.toString()+File.separator + children);
			BufferedOutputStream outBuff = new BufferedOutputStream(outFile, GlobalConstants.BUFFER);
			int data;
			while((data = inBuff.read()) != -1){
				outBuff.write(data);
			}
			// Pushes the last buffered bytes into outFile before any stream is closed.
			outBuff.flush();
			inBuff.close();
			inFile.close();
			outBuff.close();
			outFile.close();		
			lastError = 0;
		} catch (FileNotFoundException e) {
			lastError = GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP;
			Log.error(TAG, "Exception ao salvar Imagens: "+ e.getLocalizedMessage());
		} catch (IOException e) {
			lastError = GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP;
			Log.error(TAG, "Exception ao salvar Imagens: "+ e.getLocalizedMessage());
		}
		return lastError;
	}	
}
