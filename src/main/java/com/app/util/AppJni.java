/*
 * Exposes static native entry points from the "app-jni" library for ADPCM and G.711 audio coding,
 * recording and NAL decoding, and loads the library once when the class is first initialized.
 */
package com.app.util;

public class AppJni {

    public final static int AUDIO_G711_ALAW2LINEAR  =   0;
    public final static int AUDIO_G711_ULAW2LINEAR  =   1;

    static {
        try {
            System.loadLibrary("app-jni");
        } catch (UnsatisfiedLinkError ule) {

            // A load failure is only printed, so class initialization still succeeds; each native
            // method then throws UnsatisfiedLinkError when it is called.
            ule.printStackTrace();
        }
    }  

    public static native int ADPCMDecode(byte[] streamin,int lenin,byte[] streamout);

    public static native int ADPCMEncode(byte[] streamin,int lenin,byte[] streamout);

    public static native int ADPCMReset();

    public static native int G711Decode(byte[] src,long src_lens,byte[] dest,long[] dest_len,int code_type); //G711
    public static native int G711Encode(byte[] src,long src_lens,byte[] dest,long[] dest_len,int code_type);

    public static native String InitRecord(String name, int width, int height, int audio_sample_rate, int audio_bits);
    
	public static native String Record(byte[] data, int len,int type ,int recordtype);

	public static native String StopRecord();
	
	public native static int InitDecoder(int type);
	
	public native static int UninitDecoder(int codec);

	public  native static int DecoderNal(byte[] in, int insize, int[] param, byte[] out, boolean b, int codec); 
}
