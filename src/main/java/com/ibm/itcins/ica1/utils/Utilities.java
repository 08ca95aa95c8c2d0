package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Platform choice, path and permission helpers.
 */
public class Utilities
{
	/**
	 * Creates the platform's class for a class name: LINUX&lt;Name&gt; in the same package on Linux,
	 * UNIX&lt;Name&gt; on other UNIX systems, the class itself elsewhere.
	 */
	public static Object instantiate(String className)
	{
		String prefix = "";
		if (System.getProperty("os.name", "").equalsIgnoreCase("Linux")) {
			prefix = "LINUX";
		} else if (File.separatorChar == '/') {
			prefix = "UNIX";
		}
		int nameStart = className.lastIndexOf('.') + 1;
		String platformName = className.substring(0, nameStart) + prefix + className.substring(nameStart);
		try {
			return Class.forName(platformName).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + platformName + ": " + e, e);
		}
	}

	public static String concatenateDirFile(String dir, String file)
	{
		return concatenateDirFile(new String[] { dir, file });
	}

	/**
	 * Joins path parts with one separator between each two, whether or not they begin or end
	 * with one.
	 */
	public static String concatenateDirFile(String[] parts)
	{
		StringBuffer path = new StringBuffer(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			while (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
				path.setLength(path.length() - 1);
			}
			String part = parts[i];
			while (part.startsWith("/")) {
				part = part.substring(1);
			}
			path.append('/').append(part);
		}
		return path.toString();
	}

	/** Makes a script readable and executable by all, writable by its owner; false when it fails. */
	public static boolean setScriptPermission(String fileName)
	{
		return setPermission(fileName, "rwxr-xr-x");
	}

	/** Makes a configuration file readable by all, writable by its owner; false when it fails. */
	public static boolean setConfigFilePermission(String fileName)
	{
		return setPermission(fileName, "rw-r--r--");
	}

	private static boolean setPermission(String fileName, String permissions)
	{
		try {
			Files.setPosixFilePermissions(new File(fileName).toPath(), PosixFilePermissions.fromString(permissions));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Quotes a path as one word on a shell line. */
	public static String quote(String path)
	{
		return "'" + path.replace("'", "'\\''") + "'";
	}

	/** @return the full path of the log that ShowMessage writes */
	public static String getLogFileLongName()
	{
		return new File(System.getProperty("java.io.tmpdir"), "ICAInstall.log").getAbsolutePath();
	}
}
