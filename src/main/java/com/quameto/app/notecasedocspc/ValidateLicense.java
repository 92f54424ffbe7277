package com.quameto.app.notecasedocspc;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Singleton that installs, stores and checks the license in the user Preferences tree: a "va" key
 * under the uNod node, and user fields under the package node.
 */
public class ValidateLicense {
	/*-------------------------------------------------
	 * Guarda a instância única da classe
	 */
	private static ValidateLicense instance;

	/**
	 * Trial template. CheckLicense reads its first 40 characters as a UUID whose hex runs are
	 * separated by two-character date slots at 8-9, 14-15, 20-21 and 26-27. Everything from
	 * position 40 on is the encrypted part.
	 */
	private final String va = "fa661e13002bb500466d00b6ca003b5aa0fd3dc3B737D9930AB46481665B103E9D58FB8BA16AFD5919EDFB97ED6EB00ACEEAD53663FB3BFDD8C0E4D0926991BD6241BE3560A36B6D599790CF579473C0034CC4D0FD181A1468110DFC33F3D893F35D06EDD373B016E7A977ADDB6A90F65107F11A1071BC64462689A1180D9F5E03AFC2F33771FB5438642EBD5ED3A359F49823BFB1EF7B3197AB71A9E9DB8A138C95420A";
	private final String uNod = "Jva";

	private final int MILISECS_PER_DAY = 24*60*60*1000;//Nr of milisecs per day
	/**
	 * Delimiter for tokens within license
	 */
	private static final String S = "\t\r\t"; // série de caracteres "estranhos" para não interferir nos valores dentro dos tokens

	private UserData ud = new UserData();
	//---------------------------------------------------------------------------

	// Construtor da classe
	private ValidateLicense() {}

	// Retorna a instância da classe...
	public static ValidateLicense getInstance() {
		// Created lazily on first call. Every caller shares this instance and its single UserData
		// object.
		if (ValidateLicense.instance == null) {
			ValidateLicense.instance = new ValidateLicense();
		}
		return ValidateLicense.instance;
	}
	
	// acessa os dados de uma licença...
	public UserData getUd() {
		return ud;
	}

	//==================================================================================
	// Verifica se a license já foi instalada anteriormente na máquina atual ou não...
	//==================================================================================
	public void CheckFirstRun() {
		try {
			boolean exist = false;

			//Verifica se node já foi criado ou não...			
			exist = Preferences.userRoot().nodeExists(uNod);
			// Runs only while the node is missing, so later runs never overwrite the stored
			// installation date the trial count is based on.
			if (!exist) {  // se não existe...
				//...cria um novo node
				Preferences.userRoot().node(uNod);
				//cria uma data válida e salva na máquina como a first run date
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				String instDate = df.format(new java.util.Date()).toString();
				/*===================================================================================================
				 * Grava a data de instalação (yyyy/MM/dd) dentro do va:
				 * ano nas posições 8-9 e 14-15, mês nas posições 20-21, dia nas posições 26-27.
				 *===================================================================================================*/
				StringBuilder sB = new StringBuilder(va);
				// instDate indices 0-3 are the year, 5-6 the month and 8-9 the day; the slashes at
				// 4 and 7 are skipped. For "2012/02/20" the slots get "20", "12", "02", "20".
				sB.setCharAt(8, instDate.charAt(0));
				sB.setCharAt(9, instDate.charAt(1));
				sB.setCharAt(14,instDate.charAt(2));
				sB.setCharAt(15,instDate.charAt(3));
				sB.setCharAt(20,instDate.charAt(5));
				sB.setCharAt(21,instDate.charAt(6));
				sB.setCharAt(26,instDate.charAt(8));
				sB.setCharAt(27,instDate.charAt(9));
				String newVa = sB.toString();
				//cria uma chave (key 1) no node com um valor (somente primeira execução)
				Preferences.userRoot().node(uNod).put("va", newVa);
				//você pode ainda forçar um flush
				Preferences.userRoot().flush();
				
				// Grava os dados do usuário nas preferências...
				Preferences.userRoot().node(GlobalConstants.packageName).put("program_name","URSafeNoteCase PC");
				// These values are the same defaults CheckLicense passes to get(), so a missing
				// key compares the same as a trial install.
				Preferences.userRoot().node(GlobalConstants.packageName).put("program_version","1.0.20120220");
				Preferences.userRoot().node(GlobalConstants.packageName).put("user_name","Demo Vendor");
				Preferences.userRoot().node(GlobalConstants.packageName).put("user_email","contact@demo-vendor.example");
				Preferences.userRoot().node(GlobalConstants.packageName).put("license_date",instDate);
				//você pode ainda forçar um flush
				Preferences.userRoot().node(GlobalConstants.packageName).flush();
			}
		}
		catch ( Exception e ) {
			// Failures are only logged. If "va" was never written, CheckLicense returns noData.
			Log.error("ValidateLicense >> CheckFirstRun: " + e);
		}

		return;
	}

