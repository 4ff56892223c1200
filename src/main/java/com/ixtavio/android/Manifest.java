package com.ixtavio.android;

public final class Manifest {

	public static final class permission {
		/**
		 * Permission names are prefixed with the application package, giving
		 * "com.ixtavio.android.permission.JPUSH_MESSAGE".
		 */
		private static final String PREFIX = "com.ixtavio.android" + ".";

		/**
		 * This one is a fixed name without the package prefix.
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

		public static final String JPUSH_MESSAGE = PREFIX+"permission.JPUSH_MESSAGE";

	}
}
