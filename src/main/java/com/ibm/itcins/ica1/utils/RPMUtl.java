package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica2.ICAInstConst;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Package queries and removal through rpm. The last command, its output and its errors are kept
 * for getCommand and getMessage.
 */
public class RPMUtl
{
	private static String lastCmd = "";
	private static String lastOut = "";
	private static String lastErr = "";

	private static int rpm(String[] params) throws IOException
	{
		String[] cmd = new String[params.length + 1];
		cmd[0] = "rpm";
		System.arraycopy(params, 0, cmd, 1, params.length);
		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		lastCmd = String.join(" ", cmd);
		int rc = new ProcUtl().execcmd(cmd, true, null, out, err);
		lastOut = out.toString();
		lastErr = err.toString();
		return rc;
	}

	public static String getCommand()
	{
		return lastCmd;
	}

	public static String getMessage()
	{
		return (lastOut + "\n" + lastErr).trim();
	}

	/** @return "name\tversion-release" of the installed package, null when it is not installed */
	public static String getPckgLabel(String pckgName) throws IOException
	{
		if (rpm(new String[] { "-q", "--qf", "%{NAME}\\t%{VERSION}-%{RELEASE}\\n", pckgName }) != 0) {
			return null;
		}
		return new StringTokenizer(lastOut, "\n").nextToken();
	}

	public static String getPckgName(String pckgLabel)
	{
		return pckgLabel.substring(0, pckgLabel.indexOf('\t'));
	}

	public static String getPckgVersion(String pckgLabel)
	{
		return pckgLabel.substring(pckgLabel.indexOf('\t') + 1);
	}

	/**
	 * Compares two versions segment by segment; segments of digits compare as numbers, so 2.10 is
	 * newer than 2.9, and a version that has more segments is newer.
	 * 
	 * @param separators the characters between segments; null for ".-_"
	 * @return less than 0, 0 or more than 0 as v1 is older than, the same as or newer than v2
	 */
	public static int cmpPckgVersions(String v1, String v2, String separators)
	{
		String delims = separators == null ? ".-_" : separators;
		StringTokenizer segments1 = new StringTokenizer(v1, delims);
		StringTokenizer segments2 = new StringTokenizer(v2, delims);
		while (segments1.hasMoreTokens() && segments2.hasMoreTokens()) {
			String s1 = segments1.nextToken();
			String s2 = segments2.nextToken();
			int cmp;
			if (s1.matches("\\d+") && s2.matches("\\d+")) {
				cmp = new java.math.BigInteger(s1).compareTo(new java.math.BigInteger(s2));
			} else {
				cmp = s1.compareTo(s2);
			}
			if (cmp != 0) {
				return cmp;
			}
		}
		return segments1.countTokens() - segments2.countTokens();
	}

	/** @return true when rpm answers and is not older than Packages.RMPVers */
	public static boolean checkRPMCompatibility()
	{
		ICAInstConst bundle = (ICAInstConst) Utilities.instantiate(ICAInstConst.class.getName());
		try {
			if (rpm(new String[] { "--version" }) != 0) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		// rpm answers "RPM version 4.18.0"
		String version = lastOut.trim().substring(lastOut.trim().lastIndexOf(' ') + 1);
		return cmpPckgVersions(version, bundle.getString("Packages.RMPVers"), null) >= 0;
	}

	public static boolean existPckg(String pckgName) throws IOException
	{
		return rpm(new String[] { "-q", pckgName }) == 0;
	}

	/** @throws CmdException when rpm fails to erase the package */
	public static void erasePckg(String pckgName) throws IOException, CmdException
	{
		int rc = rpm(new String[] { "-e", pckgName });
		if (rc != 0) {
			throw new CmdException(rc, lastCmd, lastErr);
		}
	}

	/** @return the path of the package's file whose name ends in fileName, null when none */
	public static String getFileFromPckgLabel(String pckgName, String fileName) throws IOException
	{
		if (rpm(new String[] { "-ql", pckgName }) != 0) {
			return null;
		}
		StringTokenizer files = new StringTokenizer(lastOut, "\n");
		while (files.hasMoreTokens()) {
			String file = files.nextToken().trim();
			if (file.endsWith(fileName)) {
				return file;
			}
		}
		return null;
	}
}
