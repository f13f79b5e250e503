/*
 * Every cell is built with FIT_CENTER, which scales the bitmap to fit inside the view while
 * keeping its aspect ratio.
 */
package com.selsara.Common;

import android.content.Context;
import android.widget.ImageView;

/**
 * A cell of the thumbnail galleries: a photo in the gallery viewer, an effect sample in the
 * effects viewer. The adapters set the bitmap; the cell keeps it whole.
 */
public class ThumbnailView extends ImageView {

	public ThumbnailView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
