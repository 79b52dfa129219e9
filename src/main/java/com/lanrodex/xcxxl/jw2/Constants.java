/*
 * Holds the WXAPP_ID string in one shared constant for code that reads it.
 */
package com.lanrodex.xcxxl.jw2;

public class Constants {
	public static final String WXAPP_ID = "YOUR_WX_APP_ID";
}