	//=====================================================================
	/**
	 * Check license
	 * 
	 * @return Status code
	 */
	//=====================================================================
	public int CheckLicense() {
		// mensagens de erro...
		final int licenseOk = 0;
		// Codes 16-23 here and 32-34 in EnterNewLicense don't overlap, so a caller can tell which
		// step failed.
		final int noData = 16;
		final int dateError = 17;
		final int expiredLicense = 18;
		final int uuidError = 19;
		final int decryptError = 20;
		final int programNameError = 21;
		final int userNameError = 22;
		final int userEmailError = 23;

		int retStatus = 0;
		String va = new String();  // versão final...
		String dateInstall = new String();

		// Reset first so every early return leaves the fields as "invalid!".
		InitializeUserData();

		//===================================================
		//Leitura da tabela para obter a key 1
		//===================================================
		va = Preferences.userRoot().node(uNod).get("va","");
		// Se for vazio..
		if(va.equals("")){
			return noData;
		}

		//Abstrai a data de instalacao (primeira vez)...va.substring(start, end);
		dateInstall = new StringBuilder().append(va.substring(8, 10)).append(va.substring(14, 16)).append("/")
			.append(va.substring(20, 22)).append("/").append(va.substring(26, 28)).toString();

		// Força o formato da data para "yyyy/MM/dd"
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		
		Date validInstallDate;
		try {
			validInstallDate = df.parse(dateInstall);
		} 
		catch (ParseException e) {
			return dateError;
		}
		
		// Whole days since installation, truncated: installed 2012/02/20 (parsed as local
		// midnight) and checked on 2012/03/22 gives 31.
		java.util.Date todayDate = new java.util.Date();
		//Trabalhando com os milisegundos, dados inteiros...
		long deltaDays = (todayDate.getTime() - validInstallDate.getTime()) / MILISECS_PER_DAY;

		// Guarda a diferença em dias para informar ao usuário...
		ud.setDeltaDays((int)deltaDays);

		// Rebuilds 8+4+4+4+12 = 32 hex characters, skipping the date slots. This string is both
		// the decryption key and the value token 5 must match.
		String Uuid = new StringBuilder().append(va.substring(0, 8)).append("-").append(va.substring(10, 14)).append("-")
			.append(va.substring(16, 20)).append("-").append(va.substring(22, 26)).append("-")
			.append(va.substring(28, 40)).toString();

		//obtain only encrypted text from this point on
		va = va.substring(40,va.length());

		//Decrypt va content
		String td = new String();

		try {
			td = AESEncryptDecrypt.decrypt(Uuid,va);
			// Needs at least six tokens. Fewer throw an index exception, which is caught and
			// returned as decryptError. split() takes a regex, and S contains no metacharacters.
			String[] tokens = td.split(S); // token separator
			ud.setProgramName(tokens[0]);
			ud.setProgramVersion(tokens[1]);
			ud.setUserName(tokens[2]);
			ud.setUserEmail(tokens[3]);
			ud.setLicenseDate(tokens[4]);
			ud.setLicenseUuid(tokens[5]);
		} 
		catch (Exception exc) {
			return decryptError;
		}  
		//
		//apply business rules to data
		//
		if (!Uuid.equals(ud.getLicenseUuid())){  // check UUIDs
			// Checks run in this order and only the first mismatch is reported.
			retStatus = uuidError;
		}
		else if (!ud.getProgramName().equals(Preferences.userRoot().node(GlobalConstants.packageName).get("program_name","URSafeNoteCase PC"))){
			retStatus = programNameError;
		}
		else if (!ud.getUserName().equals(Preferences.userRoot().node(GlobalConstants.packageName).get("user_name","Demo Vendor"))){
			retStatus = userNameError;
		}
		else if (!ud.getUserEmail().equals(Preferences.userRoot().node(GlobalConstants.packageName).get("user_email","contact@demo-vendor.example"))){
			retStatus = userEmailError;
		}else if (ud.getUserName().equals("Demo Vendor")){
			// The trial user is shown the installation date in place of the license date. The
			// trial expires only above 30 days, so day 30 still passes.
			ud.setLicenseDate(dateInstall);
			// licença de avaliação: expira após 30 dias
			if (deltaDays > 30) {
				retStatus = expiredLicense;
			}else{
				retStatus = licenseOk;
			}
		}else {
			retStatus = licenseOk;
		}

		// deltaDays is not reset here and keeps the computed value.
		if (retStatus != licenseOk){
			InitializeUserData();
		}
		return retStatus;
	}

