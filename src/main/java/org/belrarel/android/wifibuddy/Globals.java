package org.belrarel.android.wifibuddy;

/**
 * Global flags.
 * 
 */
public final class Globals {
	
	/** Global debug flag */
	public static final boolean DEBUG = false;

	/** Enable "demo mode" */
	public static final boolean DEMO = false;

}
