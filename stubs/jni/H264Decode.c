/*
 * Stand-in for the native H.264 decoder library libH264Decode (JNI for
 * com.android.h264decode.H264Decode). It decodes no H.264: it reads a tiny
 * frame format that the video device stand-in sends in place of H.264 data,
 * and hands back a picture of one flat colour.
 *
 * Frame format (the video payload handed to DecodeOneFrame):
 *
 *   offset  size  content
 *   0       4     start code 00 00 00 01
 *   4       2     width in pixels, big-endian (1..4096)
 *   6       2     height in pixels, big-endian (1..4096)
 *   8       3     colour R, G, B (one byte each)
 *
 * The start code may be preceded by other bytes: DecodeOneFrame uses the first
 * start code in the buffer that has a whole frame after it; bytes after the
 * 11-byte frame are ignored.
 *
 * Functions (handle = the decoder branch the caller names, 0..63):
 *   Initialize(handle)                -> 0; forgets any earlier picture (-1: handle out of range)
 *   Destory(handle)                   -> 0; same as Initialize (-1: handle out of range)
 *   DecodeOneFrame(handle, in, inlen) -> 1 when a frame was read (the callers treat > 0 as a
 *                                        picture ready), 0 when in[0..inlen) holds none,
 *                                        -1 for a handle out of range
 *   GetWidth(handle), GetHeight(handle) -> size of the last picture (0 before any)
 *   GetPixel(handle, out)             -> fills out[] (row-major, width*height entries at most)
 *                                        with 0xFFRRGGBB, the ARGB ints that the callers hand to
 *                                        Bitmap.setPixels; returns the number of entries filled
 */
#include <jni.h>

#define MAX_HANDLES 64
#define FRAME_SIZE 11
#define MAX_SIDE 4096

struct picture {
	int width;
	int height;
	jint argb;
};

static struct picture pictures[MAX_HANDLES];

static struct picture *find(jint handle)
{
	if (handle < 0 || handle >= MAX_HANDLES)
		return 0;
	return &pictures[handle];
}

static jint reset(jint handle)
{
	struct picture *p = find(handle);
	if (!p)
		return -1;
	p->width = 0;
	p->height = 0;
	p->argb = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_Initialize(JNIEnv *env, jclass cls, jint handle)
{
	return reset(handle);
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_Destory(JNIEnv *env, jclass cls, jint handle)
{
	return reset(handle);
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_DecodeOneFrame(JNIEnv *env, jclass cls,
		jint handle, jbyteArray in, jint inlen)
{
	struct picture *p = find(handle);
	jint result = 0;
	jsize len;
	jbyte *buf;
	int i;

	if (!p)
		return -1;
	if (!in)
		return 0;
	len = (*env)->GetArrayLength(env, in);
	if (inlen < len)
		len = inlen;
	if (len < FRAME_SIZE)
		return 0;
	buf = (*env)->GetByteArrayElements(env, in, 0);
	if (!buf)
		return 0;
	for (i = 0; i + FRAME_SIZE <= len; i++) {
		const unsigned char *f = (const unsigned char *) buf + i;
		int w, h;
		if (f[0] != 0 || f[1] != 0 || f[2] != 0 || f[3] != 1)
			continue;
		w = (f[4] << 8) | f[5];
		h = (f[6] << 8) | f[7];
		if (w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE)
			continue;
		p->width = w;
		p->height = h;
		p->argb = (jint) (0xFF000000u | ((unsigned) f[8] << 16) | ((unsigned) f[9] << 8) | f[10]);
		result = 1;
		break;
	}
	(*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
	return result;
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_GetWidth(JNIEnv *env, jclass cls, jint handle)
{
	struct picture *p = find(handle);
	return p ? p->width : 0;
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_GetHeight(JNIEnv *env, jclass cls, jint handle)
{
	struct picture *p = find(handle);
	return p ? p->height : 0;
}

JNIEXPORT jint JNICALL Java_com_android_h264decode_H264Decode_GetPixel(JNIEnv *env, jclass cls,
		jint handle, jintArray out)
{
	struct picture *p = find(handle);
	jsize n;
	jint *px;
	jsize i;

	if (!p || !out)
		return 0;
	n = (*env)->GetArrayLength(env, out);
	if (n > p->width * p->height)
		n = p->width * p->height;
	if (n <= 0)
		return 0;
	px = (*env)->GetIntArrayElements(env, out, 0);
	if (!px)
		return 0;
	for (i = 0; i < n; i++)
		px[i] = p->argb;
	(*env)->ReleaseIntArrayElements(env, out, px, 0);
	return n;
}
