package com.quameto.app.notecasedocspc.network;

/**
 * Instances carry no data; the final field always holds 0.
 */
public class Ack {
	// This dummy byte is needed because Kryo can only serialize classes w/
	// fields.
	public final byte ack = 0;
}
