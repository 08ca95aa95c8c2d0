/*
 * Linux table of installer constants. It holds key/value pairs for SLP and CIMOM file names, rc
 * scripts, daemon process names, required packages and versions, disk space, and the installer
 * beans to disable. Most values are Strings, but keys such as batArrayServer, Packages.ESSCliName
 * and oldBeansToBeDisabled hold String arrays, so readers must cast per key. The UNIX table is
 * chained behind it as its parent.
 */
package com.ibm.itcins.ica2;

 public class LINUXICAInstConst extends UNIXICAInstConst
 {
   public LINUXICAInstConst()
   {
     // Chains a new UNIXICAInstConst as the parent, and that constructor in turn chains a base
     // ICAInstConst, giving a Linux, then UNIX, then base lookup order.
     setParent(new UNIXICAInstConst());
   }

    /**
     * Returns the shared static Linux table. Processes.CIMOMDaemon and Processes.SLPDaemon repeat
     * the UNIX values, while Files.SLPServiceID and Files.CIMOMServiceID appear only in the UNIX
     * table.
     */
    public Object[][] getContents()
    {
      return contentsLNX;
    }

   /** An array of Strings names of constants. */
     static final Object[][] contentsLNX = {

       {  "slpLocation" , "slp" },
                  { "slpd.conf" , "/slp.conf" },
                  {  "slpd.log" , "/slpd.log" },
                  {  "batArrayServer" , new String[]{ "setupCmdLine" } },
                  { "batArrayClient" , new String[]{ "setupCmdLine" } },

     { "Dirs.ConfigDir", "/etc" },
                  { "InstSLP",  "slp/" },
                  { "Dirs.KitStartUpDir", "startup/" },


       { "Files.CIMOMRcScript", "cimom" },
                  { "Files.SLPConfigFile", "slp.conf" },
                  { "Files.SLPLibFile", "libslp.so.1.0.0" },
                  { "Files.SLPLibFileLink", "libslp.so" },
                  { "Files.SLPLibFileLinkV1", "libslp.so.1" },
                  { "Files.SLPRcScript", "slpd" },
                  { "Files.CimRcScript", "cimom" },
      { "Files.ESSCliFile", "/esscli" },
                  { "Files.ResumeFile", "/var/icat/icatcleanfile" },


                  { "Processes.CIMOMDaemon", "com.ibm.cimom.CIMOM" },
                  { "Processes.SLPDaemon", "slpd" },
                  { "Processes.SLPDaemonLoc", "slp/slpd" },

                  { "Packages.ESSCliName", new String[] { "IBMesscli" } },
                  { "Packages.ESSCliVers", new String[] { "2.4.0" } },
                  { "Packages.ESSCliInstPath", "/opt/ibm2105cli" },
                  { "Packages.OpenSlpName", "openslp" },
                  { "Packages.ChkconfigName", "chkconfig" },
                  { "Packages.ChkconfigVers", "1.3.5" },
                  { "Packages.RMPVers", "4.0.4" },
                  { "Packages.RPMBuildName", "rpm-build" },
      { "Libraries.LibSlp", "libslp.so" },

                  { "ICATDiskSpace", "106" },
					// each beanName is added as a new element
          //
          // ADD NEW BEANS TO BE DISABLED/ENABLED HERE
          { "oldBeansToBeDisabled", new String[]{
              "SLP Files",
              "Set Execute Permissions1",


              "Install Slp",
              "IBM JAVA 1.3.1 Files",
              "CIMOM Files",
              "Set Execute Permissions2",
              "Bat replace",
              "Compile Mof",
              "Cert Man",
              "Install Cimom",
              "patchSlpFiles",
              "patchCimomFiles",
              }
          },

   };




 } // end
