package com.ibm.itcins.ica1.utils;

import java.io.File;

/**
 * Paths of the installer's kit, which is the running-from (cwd) directory of the installer.
 */
public class ICAStringUtils
{
	/** @return the full path of a file of the kit, given its path in the kit */
	public static String getSearchedFilePath(String kitRelativePath)
	{
		return new File(System.getProperty("user.dir"), kitRelativePath).getAbsolutePath();
	}
}
