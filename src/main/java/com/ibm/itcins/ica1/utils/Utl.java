package com.ibm.itcins.ica1.utils;

/**
 * Base of the platform helpers (UNIXUtl, LINUXUtl).
 */
public class Utl
{
	/**
	 * @return this platform's helper: LINUXUtl on Linux, UNIXUtl on other UNIX systems
	 */
	public static Utl instantiate()
	{
		return (Utl) Utilities.instantiate(Utl.class.getName());
	}
}
