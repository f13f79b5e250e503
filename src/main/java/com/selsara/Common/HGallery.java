/*
 * Adds no behaviour to Gallery. Its two-argument constructor lets a layout file inflate it.
 */
package com.selsara.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The thumbnail strip of the gallery viewer (the layout's "gallery"): a horizontal Gallery of
 * ThumbnailView cells.
 */
public class HGallery extends Gallery {

	public HGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
