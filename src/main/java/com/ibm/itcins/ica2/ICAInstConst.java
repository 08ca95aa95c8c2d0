package com.ibm.itcins.ica2;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * The base constants table. The platform tables (UNIXICAInstConst, LINUXICAInstConst) extend it
 * and look up here the keys they do not hold.
 */
public class ICAInstConst extends ListResourceBundle
{
  public Object[][] getContents()
  {
    return contents;
  }

  /** @return the value of key, or defaultValue when no table holds the key */
  public String getString(String key, String defaultValue)
  {
    try
    {
      return getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultValue;
    }
  }

  /** An array of Strings names of constants. */
  static final Object[][] contents = {
      { "ICAInstall.SLPDisplayName", "Service Location Protocol" },
      { "ICAInstall.CimomDisplayName", "IBM CIM Object Manager - ESS" },
      { "tempDir", "icattmp" },
      { "productKey", "IBMicat" },
      { "cimomKey", "IBMcimom" },
      { "slpKey", "IBMslp" },
  };
}
