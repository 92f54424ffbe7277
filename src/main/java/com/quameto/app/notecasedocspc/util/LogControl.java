/*
 * Redirects the JVM's standard output and error into a timestamped log file in the platform's
 * default user directory, and later restores the console streams and deletes any zero-length log
 * files that carry the same prefix. The constructor sets a static prefix that every instance
 * shares, so it has to run before writeTo or deleteEmptyLogFile. writeTo saves the current console
 * streams before redirecting them. deleteEmptyLogFile closes the file stream and puts the saved
 * streams back before it scans for empty files.
 */
package com.quameto.app.notecasedocspc.util;

import com.esotericsoftware.minlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;

public class LogControl {
	private static final String TAG = "LogControl";
	private final static String LOG_FILE_SUFFIX = ".log";
	private static String logFilePrefix = "";
	
	private static PrintStream cStdOut = System.out;
	private static PrintStream cStdErr = System.err;
	
	private static PrintStream cFileOut = null;
	private static FileOutputStream cFileOutStream = null;

	private static boolean isFile = false;
	
	public static final String LOG_FILE = "file";
	public static final String LOG_CONSOLE = "console";
	
	public LogControl(String logFilePrefix) {
		// The dash is appended here, so a prefix "app" yields files named like
		// app-yyyyMMdd_HHmmss.log.
		LogControl.logFilePrefix = logFilePrefix + "-";
	}

	public boolean isLogToFile() {
		return isFile;
	}
	
/**
 * Redirect standard output and error streams to log file.
 * 
 * @param pLocal Supply log type of file or console. Use LOG_FILE or LOG_CONSOLE.
 */
	public void writeTo(String pLocal) {
		
		// These are captured before redirection so that deleteEmptyLogFile can restore them.
		cStdOut = System.out;
		cStdErr = System.err;
	
		// Any other value, LOG_CONSOLE included, leaves the streams untouched, and a null argument
		// throws NullPointerException.
		if (pLocal.equals(LOG_FILE)) {
			isFile = true;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String dataNow = sdf.format(new Date());
			
			try {
				cFileOutStream = new FileOutputStream(FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator 
						+ logFilePrefix + dataNow + LOG_FILE_SUFFIX);
				cFileOut = new PrintStream(cFileOutStream);
				System.setOut(cFileOut);
				System.setErr(cFileOut);
			} catch (Exception e) {
				Log.error(TAG, "Exception redirecting Standard Output to File Log. " + e);
			}
		} else {
			isFile = false;
		}
	}
	
	public void deleteEmptyLogFile() {
		File[] mLogFiles = new File[0];
		File mFolder = new File(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
		
	    FilenameFilter mFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File pFolder, String pName) {
		        // The test uses contains rather than startsWith, so the prefix may appear anywhere
		        // in the name.
		        if (pName.contains(logFilePrefix) && pName.endsWith(LOG_FILE_SUFFIX)) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		};
		
		mLogFiles = mFolder.listFiles(mFilter);
		
		// If no matching file exists, the method returns before closing the file stream or
		// restoring the console streams.
		if (mLogFiles == null || mLogFiles.length <= 0) return;
		
		if (cFileOutStream != null) {
			try {
				cFileOut.flush();
				cFileOut.close();
				cFileOutStream.flush();
				cFileOutStream.close();
			} catch (IOException e) {
				Log.error(TAG, "Exception closing Standard Output File Log. " + e);
			}
		}
		
		System.setOut(cStdOut);
		System.setErr(cStdErr);
		
		for (int i=0; i<mLogFiles.length; i++) {
			// Only regular files of zero length are removed, and the boolean result of delete is
			// ignored.
			if (mLogFiles[i].isFile() && mLogFiles[i].length() == 0) {
				mLogFiles[i].delete();
			}
		}
	}
}
