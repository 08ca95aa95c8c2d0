/*
 * UNIX-level constants table holding daemon process names, rc-script service IDs, display names,
 * and library paths relative to the install root, with a base ICAInstConst set as its parent.
 */
package com.ibm.itcins.ica2;

 public class UNIXICAInstConst extends ICAInstConst
 {
   public UNIXICAInstConst()
   {
   setParent(new ICAInstConst());
   }

   /**
    * Returns the static UNIX table. Its Files.SLPServiceID and Files.CIMOMServiceID values are the
    * rc script IDs that UNIXCimomActions stores in daemon rows.
    */
   public Object[][] getContents()
   {
     return contentsUNX;
   }

   /** An array of Strings names of constants. */
   static final Object[][] contentsUNX = {

     { "Processes.CIMOMDaemon", "com.ibm.cimom.CIMOM" },
      { "Processes.SLPDaemon", "slpd" },
      { "Files.SLPServiceID","slpd"},
      { "Files.CIMOMServiceID","cimom"},
      { "slpd", "Service Location Protocol" },
      { "cimomName","IBM CIM Object Manager - ESS"},
      { "postInstallInstrunctionFile", "../doc/postinstall.txt" },
      { "XML", "/lib/xml4j-4_0_5" },
      { "JSSE", "/ibmjava131/jre/lib/ext" },
      { "JLOG", "/lib" },
      { "JCE", "/lib/JCE" },
      { "PKCS", "/lib/JCE" },
      { "JAVA_HOME", "/ibmjava131" },
      { "ESSNI", "/lib" },

   };
}
