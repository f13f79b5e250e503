// Stand-in for com.android.camera.CropImageIntentBuilder, the crop-intent builder of an outside crop library:
// it collects the crop settings and builds the Intent that opens the library's crop screen
// (com.android.camera.CropImage, also a stand-in).
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
	private final int aspectX, aspectY, outputX, outputY;
	private final Uri output;
	private Uri source;
	private boolean scale, scaleUpIfNeeded;
	private int quality = 90;

	/** Aspect and output size 0 mean free; the cropped JPEG goes to output. */
	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri output) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.output = output;
	}

	/** The image to crop. */
	public void setSourceImage(Uri source) {
		this.source = source;
	}

	/** Scale the cropped image to the output size. */
	public void setScale(boolean scale) {
		this.scale = scale;
	}

	/** Scale a crop smaller than the output size up to it. */
	public void setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
		this.scaleUpIfNeeded = scaleUpIfNeeded;
	}

	/** JPEG quality of the output, 0..100. */
	public void setOutputQuality(int quality) {
		this.quality = quality;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(source);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("scaleUpIfNeeded", scaleUpIfNeeded);
		intent.putExtra("outputQuality", quality);
		return intent;
	}
}
