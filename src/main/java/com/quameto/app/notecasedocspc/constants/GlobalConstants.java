/*
 * Holds shared return codes, preference key names and default settings as static fields; DBAdapter
 * reads packageName as its Preferences node and DATABASE_PATH as the key for the database file
 * path, falling back to databasePath plus databaseFileName.
 */
package com.quameto.app.notecasedocspc.constants;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Classe para armazenar informacoes-padrao
 *
 */
public class GlobalConstants {
	/*
	 * Codigos de retorno
	 */
	public static final int RETORNO_OK = 0;
	/**
	 * Return codes step by ten after RETORNO_OK = 0, so each error value is distinct and nonzero.
	 */
	public static final int ARQUIVO_BACKUP_INVALIDO = 10;
	public static final int HASHCODE_BACKUP_INVALIDO = 20;
	public static final int ERRO_AO_SALVAR_BACKUP = 30;
	public static final int ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP = 40;
	public static final int ERRO_RESTAURAR_ARQUIVO_NAO_EXISTE = 50;
	public static final int ERRO_LER_BACKUP = 60;
	public static final int ERRO_PROBLEMA_MEDIA_LER_BACKUP = 70;
	public static final int ERRO_HASHCODE_ENTRADA_INVALIDO = 80;
	public static final int ERRO_VERSAO_BACKUP_INCOMPATIVEL = 90;
	public static final int ERRO_RESTAURAR_BACKUP_NO_BANCO = 100;

	public static final Long TIME_TO_RETAIN_TEMP_PHOTO = 129600000L;

	/**
	 * 65536 equals 2^16, that is 64 KiB when counted in bytes.
	 */
	public static final int BUFFER = 65536;

	/**
	 * String keys for stored user settings are looked up by these exact names, so changing a value
	 * stops settings saved earlier from being read.
	 */
	public static final String NCD_PREFS = "NcdPreferences";
	public static final String VIEW_TOOL_BAR = "view_toolbar";
	public static final String PASSWORD_RETRY = "password_retry";
	public static final String APP_TYPE = "appType";
	public static final String PREF_ABOUT = "about";
	public static final String TIME_TO_HIDE = "time_to_hide";
	public static final String DATABASE_PATH = "database_path";
	public static final String BACKUP_PATH = "backup_path";
	public static final String SMTP_SERVER = "smtp_server";
	public static final String SMTP_PORT = "smtp_port";
	public static final String SMTP_AUTH = "smtp_authentic";
	public static final String EMAIL_USER_ID = "user_id";
	public static final String EMAIL_PASSWORD = "password";
	public static final String EMAIL_NEW_PASSWORD = "enp";
	public static final String EMAIL_FROM = "email_from";
	public static final String EMAIL_TO = "email_to";

	public static final String SYNC_ENABLE = "sync_enable";
	public static final String SYNC_TCP_PORT = "sync_tcp_port";
	public static final String SYNC_LAN_IP_ADDR = "sync_lan_ip_addr";
	public static final String SYNC_DNS_ADDR = "sync_dns_addr";

	/** Porta padrao para o TCP */
	public static final int defaultTcpPort = 54555;

	/** Endereco IP para a LAN */
	public static final String defaultLanIpAddr = "127.0.0.1";

	/** Endereco default de DNS */
	public static final String defaultDnsAddr = "localhost";

	public static final int defaultPasswordRetry = 3;

	public static final int defaultMaxRecordsForLite = 5;

	public static final int defaultTimeToHide = 60;

	/**
	 * 587 is the standard SMTP mail submission port.
	 */
	public static final int defaultSmtpPort = 587;

	/**
	 * Unlike the constants above, this and the following String fields are not final and can be
	 * reassigned at run time.
	 */
	public static String defaultAppType = "PRO";

	public static String programVersion = "2.1.150217";

	public static String packageName = "/com/quameto/app/notecasedocspc";

	/** Caminho onde eh armazenado o banco de dados */
	public static String databasePath = FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator + "Quameto" + File.separator + "URSafeNoteCasePc";

	/**
	 * Resolved once at class load from the platform's default user directory, this is the
	 * databasePath folder with a Backup subfolder appended.
	 */
	public static String databaseBackupPath = FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator + "Quameto" + File.separator + "URSafeNoteCasePc" + File.separator + "Backup";

	/** Nome do arquivo de banco de dados */
	public static String databaseFileName = "URSafeNoteCase.db";

	public static String databaseBackupFileName = "URSafeNoteCaseBackup.xml";

	public static String defaultSmtpServer = "smtp.gmail.com";
}
