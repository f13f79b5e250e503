// Stand-in for com.e.a.b.e, the loader configuration of an obfuscated copy of
// universal-image-loader (named e_2 next to d_2). Hands on to UIL 1.9.5's ImageLoaderConfiguration.
package com.e.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
	final ImageLoaderConfiguration config;

	e_2(ImageLoaderConfiguration config) {
		this.config = config;
	}

	/** ImageLoaderConfiguration.Builder */
	public static class a {
		private final ImageLoaderConfiguration.Builder builder;

		public a(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** memoryCacheExtraOptions */
		public a a(int maxWidth, int maxHeight) {
			builder.memoryCacheExtraOptions(maxWidth, maxHeight);
			return this;
		}

		/** threadPoolSize */
		public a a(int threads) {
			builder.threadPoolSize(threads);
			return this;
		}

		/** threadPriority */
		public a b(int priority) {
			builder.threadPriority(priority);
			return this;
		}

		/** tasksProcessingOrder */
		public a a(com.e.a.b.a.g order) {
			builder.tasksProcessingOrder(order.type);
			return this;
		}

		/** memoryCache */
		public a a(com.e.a.a.b.a.b cache) {
			builder.memoryCache(cache);
			return this;
		}

		/** memoryCacheSize */
		public a c(int bytes) {
			builder.memoryCacheSize(bytes);
			return this;
		}

		/** memoryCacheSizePercentage */
		public a d(int percent) {
			builder.memoryCacheSizePercentage(percent);
			return this;
		}

		/** imageDownloader */
		public a a(com.e.a.b.d.a downloader) {
			builder.imageDownloader(downloader);
			return this;
		}

		/** imageDecoder */
		public a a(com.e.a.b.b.a decoder) {
			builder.imageDecoder(decoder);
			return this;
		}

		/** build */
		public e_2 a() {
			return new e_2(builder.build());
		}
	}
}
