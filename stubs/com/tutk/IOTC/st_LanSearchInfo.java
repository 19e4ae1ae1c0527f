/*
 * Stand-in for the camera SDK's LAN search result: one simulated camera that has joined a network
 * (UID and IP as NUL-padded bytes, and its port).
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {

	public byte[] UID;
	public byte[] IP;
	public int port;

	st_LanSearchInfo(byte[] uid, byte[] ip, int port) {
		UID = uid;
		IP = ip;
		this.port = port;
	}
}
