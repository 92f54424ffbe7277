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
	private static final String LOG_FILE_PREFIX = "URSafeNoteCase-";
	private static final String LOG_FILE_SUFFIX = ".log";
	private static PrintStream cStdOut = System.out;
	private static PrintStream cStdErr = System.err;
	private static PrintStream cFileOut = null;
	private static FileOutputStream cFileOutStream = null;
	private  static boolean isFile = false;
	
	public static final String LOG_FILE = "file";
	public static final String LOG_CONSOLE = "console";
	
	public static boolean isLogToFile() {
		return isFile;
	}
	
	public static void writeTo(String pLocal) {
		cStdOut = System.out;
		cStdErr = System.err;
		
		if (pLocal.equals("file")) {
			isFile = true;
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			
			try {
				cFileOutStream = new FileOutputStream(FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator + LOG_FILE_PREFIX + timeStamp + LOG_FILE_SUFFIX);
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

	public static void deleteEmptyLogFile() {
		File[] mLogFiles = {};
		File mFolder = new File(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
		FilenameFilter mFilter = new FilenameFilter() {
			public boolean accept(File pFolder, String pName) {
				if (pName.contains(LOG_FILE_PREFIX) && pName.endsWith(LOG_FILE_SUFFIX))
					return true;
				else
					return false;
			}
		};
		mLogFiles = mFolder.listFiles(mFilter);
		if ((mLogFiles == null) || (mLogFiles.length <= 0))
			return;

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
		
		for (int i = 0; i < mLogFiles.length; i++) {
			if (mLogFiles[i].isFile() && mLogFiles[i].length() == 0) {
				mLogFiles[i].delete();
			}
		}
	}
}
