/*
 * Runs one synchronization of the document records and of the encrypted .ncdx files kept beside
 * the database, between two PCs over KryoNet TCP. connectNetwork first tries to join a peer as a
 * client, at the LAN address and then at the DNS address. Only when both fail does it bind a
 * server on the configured port, and the client then drives the exchange through
 * clientStartSynchronization. The steps run in this order: password check, client records, server
 * records, a merge on each side, file name tables, files from client to server, files from server
 * to client, then end of sync, each keyed by a record type. Each handled message is answered with
 * an Ack, and the shared ackReceived flag makes a sender wait for it before sending again; the
 * request and response objects, file name arrays and receive buffers are fields reused across
 * listener calls, so the steps must arrive in that order.
 */
package com.quameto.app.notecasedocspc.network;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.esotericsoftware.minlog.Log;
import com.quameto.app.notecasedocspc.LoginMain;
import com.quameto.app.notecasedocspc.ManageDocuments;
import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;
import com.quameto.app.notecasedocspc.util.CriptoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * One instance holds the state of one synchronization run, on the client end or the server end,
 * and is driven by the KryoNet listener callbacks registered in connectNetwork.
 */
public class ClientServer extends Thread {

	private static final String TAG = "ClientServer";
	/**
	 * Prefix put before a record's document notes to mark it deleted; the merge removes such
	 * records from the BO list and passes over them when walking the lists.
	 */
	private static final String DELETED_MARK = "#*del*#";

	/**
	 * Loaded in connectNetwork; the connect methods read the addresses and the port from it, so
	 * connectNetwork must run before any of them.
	 */
	private Preferences prefs;

	private Client client;
	private Server server;

	/**
	 * Single request object reused for every client message. Each step overwrites only some
	 * fields, so values set at the start, such as syncDate, ride along on all later requests.
	 */
	private ClientRequest cliReq;
	/**
	 * Response object reused by the server for every reply; it is created only in the password
	 * step, so the later steps rely on that step having run first.
	 */
	private ServerResponse srvResp;

	/**
	 * The same Ack instance is sent back for every handled message, before any reply.
	 */
	private Ack ack;

	/**
	 * Records decoded from the peer: cliListElemento is filled on the server side and
	 * srvListElemento on the client side, and each is merged into the BO list at the
	 * end-of-records step.
	 */
	private List<Elemento> cliListElemento;
	private List<Elemento> srvListElemento;

	/**
	 * On both ends cliFileName holds the client's .ncdx names and srvFileName holds the server's;
	 * the deletion check compacts them and filesToReceiveFromRemote sorts them in place.
	 */
	private String cliFileName[];
	private String srvFileName[];

	/**
	 * On the server, cliFilesToBeSent lists the files the client asked for; on the client,
	 * srvFilesToBeSent lists the files the server asked for. Each side sends these in the picture
	 * step.
	 */
	private String cliFilesToBeSent[];
	private String srvFilesToBeSent[];

	private Elemento cliElemento;
	private Elemento srvElemento;

	private NoteCaseDocsBO bo;
	private BSort bs;

	// Network Record identification
	private static final int recordType_Password = 1;
	/**
	 * Record types carried in cliRecordType and srvRecordType; both ends switch on them, so the
	 * values must match on the peer.
	 */
	private static final int recordType_ElementItem = 2;
	private static final int recordType_EndElement = 153;
	private static final int recordType_FileNameItem = 4;
	private static final int recordType_EndFileName = 5;
	private static final int recordType_PictureFile = 6;
	private static final int recordType_EndPictureFile = 7;
	private static final int recordType_EndSync = 152;

	// Return codes
	public final int connClientDynDns = 1;
	/**
	 * connectNetwork returns one of the conn values and synchStatus takes the synch values;
	 * connNot and synchCompleted share one value, so a code only has meaning together with the
	 * field it came from.
	 */
	public final int connClientLan = 2;
	public final int connServer = 3;
	public final int connNot = 153;
	public final int synchPwdError = 16;
	public final int synchNetError = 32;
	public final int synchCompleted = 153;

	/**
	 * Set only by the client listener: 0 until the run ends, then synchCompleted, synchPwdError or
	 * synchNetError. The disconnected callback reads it to tell a normal sign-off from a failure.
	 */
	public int synchStatus = 0;

	// Files buffer sizes
	private final int TCP_BUFFER = 16384;
	/**
	 * These size the KryoNet endpoints; the object buffer bounds one serialized message, so a
	 * 16384-byte TCP_BUFFER block plus the other request fields has to fit within 24576 bytes.
	 */
	private final int TCP_WRITE_BUFFER = 65536;
	private final int TCP_OBJECT_BUFFER = 24576;
	/**
	 * Length of the first data block of the file being received, used as the stride that places
	 * each later block.
	 */
	private int recFileBufferSize = 0;

	// Auxiliary variables
	private boolean firstBlock = true;
	/**
	 * Starts true so that the first send of a run does not wait; the Ack handlers set it and
	 * sendTCP and cliSendTCP clear it after each send.
	 */
	public boolean ackReceived = true;
	public String dbPath = "";
	/**
	 * recCounter counts the data blocks of the current incoming file; byteArrayImage holds the
	 * plain bytes being received or sent, and encryptedByteArrayImage holds the bytes as stored on
	 * disk.
	 */
	public int recCounter = 0; 
	public byte[] encryptedByteArrayImage = new byte[0];
	public byte[] byteArrayImage = new byte[0];
	public byte[] decryptedByte = new byte[0];
	public String currentFileName = "";

	private ManageDocuments md = null;
	private LoginMain lgm = null;
	// The connection whose password was checked: only it is served
	private Connection srvAuthConnection = null;

	/**
	 * Keeps md for status text and the end-of-sync callbacks; the LoginMain instance supplies
	 * pwdSave, the password behind every encryption done here.
	 */
	public ClientServer(ManageDocuments md) {
		this.md = md;
		lgm = LoginMain.getInstance();
	}

	/**
	 * Sets up the shared helpers, then tries the roles in order. In the worst case the LAN attempt
	 * waits 5 s and the DNS attempt 10 s before server mode is tried. Returns connClientLan,
	 * connClientDynDns, connServer or connNot.
	 */
	public int connectNetwork() {

		// Initialize variable
		bo = NoteCaseDocsBO.getInstance();
		bs = new BSort();

		// Load preferences data
		prefs = Preferences.userRoot().node(
				GlobalConstants.packageName);

		// Get DBPath from preferences
		dbPath = prefs.get("database_path",
				GlobalConstants.databasePath + File.separator + GlobalConstants.databaseFileName);
		// then get the directory wich contains the DB file
		dbPath = dbPath.substring(0, dbPath.lastIndexOf(File.separator));

		int ret = 0;

		ack = new Ack();

		// Create here (client or server variable) indicates what end of sync
		// will be performed (client or server)
		cliReq = new ClientRequest();

		// Try to connect as client, first on the LAN, then on Internet (Dynamic Domain Name Service)
		client = new Client(TCP_WRITE_BUFFER, TCP_OBJECT_BUFFER);
		Network.register(client);
		// The listener is added before start so that the callbacks are in place before any message
		// arrives.
		clientListener();
		client.start();
		if (connectClientLan()) {
			ret = connClientLan;
		} else {
			if (connectClientDynDns()) {
				ret = connClientDynDns;
			} else {
				// The client is stopped before the fallback, so only one endpoint stays in use.
				clientStop();
				// Try to connect as server (Network Drive)
				server = new Server(TCP_WRITE_BUFFER, TCP_OBJECT_BUFFER);
				Network.register(server);
				serverListener();
				// connectServer only binds the port, so it returns true before any peer has
				// connected.
				if (connectServer()) {
					ret = connServer;
				} else {
					serverStop();
					ret = connNot;
				}
			}
		}

		return ret;
	}

