/*
 * Native H.264 decoder bound through JNI from the H264Decode library; every call takes an integer
 * handle, used as Initialize, then DecodeOneFrame with GetWidth, GetHeight and GetPixel per frame,
 * then Destory.
 */
package com.android.h264decode;

public class H264Decode {
	//// initialize
	public static native int Initialize(int handle);

	//// destroy a branch;
	public static native int Destory(int handle);

	// decode
	public static native int DecodeOneFrame(int handle, byte[] in, int inlen);

	//// get the video width;
	public static native int GetWidth(int handle);

	//// get the video height
	public static native int GetHeight(int handle);

	//// get the video pixel
	public static native int GetPixel(int handle, int[] out);

	static {
		//// lib name
		System.loadLibrary("H264Decode");
	}
}
