// Stand-in for com.e.a.b.a.b of an obfuscated copy of universal-image-loader: the reason a load
// failed, wrapping UIL 1.9.5's FailReason.
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b {
	public final FailReason reason;

	public b(FailReason reason) {
		this.reason = reason;
	}
}
