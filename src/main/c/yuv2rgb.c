/*
 * yuv2rgb: turns an NV21 camera preview frame into the pixels of an ARGB_8888 Bitmap.
 * Native side of com.selsara.Common.HImageUtils. The pixels are handed to the bitmap through
 * Bitmap.setPixels, so no bitmap locking API is needed.
 *
 * Every entry point takes (Bitmap out, byte[] nv21, boolean flipH, boolean flipV). The flips
 * mirror the finished picture left-right and top-bottom; both together are a 180 degree turn.
 */
#include <jni.h>
#include <stdlib.h>

static inline int clamp255(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/*
 * out is w x h. The frame is (w * scale) x (h * scale), or h x w when rotate is set (then it is
 * turned a quarter turn clockwise into out). With a scale above 1 each output pixel averages the
 * luma of its scale x scale block.
 */
static void decode(JNIEnv *env, jobject out, jbyteArray nv21, int scale, int rotate,
		jboolean flipH, jboolean flipV)
{
	if (out == NULL || nv21 == NULL)
	{
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, out);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	int w = (*env)->CallIntMethod(env, out, getWidth);
	int h = (*env)->CallIntMethod(env, out, getHeight);
	int fw = rotate ? h : w * scale;
	int fh = rotate ? w : h * scale;
	jsize len = (*env)->GetArrayLength(env, nv21);

	if (w <= 0 || h <= 0)
		return;
	if (len < fw * fh + fw * ((fh + 1) / 2))
	{
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
				"NV21 frame smaller than the bitmap needs");
		return;
	}

	jintArray pixArray = (*env)->NewIntArray(env, w * h);
	if (pixArray == NULL)
		return;	/* OutOfMemoryError pending */
	jint *pix = (*env)->GetIntArrayElements(env, pixArray, NULL);
	jbyte *data = (*env)->GetPrimitiveArrayCritical(env, nv21, NULL);
	const unsigned char *yPlane = (const unsigned char *) data;
	const unsigned char *vu = yPlane + fw * fh;
	int area = scale * scale;

	for (int oy = 0; oy < h; oy++)
	{
		int py = flipV ? h - 1 - oy : oy;
		for (int ox = 0; ox < w; ox++)
		{
			int px = flipH ? w - 1 - ox : ox;
			int sx, sy, y = 0;
			if (rotate)
			{
				/* clockwise: frame pixel (sx, sy) lands at (fh - 1 - sy, sx) */
				sx = py;
				sy = fh - 1 - px;
			}
			else
			{
				sx = px * scale;
				sy = py * scale;
			}
			for (int j = 0; j < scale; j++)
				for (int i = 0; i < scale; i++)
					y += yPlane[(sy + j) * fw + sx + i];
			y /= area;
			const unsigned char *c = vu + (sy / 2) * fw + (sx & ~1);
			int c16 = y < 16 ? 0 : y - 16;
			int v = c[0] - 128;
			int u = c[1] - 128;
			int r = (298 * c16 + 409 * v + 128) >> 8;
			int g = (298 * c16 - 100 * u - 208 * v + 128) >> 8;
			int b = (298 * c16 + 516 * u + 128) >> 8;
			pix[oy * w + ox] = (jint) (0xff000000u | (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b));
		}
	}

	(*env)->ReleasePrimitiveArrayCritical(env, nv21, data, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, pixArray, pix, 0);
	(*env)->CallVoidMethod(env, out, setPixels, pixArray, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, pixArray);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_decodeYuv(JNIEnv *env, jclass cls,
		jobject out, jbyteArray nv21, jboolean flipH, jboolean flipV)
{
	decode(env, out, nv21, 1, 0, flipH, flipV);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_decodeYuvRotated(JNIEnv *env, jclass cls,
		jobject out, jbyteArray nv21, jboolean flipH, jboolean flipV)
{
	decode(env, out, nv21, 1, 1, flipH, flipV);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_decodeYuvHalf(JNIEnv *env, jclass cls,
		jobject out, jbyteArray nv21, jboolean flipH, jboolean flipV)
{
	decode(env, out, nv21, 2, 0, flipH, flipV);
}

JNIEXPORT void JNICALL Java_com_selsara_Common_HImageUtils_decodeYuvQuarter(JNIEnv *env, jclass cls,
		jobject out, jbyteArray nv21, jboolean flipH, jboolean flipV)
{
	decode(env, out, nv21, 4, 0, flipH, flipV);
}
