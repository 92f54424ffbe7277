/*
 * Registers the message classes and their array and Date field types with an endpoint's Kryo;
 * client and server must register identically, since Kryo assigns ids by registration order.
 */
package com.quameto.app.notecasedocspc.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

import java.util.Date;

public class Network {
	static public void register (EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(ClientRequest.class);
		kryo.register(ServerResponse.class);
		kryo.register(Ack.class);
		kryo.register(byte[].class);
		kryo.register(Date.class);
		kryo.register(String[].class);
	}
}
