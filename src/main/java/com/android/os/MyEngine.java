/*
 * Delegates to the other engine's singleton, so both names return the same instance.
 */
package com.android.os;

/**
 * The older screens' name for the engine: it hands on to com.cyrorel.os.MyEngine, whose
 * getConfiguration() gives the app's configuration store (an IConfiguration).
 */
public class MyEngine {

	public static com.cyrorel.os.MyEngine getEngine() {
		return com.cyrorel.os.MyEngine.getEngine();
	}
}
