package com.tormevio.lark;

public final class R {
	private R() {
	}

	public final static class style {
		private style() {
		}

		public static int DCloudActivityTheme = 2131755171;
		public static int DCloudTranslucentTheme = 2131755173;
	}

	public final static class string {
		private string() {
		}

		public static int dcloud_permission_read_phone_state_message = 2131689732;
		public static int dcloud_permission_write_external_storage_message = 2131689733;
		public static int app_name = 2131689499;
	}

	public final static class drawable {
		private drawable() {
		}

		public static int icon = 2131165402;
		public static int push = 2131165425;
	}
}
