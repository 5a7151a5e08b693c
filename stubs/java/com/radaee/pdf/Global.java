/*
 * Stand-in for the PDF SDK's global settings (com.radaee.pdf, a third-party SDK that no registry
 * serves). The renderer that reads these settings is not rebuilt.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
	/** Display mode. */
	public static int k = 0;
	/** Pen colour. */
	public static int b = 0;
	/** Pen thickness. */
	public static int c = 0;
	/** Rectangle colour. */
	public static int d = 0;

	/** Library initialisation; the stand-in has nothing to set up. */
	public static void a(Context context) {
	}
}