	private void InitializeUserData() {
		ud.setProgramName("invalid!");
		ud.setProgramVersion("invalid!");
		ud.setUserName("invalid!");
		ud.setUserEmail("invalid!");
		ud.setLicenseDate("invalid!");
		ud.setLicenseUuid("invalid!");
	}
	
	//==================================================================================
	// Tenta cadastrar uma nova license na máquina atual... 
	//==================================================================================
	public int EnterNewLicense(String licenseFilePath) {
		// mensagens de erro...
		final int licenseOk = 0;
		final int licenseFileNotFound = 32;
		final int licenseFileIoError = 33;
		final int licenseFileMalformed = 34;

		String licenseXml = "";

		StringBuffer licenseRead = new StringBuffer();
		
		// se não existir...
		File licenseFile = new File(licenseFilePath);
		// A directory passes this test and then fails as an IOException.
		if (!licenseFile.exists())
			return licenseFileNotFound;

		try {
			FileReader entrada = new FileReader(licenseFile);
			BufferedReader reader = new BufferedReader(entrada);
			//concatena as linhas do arquivo, colocando
			//uma quebra de linha entre elas
			String linha = null;
			// Lines are rejoined with CRLF; the XML parser accepts either line ending.
			while ((linha = reader.readLine()) != null) {
				licenseRead.append(linha);
				licenseRead.append("\r\n");
			}
			entrada.close();
		}
		catch (IOException e) {
			return licenseFileIoError;
		}

		licenseXml = licenseRead.toString();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With DOCTYPE disallowed, any document that declares one throws during parsing and is
		// reported as malformed.
		try {
			// Não permite DOCTYPE (evita entidades externas)
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Create a document builder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Parse the file and build a Document tree to represent its content
			Document dom = builder.parse(new InputSource(new StringReader(licenseXml)));

			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("tns:license");
			items = root.getElementsByTagName("record");
			// Only the first record is used. A missing child element or an empty one yields null,
			// and the resulting NullPointerException is caught below as malformed.
			if (items.getLength() == 0)
				return licenseFileMalformed;
			Element record = (Element) items.item(0);

			items = record.getElementsByTagName("uuid");
			Element uuid = (Element) items.item(0);
			items = record.getElementsByTagName("programName");
			Element programName = (Element) items.item(0);
			items = record.getElementsByTagName("programVersion");
			Element programVersion = (Element) items.item(0);
			items = record.getElementsByTagName("userName");
			Element userName = (Element) items.item(0);
			items = record.getElementsByTagName("userEmail");
			Element userEmail = (Element) items.item(0);
			items = record.getElementsByTagName("licenseDate");
			Element licenseDate = (Element) items.item(0);
			items = record.getElementsByTagName("licenseKey");
			Element licenseKey = (Element) items.item(0);

			/*===================================================================================================
			 * Grava a data da licença (yyyy/MM/dd) dentro do va:
			 * ano nas posições 8-9 e 14-15, mês nas posições 20-21, dia nas posições 26-27.
			 *===================================================================================================*/
			String instDate = licenseDate.getFirstChild().getNodeValue();
			// Troca os traços do UUID por "00"...
			String wUuid = uuid.getFirstChild().getNodeValue();
			// Expects the 36-character dashed UUID form with dashes at 8, 13, 18 and 23. Each dash
			// becomes "00", giving the 40-character layout CheckLicense reads back.
			wUuid = new StringBuilder().append(wUuid.substring(0, 8)).append("00").append(wUuid.substring(9, 13)).append("00")
				.append(wUuid.substring(14, 18)).append("00").append(wUuid.substring(19, 23)).append("00")
				.append(wUuid.substring(24, 36)).toString();
			// Inclui o va completo...
			StringBuilder sB = new StringBuilder(wUuid);
			// The license key follows position 40. The date must be yyyy/MM/dd with at least 10
			// characters, or setCharAt reads out of range and the file counts as malformed.
			sB.append(licenseKey.getFirstChild().getNodeValue());
			// Monta a chave da data de instalação...
			sB.setCharAt(8, instDate.charAt(0));
			sB.setCharAt(9, instDate.charAt(1));
			sB.setCharAt(14,instDate.charAt(2));
			sB.setCharAt(15,instDate.charAt(3));
			sB.setCharAt(20,instDate.charAt(5));
			sB.setCharAt(21,instDate.charAt(6));
			sB.setCharAt(26,instDate.charAt(8));
			sB.setCharAt(27,instDate.charAt(9));
			String newVa = sB.toString();
			//cria uma chave (key 1) no node com um valor
			Preferences.userRoot().node(uNod).put("va", newVa);
			//você pode ainda forçar um flush
			Preferences.userRoot().flush();
			// cadastra os dados do usuário nas preferências...
			Preferences.userRoot().node(GlobalConstants.packageName).put("program_name",programName.getFirstChild().getNodeValue());
			Preferences.userRoot().node(GlobalConstants.packageName).put("program_version",programVersion.getFirstChild().getNodeValue());
			Preferences.userRoot().node(GlobalConstants.packageName).put("user_name",userName.getFirstChild().getNodeValue());
			Preferences.userRoot().node(GlobalConstants.packageName).put("user_email",userEmail.getFirstChild().getNodeValue());
			// These stored values must later equal the decrypted tokens, or CheckLicense reports a
			// name or email error.
			Preferences.userRoot().node(GlobalConstants.packageName).put("license_date",licenseDate.getFirstChild().getNodeValue());
			//você pode ainda forçar um flush
			Preferences.userRoot().node(GlobalConstants.packageName).flush();
		}


		catch (Exception exc) {
			return licenseFileMalformed;
		}  

		return licenseOk;
	}


