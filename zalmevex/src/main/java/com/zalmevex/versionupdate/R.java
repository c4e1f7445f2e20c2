package com.zalmevex.versionupdate;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 2130903040;

		public static final int activity_vertical_margin = 2130903041;
	}

	public static final class drawable {
		public static final int ic_launcherqixin = 2130837504;
	}

	public static final class id {
		public static final int action_settings = 2131165184;
	}

	public static final class menu {

		public static final int main = 2131099648;
	}

	public static final class string {

		public static final int action_settings = 2130968577;
		public static final int app_name = 2130968576;

		public static final int hello_world = 2130968578;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131034112;

		public static final int AppTheme = 2131034113;
	}
}
