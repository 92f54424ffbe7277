/*
 * Keeps an in-memory, sorted list of document entries in step with a database whose rows hold each
 * entry encrypted under the current key, and writes or restores an XML backup of those rows.
 * setKey and then openVault must run first: openVault decrypts every row into lista, rewrites rows
 * still in the older five-field layout, and checks each entry's stored hash. The add, save and
 * remove methods write the database and then mirror the change in lista, while the Sync variants
 * take their entry from the caller's list and leave lista unchanged. Most operations clear the
 * static message that getLastMessage returns, and set it on failure. closeVault drops the list and
 * the key, so openVault is needed again before any list-changing call.
 */
package com.quameto.app.notecasedocspc.business;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Agregador;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.model.Message;
import com.quameto.app.notecasedocspc.persistence.DBAdapter;
import com.quameto.app.notecasedocspc.persistence.FileStorageAdapter;
import com.quameto.app.notecasedocspc.util.CriptoUtil;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NoteCaseDocsBO {
	private static final String TAG = "NoteCaseDocsBO";
	
	/**
	 * Decrypted entries, sorted after every open, add and save; null after closeVault until the
	 * next openVault.
	 */
	private List<Elemento> lista;
	private DBAdapter      dbAdapter;
	/**
	 * Static, so it is shared by every instance; each operation resets it, so it only describes
	 * the latest failing call.
	 */
	private static Message message = null;
	/**
	 * Set only when openVault finishes with every hash matching, and cleared by closeVault.
	 */
	private static boolean vaultOpen = false;
	private String key;
	private int qtdeRestaurados = 0;
	
	/**
	 * Holds the result of checkElementTableExists from the last openVault; when true, openVault
	 * returns before reading any row.
	 */
	private boolean newDatabase = false;
	
	/** 
	 * Necessário para identificar o final do token da informação restaurada.
	 */
	public final String S = "\t\r\t";
	/**
	 * Tab, carriage return, tab joins the fields of an entry before encryption. String.split takes
	 * it as a regex, but it has no metacharacters, so it splits literally.
	 */
	public final String FIELD_SEPARATOR = S;

	/**
	 * Singleton...
	 */
	private static NoteCaseDocsBO _instance;
	
	public boolean isNewDatabase() {
		return newDatabase;
	}
	
	public int getQtdeRestaurados() {
		return qtdeRestaurados;
	}
	
	public void setQtdeRestaurados(int qtdeRestaurados) {
		this.qtdeRestaurados = qtdeRestaurados;
	}
	
	public static boolean isVaultOpen() {
		return vaultOpen;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public List<Elemento> getLista() {
		return lista;
	}
	
	/**
	 * Lazily creates the single instance; synchronized so two first calls cannot each build one.
	 */
	public static synchronized NoteCaseDocsBO getInstance() {
		if (_instance == null) {
			_instance = new NoteCaseDocsBO();
		}
		
		return _instance;
	}
	
	/**
	 * Counts rows straight from the database, not lista. A SQLException is only logged and gives
	 * false, so "not empty" is also the answer on error.
	 */
	public boolean isEmpty() {
		final String mTAG = TAG + ".isEmpty";
		boolean resultado = false;
		
		try {
			List<Elemento> listaDB = dbAdapter.listAll();
			resultado = listaDB.isEmpty();
			listaDB = null;
		} catch (SQLException e) {
			Log.error(mTAG, "SQLException: "+e.getLocalizedMessage());
		}
		
		return resultado;
	}
	
	protected NoteCaseDocsBO() {
		dbAdapter = new DBAdapter();
		lista      = new ArrayList<Elemento>();
	}
	
	/**
	 * Returns true only when every row decrypts, parses and passes its hash check. Otherwise
	 * message says why: code 16 for a hash mismatch, 24 for an exception.
	 */
	public boolean openVault() {
		final String mTAG = TAG + ".openVault";
		boolean retorno = false;
		boolean isDbUpgraded = false;
		
		List<Elemento> listaDB = null;
		
		try {
			// A SQLException here is only logged, and opening goes on as for an existing store.
			this.newDatabase = dbAdapter.checkElementTableExists();
			if (isNewDatabase()) {
				return false;
			}
		} catch (SQLException e) {
			Log.error(mTAG, "checkElementTableExists - "+e);
		}
		
		Log.debug(mTAG, "Abrindo o cofre.");
		
		message = null;
		
		try {
			// The cipher is set up with this.key, so setKey must have been called before opening.
			CriptoUtil.setUp(this.key);
			Log.debug(mTAG, "Recuperando a lista bruta.");
			
			listaDB = dbAdapter.listAll();
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
			lista = new ArrayList<Elemento>();
			
			
			/**
			 * Verifica se é base atualizada para não.
			 */
			isDbUpgraded = false;
			// Migration pass: rows are taken as the older layout (name, details, notes, secret,
			// date) until the first row that splits into seven fields. Rows before it are
			// rewritten in the seven-field layout through getEncripted and dbAdapter.update.
			for (Elemento e: listaDB) {
				String decriptedText = CriptoUtil.decrypt(e.getLob()).toString();

				// Each row is decrypted a second time below; this pass only counts fields. A row
				// with 7 tokens is taken as already upgraded.
				String[] numTokens = decriptedText.split(S);
				if (numTokens.length == 7) {
					break;	// já é outra base.
				}
				isDbUpgraded = true;
				
				// Older rows had no category, so the category shifts every later field by one
				// position: legacy token 0 (name) becomes token 1 in the new layout.
				e.setDocumentCategory("General");
				e.setDocumentName(numTokens[0]);
				e.setDocumentDetails(numTokens[1]);
				e.setDocumentNotes(numTokens[2]);
				e.setDocumentSecret(numTokens[3]);
				try {
					e.setDataModificacao(df.parse(numTokens[4]));
				} catch (Exception exc) {
					// Dates are written in English MEDIUM format; when that parse fails, the
					// default locale's MEDIUM format is tried, and a second failure falls through
					// to the outer catch.
					DateFormat dfError = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
					e.setDataModificacao(dfError.parse(numTokens[4]));
				}
				e.setHashArmazenado(e.hashCode());
				
				// salva de volta
				dbAdapter.update(e.getUUID(), getEncripted(e));
			}
			
			// After any rewrite the rows are read again, so the next loop decrypts the new
			// seven-field ciphertexts rather than the legacy ones.
			if (isDbUpgraded) {
				listaDB = dbAdapter.listAll(); 
				isDbUpgraded = false;
			}
			// The list was just replaced with a new one, so entries accumulate here only from this
			// pass.
			for (Elemento elemento: listaDB) {
				String clearText = CriptoUtil.decrypt(elemento.getLob()).toString();
				String[] tokens = clearText.split(S);
				
				elemento.setDocumentCategory(tokens[0]);
				elemento.setDocumentName(tokens[1]);
				elemento.setDocumentDetails(tokens[2]);
				elemento.setDocumentNotes(tokens[3]);
				elemento.setDocumentSecret(tokens[4]);
				try {
					elemento.setDataModificacao(df.parse(tokens[5]));
				} catch (Exception e) {
					DateFormat dfError = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
					elemento.setDataModificacao(dfError.parse(tokens[5]));
				}
				// Token 6 is the decimal hash written by getEncripted; parseInt fails on anything
				// else and lands in the generic catch.
				elemento.setHashArmazenado(Integer.parseInt(tokens[6], 10));
				
				// A mismatch stops the loop and leaves vaultOpen unchanged; the log treats it as a
				// wrong password. The entries already added remain in lista.
				if (elemento.hashCode() != elemento.getHashArmazenado()) {
					retorno = false;
					Log.error(mTAG, "Hashcode não confere.");
					message = new Message(16, "Hashcode não confere.");
					break;
				}
				
				this.getLista().add(elemento);
			}
			
			// message stays null only if no hash mismatch occurred, because exceptions jump past
			// this block to the catch clauses.
			if (message == null) {
				Collections.sort(lista);
				vaultOpen = true;
				Log.debug(mTAG, "Cofre aberto e lista criada.");
				retorno = true;
			}
			else {
				Log.debug(mTAG, "Cofre fechado porque a senha é inválida.");
			}
			
			
		} catch(SQLException sqe) {
			Log.error(mTAG, "SQLException: "+sqe.getLocalizedMessage());
			message = new Message(24, "SQLException: "+sqe.getLocalizedMessage());
		} catch(Exception ex) {
			Log.error(mTAG, "Exception: "+ex.getLocalizedMessage());
			message = new Message(24, "Exception: "+ex.getLocalizedMessage());
		}

		return retorno;
	}
	
	/**
	 * Fecha o cofre.
	 */
	public boolean closeVault() {
		
		// Any later call that touches lista, such as addElement, needs openVault first to recreate
		// the list.
		lista = null;
		key = null;
		message = null;
		vaultOpen = false;
			
		return true;
	}
	
	/**
	 * Adiciona o elemento ao banco e à lista. Retorna true caso tenha sido bem sucedido, ou false, caso tenha
	 * tido algum problema ao salvar o blob no banco.
	 */
	public boolean addElement(Elemento elemento) {
		final String mTAG = TAG + ".addElement";
		boolean resultado = false;
		Log.debug(mTAG, "Entrou na adição de novo elemento.");
		message = null;
		
		// A new random UUID becomes the database key of the row, so the caller's UUID, if any, is
		// replaced.
		elemento.setUUID(UUID.randomUUID().toString());
		elemento.setDataModificacao(new Date());
		// The hash is taken after the date is set, so it is computed with the new modification
		// date and later checked by openVault against token 6.
		elemento.setHashArmazenado(elemento.hashCode());
		
		try {
			// The row is inserted before lista changes, so a failed insert leaves the list
			// untouched.
			this.dbAdapter.insert(elemento.getUUID(), getEncripted(elemento));
			Log.debug(mTAG, "Adicionou elemento: "+elemento.getUUID());
			
			lista.add(elemento);
			Collections.sort(lista);
			resultado = true;
		} catch (SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
			resultado = false;
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
			resultado = false;
		}
		
		return resultado;
	}
	
	/**
	 * Inserts list[li] with its own UUID and a modification date of syncDate (milliseconds since
	 * the epoch); lista is not updated. A failure sets message code 40 only for SQLException, and
	 * this method does not clear message first.
	 */
	public boolean addElementSync(List<Elemento> list, int li, long syncDate) {
		final String mTAG = TAG + ".addElementSync";
		boolean resultado = false;
		
		list.get(li).setDataModificacao(new Date(syncDate));
		list.get(li).setHashArmazenado(list.get(li).hashCode());
		
		try {
			this.dbAdapter.insert(list.get(li).getUUID(), getEncripted(list.get(li)));
			Log.debug(mTAG, "Adicionou elemento: "+list.get(li).getUUID());
			
			resultado = true;
		} catch (SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
			resultado = false;
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
			resultado = false;
		}
		
		return resultado;
	}
	
	/**
	 * Builds the seven-field clear text that openVault splits: category, name, details, notes,
	 * secret, English MEDIUM date, stored hash. Because the hash is last and never empty, split
	 * keeps all seven tokens.
	 */
	private byte[] getEncripted(Elemento elemento) throws Exception {
		final String mTAG = TAG + ".getEncripted";
		Log.debug(mTAG, "Vai encriptar a entrada: "+elemento.getUUID());
		
		message = null;
		
		// The same English format is tried first when openVault and restoreBackup parse the date
		// back.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
		final String clearText = elemento.getDocumentCategory()+S+
								 elemento.getDocumentName()+S+
				  				 elemento.getDocumentDetails()+S+
				  				 elemento.getDocumentNotes()+S+
				  				 elemento.getDocumentSecret()+S+
				  				 df.format(elemento.getDataModificacao())+S+
				  				 elemento.getHashArmazenado();

		// The cipher is set up with this.key on every call, so encryption always uses the current
		// key, including after setKey for a key change.
		CriptoUtil.setUp(this.key);
		byte[] cypherText = CriptoUtil.encrypt(clearText);
		
		return cypherText;
	}
	
	/**
	 * Re-encripta todos os elementos do cofre com a nova senha.
	 */
	public boolean reEncryptAll() {
		// Meant to follow setKey with the new key: each entry is saved again, which encrypts it
		// with this.key and also sets its modification date to now. It stops at the first failure,
		// so entries before it already use the new key.
		final String mTAG = TAG + ".reEncryptAll";
		boolean resultado = true;
		
		Log.debug(mTAG, "Vai re-encriptar tudo,");
		
		// saveElement reordena a lista; percorre uma cópia.
		for (Elemento el: new ArrayList<Elemento>(lista)) {
			resultado = saveElement(el);
			if (!resultado) {
				Log.error(mTAG, "Erro ao salvar elemento.");
				resultado = false;
				break;
			}
		}
		
		return resultado;
	}
	
	/**
	 * Salva a entrada, encriptada.
	 */
	public boolean saveElement(Elemento elemento) {
		// elemento must already be in lista, as its equals sees it, because the list slot is found
		// with indexOf after the database row is updated.
		final String mTAG = TAG + ".saveElement";
		boolean resultado = false;
		message = null;
		
		Log.debug(mTAG, "Entrou na alteração de elemento.");
		
		// Every save stamps the current time and recomputes the hash, so the stored hash matches
		// the new date.
		elemento.setDataModificacao(new Date());
		elemento.setHashArmazenado(elemento.hashCode());
	
		try {
			this.dbAdapter.update(elemento.getUUID(), getEncripted(elemento));
			Log.debug(mTAG, "Alterou elemento: "+elemento.getUUID());

			// Replacing then sorting keeps lista ordered even when the edit changes the sort key.
			lista.set(lista.indexOf(elemento), elemento);
			Collections.sort(lista);
			
			resultado = true;
		} catch (SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return resultado;
	}
	
	/**
	 * Like saveElement, but stamps syncDate instead of now and updates only the database row of
	 * list[li], leaving lista unchanged.
	 */
	public boolean saveElementSync(List<Elemento> list, int li, long syncDate) {
		final String mTAG = TAG + ".saveElementSync";
		boolean resultado = false;
		message = null;
		
		Log.debug(mTAG, "Entrou na alteração de elemento.");
		
		list.get(li).setDataModificacao(new Date(syncDate));
		list.get(li).setHashArmazenado(list.get(li).hashCode());
	
		
		try {
			this.dbAdapter.update(list.get(li).getUUID(), getEncripted(list.get(li)));
			Log.debug(mTAG, "Alterou elemento: "+list.get(li).getUUID());
			
			resultado = true;
		} catch (SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return resultado;
	}
	
	/**
	 * The database delete runs first; lista loses the entry only when it succeeds.
	 */
	public boolean removeElement(Elemento elemento) {
		final String mTAG = TAG + ".removeElement";
		boolean resultado = false;
		Log.debug(mTAG, "Entrou na remoção de elemento.");
		message = null;
		
		try {
			this.dbAdapter.delete(elemento.getUUID());
			Log.debug(mTAG, "Removeu elemento: "+elemento.getUUID());
			
			lista.remove(elemento);
			resultado = true;
		} catch(SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
		}
			
		return resultado;
	}

	
	/**
	 * Deletes only the database row; lista keeps the entry.
	 */
	public boolean removeElementSync(Elemento elemento) {
		final String mTAG = TAG + ".removeElementSync";
		boolean resultado = false;
		Log.debug(mTAG, "Entrou na remoção de elemento.");
		message = null;
		
		try {
			this.dbAdapter.delete(elemento.getUUID());
			Log.debug(mTAG, "Removeu elemento: "+elemento.getUUID());
			
			resultado = true;
		} catch(SQLException seq) {
			Log.error(mTAG, "SQLException: "+seq.getLocalizedMessage());
			message = new Message(40, "SQLException: "+seq.getLocalizedMessage());
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
			e.printStackTrace();
		}
			
		return resultado;
	}
	/**
	 * Returns null when the last operation that reset message finished without setting it.
	 */
	public Message getLastMessage() {
		return message;
	}
	
	/**
	 * Salva o backup, com os objetos encriptografados e o hash do conteúdo.
	 */
	public int saveBackup() {
		// Returns 0 on success; a null XML gives ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP, and any other
		// value is the nonzero result of setXMLString.
		final String mTAG = TAG + ".saveBackup";
		Log.debug(mTAG, "Solicitou salvar backup.");

		String docXML;
		int resultado = 0;

		docXML = generateXML();
		
		if (docXML == null) {
			resultado = GlobalConstants.ERRO_PROBLEMA_MEDIA_SALVAR_BACKUP;
			Log.error(mTAG, "Erro ao gerar o XML do backup.");
		}
		else if ( (resultado = FileStorageAdapter.setXMLString(docXML)) != 0) {
			Log.error(mTAG, "Erro ao salvar o XML nos contatos.");
		}
		else {
			Log.debug(mTAG, "XML salvo com sucesso.");
		}
		return resultado;
	}

	/**
	 * Builds the backup XML in this order: data version, timestamp, encrypted content hash,
	 * entries. Each entry pairs a UUID (texto1) with its stored text (texto2). Returns null if
	 * listing rows or encrypting the hash fails.
	 */
	private String generateXML() {
		final String mTAG = TAG + ".generateXML";

		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
		// The backup timestamp uses a fixed ISO-like pattern instead of the locale format used
		// inside entries.
		sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
		String dataNow = sdf.format(new Date());
		
		StringBuffer plainList = new StringBuffer();		// guarda a lista em claro para calcular o hashcode.
		StringBuffer xmlList = new StringBuffer();

		String docXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		docXML += "<tns:backup \r\n" +
				        " xmlns:tns=\"http://com.quameto.app.notecasedocs/backup\" \r\n" +
				        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n" +
				        " xsi:schemaLocation=\" com/quameto/app/notecasedocs/schema/backup.xsd \">\r\n";
		
		/**
		 * Versão do banco; no restore, backups de versão mais nova são recusados.
		 */
		docXML += "\t<tns:versaoData>"+dbAdapter.getDatabaseVersion()+"</tns:versaoData>\r\n";
		
		docXML += "\t<tns:data>"+dataNow+"</tns:data>\r\n";		
		
		try {
			/**
			 * Gera o texto para ser guardado.
			 */
			List<Agregador> lAgreg = dbAdapter.listSource();
			// plainList concatenates UUID and text of every entry in list order; restoreBackup
			// rebuilds the same string from texto1 and texto2 in document order, so the two hashes
			// match only if the order and content are unchanged.
			xmlList.append("\t<tns:entradas>\r\n");
			for (Agregador a: lAgreg) {
				plainList.append(a.UUID+ a.textoSecreto);
				xmlList.append("\t\t<tns:entrada>\r\n\t\t\t<tns:texto1>"+a.UUID+"</tns:texto1>\r\n"+
						       "\t\t\t<tns:texto2>"+a.textoSecreto+"</tns:texto2>\r\n"+
						       "\t\t</tns:entrada>\r\n");
			}
			xmlList.append("\t</tns:entradas>\r\n");
		} catch (SQLException e) {
			Log.error(mTAG, "SQLException: "+e.getLocalizedMessage());
			return null;
		}

		/**
		 * Gera agora o hash do texto.
		 */
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// BigInteger over the 16-byte MD5 digest and intValue keep its last four bytes as a signed
		// int: a digest ending in 00 00 01 00 gives 256, written as "256".
		String hashPlain = Integer.toString(new BigInteger(md.digest(plainList.toString().getBytes())).intValue());

		/**
		 * E o texto, cifrado...
		 */
		String hashCifrado = encriptar(hashPlain, this.key);
		// Without an encrypted hash, no backup text is returned.
		if (hashCifrado == null) {
			return null;
		}
		docXML += "\t<tns:hashTexto>"+hashCifrado+"</tns:hashTexto>\t\n";

		/**
		 * E agora entra o texto...
		 */
		docXML += xmlList.toString();
		docXML += "</tns:backup>\r\n";

		return docXML;
	}

	/**
	 * Encrypts the decimal hash with chave and writes each cipher byte as two uppercase hex
	 * digits. Negative bytes format as unsigned, so (byte)-1 becomes "FF" and the output length is
	 * always twice the byte count.
	 */
	private String encriptar(String hashPlain, String chave) {
		final String mTAG = TAG + ".encriptar";

		StringBuffer saida = new StringBuffer();

		try {
			CriptoUtil.setUp(chave);
			byte[] hashcript = CriptoUtil.encrypt(hashPlain);
			for (int x = 0; x < hashcript.length; x++) {
				saida.append(String.format("%02X", hashcript[x]));
			}
		} catch (Exception e) {
			Log.error(mTAG, "Exception ao encriptar o hashcode: "+e.getLocalizedMessage());
			return null;
		}

		return saida.toString();
	}
	
	/**
	 * Restaura o backup. Retorna 0 em caso de sucesso, ou um código de erro.
	 */
	public int restoreBackup(final String chave) {

		// Each check overwrites retorno, and the outer catch keeps whatever value was set before a
		// throw. A hash mismatch therefore returns HASHCODE_BACKUP_INVALIDO, while a parse failure
		// keeps ARQUIVO_BACKUP_INVALIDO.
		final String mTAG = TAG + ".restoreBackup";
		int retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
		
		String xml = FileStorageAdapter.getXMLString();
		int hashCodeTexto = 0;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try{
			// O backup não usa DOCTYPE; recusa entidades externas.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(xml)));
			
			Element root = dom.getDocumentElement();
			NodeList items;
			
			/**
			 * Confere a versão dos dados.
			 */
			items = root.getElementsByTagName("tns:versaoData");
			if (items.getLength() == 0) {
				Log.error(mTAG, "Faltou o elemento <tns:versaoData />.");
				retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
			}
			else {
				Element versaoData = (Element) items.item(0);
				// Backups from a newer data version are refused: version 3 against a database at 2
				// returns ERRO_VERSAO_BACKUP_INCOMPATIVEL, while an equal or lower version goes
				// on.
				int versao = Integer.parseInt(versaoData.getFirstChild().getNodeValue());
				if (versao > dbAdapter.getDatabaseVersion()) {
					retorno = GlobalConstants.ERRO_VERSAO_BACKUP_INCOMPATIVEL;
				}
				else {
					items = root.getElementsByTagName("tns:hashTexto");
					if (items.getLength() == 0) {
						Log.error(mTAG, "Faltou o elemento <tns:hashTexto />.");
						retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
					}
					else {
						/**
						 * Recuperar o hashcode do texto
						 */
						Element hashTexto = (Element) items.item(0);
						String hashString = hashTexto.getFirstChild().getNodeValue(); 
						// decriptar returns 0 when the hex or the decryption fails, so the hash
						// comparison below then decides the result.
						hashCodeTexto = decriptar(hashString, chave);
						
						items = root.getElementsByTagName("tns:entradas");
						if (items.getLength() == 0) {
							Log.error(mTAG, "Não achou o tag <tns:entradas />.");
							retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
						}
						else {
							Log.debug(mTAG, "Até agora, backup ok. Vai processar as entradas.");
							Element entradas = (Element) items.item(0);
							items = entradas.getElementsByTagName("tns:entrada");
							Element entrada = null;
							Element texto1 = null; 
							Element texto2 = null;
							String stexto1;
							String stexto2;
							Elemento nElemento = null;
							
							StringBuffer plainList = new StringBuffer();
							int contador = 0;
							List<Elemento> novaLista = new ArrayList<Elemento>(); 
							
							// Any entry without texto1 or texto2 aborts the whole restore; nothing
							// is written to the database before all entries have been read and
							// checked.
							for (int x = 0; x < items.getLength(); x++) {
								entrada = (Element) items.item(x);
								
								texto1 = (Element) entrada.getElementsByTagName("tns:texto1").item(0);
								if (texto1 == null) {
									retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
									throw new Exception("Falta o elemento <tns:texto1/>");
								}
								
								texto2 = (Element) entrada.getElementsByTagName("tns:texto2").item(0);
								if (texto2 == null) {
									retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;
									throw new Exception("Falta o elemento <tns:texto2/>");
								}
								
								stexto1 = texto1.getFirstChild().getNodeValue();
								stexto2 = texto2.getFirstChild().getNodeValue();
								
								plainList.append(stexto1);
								plainList.append(stexto2);
								
								nElemento = new Elemento();
								nElemento.setUUID(stexto1);
								// texto2 is read back from hex pairs, the form generateXML writes
								// for the stored text.
								nElemento.setLob(toByteAgain(stexto2));
								
								novaLista.add(nElemento);
								
								contador++;
								Log.debug(mTAG, "Recuperou elemento número: "+contador+", uuid: "+nElemento.getUUID());
							}
							Log.debug(mTAG, "Foram recuperados do arquivo: "+contador+" elementos.");
							// Set before the hash check, so it counts the entries read even when
							// verification later fails.
							this.qtdeRestaurados = contador;

							/**
							 * Calcula o hashcode do conteúdo, para conferir com o hashcode restaurado.
							 */
							MessageDigest md = null;
							try {
								md = MessageDigest.getInstance("MD5");
								// Same last-four-bytes reduction as generateXML, so both sides
								// compare the same signed int.
								int hashCalc = new BigInteger(md.digest(plainList.toString().getBytes())).intValue();
								
								if (hashCalc != hashCodeTexto) {
									retorno = GlobalConstants.HASHCODE_BACKUP_INVALIDO;
									Log.debug(mTAG, "Hashcode do arquivo de backup inválido.");
									throw new Exception("HashCode inválido");
								}
								Log.debug(mTAG, "O Hashcode do arquivo está correto.");
								
								plainList = null;
								
								DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
								
								boolean dbUpgraded = false;
								
								/**
								 * Verifica se é base atualizada para não.
								 */
								for (Elemento e: novaLista) {
									// Decrypts with chave, the key passed in, not this.key. The
									// first seven-field entry marks the backup as the current
									// layout and ends this pass; until then, entries are converted
									// in memory from the older layout, with their hash set fresh
									// rather than checked.
									CriptoUtil.setUp(chave);
									String clearText = CriptoUtil.decrypt(e.getLob()).toString();

									String[] numTokens = clearText.split(S);
									if (numTokens.length == 7) {
										dbUpgraded = true;
										break;	// já é outra base.
									}
									dbUpgraded = false;
									e.setDocumentCategory("General");
									e.setDocumentName(numTokens[0]);
									e.setDocumentDetails(numTokens[1]);
									e.setDocumentNotes(numTokens[2]);
									e.setDocumentSecret(numTokens[3]);
									try {
										e.setDataModificacao(df.parse(numTokens[4]));
									} catch (Exception exc) {
										DateFormat dfError = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
										e.setDataModificacao(dfError.parse(numTokens[4]));
									}
									e.setHashArmazenado(e.hashCode());
								}
								
								if (dbUpgraded) {
									/**
									 * Recria as entradas, atualizadas.
									 */
									dbUpgraded = false;
									// Current-layout backups get every entry parsed and
									// hash-checked; one mismatch throws, so the database is not
									// touched.
									for (Elemento e: novaLista) {
										CriptoUtil.setUp(chave);
										String clearText = CriptoUtil.decrypt(e.getLob()).toString();
										String[] tokens = clearText.split(S);
										
										e.setDocumentCategory(tokens[0]);
										e.setDocumentName(tokens[1]);
										e.setDocumentDetails(tokens[2]);
										e.setDocumentNotes(tokens[3]);
										e.setDocumentSecret(tokens[4]);
										try {
											e.setDataModificacao(df.parse(tokens[5]));
										} catch (Exception exc) {
											DateFormat dfError = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
											e.setDataModificacao(dfError.parse(tokens[5]));
										}
										e.setHashArmazenado(Integer.parseInt(tokens[6], 10));
										
										if (e.hashCode() != e.getHashArmazenado()) {
											retorno = GlobalConstants.ERRO_HASHCODE_ENTRADA_INVALIDO;	
											Log.error(mTAG, "Hashcode não confere em uma das entradas.");
											throw new Exception("Hashcode não confere em uma das entradas.");
										}
										Log.debug(mTAG, "Recuperou elemento do backup: "+e.getUUID()+".");
									}
								}
								
								Log.debug(mTAG, "Todas as entradas estão corretas.");
								
								// The new list and chave go to updateNewList as a whole; only if
								// that succeeds are pictures restored, and their result becomes
								// the return value.
								if (dbAdapter.updateNewList(novaLista, chave)) {
									// 0, ou 40 se alguma foto nao foi restaurada
									retorno = FileStorageAdapter.restaurarBackupPictures();
								}
								else {
									retorno = GlobalConstants.ERRO_RESTAURAR_BACKUP_NO_BANCO;
									Log.error(mTAG, "Erro ao restaurar backup no banco.");
								}
							} catch (NoSuchAlgorithmException e) {
								retorno = GlobalConstants.ARQUIVO_BACKUP_INVALIDO;	
								Log.error(mTAG, "Exception ao tentar obter o algoritmo MD5 para verificar o hash");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error(mTAG, "Exception: "+e.getLocalizedMessage());
		}

		return retorno;
	}

	/**
	 * Turns hex pairs back into bytes: "0AFF" gives {0x0A, (byte)0xFF}. The string must have even
	 * length, otherwise the last substring throws.
	 */
	private byte[] toByteAgain(String stexto2) {
		int pos = 0;
		byte[] blob = new byte[stexto2.length()/2];
		
		for (int x = 0; x < stexto2.length(); x += 2) {
			String hex1 = stexto2.substring(x, x+2);
			blob[pos] = (byte)Integer.parseInt(hex1, 16);
			pos++;
		}
		
		return blob;
	}
	
	/**
	 * Reverses encriptar: hex to bytes, decrypt with chave, parse the decimal text. Any failure is
	 * logged and gives 0.
	 */
	private int decriptar(String hashString, String chave) {
		final String mTAG = TAG + ".decriptar";

		int retorno = 0;

		int pos = 0;
		byte[] blob = new byte[hashString.length()/2];

		try {
			for (int x = 0; x < hashString.length(); x += 2) {
				String hex1 = hashString.substring(x, x+2);
				blob[pos] = (byte)Integer.parseInt(hex1, 16);
				pos++;
			}

			CriptoUtil.setUp(chave);
			String sretorno = CriptoUtil.decrypt(blob);
			retorno = Integer.parseInt(sretorno);

		} catch (Exception e) {
			Log.error(mTAG, "Exception ao decriptar o hash: "+e.getLocalizedMessage());
		}

		return retorno;

	}
}
