/*
 * Kryo-serialized request with public fields, registered in Network; paired cli/srv fields carry
 * password bytes, image names, file names, sizes and byte blocks for each side.
 */
package com.quameto.app.notecasedocspc.network;

public class ClientRequest {
	public int cliRecordType;
	public byte[] cliPasswordByte;
	public byte[] srvPasswordByte;
	public long syncDate;
	public byte[] cliElementoCrypt;
	public String[] cliImageName;
	public String[] srvImageName;
	public String cliFileName;
	public String srvFileName;
	public int cliFileSize;
	public int srvFileSize;
	public byte[] cliBlock;
	public byte[] srvBlock;

}
