/*
 * Builds and sends an email carrying a zip of the backup folder, with every setting read from the
 * user Preferences node named after the package. SendBackupEmail reads the credentials, server and
 * port, and configures a JavaMail session with or without authentication and STARTTLS. It then
 * derives the zip path from the stored backup path, replaces any earlier zip through
 * ZipDirectory.zipDir and attaches the result under a dated name. It returns false when the
 * addresses or server are blank, when zipping fails or when sending throws a messaging error. The
 * static fields hold state from the last call, and the authenticator reads userId and password
 * from them when the session asks.
 */
package com.quameto.app.notecasedocspc.util;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SMTPSendMail {
	
    private static String TAG = "SMTPSendMail";
    
	private static String userId = "";
	private static String password = "";
	private static String smtpServer = "";
	private static String smtpPort = "";
	private static String emailFrom = "";
	private static String emailTo = "";
	private static String fileToSend = "";
	private static String backupPath = "";
	
	public static boolean SendBackupEmail() {
		String mTAG = TAG + "." + "SendBackupEmail";
		Log.debug(mTAG, "Prepare email to send backup zipped file.");
		
		// Calculate date and format it
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.ENGLISH);
		// Replacing the pattern leaves only a date such as 2024-05-01, which is used in both the
		// body text and the attachment name.
		sdf.applyPattern("yyyy-MM-dd");
		String dataNow = sdf.format(new Date());
		
		// This is the JVM-wide system Properties object, so the mail settings written below
		// persist after the call and are visible to other code.
		Properties props = System.getProperties();

		Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
		userId = prefs.get("user_id", "");
		// A plain "password" preference takes priority. Failing that, "enp" is decrypted with the
		// package name as key, and an empty "enp" or a failed decryption gives an empty password.
		if (!prefs.get("password", "").equals("")) {
			password = prefs.get("password", "");
		} else if (prefs.get("enp", "").equals("")) {
			password = "";
		} else {
			String wPass = "";
			try {
				wPass = AESEncryptDecrypt.decrypt(GlobalConstants.packageName, prefs.get("enp", ""));
			} catch (Exception e) {
				wPass = "";
			}
			password = wPass;
		}
		smtpServer = prefs.get("smtp_server", "");
		props.put("mail.smtp.host", smtpServer);
		// The port is stored as an int with a default, so this string is never empty.
		smtpPort = String.valueOf(prefs.getInt("smtp_port", GlobalConstants.defaultSmtpPort));
		props.put("mail.smtp.port", smtpPort);
		boolean smtpAuth = prefs.getBoolean("smtp_authentic", false);

		Session session;
		if (smtpAuth) {
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new Authenticator() {

				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userId, password);
				}
			};
			session = Session.getInstance(props, auth);
		} else {
			// Credentials are cleared, so a later authenticated call reloads them from the
			// preferences.
			userId = "";
			password = "";
			props.put("mail.smtp.starttls.enable", "false");
			props.put("mail.smtp.auth", "false");
			session = Session.getInstance(props);
		}

		try {
			MimeMessage msg = new MimeMessage(session);

			emailFrom = prefs.get("email_from", "");
			emailTo = prefs.get("email_to", "");
			
			// Every blank setting causes a return here, before any file is deleted or zipped.
			if (emailFrom.equals("") || emailTo.equals("") || smtpServer.equals("") || smtpPort.equals("")){
				Log.debug(mTAG, "Backup email not selected in Preferences.");
				return false;
			}
			
			// Get backup folder		
			backupPath = prefs.get("backup_path", GlobalConstants.databaseBackupPath + File.separator + GlobalConstants.databaseBackupFileName);
			// For a stored path /home/u/nc/backup/db.bak, backupPath becomes /home/u/nc/backup,
			// the folder that will be zipped.
			backupPath = backupPath.substring(0, backupPath.lastIndexOf(File.separator));
			
			fileToSend = prefs.get("backup_path", GlobalConstants.databaseBackupPath + File.separator + GlobalConstants.databaseBackupFileName);
			fileToSend = fileToSend.substring(0, fileToSend.lastIndexOf(".")+1);
			fileToSend = fileToSend + "zip";
			// Continuing the example, the zip becomes /home/u/nc/db.zip, placed in the parent
			// folder so it does not sit inside the folder it archives. The stored path therefore
			// needs a dot and at least two separators.
			fileToSend = backupPath.substring(0, backupPath.lastIndexOf(File.separator)) + fileToSend.substring(fileToSend.lastIndexOf(File.separator), fileToSend.length());
			
			// Delete any previous zipped backup file
			File oldZip = new File(fileToSend);
			// A missing file is fine here, because the result of delete is not checked.
			oldZip.delete();

			// Zip up the backup folder
			try {
				ZipDirectory.zipDir(fileToSend, backupPath);
			} catch (IOException e) {
				Log.error(mTAG, "Error zipping backup files. " + e);
				return false;
			}
			
			msg.setFrom(new InternetAddress(emailFrom));
			msg.setSubject("URSafeNoteCase PC - Backup File");
			msg.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(emailTo));

			MimeBodyPart body = new MimeBodyPart();
			body.setText("Your URSafeNoteCase PC backup file of " + dataNow + " is attached.");

			MimeBodyPart attachMent = new MimeBodyPart();
			FileDataSource dataSource = new FileDataSource(new File(fileToSend));
			attachMent.setDataHandler(new DataHandler(dataSource));
			// Attachment name: zip file name without folder, with the date appended
			String fileNameSent = fileToSend.substring(0, fileToSend.lastIndexOf("."));
			fileNameSent = fileNameSent + "-" + dataNow + ".zip";
			// For /home/u/nc/db.zip this yields db-yyyy-MM-dd.zip, filled in with today's date.
			fileNameSent = fileNameSent.substring(fileNameSent.lastIndexOf(File.separator) + 1, fileNameSent.length());

			attachMent.setFileName(fileNameSent);
			attachMent.setDisposition(javax.mail.Part.ATTACHMENT);

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(body);
			multipart.addBodyPart(attachMent);
			msg.setContent(multipart);
			
			Transport.send(msg);
			Log.debug(mTAG, "Backup email sent.");
			return true;
		} catch (AddressException ex) {
			Log.error(mTAG, "Error sending email of backup files. " + ex);
			return false;
		} catch (MessagingException ex) {
			Log.error(mTAG, "Error sending email of backup files. " + ex);
			return false;
		}	
	}
}
