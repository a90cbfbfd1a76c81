package com.quanovex.imagedetection;

public final class R {
	private R() {
	}

	public final static class styleable {
		private styleable() {
		}

		public static int[] CameraBridgeViewBase = {2130903118, 2130903361};
		public static int CameraBridgeViewBase_camera_id = 0;
		public static int CameraBridgeViewBase_show_fps = 1;
	}

	public final static class id {
		private id() {
		}

		public static int front = 2131230931;
		public static int back = 2131230798;
		public static int any = 2131230795;
	}

	public final static class attr {
		private attr() {
		}

		public static int camera_id = 2130903118;
		public static int show_fps = 2130903361;
	}

	public final static class string {
		private string() {
		}

		public static int app_name = 2131689499;
	}
}
