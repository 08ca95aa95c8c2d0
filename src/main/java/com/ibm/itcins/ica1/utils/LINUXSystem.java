package com.ibm.itcins.ica1.utils;

import java.io.File;

/**
 * The Linux distribution, told by its release file: Red Hat or SUSE.
 */
public class LINUXSystem
{
	public boolean isRedHat()
	{
		return new File("/etc/redhat-release").exists();
	}

	public boolean isSuse()
	{
		return new File("/etc/SuSE-release").exists();
	}

	/** @return the init scripts directory; null on a distribution other than Red Hat and SUSE */
	public String getInitScriptsDir()
	{
		if (isRedHat()) {
			return "/etc/rc.d/init.d";
		}
		return isSuse() ? "/etc/init.d" : null;
	}

	/** @return the suffix of the kit's scripts for this distribution; "" on any other */
	public String getSystemDistribution()
	{
		if (isRedHat()) {
			return "RedHat";
		}
		return isSuse() ? "SuSE" : "";
	}
}
