// Stand-in for com.e.a.a.b.a.b of an obfuscated copy of universal-image-loader: a size-limited
// memory cache, UIL 1.9.5's LruMemoryCache.
package com.e.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b extends LruMemoryCache {
	public b(int maxSize) {
		super(maxSize);
	}
}
