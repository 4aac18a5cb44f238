/*
 * Stand-in for org.xutils:xutils (not served by any registry here): the entry point. x.Ext.init
 * keeps the Application; x.image() gives the ImageManager that loads pictures into ImageViews.
 */
package org.xutils;

import android.app.Application;
import android.content.Context;

public final class x {

	private x() {
	}

	public static Context app() {
		return Ext.app;
	}

	public static ImageManager image() {
		return ImageManager.getInstance();
	}

	public static class Ext {
		private static Application app;

		private Ext() {
		}

		public static void init(Application app) {
			Ext.app = app;
		}
	}
}
