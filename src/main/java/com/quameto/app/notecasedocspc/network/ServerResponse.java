/*
 * Kryo-serialized reply mirroring ClientRequest's fields with the srv and cli roles swapped,
 * registered in Network alongside it.
 */
package com.quameto.app.notecasedocspc.network;

public class ServerResponse {
	public int srvRecordType;
	public byte[] srvPasswordByte;
	public byte[] cliPasswordByte;
	public long syncDate;
	public byte[] srvElementoCrypt;
	public String[] srvImageName;
	public String[] cliImageName;
	public String srvFileName;
	public String cliFileName;
	public int srvFileSize;
	public int cliFileSize;
	public byte[] srvBlock;
	public byte[] cliBlock;
}
