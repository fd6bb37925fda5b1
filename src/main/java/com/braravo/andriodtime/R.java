package com.braravo.andriodtime;

public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static final int colorAccent = 2131099737;
		public static final int colorPrimary = 2131099738;
		public static final int colorPrimaryDark = 2131099739;
	}

	public static final class string {
		private string() {}

		public static final int app_name = 2131886169;
	}

	public static final class style {
		private style() {}

		public static final int AppTheme = 2131951655;
	}
}
