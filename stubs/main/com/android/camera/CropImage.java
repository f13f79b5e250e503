// Stand-in for com.android.camera.CropImage, the crop screen of the outside crop library that
// com.android.camera.CropImageIntentBuilder opens: it shows the image (a file Uri) with a crop frame the user drags,
// and Save writes the framed part as JPEG to the output file Uri and returns RESULT_OK (Cancel returns
// RESULT_CANCELED). The builder's aspect, output size and scale settings are not
// used: the app asks for a free crop saved to a file.
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
	Bitmap source;
	Uri output;
	/** The crop frame in image pixels. */
	Rect crop;
	public Button saveButton, cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		source = in.getData() == null ? null : BitmapFactory.decodeFile(in.getData().getPath());
		if (source == null || output == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The frame starts centred on 80% of the image.
		int w = source.getWidth() * 4 / 5, h = source.getHeight() * 4 / 5;
		int left = (source.getWidth() - w) / 2, top = (source.getHeight() - h) / 2;
		crop = new Rect(left, top, left + w, top + h);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		saveButton = new Button(this);
		saveButton.setText(android.R.string.ok);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancelButton);
		buttons.addView(saveButton);
		layout.addView(buttons);
		setContentView(layout);
	}

	void save() {
		Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
		try (OutputStream os = new FileOutputStream(output.getPath())) {
			cropped.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("outputQuality", 90), os);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(output));
		finish();
	}

	/** Draws the image fitted to the view, shades the part outside the frame; a drag moves the frame. */
	class CropView extends View {
		final Paint shade = new Paint(), frame = new Paint();
		float scale = 1, dx, dy, lastX, lastY;

		CropView(Context context) {
			super(context);
			shade.setColor(0x80000000);
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
			dx = (getWidth() - source.getWidth() * scale) / 2;
			dy = (getHeight() - source.getHeight() * scale) / 2;
			RectF img = new RectF(dx, dy, dx + source.getWidth() * scale, dy + source.getHeight() * scale);
			canvas.drawBitmap(source, null, img, null);
			RectF f = new RectF(dx + crop.left * scale, dy + crop.top * scale, dx + crop.right * scale, dy + crop.bottom * scale);
			canvas.drawRect(img.left, img.top, img.right, f.top, shade);
			canvas.drawRect(img.left, f.bottom, img.right, img.bottom, shade);
			canvas.drawRect(img.left, f.top, f.left, f.bottom, shade);
			canvas.drawRect(f.right, f.top, img.right, f.bottom, shade);
			canvas.drawRect(f, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// A drag only moves the frame, clamped inside the image, and its size never changes.
			// The library's crop frame can also be resized.
			if (e.getAction() == MotionEvent.ACTION_MOVE && scale > 0) {
				int mx = Math.round((e.getX() - lastX) / scale), my = Math.round((e.getY() - lastY) / scale);
				mx = Math.max(-crop.left, Math.min(mx, source.getWidth() - crop.right));
				my = Math.max(-crop.top, Math.min(my, source.getHeight() - crop.bottom));
				crop.offset(mx, my);
				invalidate();
			}
			lastX = e.getX();
			lastY = e.getY();
			return true;
		}
	}
}
