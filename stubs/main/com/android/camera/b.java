// Stand-in for com.android.camera.b, the obfuscated crop-intent builder of an outside crop library:
// it collects the crop settings and builds the Intent that opens the library's crop screen
// (com.android.camera.CropImage, also a stand-in).
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class b {
	private final int aspectX, aspectY, outputX, outputY;
	private final Uri output;
	private Uri source;
	private boolean scale, returnData;
	private int quality = 90;

	/** Aspect and output size 0 mean free; the cropped JPEG goes to output. */
	public b(int aspectX, int aspectY, int outputX, int outputY, Uri output) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.output = output;
	}

	/** The image to crop. */
	public void a(Uri source) {
		this.source = source;
	}

	/** Scale the cropped image to the output size. */
	public void a(boolean scale) {
		this.scale = scale;
	}

	/** Also return the cropped bitmap in the result's "data" extra. */
	public void b(boolean returnData) {
		this.returnData = returnData;
	}

	/** JPEG quality of the output, 0..100. */
	public void a(int quality) {
		this.quality = quality;
	}

	public Intent a(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(source);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", returnData);
		intent.putExtra("outputQuality", quality);
		return intent;
	}
}
