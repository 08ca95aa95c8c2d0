package com.ibm.itcins.ica1.utils;

import java.util.Hashtable;

/**
 * Values that the installer's steps share, such as SLPDIR (where the SLP library and its links
 * live) and saveConfiguration.
 */
public class ICAInstGlobals
{
	private static final Hashtable<String, String> values = new Hashtable<String, String>();

	/** @return the value, null when none was set */
	public static String getString(String key)
	{
		return values.get(key);
	}

	public static void setString(String key, String value)
	{
		values.put(key, value);
	}
}