	//-------------------------------------------------
	//
	//class user data
	//
	//-------------------------------------------------
	public class UserData{

		/**
		 * After any failed check all string fields hold "invalid!".
		 */
		private String programName;
		private String programVersion;
		private String userName; // aqui incluir nr do CPF / CNPJ... enfim
		private String userEmail; 
		private String licenseDate;
		private String licenseUuid;
		private int deltaDays;

		public String getProgramName() {
			return programName;
		}
		public void setProgramName(String programName) {
			this.programName = programName;
		}
		public String getProgramVersion() {
			return programVersion;
		}
		public void setProgramVersion(String programVersion) {
			this.programVersion = programVersion;
		}

		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getUserEmail() {
			return userEmail;
		}
		public void setUserEmail(String userEmail) {
			this.userEmail = userEmail;
		}
		public String getLicenseDate() {
			return licenseDate;
		}
		public void setLicenseDate(String licenseDate) {
			this.licenseDate = licenseDate;
		}
		public String getLicenseUuid() {
			return licenseUuid;
		}
		public void setLicenseUuid(String licenseUuid) {
			this.licenseUuid = licenseUuid;
		}
		public int getDeltaDays() {
			return deltaDays;
		}
		public void setDeltaDays(int deltaDays) {
			this.deltaDays = deltaDays;
		}
	}

}
