package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica2.ICAInstConst;

import java.io.File;

/**
 * Restart mode: an installation that was stopped left its resume file behind.
 */
public class ICAResume
{
	/** @return true when the resume file (Files.ResumeFile) is there */
	public static boolean exists()
	{
		ICAInstConst bundle = (ICAInstConst) Utilities.instantiate(ICAInstConst.class.getName());
		return new File(bundle.getString("Files.ResumeFile")).exists();
	}
}
