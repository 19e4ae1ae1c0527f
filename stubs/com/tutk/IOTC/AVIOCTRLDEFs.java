/*
 * Stand-in for the camera SDK's IOCtrl definitions: the message types and request layouts the app
 * uses, laid out so that the simulated cameras (SimDevice) read the same offsets their replies use.
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 800;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 801;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 802;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 803;
	public static final int IOTYPE_USER_IPCAM_GET_SUPPORT_STREAM_REQ = 808;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 817;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 832;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 833;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 4097;

	/** Channel int at 0, then 4 reserved bytes. */
	private static byte[] channelReq(int channel) {
		byte[] b = new byte[8];
		Packet.putInt(b, 0, channel);
		return b;
	}

	/** Channel int at 0, one value byte at 4, 3 reserved bytes. */
	private static byte[] channelByteReq(int channel, byte value) {
		byte[] b = channelReq(channel);
		b[4] = value;
		return b;
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** The address, NUL-padded to 64 bytes. */
	public static class SMsgAVIoctrSendPushServerAddressReq {
		public static byte[] parseContent(byte[] address) {
			byte[] b = new byte[64];
			Packet.putBytes(b, 0, address, 63);
			return b;
		}
	}

	public static class SMsgAVIoctrlGetTimeReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlNigthVisionGetReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelByteReq(channel, quality);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelByteReq(channel, mode);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	public static class SMsgAVIoctrlImageGetReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Five 4-byte slots, each value in the slot's last byte (3, 7, 11, 15, 19). */
	public static class SMsgAVIoctrlImageSetReq {
		public static byte[] parseContent(byte ptzSpeed, byte brightness, byte contrast, byte hue,
				byte saturation) {
			byte[] b = new byte[20];
			b[3] = ptzSpeed;
			b[7] = brightness;
			b[11] = contrast;
			b[15] = hue;
			b[19] = saturation;
			return b;
		}
	}

	/** The six bytes in argument order, then 2 reserved bytes. */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit,
				byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** Four ints: channel, sensitivity (0..100) and two more the camera keeps as given. */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity, int value1, int value2) {
			byte[] b = new byte[16];
			Packet.putInt(b, 0, channel);
			Packet.putInt(b, 4, sensitivity);
			Packet.putInt(b, 8, value1);
			Packet.putInt(b, 12, value2);
			return b;
		}
	}

	/** Eight bytes in argument order: on, sensitivity index (× 25), then six alarm actions. */
	public static class SMsgAVIoctrlMotionSetReq {
		public static byte[] parseContent(byte enable, byte sensitivityIndex, byte b2, byte b3,
				byte b4, byte b5, byte b6, byte b7) {
			return new byte[] { enable, sensitivityIndex, b2, b3, b4, b5, b6, b7 };
		}
	}

	public static class SMsgAVIoctrlExternalGetReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Eight flag bytes in argument order, then the int at 8. */
	public static class SMsgAVIoctrlExternalSetReq {
		public static byte[] parseContent(byte f0, byte f1, byte f2, byte f3, byte f4, byte f5,
				byte f6, byte f7, int value) {
			byte[] b = new byte[12];
			byte[] flags = { f0, f1, f2, f3, f4, f5, f6, f7 };
			System.arraycopy(flags, 0, b, 0, 8);
			Packet.putInt(b, 8, value);
			return b;
		}
	}

	public static class SMsgAVIoctrlSMTPGetReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/**
	 * 404 bytes: 0 channel, 4 enable, 8 sender (32), 40 mailbox (64), 104/168/232 recipients (64
	 * each), 296 server (32), 328 port, 332 auth, 336 user (32), 368 password (32), 400 ssl.
	 * Texts longer than their field are cut.
	 */
	public static class SMsgAVIoctrlSMTPSetReq {
		public static byte[] parseContent(int channel, int enable, byte[] sender, byte[] mailbox,
				byte[] to1, byte[] to2, byte[] to3, byte[] server, int port, int auth, byte[] user,
				byte[] password, int ssl) {
			byte[] b = new byte[404];
			Packet.putInt(b, 0, channel);
			Packet.putInt(b, 4, enable);
			Packet.putBytes(b, 8, sender, 32);
			Packet.putBytes(b, 40, mailbox, 64);
			Packet.putBytes(b, 104, to1, 64);
			Packet.putBytes(b, 168, to2, 64);
			Packet.putBytes(b, 232, to3, 64);
			Packet.putBytes(b, 296, server, 32);
			Packet.putInt(b, 328, port);
			Packet.putInt(b, 332, auth);
			Packet.putBytes(b, 336, user, 32);
			Packet.putBytes(b, 368, password, 32);
			Packet.putInt(b, 400, ssl);
			return b;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 0 SSID (32), 32 password (32), 64 mode, 65 encryption, 2 reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[68];
			Packet.putBytes(b, 0, ssid, 32);
			Packet.putBytes(b, 32, password, 32);
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	/** The file name, NUL-padded to 32 bytes. */
	public static class SMsgAVIoctrlDownloadSDVideoFileReq {
		public static byte[] parseContent(byte[] fileName) {
			byte[] b = new byte[32];
			Packet.putBytes(b, 0, fileName, 32);
			return b;
		}
	}

	/** One record of the Wi-Fi list reply: SSID (32 bytes), mode, encryption, signal %, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** A date and time of 8 bytes (year short, month, day, weekday, hour, minute, second). */
	public static class STimeDay {
		private final byte[] buf;

		public STimeDay(byte[] data) {
			buf = data.clone();
		}

		/** Year (2 bytes, little-endian), month, day, weekday, hour, minute, second. */
		@Override
		public String toString() {
			return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
					(buf[0] & 0xff) | (buf[1] & 0xff) << 8, buf[2], buf[3], buf[5], buf[6], buf[7]);
		}
	}

	/** An event record: an STimeDay, event type, status and 2 reserved bytes. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}
}
