// Stand-in for com.e.a.b.a.g of an obfuscated copy of universal-image-loader: the task queue
// order, handed on to UIL 1.9.5's QueueProcessingType.
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
	FIFO(QueueProcessingType.FIFO);

	public final QueueProcessingType type;

	g(QueueProcessingType type) {
		this.type = type;
	}
}