	/**
	 * Returns false when the DNS address cannot be reached within 10 seconds; the port comes from
	 * the same preference as the LAN attempt.
	 */
	private boolean connectClientDynDns() {
		try {
			client.connect(10000, prefs.get("sync_dns_addr", GlobalConstants.defaultDnsAddr),
					prefs.getInt("sync_tcp_port", GlobalConstants.defaultTcpPort));
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Uses a 5-second timeout, shorter than the DNS attempt, because the LAN is tried first.
	 */
	private boolean connectClientLan() {
		try {
			client.connect(5000, prefs.get("sync_lan_ip_addr", GlobalConstants.defaultLanIpAddr),
					prefs.getInt("sync_tcp_port", GlobalConstants.defaultTcpPort));
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	private boolean connectServer() {
		try {
			server.start();
			// A bind failure, such as a port already in use, throws IOException, and
			// connectNetwork then stops the server.
			server.bind(prefs.getInt("sync_tcp_port", GlobalConstants.defaultTcpPort));
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	// ***** Server Methods **********************************************
	private void serverListener() {
		// Handles each message the client sends, keyed by cliRecordType. The callbacks run on the
		// server's update thread, and replies go through sendTCP, which waits for the previous
		// Ack.
		server.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				// The client ack Received
				if (object instanceof Ack) {
					// Releases the wait loop in sendTCP.
					ackReceived = true;
				}
				// The client request received
				else if (object instanceof ClientRequest) {
					ClientRequest cliReq = (ClientRequest) object;
					// Until a connection passes the password step, every message from it except a
					// password record is dropped without an Ack; only the connection stored in
					// srvAuthConnection is served.
					if (cliReq.cliRecordType != recordType_Password && connection != srvAuthConnection) {
						return;
					}
					switch (cliReq.cliRecordType) {
					// Password step: an Ack goes first, then a response that echoes the client's
					// bytes and carries the server's own encrypted password only when both byte
					// arrays are equal. The client makes the same comparison to decide whether to
					// go on, so the check relies on equal passwords encrypting to equal bytes.
					case recordType_Password:
						connection.sendTCP(ack);
						srvResp = new ServerResponse();
						byte[] pwdEncrypted = null;
						try {
							// If encryption throws, pwdEncrypted stays null and the error is only
							// logged.
							CriptoUtil.setUp(lgm.pwdSave);
							pwdEncrypted = CriptoUtil
									.encrypt(lgm.pwdSave);
						} catch (Exception ex) {
							Log.error(TAG, "Error encrypting password to send. "
									+ ex);
						}
						srvResp.cliPasswordByte = cliReq.cliPasswordByte;
						// The own password goes back only when the client sent the same
						srvResp.srvPasswordByte = Arrays.equals(pwdEncrypted, cliReq.cliPasswordByte) ? pwdEncrypted : null;
						srvResp.syncDate = cliReq.syncDate;
						srvResp.srvElementoCrypt = null;
						srvResp.srvRecordType = recordType_Password;
						sendTCP(connection);
						// Password OK?
						if (Arrays.equals(srvResp.srvPasswordByte,
								srvResp.cliPasswordByte)) {
							Log.info(TAG, "srv - Passwords are equal, Sync started!");
							srvAuthConnection = connection;
							md.lblStatusBar.setText(
									"Server synchronization started.");
							// Fresh list for the client records that follow; they are merged at
							// the end-of-records step.
							cliListElemento = new ArrayList<Elemento>();
						} else {
							srvAuthConnection = null;
							md.lblStatusBar.setText(
											"Passwords are not equal, cannot Syncronize with choosen Data Base!");
							// A wrong password leaves srvAuthConnection null, so any later
							// non-password record from this connection is ignored.
							return;
						}
						break;
					// Records that fail to decrypt come back null and are left out of the merge.
					case recordType_ElementItem:
						connection.sendTCP(ack);
						cliElemento = new Elemento();
						cliElemento = getDecrypted(cliReq.cliElementoCrypt);
						if (cliElemento != null) {
							cliListElemento.add(cliElemento);
						}
						break;
					case recordType_FileNameItem:
						connection.sendTCP(ack);
						if (cliReq.cliImageName != null) {
							// Only the base name of each entry is kept, so a directory part sent
							// by the peer never reaches a local path.
							cliFileName = new String[cliReq.cliImageName.length];
							for (int i = 0; i < cliReq.cliImageName.length; i++) {
								cliFileName[i] = new File(cliReq.cliImageName[i]).getName();
							}
						} else {
							cliFileName = new String[0];
						}
						Log.info(TAG, "Client Image File Name table received: " + cliFileName.length);
						// Send File Name Items //
						srvResp.cliImageName = null;
						// The folder is created if it is missing; then only names ending in .ncdx
						// are listed and sent back as the server's table.
						File folder = new File(dbPath);
						if (!folder.exists()) {
							folder.mkdirs();
						}
						FilenameFilter filter = new FilenameFilter() {
							@Override
							public boolean accept(File folder, String name) {
								return name.endsWith(".ncdx");
							}
						};
						srvResp.srvRecordType = recordType_FileNameItem;
						srvResp.cliImageName = null;
						File[] imageFiles = folder.listFiles(filter);
						if (imageFiles.length != 0) {
							srvResp.srvImageName = new String[imageFiles.length];
							srvFileName = new String[imageFiles.length];
							for (int i = 0; i < imageFiles.length; i++) {
								srvResp.srvImageName[i] = imageFiles[i].getName().toString();
								srvFileName[i] = srvResp.srvImageName[i];
							}
						} else {
							srvResp.srvImageName = new String[0];
							srvFileName = new String[0];
						}
						Log.info(TAG, "Server Image File Name table sent: " + srvFileName.length + " files.");
						sendTCP(connection);
						break;
					// The client's list of files it lacks arrives here; the server sends those
					// files later, at the end-of-picture step.
					case recordType_EndFileName:
						connection.sendTCP(ack);
						if (cliReq.cliImageName != null) {
							cliFilesToBeSent = new String[cliReq.cliImageName.length];
							for (int i = 0; i < cliReq.cliImageName.length; i++) {
								cliFilesToBeSent[i] = new File(cliReq.cliImageName[i]).getName();
							}
						} else {
							cliFilesToBeSent = new String[0];
							cliReq.cliImageName = new String[0];
						}
						// Send File Name Items //
						srvResp.srvRecordType = recordType_EndFileName;
						
						// Check for DeleteFile1.ncdx than
						// delete File1.ncdx and wipe both
						// DeleteFile1.ncdx from both file lists:
						serverCheckForFileDeletionsAndDo();

						// Names that are in the client's table but not in the server's: the files
						// the client must send. Both arrays are sorted in place as a side effect.
						srvResp.srvImageName = filesToReceiveFromRemote(
								srvFileName, cliFileName);
						sendTCP(connection);
						// Cleared so that later responses do not repeat the table.
						srvResp.srvImageName = null;
						break;
					// One record type carries three kinds of message, told apart by cliFileName: a
					// name starts a file and gives its size, "" marks a data block, and "EOF" ends
					// the file.
					case recordType_PictureFile:
						connection.sendTCP(ack);
						if (cliReq.cliFileName.equals("EOF")) { // Last Block received: writing file
							Log.debug(TAG, "Received EOF");
							// Encrypt the received data before writing it to storage
							try {
								// The first 36 characters of the file name serve as the encryption
								// password; a shorter name throws, the error is logged and the
								// file is not written.
								encryptedByteArrayImage = AESEncryptDecrypt.pbeEncryptByte(currentFileName.substring(0, 36), byteArrayImage);
							} catch (Exception ex) {
								Log.error(TAG, "Error encrypting file received. " + ex);
								break;
							}

							try {
								@SuppressWarnings("resource")
								FileOutputStream fos = new FileOutputStream(dbPath + File.separator + currentFileName);
								BufferedOutputStream bos = new BufferedOutputStream(fos, encryptedByteArrayImage.length);
								bos.write(encryptedByteArrayImage, 0, encryptedByteArrayImage.length);
								fos.close();
								bos.close();
								Log.info(TAG, "Received File: " + currentFileName + " writed successfuly.");
							} catch (FileNotFoundException ex) {
								Log.error(TAG, "Error writing encrypted file received. " + ex);
							} catch (IOException ex) {
								Log.error(TAG, "Error writing encrypted file received. " + ex);
							}
						} else if (cliReq.cliFileName.equals("")) { // Data block received: construcing byte array
							// The first block fixes the stride. Senders send full blocks before
							// one shorter last block, so the offsets line up: for 40000 bytes the
							// blocks are 16384, 16384 and 7232 long and land at 0, 16384 and
							// 32768.
							if (firstBlock) {
								recFileBufferSize = cliReq.cliBlock.length;
								firstBlock = false;
							}
							System.arraycopy(cliReq.cliBlock, 0, byteArrayImage,
									recCounter * recFileBufferSize, cliReq.cliBlock.length);
							Log.debug(TAG, "Record: " + recCounter);
							recCounter++;
						} else {
							Log.info(TAG, "Received File Name: " + cliReq.cliFileName + 
									" - Size: " + cliReq.cliFileSize);
							// Base name only, so the written file always stays inside dbPath.
							currentFileName = new File(cliReq.cliFileName).getName();
							// The buffer is sized from the announced size; a block reaching past
							// it makes arraycopy throw.
							byteArrayImage = new byte[cliReq.cliFileSize];
							recCounter = 0;
							firstBlock = true;
						}
						break;
					// The client has finished sending files; the server now sends each file the
					// client asked for and closes with its own end-of-picture record.
					case recordType_EndPictureFile:
						connection.sendTCP(ack);
						// Send picture file to client //
						for (int i = 0; i < cliFilesToBeSent.length; i++) {
							// read a file and send it:
							try {
								// Reads the stored, encrypted file byte by byte; a read failure
								// skips the file, so the client never receives its header.
								FileInputStream fis = new FileInputStream(dbPath + File.separator + cliFilesToBeSent[i]);
								BufferedInputStream bis = new BufferedInputStream(fis, TCP_WRITE_BUFFER);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int ch;
								while ((ch = bis.read()) != -1) {
									baos.write(ch);
								}
								encryptedByteArrayImage = baos.toByteArray();
								fis.close();
								bis.close();
								baos.close();
							} catch (FileNotFoundException ex) {
								Log.error(TAG, "Error reading encrypted file to send. " + ex);
								continue;
							} catch (IOException ex) {
								Log.error(TAG, "Error reading encrypted file to send. " + ex);							
								continue;
							}

							// Decrypt the file
							try {
								Log.debug(TAG, "Encrypted byte array image Size: " + encryptedByteArrayImage.length);
								// Files travel decrypted; the receiver encrypts them again with
								// the same name-derived password before writing.
								byteArrayImage = AESEncryptDecrypt.pbeDecryptByte(cliFilesToBeSent[i].substring(0, 36), encryptedByteArrayImage, 
																				  dbPath + File.separator + cliFilesToBeSent[i]);
							} catch (Exception ex) {
								Log.error(TAG, "Error decrypting file to send. " + ex);
								continue;
							}
							Log.debug(TAG, "Decrypted byte array image Size: " + byteArrayImage.length);

							// Send file name & size
							srvResp.srvRecordType = recordType_PictureFile;
							srvResp.srvFileName = cliFilesToBeSent[i];
							srvResp.srvFileSize = byteArrayImage.length;
							srvResp.srvBlock = new byte[0];
							sendTCP(connection);
							Log.info(TAG, "Sent File Name: " + srvResp.srvFileName + " - Size: " + srvResp.srvFileSize);

							// Send data block
							srvResp.srvFileName = "";
							srvResp.srvFileSize = 0;
							// The same block array is refilled for each full block; sendTCP sends
							// it only after the previous Ack.
							srvResp.srvBlock = new byte[TCP_BUFFER];
							// For 40000 bytes this gives 2 full blocks and a last block of 7232;
							// for 32768 bytes lastBlockLength is 0 and no short block is sent; an
							// empty file sends only the header and the EOF.
							int numberOfBlocks = byteArrayImage.length / TCP_BUFFER;
							int lastBlockLength = byteArrayImage.length - numberOfBlocks * TCP_BUFFER;

							for (int x = 0; x < numberOfBlocks; x++) {
								System.arraycopy(byteArrayImage, x * TCP_BUFFER,
										srvResp.srvBlock, 0, TCP_BUFFER);
								sendTCP(connection);
								Log.debug(TAG, "Record: " + x);
							}
							if (lastBlockLength > 0) {
								srvResp.srvBlock = new byte[lastBlockLength];
								System.arraycopy(byteArrayImage,
										numberOfBlocks * TCP_BUFFER,
										srvResp.srvBlock, 0, lastBlockLength);
								sendTCP(connection);
								Log.debug(TAG, "Record: " + numberOfBlocks);
							}

							// Send EOF
							srvResp.srvFileName = "EOF";
							srvResp.srvBlock = new byte[0];
							sendTCP(connection);
							Log.info(TAG, "Sent EOF");
						}
						// Cleared so that the closing record carries no file data.
						srvResp.srvFileName = null;
						srvResp.srvBlock = null;
						srvResp.srvRecordType = recordType_EndPictureFile;
						sendTCP(connection);
						break;
					// End of the client records: the server sends all its own records, closes with
					// its end-of-records record, then merges. The records it sends are read before
					// the merge changes the BO list.
					case recordType_EndElement:
						connection.sendTCP(ack);
						// Send Elemento Items //
						srvResp.srvRecordType = recordType_ElementItem;
						// Password fields are cleared so they do not travel with every record.
						srvResp.cliPasswordByte = null;
						srvResp.srvPasswordByte = null;
						serverSendRecords(connection);
						srvResp.srvRecordType = recordType_EndElement;
						srvResp.srvElementoCrypt = null;
						sendTCP(connection);
						// syncDate is the one the client set when starting, carried by every
						// reused request.
						syncServer(cliListElemento, bo.getLista(), cliReq.syncDate);
						break; 
					// Final step; md is told that the server side has finished.
					case recordType_EndSync:
						connection.sendTCP(ack);
						srvResp.srvRecordType = recordType_EndSync;
						sendTCP(connection);
						md.setServerSynched(true);
						Log.info(TAG, "End of Sync.");
						break; 
					}
				}
			}
		});
	}

	/**
	 * Called from inside listener callbacks, so it pumps the endpoint's update itself, 10 ms at a
	 * time, to let the peer's Ack be read and set ackReceived. An IOException stops the endpoint
	 * and the message is not sent.
	 */
	private void sendTCP(Connection connection) {
		while (true) {
			if (!ackReceived) {
				try {
					connection.getEndPoint().update(10);
				} catch (IOException ex) {
					Log.error(TAG, "Error sending packet. " + ex);
					connection.getEndPoint().stop();
					return;
				}
			} else {
				break;
			}
		}
		connection.sendTCP(srvResp);
		// The next send waits until this message is acknowledged.
		ackReceived = false;
	}
	
	/**
	 * Drops the server and the request object; connectNetwork calls it when binding fails.
	 */
	private void serverStop() {
		server.close();
		server.stop();
		server = null;
		cliReq = null;
	}

	/**
	 * Sends each BO record encrypted, one record per ack round.
	 */
	private void serverSendRecords(Connection connection) {
		for (Elemento e : bo.getLista()) {
	        try {
				// Cleared first so that a record which fails to encrypt is sent as null rather
				// than as the previous record's bytes; the receiver then drops it.
				srvResp.srvElementoCrypt = null;
	        	srvResp.srvElementoCrypt = getEncripted(e);
			} catch (Exception ex) {
				Log.error(TAG, "Error encrypting record to send. " + ex);
			}
	        sendTCP(connection);
      	}
	}

	/**
	 * Merges the client's records into the local BO list. Deletion marks are first spread both
	 * ways. Then both lists are walked in UUID order like a merge join: a UUID found only on the
	 * client is added, one found only locally is saved, and for a shared UUID the later
	 * modification time wins, with the client's copy kept on a tie. Every write gets syncDate.
	 */
	private void syncServer(List<Elemento> listClient, List<Elemento> listBo, long syncDate) {
	    String cliUuid = "";
	    long cliDataMod = 0L;
	    String cliDocNotes = "";
	    String boUuid = ""; 
	    long boDataMod = 0L;	        	
	    String boDocNotes = "";
	    int lci = 0;
	    int lbi = 0;
	    int lenC = listClient.size();
	    int lenB = listBo.size();

	    // An exhausted list yields this one-character string, which compares after any UUID made
	    // of ordinary characters, so the other list drains first; when both lists yield it the
	    // walk ends.
	    String maxValue = Character.toString(Character.MAX_VALUE);

	    // Step 1: Check for deleted Items in the client list //
	    // Sort the client list to find the deleted items:
	    bs.bubbleSortElemento(listClient);
	    // Unlock and save deleted items for client:
	    for (Elemento e : listClient) {
	    	// A client record marked deleted marks the local record with the same UUID, and that
	    	// record is removed from the BO list.
	    	if (e.getDocumentNotes().startsWith(DELETED_MARK)) {
	    		// Mark deleted items on secondary list:
    			markOtherAsDeleted(listBo, e);
    			// Remove deleted items (that still exists on client) from BO list:
    			bo.removeElementSync(e);
	    	}
	    }

	    // Step 2: Check for deleted Items on the BO list //
	    // Sort the list to find the deleted items:
	    bs.bubbleSortElemento(listBo);
	    // Unlock and save deleted items:
	    for (Elemento e : listBo) {
	    	if (e.getDocumentNotes().startsWith(DELETED_MARK)) {
	    		// Unlock and save deleted items on secondary list:
    			markOtherAsDeleted(listClient, e);
    			// Remove deleted items (that still exists on remote side) from BO list:
    			bo.removeElementSync(e);
	    	}
	    }

        // Step 3: Check for modifications //
        while (true) {
        	// Trace: client [a, c] and local [b] give a<b so a is added, c>b so b is saved, c<max
        	// so c is added, then max equals max and the walk stops.
        	if (lci >= lenC) { 
        		cliUuid = maxValue;
        		cliDocNotes = "";
        	} else {
        		cliUuid = listClient.get(lci).getUUID(); 
        		cliDataMod = listClient.get(lci).getDataModificacao().getTime();
        		cliDocNotes = listClient.get(lci).getDocumentNotes();
        	}
        	if (lbi >= lenB) {
        		boUuid = maxValue;
        		boDocNotes = "";
        	} else {
        		boUuid = listBo.get(lbi).getUUID(); 
        		boDataMod = listBo.get(lbi).getDataModificacao().getTime();
        		boDocNotes = listBo.get(lbi).getDocumentNotes();
	        }
	        if ((lci > lenC) && (lbi > lenB)) {  
	            break;      // the lists are now empty...
			}
	        // Marked records, including those marked in steps 1 and 2, are passed over on either
	        // list.
	        if(cliDocNotes.startsWith(DELETED_MARK)) {
	        	lci++;
    			continue;
	        }
	        if (boDocNotes.startsWith(DELETED_MARK)) {
	        	lbi++;
    			continue;
	        }
	        // Different UUIDs mean the smaller one exists only on its own side.
	        if (cliUuid.compareTo(boUuid) != 0) {
	            if (cliUuid.compareTo(boUuid) < 0) {
	                // copy client item to bo list:
	            	bo.addElementSync(listClient, lci, syncDate);
	            	lci++;
	            	continue;
	            } else {
	                // copy bo item to client list:
	            	bo.saveElementSync(listBo, lbi, syncDate);
	            	lbi++;
	            	continue;
	            }
	        } else {
	            // Both lists are exhausted.
	            if (cliUuid.compareTo(maxValue) == 0) {
	                break;      // the lists are now empty...
	            }
	            // Equal modification times keep the client's copy.
	            if (cliDataMod == boDataMod) {
	            	// cliDataMod = boDataMod -> save the client item
	            	bo.saveElementSync(listClient, lci, syncDate);
	            	lci++;
	            	lbi++;
	            	continue;
	            } else {
		            if (cliDataMod < boDataMod) {
		                // cliDataMod < boDataMod -> save bo item in client
		            	bo.saveElementSync(listBo, lbi, syncDate);
		            	lci++;
		            	lbi++;
		            	continue;
		            } else {
		                // cliDataMod > boDataMod -> save client item in bo
		            	bo.saveElementSync(listClient, lci, syncDate);
		            	lci++;
		            	lbi++;
		            	continue;
		            }
                }
	        }
        }

		Log.info(TAG, "N.of records in Client: " + lenC + 
				" - N.of records in Server: " + lenB);
	}

	/**
	 * Returns the names in remoteFiles that are not in localFiles; for example local [a, b] and
	 * remote [b, c] give [c]. Both arrays are sorted in place, which reorders the callers' fields.
	 */
	private String[] filesToReceiveFromRemote(String[] localFiles, String[] remoteFiles) {
		int indL = 0;
		int indR = 0;
		int indW = 0;
		int lenL = localFiles.length;
		int lenR = remoteFiles.length;
		String resultFiles[] = new String[0];
		
		String maxValue = Character.toString(Character.MAX_VALUE);
		String strL = "";
		String strR = "";
		String[] workFiles;
		// Instantiate the work Filelist:
		if (lenL >= lenR) {
			// The result holds at most lenR names, so the larger of the two lengths is enough.
			workFiles = new String[lenL];
		} else {
			workFiles = new String[lenR];			
		}

		// Bubble sort list:
		bs.bubbleSortString(localFiles);
		bs.bubbleSortString(remoteFiles);

		// Trace for the example: a<b skips a, b=b skips both, max>c keeps c, max=max moves both
		// indexes past the end, and the next pass breaks.
		while (true) {
			if (indL >= lenL) {
				strL = maxValue;				
			} else {
				strL = localFiles[indL];
			}
			if (indR >= lenR) {
				strR = maxValue;
			} else {
				strR = remoteFiles[indR];
			}
			// Both indexes pass their lengths only after the two end values have compared equal
			// once.
			if ((indL > lenL) && (indR > lenR)) {
				break;
			}
			if (strL.compareTo(strR) == 0) {
				indL++;
				indR++;
				continue;
			} else {
				if (strL.compareTo(strR) < 0) { 
					indL++;
					continue;
				} else {
					// Because both arrays are sorted, a remote name below the current local name
					// cannot be present locally.
					workFiles[indW] = remoteFiles[indR];
					indW++;
					indR++;
					continue;
				}
			}    		
		}
		// Copy results to the definitive work array:
		resultFiles = new String[indW];
		for (int i = 0; i < resultFiles.length; i++) {
			resultFiles[i] = workFiles[i];
		}
		return resultFiles;
	}

	
	// ***** Client Methods **********************************************
	public boolean clientIsConnected() {
		// Valid only after connectNetwork has created the client.
		return client.isConnected();
	}

	/**
	 * Starts the client side by sending the encrypted password with a new syncDate; that date
	 * stays in cliReq for the rest of the run and is echoed back by the server. It is sent
	 * directly, because ackReceived is still true at the start.
	 */
	public void clientStartSynchronization() {
		byte[] pwdEncrypted = null;
		try {
			CriptoUtil.setUp(lgm.pwdSave);
			pwdEncrypted = CriptoUtil.encrypt(lgm.pwdSave);
		} catch (Exception ex) {
			Log.error(TAG, "Error encrypting password to send. " + ex);
		}
		cliReq.cliRecordType = recordType_Password;
		cliReq.cliPasswordByte = pwdEncrypted;
		cliReq.srvPasswordByte = null;
		cliReq.syncDate = new Date().getTime();
		cliReq.cliElementoCrypt = null;
		if (client != null) {
			client.sendTCP(cliReq);
		}
	}
	
	private void clientListener() {
		// Handles each server message, keyed by srvRecordType; replies go out through cliSendTCP,
		// which waits for the previous Ack.
		client.addListener(new Listener() {
			public void disconnected(Connection connection) {
		    	// Dont care: the client has successfully signed off after previous synch
				if (synchStatus != synchCompleted) {
					synchStatus = synchNetError;
					clientStop();
					md.lblStatusBar.setText("Disconnected by the Server or Network Error.");			
				}
			}
			public void received(Connection connection, Object object) {
				// The Server ack received
				if (object instanceof Ack) {
					ackReceived = true;
				}
				// The server response received
				else if (object instanceof ServerResponse) {
					ServerResponse srvResp = (ServerResponse) object;
					switch (srvResp.srvRecordType) {
					case recordType_Password:
						client.sendTCP(ack);
						cliReq.srvPasswordByte = srvResp.srvPasswordByte;
						// Password OK?
						if (Arrays.equals(cliReq.srvPasswordByte, cliReq.cliPasswordByte)) {
							srvListElemento = new ArrayList<Elemento>();
							cliReq.cliRecordType = recordType_ElementItem;
							cliReq.cliPasswordByte = null;
							cliReq.srvPasswordByte = null;
							// Sends every local record; it returns false only when the client is
							// gone, which ends this callback.
							boolean sentOk = clientSendRecords(connection);
							if (!sentOk) {
								return;
							}
							cliReq.cliRecordType = recordType_EndElement;
							cliReq.cliElementoCrypt = null;
							if (client != null) {
								cliSendTCP(connection);
							} else {
								return;
							}
						} else {
							clientStop();
							// The passwords are not equal.
							synchStatus = synchPwdError;
							md.lblStatusBar.setText("Passwords are not equal, cannot Syncronize! Client stopped.");	 			  
							return;
						}
						break;
					case recordType_ElementItem:
						client.sendTCP(ack);
						srvElemento = new Elemento();
						// Failed decrypts come back null and are skipped.
						srvElemento = getDecrypted(srvResp.srvElementoCrypt);
						if (srvElemento != null) {
							srvListElemento.add(srvElemento);
						}
						break;
					// The server's table arrives in reply to the client's own table. Deletion
					// markers are handled first, then the names that only the server has are
					// requested in the end-of-file-names record.
					case recordType_FileNameItem:
						client.sendTCP(ack);
						if (srvResp.srvImageName != null) {
							srvFileName = new String[srvResp.srvImageName.length];
							for (int i = 0; i < srvResp.srvImageName.length; i++) {
								srvFileName[i] = new File(srvResp.srvImageName[i]).getName();
							}
						} else {
							srvFileName = new String[0];
						}
						Log.info(TAG, "Server Image File Name table received: " + srvFileName.length);
						// Send File Name Items //
						cliReq.srvImageName = null;
						cliReq.cliRecordType = recordType_EndFileName;
						
						// Check for DeleteFile1.ncdx than
						// delete File1.ncdx and wipe both
						// DeleteFile1.ncdx from both file lists:
						clientCheckForFileDeletionsAndDo();
						
						cliReq.cliImageName = filesToReceiveFromRemote(cliFileName, srvFileName);
						if (client != null) {
							cliSendTCP(connection);
							cliReq.cliImageName = null;
						}
						else 
						{
							return;
						}
						break;
					// The server's list of the files it lacks arrives here. The client sends each
					// of them as header, blocks and EOF, then an end-of-picture record, after
					// which the server sends its own files.
					case recordType_EndFileName:
						client.sendTCP(ack);
						if (srvResp.srvImageName != null) {
							srvFilesToBeSent = new String[srvResp.srvImageName.length];
							for (int i = 0; i < srvResp.srvImageName.length; i++) {
								srvFilesToBeSent[i] = new File(srvResp.srvImageName[i]).getName();
							}
						} else {
							srvFilesToBeSent = new String[0];
							srvResp.srvImageName = new String[0];
						}
						// Send picture files to server //
						for (int i = 0; i < srvFilesToBeSent.length; i++) {
							// read a file and send it:
							try {
								// Same read, decrypt and send path as the server side; a file that
								// cannot be read or decrypted is skipped.
								FileInputStream fis = new FileInputStream(dbPath + File.separator + srvFilesToBeSent[i]);
								BufferedInputStream bis = new BufferedInputStream(fis, TCP_WRITE_BUFFER);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int ch;
								while ((ch = bis.read()) != -1) {
									baos.write(ch);
								}
								encryptedByteArrayImage = baos.toByteArray();
								fis.close();
								bis.close();
								baos.close();
							} catch (FileNotFoundException ex) {
								Log.error(TAG, "Error reading encrypted file to send. " + ex);
								continue;
							} catch (IOException ex) {
								Log.error(TAG, "Error reading encrypted file to send. " + ex);							
								continue;
							}

							// Decrypt the file
							try {
								Log.debug(TAG, "Encrypted byte array image Size: " + encryptedByteArrayImage.length);
								byteArrayImage = AESEncryptDecrypt.pbeDecryptByte(srvFilesToBeSent[i].substring(0, 36), encryptedByteArrayImage,
																						dbPath + File.separator + srvFilesToBeSent[i]);
							} catch (Exception ex) {
								Log.error(TAG, "Error decrypting file to send. " + ex);
								continue;
							}
							Log.debug(TAG, "Decrypted byte array image Size: " + byteArrayImage.length);

							// Send file name & size
							cliReq.cliRecordType = recordType_PictureFile;
							cliReq.cliFileName = srvFilesToBeSent[i];
							cliReq.cliFileSize = byteArrayImage.length;
							cliReq.cliBlock = new byte[0];
							if (client != null) {
								cliSendTCP(connection);
								Log.info(TAG, "Sent File Name: " + cliReq.cliFileName + " Size: " + cliReq.cliFileSize);
							} else {
								return;
							}

							// Send data block
							cliReq.cliFileName = "";
							cliReq.cliFileSize = 0;
							cliReq.cliBlock = new byte[TCP_BUFFER];
							int numberOfBlocks = byteArrayImage.length / TCP_BUFFER;
							int lastBlockLength = byteArrayImage.length - numberOfBlocks * TCP_BUFFER;

							for (int x = 0; x < numberOfBlocks; x++) {
								System.arraycopy(byteArrayImage, x * TCP_BUFFER,
										cliReq.cliBlock, 0, TCP_BUFFER);
								if (client != null) {
									cliSendTCP(connection);
									Log.debug(TAG, "Record: " + x);
								} else {
									return;
								}
							}
							if (lastBlockLength > 0) {
								cliReq.cliBlock = new byte[lastBlockLength];
								System.arraycopy(byteArrayImage,
										numberOfBlocks * TCP_BUFFER,
										cliReq.cliBlock, 0, lastBlockLength);
								if (client != null) {
									cliSendTCP(connection);
									Log.debug(TAG, "Record: " + numberOfBlocks);
								} else {
									return;
								}
							}
							// Send EOF
							cliReq.cliFileName = "EOF";
							cliReq.cliBlock = new byte[0];
							if (client != null) {
								cliSendTCP(connection);
								Log.info(TAG, "Sent EOF");
							} else {
								return;
							}
						}
						cliReq.cliFileName = null;
						cliReq.cliBlock = null;
						cliReq.cliRecordType = recordType_EndPictureFile;
						if (client != null) {
							cliSendTCP(connection);			
						} else {
							return;
						}
						break;
					case recordType_PictureFile:
						client.sendTCP(ack);
						// Mirrors the server's receive path: a header sizes the buffer, data
						// blocks land at recCounter times the first block's length, and EOF
						// triggers encryption and writing.
						if (srvResp.srvFileName.equals("EOF")) { // Last Block
							Log.debug(TAG, "Received EOF");
							// Encrypt the received data before writing it to storage
							try {
								// A name shorter than 36 characters throws here, and the file is
								// not written.
								encryptedByteArrayImage = AESEncryptDecrypt.pbeEncryptByte(currentFileName.substring(0, 36), byteArrayImage);
							} catch (Exception ex) {
								Log.error(TAG, "Error encrypting received file. " + ex);
								break;
							}
							try {
								@SuppressWarnings("resource")
								FileOutputStream fos = new FileOutputStream(dbPath + File.separator + currentFileName);
								BufferedOutputStream bos = new BufferedOutputStream(fos, encryptedByteArrayImage.length);
								bos.write(encryptedByteArrayImage, 0, encryptedByteArrayImage.length);
								fos.close();
								bos.close();
								Log.info(TAG, "Received File: " + currentFileName + " writed successfuly.");
							} catch (FileNotFoundException ex) {
								Log.error(TAG, "Error writing encrypted received file. " + ex);
							} catch (IOException ex) {
								Log.error(TAG, "Error writing encrypted received file. " + ex);
							}
						} else if (srvResp.srvFileName.equals("")) { // Data block received
							if (firstBlock) {
								recFileBufferSize = srvResp.srvBlock.length;
								firstBlock = false;
							}
							System.arraycopy(srvResp.srvBlock, 0, byteArrayImage,
									recCounter * recFileBufferSize, srvResp.srvBlock.length);
							Log.debug(TAG, "Record: " + recCounter);
							recCounter++;
						} else {
							Log.info(TAG, "Received File Name: " + srvResp.srvFileName + " - Size: " + srvResp.srvFileSize);
							currentFileName = new File(srvResp.srvFileName).getName();
							byteArrayImage = new byte[srvResp.srvFileSize];
							recCounter = 0;
							firstBlock = true;
						}
						break;
					// The server has sent all its files, so the client asks to end the run.
					case recordType_EndPictureFile:
						client.sendTCP(ack);
						cliReq.cliRecordType = recordType_EndSync;
						if (client != null) {
							cliSendTCP(connection);
						} else {
							return;
						}
						break;
					case recordType_EndSync:
						client.sendTCP(ack);
						// Set before clientStop so that the disconnected callback treats the drop
						// as a normal end.
						synchStatus = synchCompleted;
						clientStop();
						md.setClientSynched(true);
						Log.info(TAG, "End of Sync.");
						break;
					// The server has finished its records: the client merges first, then sends its
					// .ncdx table, which starts the file exchange.
					case recordType_EndElement:
						client.sendTCP(ack);
						// srvResp.syncDate is the date the client itself set at the start, echoed
						// back by the server.
						syncClient(srvListElemento, bo.getLista(), srvResp.syncDate);
						// Get Image File Name Items
						File folder = new File(dbPath);
						if (!folder.exists()) {
							folder.mkdirs();
						}
						FilenameFilter filter = new FilenameFilter() {
							@Override
							public boolean accept(File folder, String name) {
								return name.endsWith(".ncdx");
							}
						};
						cliReq.cliRecordType = recordType_FileNameItem;
						cliReq.srvImageName = null;
						File[] imageFiles = folder.listFiles(filter);
						if (imageFiles.length != 0) {
							cliReq.cliImageName = new String[imageFiles.length];
							cliFileName = new String[imageFiles.length];
							for (int i = 0; i < imageFiles.length; i++) {
								cliReq.cliImageName[i] = imageFiles[i].getName().toString();
								cliFileName[i] = cliReq.cliImageName[i];
							}
						} else {
							cliReq.cliImageName = new String[0];
							cliFileName = new String[0];
						}
						Log.info(TAG, "Client Image File Name table sent: " + cliFileName.length + " files.");
						if (client != null) {
							cliSendTCP(connection);
						} else {
							return;
						}
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Same wait as sendTCP but on the client; an IOException sets synchNetError and stops the
	 * client instead of sending.
	 */
	private void cliSendTCP(Connection connection) {
		while (true) {
			if (!ackReceived) {
				try {
					connection.getEndPoint().update(10);
				} catch (IOException ex) {
					synchStatus = synchNetError;
					clientStop();
					Log.error(TAG, "Error sending packet. " + ex);
					return;
				}
			} else {
				break;
			}
		}
		client.sendTCP(cliReq);
		ackReceived = false;
	}

	private void clientStop() {
		client.stop();
		srvResp = null;
	}

	/**
	 * Sends every BO record encrypted, one record per ack round; it returns false when the client
	 * is null.
	 */
	private boolean clientSendRecords(Connection connection) {
		for (Elemento e : bo.getLista()) {		
        	try {
        		cliReq.cliElementoCrypt = getEncripted(e);
			} catch (Exception ex) {
				Log.error(TAG, "Error encrypting Elemento. " + ex);
			}
	        if (client != null) {
	        	cliSendTCP(connection);
	        } else {
	        	return false;
	        }
		}
		return true;
	}

	/**
	 * Mirror of syncServer, with the server's records as the remote list. A UUID found only on the
	 * server is added and one found only locally is saved; for a shared UUID the later time wins,
	 * and on a tie the local copy is kept. That is the reverse of the server side, so both ends
	 * keep the client's copy.
	 */
	private void syncClient(List<Elemento> listServer, List<Elemento> listBo, long syncDate) {
	    String srvUuid = "";
	    long srvDataMod = 0L;
	    String srvDocNotes = "";
	    String boUuid = ""; 
	    long boDataMod = 0L;	        	
	    String boDocNotes = "";
	    int lsi = 0;
	    int lbi = 0;
	    int lenS = listServer.size();
	    int lenB = listBo.size();

	    // An exhausted list yields this string, which sorts after ordinary UUIDs, so the walk
	    // drains the other list and stops when both yield it.
	    String maxValue = Character.toString(Character.MAX_VALUE);

	    // Step 1: Check for deleted Items in the Server list //
	    // Sort the Server list to find the deleted items:
	    bs.bubbleSortElemento(listServer);
	    // Unlock and save deleted items for Server:
	    for (Elemento e : listServer) {
	    	if (e.getDocumentNotes().startsWith(DELETED_MARK)) {
	    		// Mark deleted items on secondary (client) list:
    			markOtherAsDeleted(listBo, e);
    			// Remove deleted items (that still exists on client) from BO (server) list:
    			bo.removeElementSync(e);
	    	}
	    }

	    // Step 2: Check for deleted Items on the BO list //
	    // Sort the list to find the deleted items:
	    bs.bubbleSortElemento(listBo);
	    // Unlock and save deleted items:
	    for (Elemento e : listBo) {
	    	if (e.getDocumentNotes().startsWith(DELETED_MARK)) {
	    		// Unlock and save deleted items on secondary (client) list:
    			markOtherAsDeleted(listServer, e);
    			// Remove deleted items (that still exists on Server side) from BO (client) list:
    			bo.removeElementSync(e);
	    	}
	    }

        // Step 3: Check for modifications //
        while (true) {
        	if (lsi >= lenS) { 
        		srvUuid = maxValue;
        		srvDocNotes = "";
        	} else {
        		srvUuid = listServer.get(lsi).getUUID(); 
        		srvDataMod = listServer.get(lsi).getDataModificacao().getTime();
        		srvDocNotes = listServer.get(lsi).getDocumentNotes();
        	}
        	if (lbi >= lenB) {
        		boUuid = maxValue;
        		boDocNotes = "";
        	} else {
        		boUuid = listBo.get(lbi).getUUID(); 
        		boDataMod = listBo.get(lbi).getDataModificacao().getTime();
	            boDocNotes = listBo.get(lbi).getDocumentNotes();
	        }
	        if ((lsi > lenS) && (lbi > lenB)) {  
	            break;      // the lists are now empty...
			}
	        if(srvDocNotes.startsWith(DELETED_MARK)) {
	        	lsi++;
    			continue;
	        }
	        if (boDocNotes.startsWith(DELETED_MARK)) {
	        	lbi++;
    			continue;
	        }
	        if (srvUuid.compareTo(boUuid) != 0) {
	            if (srvUuid.compareTo(boUuid) < 0) {
	                // copy Server item to client list:
	            	bo.addElementSync(listServer, lsi, syncDate);
	            	lsi++;
	            	continue;
	            } else {
	                // copy client item to Server list:
	            	bo.saveElementSync(listBo, lbi, syncDate);
	            	lbi++;
	            	continue;
	            }
	        } else {
	            if (srvUuid.compareTo(maxValue) == 0) {
	                break;      // the lists are now empty...
	            }
	            // Equal times keep the local (client) copy, matching the server's choice of the
	            // client item.
	            if (srvDataMod == boDataMod) {
	            	// srvDataMod = boDataMod -> save the client item
	            	bo.saveElementSync(listBo, lbi, syncDate);
	            	lsi++;
	            	lbi++;
	            	continue;
	            } else {
		            if (srvDataMod < boDataMod) {
		                // srvDataMod < boDataMod -> copy client item to Server list
		            	bo.saveElementSync(listBo, lbi, syncDate);
		            	lsi++;
		            	lbi++;
		            	continue;
		            } else {
		                // srvDataMod > boDataMod -> copy Server item to client list
		            	bo.saveElementSync(listServer, lsi, syncDate);
		            	lsi++;
		            	lbi++;
		            	continue;
		            }
                }
	        }
        }

		Log.info(TAG, "N.of records in Server: " + lenS + 
				" - N.of records in Client: " + lenB);
	}

    /**
     * Joins seven fields with bo.FIELD_SEPARATOR in a fixed order, with the date formatted MEDIUM
     * in English. getDecrypted splits them in the same order, so the two must change together.
     * Exceptions go to the caller.
     */
    private byte[] getEncripted(Elemento elemento) throws Exception {
    	Log.debug(TAG, "Vai encriptar a entrada: " + elemento.getUUID());
    	// Needed to export and import data from en_US files:
		DateFormat df3 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
		String clearText = elemento.getDocumentCategory() + bo.FIELD_SEPARATOR +
				elemento.getDocumentName() + bo.FIELD_SEPARATOR +
				elemento.getDocumentDetails() + bo.FIELD_SEPARATOR +
				elemento.getDocumentNotes() + bo.FIELD_SEPARATOR +
				elemento.getDocumentSecret() + bo.FIELD_SEPARATOR +
				df3.format(elemento.getDataModificacao()) + bo.FIELD_SEPARATOR +
				elemento.getUUID();
        CriptoUtil.setUp(lgm.pwdSave);
		byte[] cypherText = CriptoUtil.encryptForSynch(clearText);
		return cypherText;
	}
    
	/**
	 * Reverses getEncripted; any failure, such as decryption, fewer than seven tokens or an
	 * unparseable date, is logged and returns null, which the callers skip.
	 */
	private Elemento getDecrypted(byte[] crypElemento) {
		Elemento e = new Elemento();
		try {
			// Needed to export and import data to / from en_US files:
			DateFormat df3 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
	        CriptoUtil.setUp(lgm.pwdSave);
	        String clearText = CriptoUtil.decryptForSynch(crypElemento);
			String [] tokens = clearText.split(bo.FIELD_SEPARATOR);
			e.setDocumentCategory(tokens[0]);
			e.setDocumentName(tokens[1]);
			e.setDocumentDetails(tokens[2]);
			e.setDocumentNotes(tokens[3]);
			e.setDocumentSecret(tokens[4]);
	 		// Tries English first, then the default locale, for a date written in a localized
	 		// format.
	 		try {
				e.setDataModificacao(df3.parse(tokens[5]));
	 		}
	 		catch (Exception exc) {
				DateFormat df3Error = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
				e.setDataModificacao(df3Error.parse(tokens[5]));
	 		}
			e.setUUID(tokens[6]);
	     } catch (Exception ex) {
	    	 Log.error(TAG, "Error decrypting record received. " + ex);
	    	 return null;
	     }	
		return e;
	}

	/**
	 * Prefixes the mark onto the first record with the same UUID, ignoring case; an already marked
	 * record gets a second prefix and still starts with the mark.
	 */
	private void markOtherAsDeleted(List<Elemento> list, Elemento e) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUUID().equalsIgnoreCase(e.getUUID())) {
				list.get(i).setDocumentNotes(DELETED_MARK + list.get(i).getDocumentNotes());
				break;
			}
		}
	}
	
	/**
	 * Names ending in "D.ncdx" are deletion markers: "xD.ncdx" names "x.ncdx", formed by dropping
	 * the last six characters and adding ".ncdx". The file is deleted from dbPath, marker and
	 * target are blanked in both tables, and both tables are then compacted so these names are
	 * neither requested nor sent. Client markers are handled first.
	 */
	private void serverCheckForFileDeletionsAndDo() {
		String fileToDelete = "";
		String work[] = new String[0];
		int i = 0;
		int x = 0;
		int delFromClient = 0;
		int delFromServer = 0;
		// Check both lists
		for (i = 0; i < cliFileName.length; i++) {
			if (cliFileName[i].endsWith("D.ncdx")) {
				// We must find the clean file name
				fileToDelete = cliFileName[i].substring(0, cliFileName[i].length() - 6) + ".ncdx";
				// Delete the file from STORAGE
				File file = new File(dbPath + File.separator + fileToDelete);
				file.delete();
				// Clear the mark for deleting
				cliFileName[i] = "";
				delFromClient++;
				// Remove from the other filelist:
				for (x = 0; x < srvFileName.length; x++) {
					if (fileToDelete.equals(srvFileName[x])) {
						srvFileName[x] = "";
						delFromServer++;
					}
				}
			}
		}
		for (i = 0; i < srvFileName.length; i++) {
			if (srvFileName[i].endsWith("D.ncdx")) {
				// We must find the clean file name
				fileToDelete = srvFileName[i].substring(0, srvFileName[i].length() - 6) + ".ncdx";
				// Delete the file from STORAGE
				File file = new File(dbPath + File.separator + srvFileName[i]);
				file.delete();
				// Clear the mark for deleting
				srvFileName[i] = "";
				delFromServer++;
				// Remove from the other filelist:
				for (x = 0; x < cliFileName.length; x++) {
					if (fileToDelete.equals(cliFileName[x])) {
						cliFileName[x] = "";
						delFromClient++;
					}
				}
			}
		}
		// Delete marked strings from cliFileName array:
		work = new String[cliFileName.length - delFromClient];
		x = 0;
		for (i = 0; i < cliFileName.length; i++) {
			if (!cliFileName[i].equals("")) {
				work[x] = cliFileName[i];
				x++;
			}
		}
		cliFileName = new String[work.length];
		for (i = 0; i < work.length; i++)
		{
			cliFileName[i] = work[i];
		}
		// Delete marked strings from srvFileName array:
		work = new String[srvFileName.length - delFromServer];
		x = 0;
		for (i = 0; i < srvFileName.length; i++) {
			if (!srvFileName[i].equals("")) {
				work[x] = srvFileName[i];
				x++;
			}
		}
		srvFileName = new String[work.length];
		for (i = 0; i < work.length; i++)
		{
			srvFileName[i] = work[i];
		}
	}
	
	/**
	 * Same as serverCheckForFileDeletionsAndDo, except that the server's markers are handled
	 * before the client's.
	 */
	private void clientCheckForFileDeletionsAndDo() {
		String fileToDelete = "";
		String work[] = new String[0];
		int i = 0;
		int x = 0;
		int delFromClient = 0;
		int delFromServer = 0;
		// Check both lists
		for (i = 0; i < srvFileName.length; i++) {
			if (srvFileName[i].endsWith("D.ncdx")) {
				// We must find the clean file name
				fileToDelete = srvFileName[i].substring(0, srvFileName[i].length() - 6) + ".ncdx";
				// Delete the file from STORAGE
				File file = new File(dbPath + File.separator + fileToDelete);
				file.delete();
				// Clear the mark for deleting
				srvFileName[i] = "";
				delFromServer++;
				// Remove from the other filelist:
				for (x = 0; x < cliFileName.length; x++) {
					if (fileToDelete.equals(cliFileName[x])) {
						cliFileName[x] = "";
						delFromClient++;
					}
				}
			}
		}
		for (i = 0; i < cliFileName.length; i++) {
			if (cliFileName[i].endsWith("D.ncdx")) {
				// We must find the clean file name
				fileToDelete = cliFileName[i].substring(0, cliFileName[i].length() - 6) + ".ncdx";
				// Delete the file from STORAGE
				File file = new File(dbPath + File.separator + cliFileName[i]);
				file.delete();
				// Clear the mark for deleting
				cliFileName[i] = "";
				delFromClient++;
				// Remove from the other filelist:
				for (x = 0; x < srvFileName.length; x++) {
					if (fileToDelete.equals(srvFileName[x])) {
						srvFileName[x] = "";
						delFromServer++;
					}
				}
			}
		}
		// Delete marked strings from cliFileName array:
		work = new String[cliFileName.length - delFromClient];
		x = 0;
		for (i = 0; i < cliFileName.length; i++) {
			if (!cliFileName[i].equals("")) {
				work[x] = cliFileName[i];
				x++;
			}
		}
		cliFileName = new String[work.length];
		for (i = 0; i < work.length; i++)
		{
			cliFileName[i] = work[i];
		}
		// Delete marked strings from srvFileName array:
		work = new String[srvFileName.length - delFromServer];
		x = 0;
		for (i = 0; i < srvFileName.length; i++) {
			if (!srvFileName[i].equals("")) {
				work[x] = srvFileName[i];
				x++;
			}
		}
		srvFileName = new String[work.length];
		for (i = 0; i < work.length; i++)
		{
			srvFileName[i] = work[i];
		}
	}
	
}
