// Stand-in for com.e.a.b.b.a of an obfuscated copy of universal-image-loader: UIL 1.9.5's
// BaseImageDecoder.
package com.e.a.b.b;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class a extends BaseImageDecoder {
	public a(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
