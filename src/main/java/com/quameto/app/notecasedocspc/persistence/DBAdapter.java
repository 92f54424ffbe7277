package com.quameto.app.notecasedocspc.persistence;

import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Agregador;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.util.CriptoUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * Keeps each Elemento as one row of the SQLite table elemento (uid TEXT, textoSecreto BLOB). Every
 * public operation opens its own connection and closes it before returning.
 */
public class DBAdapter {

	/** path do banco de dados */
	private String dbPath = "";

	/** versao do banco de dados */
	private static final int DATABASE_VERSION = 1;

	/** conexao com o banco de dados */
	private Connection connection;

	/** declaracao do statement */
	private Statement statement;

	/**
	 * Metodo para abrir a base de dados
	 * @throws ClassNotFoundException
	 */
	public void openDB() throws ClassNotFoundException {

		// seta a classe do jdbc
		Class.forName("org.sqlite.JDBC");

		// variavel de conexao
		connection = null;

		// A failed connection is only logged. connection stays null, and the caller fails on its
		// first use of connection or statement.
		try {
			// Obtem a conexao
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);

			// cria o statement
			statement = connection.createStatement();

			// seta o tempo de processo na conexao
			statement.setQueryTimeout(30);

		} catch (SQLException e) {

			Log.error("DBAdapter >> openDB " + e);
		}
	}

	/**
	 * Metodo para fechar a base de dados
	 * @throws SQLException
	 */
	public void closeDB() throws SQLException {

		// The declared SQLException never leaves this method; close errors are only logged.
		try {
			if (connection != null) {
				connection.close();
			}

		} catch (SQLException e) {
			Log.error("DBAdapter >> closeDB " + e);
		}
	}

	/**
	 * Metodo para verificar se a tabela já existe
	 * @return boolean
	 * @throws SQLException
	 * 
	 */
	public boolean checkElementTableExists() throws SQLException {

		// Starts true, so the method also reports true when the check itself fails.
		boolean newDatabase = true;

		// The stored path must contain File.separator. Without it lastIndexOf gives -1, and
		// substring throws an exception that is not caught here.
		try {

			// preferencias do usuario
			Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);

			// obtendo o path do db
			dbPath = prefs.get(GlobalConstants.DATABASE_PATH, GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName);
			/*
			 * Separa do path o endereco do diretorio. Exemplo do path completo (c:\URSafeNoteCase\URSafeNoteCase.db). Consequentemente, term-se tambem (c:\URSafeNoteCase\)
			 */
			String dirDbPath = dbPath.substring(0, dbPath.lastIndexOf(File.separator));

			/*
			 * Verifica se o diretorio existe
			 */
			File defaultDbPath = new File(dirDbPath);
			// SQLite creates a missing database file but not its directories, so they are made
			// before opening.
			if (!defaultDbPath.exists()) {
				defaultDbPath.mkdirs();
			}

			// abre o banco de dados
			openDB();

			// sqlite_master lists the schema, so any row here means the table already exists.
			ResultSet rs = statement.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='elemento';");

			while (rs.next()) {
				// verifica se a tabela existe
				newDatabase = false;
			}

			// The table has no key, so repeated uids are allowed. SQLite column names are
			// case-insensitive, which is why textosecreto elsewhere matches textoSecreto.
			if (newDatabase) {
				// cria a base de dados
				statement.executeUpdate("CREATE TABLE elemento (uid TEXT, textoSecreto BLOB)");
			}

			// fecha bd
			closeDB();

		} catch (SQLException e) {

			Log.error("DBAdapter >> checkElementTableExists " + e);

		} catch (ClassNotFoundException e) {

			Log.error("DBAdapter >> checkElementTableExists " + e);

		}

		// true means the table was just created or the check failed.
		return newDatabase;
	}

	/**
	 * Metodo para inserir na base de dados
	 * @param uuid
	 * @param lob
	 * @throws SQLException
	 */
	public void insert(String uuid, byte[] lob) throws SQLException {

		// With no key on the table, inserting an existing uuid adds a second row.
		try {

			// abre o banco de dados
			openDB();

			// preparando a insercao
			PreparedStatement prepStmt = connection.prepareStatement("INSERT INTO elemento VALUES(?, ?)");

			// The INSERT has no column list, so values follow table order: uid first, then the
			// blob.
			prepStmt.setString(1, uuid);
			prepStmt.setBytes(2, lob);

			// executa a insert
			prepStmt.executeUpdate();

			prepStmt.close();

			// fecha o banco de dados
			closeDB();

		} catch (SQLException e) {

			Log.error("DBAdapter >> insert " + e);
			// A SQLException reaches the caller. A missing driver is only logged and the method
			// returns normally, as in update and delete.
			throw e;

		} catch (ClassNotFoundException e) {

			Log.error("DBAdapter >> insert " + e);
		}
	}

	/**
	 * Metodo para actualizar
	 * @param uid
	 * @param lob
	 * @throws SQLException
	 */
	public void update(String uid, byte[] lob) throws SQLException {

		// Changes every row with this uid. An unknown uid changes nothing and raises no error.
		try {

			// abre o banco de dados
			openDB();

			// preparando a actualizacao
			PreparedStatement prepStmt = connection.prepareStatement("UPDATE elemento SET textosecreto=? WHERE uid=?");

			// Indexes follow the placeholders: the blob is first, the uid second.
			prepStmt.setBytes(1, lob);
			prepStmt.setString(2, uid);

			// executa a actualizacao
			prepStmt.executeUpdate();

			prepStmt.close();

			// fecha o banco de dados
			closeDB();

		} catch (SQLException e) {

			Log.error("DBAdapter >> update " + e);
			throw e;

		} catch (ClassNotFoundException e) {

			Log.error("DBAdapter >> update " + e);
		}
	}

	/**
	 * Metodo para eliminar registro na base de dados
	 * @param uid
	 * @throws SQLException
	 */
	public void delete(String uid) throws SQLException {

		// Removes every row with this uid. An unknown uid is a no-op.
		try {

			// abre o banco de dados
			openDB();

			// preparando a exclusao
			PreparedStatement prepStmt = connection.prepareStatement("DELETE FROM elemento WHERE uid=?");

			prepStmt.setString(1, uid);

			// delete o item
			prepStmt.executeUpdate();

			prepStmt.close();

			// fecha o banco de dados
			closeDB();

		} catch (SQLException e) {

			Log.error("DBAdapter >> delete " + e);
			throw e;

		} catch (ClassNotFoundException e) {

			Log.error("DBAdapter >> delete " + e);
		}
	}

	/**
	 * Retorna a base de dados em forma de lista
	 * @return List<Elemento>
	 * @throws SQLException
	 */
	public List<Elemento> listAll() throws SQLException {
		// Errors are logged, not thrown, so the caller gets the rows read so far, possibly none.
		List<Elemento>lista = new ArrayList<Elemento> ();

		try {

			// abre o banco de dados
			openDB();

			ResultSet rs = statement.executeQuery("SELECT * FROM elemento");

			while (rs.next()) {
				Elemento elemento = new Elemento();

				elemento.setUUID(rs.getString("uid"));

				// Recuperando o BLOB.
				byte blobAsBytes[] = rs.getBytes("textosecreto");
				elemento.setLob(blobAsBytes);

				// armazenando na lista
				lista.add(elemento);
			}

			// fecha um banco de dados
			closeDB();

		} catch (SQLException e) {

			Log.error("DBAdapter >> listAll - " + e);

		} catch (ClassNotFoundException e) {

			Log.error("DBAdapter >> listAll - " + e);
		}

		return lista;
	}

	/**
	 * Retorna os registros com o textoSecreto em hexadecimal
	 * 
	 * @return lista
	 * @throws SQLException
	 */
	public List<Agregador> listSource() throws SQLException {
		// Unlike listAll, a SQLException is rethrown here.
		List<Agregador>lista = new ArrayList<Agregador>();

		try {

			// abre um banco de dados
			openDB();

			ResultSet rs = statement.executeQuery("SELECT * FROM elemento");

			while (rs.next()) {
				Agregador mapa = new Agregador();

				mapa.UUID = rs.getString("uid");
				// Recuperando o BLOB.
				byte blobAsBytes[] = rs.getBytes("textosecreto");
				// A NULL textoSecreto makes getBytes return null, and this line then throws
				// NullPointerException.
				int blobLength = blobAsBytes.length;
				StringBuffer saida = new StringBuffer();
				for (int x = 0; x < blobLength; x++) {
					// Each byte becomes two uppercase hex digits, with negative bytes shown as
					// unsigned. -1 gives "FF" and 10 gives "0A", so the text is twice the blob
					// length.
					saida.append(String.format("%02X", blobAsBytes[x]));
				}
				mapa.textoSecreto = saida.toString();
				saida = null;
				lista.add(mapa);
			}

			// fecha um banco de dados
			closeDB();

		} catch (SQLException e) {
			Log.error("DBAdapter >> listSource - " + e);
			throw e;
		} catch (ClassNotFoundException e) {
			Log.error("DBAdapter >> listSource - " + e);
		}

		return lista;
	}

	/**
	 * Retorna a versao do bd
	 * 
	 * @return versao do bd
	 */
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	/**
	 * Para ser restaurado, basta utilizar o metodo inverso
	 */
	private byte[] getEncripted (Elemento elemento, String chave) throws Exception {

		// A fixed English locale keeps the date text independent of the user's locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);

		// Seven fields in fixed order, joined by "\t\r\t". Reading back must split on the same
		// separator in the same order; a field containing it would shift the later fields.
		String clearText = elemento.getDocumentCategory() + "\t\r\t"
							+ elemento.getDocumentName() + "\t\r\t"
							+ elemento.getDocumentDetails() + "\t\r\t"
							+ elemento.getDocumentNotes() +	"\t\r\t"
							+ elemento.getDocumentSecret() + "\t\r\t"
							+ df.format(elemento.getDataModificacao()) + "\t\r\t"
							+ elemento.getHashArmazenado();

		// Criptografar – Usar esse método para pegar o valor criptografado
		CriptoUtil.setUp(chave);
		byte[] cypherText = CriptoUtil.encrypt(clearText);

		return cypherText;
	}

	/**
	 * Irah substituir todos os registro do arquivo de banco de dados com novos valores, com uma nova senha criptografada.
	 * 
	 * @param nLista
	 *            lista dos registros a serem criptografados com a nova chave
	 * @param newKey
	 *            nova chave de encriptacao
	 * @return true criptografado / false erro
	 */
	public boolean updateNewList(List<Elemento>nLista, String newKey) {
		// Replaces the whole table in one transaction and returns false on any failure.
		boolean retorno = true;
		try {
			// abre o banco de dados
			openDB();
			// o expurgo e as insercoes numa so transacao: um erro desfaz tudo
			connection.setAutoCommit(false);
		
			// Fazendo um 'expurgo'
			statement.executeUpdate("DELETE FROM elemento");

			// preparando a incersao
			for (Elemento e : nLista) {
				PreparedStatement prepStmt = connection.prepareStatement("INSERT INTO elemento VALUES(?, ?)");
				prepStmt.setString(1, e.getUUID());
				// The record keeps its uid; only the blob is re-encrypted with newKey. If
				// encryption throws, the catch below is reached before commit.
				prepStmt.setBytes(2, getEncripted(e, newKey));
				
				// executa as instrucoes
				prepStmt.executeUpdate();
				
				// fecha
				prepStmt.close();
			}
			// Reached only after every element is written. An empty nLista commits an empty table.
			connection.commit();

			// fecha um banco de dados
			closeDB();
			
		} catch (SQLException e) {
			Log.error("DBAdapter >> updateNewList - " + e);
			retorno = false;
		} catch (ClassNotFoundException e) {
			Log.error("DBAdapter >> updateNewList - " + e);
			retorno = false;
		} catch (Exception e) {
			Log.error("DBAdapter >> updateNewList - " + e);
			retorno = false;
		}
		// The success path has already closed the connection.
		if (!retorno) {
			// fecha sem o commit: a base volta ao que era
			try {
				closeDB();
			} catch (SQLException e) {
				Log.error("DBAdapter >> updateNewList - " + e);
			}
		}

		return retorno;
	}
}
