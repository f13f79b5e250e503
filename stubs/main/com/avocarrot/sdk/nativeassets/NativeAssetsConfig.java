// Stand-in for the Avocarrot SDK's com.avocarrot.sdk.nativeassets.NativeAssetsConfig: prefetch settings
// (images are always ready here).
package com.avocarrot.sdk.nativeassets;

public class NativeAssetsConfig {
	public static class Builder {
		public Builder prefetchIcon(boolean prefetch) {
			return this;
		}

		public Builder prefetchImage(boolean prefetch) {
			return this;
		}
	}
}
