/*
 * UNIX side of the CIMOM installer tasks, where service registration, version checks and
 * unregistering give fixed answers and the real work lies in two methods. areProcessRunning asks
 * UNIXUtl which processes use files in the install directory and drops the installer's own
 * processes. It returns rows with ordinary processes first and the SLP and CIMOM daemons last.
 * cleanCimomPreviousInstallation clears a temp folder, optionally saves configuration files from
 * the previous install, then runs that install's uninstaller silently, handing over to clean()
 * when resuming or when a step fails. Both methods read names and paths from one constants bundle
 * loaded in the constructor.
 */
package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.CmdException;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAResume;
import com.ibm.itcins.ica1.utils.ProcUtl;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.UNIXUtl;
import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica1.utils.Utl;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;

/**
 * <p>Description: UNIX implementation of the CIMOM tasks.
 * UNIX platforms are treated as lacking OS support for services,
 * so tasks such as installService and uninstallService are no-ops
 * and isServiceInstalled always reports true.
 * </p>
 */
public class UNIXCimomActions extends CimomActions
{
  /**
   * Constants table used for every process name, service ID, display name and path lookup below;
   * it is set once in the constructor.
   */
  private ICAInstConst bundle = null;

  public UNIXCimomActions()
  {
    // Created through Utilities.instantiate from the ICAInstConst class name rather than with new.
    bundle = (ICAInstConst) Utilities.instantiate(ICAInstConst.class.getName());
  }

  /**
   * Returns false without registering anything, as installCimService and installSlpService below
   * also do.
   */
  public boolean installService(String aServiceDisplayName)
                throws ProductException
  {
    return false;
  }

  public void uninstallService(String aServiceDisplayName)
              throws ProductException
  {
  }
  /**
   * Lists the processes using files in the given install directory,
   * with the SLP and CIMOM daemons placed at the end.
   * @param aInstallDir the install directory
   * @return the running processes, or null if none
   */
  public String[][] areProcessRunning(String aInstallDir)
  {
    // Cast to UNIXUtl because procsUsingFilesInDir and getCommands are called on it below.
    UNIXUtl ps= (UNIXUtl) Utl.instantiate();
    // Index 0 is SLP and index 1 is CIMOM in this array, in serviceDisplayNames, in rcScripts and
    // in rcScriptsSet, so all four must stay aligned.
    String[] procsToBeChecked = new String[]{
        bundle.getString("Processes.SLPDaemon"),
        bundle.getString("Processes.CIMOMDaemon") };
    String[] serviceDisplayNames = new String[]{
        bundle.getString("ICAInstall.SLPDisplayName"),
        bundle.getString("ICAInstall.CimomDisplayName") };
    // A process is skipped when its executable name or its arguments contain any of these
    // substrings.
    String procsToBeIgnored[] = new String[]{
        "uninstall.jar",
        "uninstaller",
        "setup.jar"
      };
      boolean ignore=false;
      boolean service = false;
    String[] rcScripts = new String[]{ bundle.getString("Files.SLPServiceID") , bundle.getString("Files.CIMOMServiceID") };
          // Records whether the SLP daemon (index 0) or the CIMOM daemon (index 1) already has a
          // row, so each appears at most once.
          boolean[] rcScriptsSet = new boolean[2];
          // Rows are first collected here in discovery order, sized for one row per command, and
          // then reordered into procRunning.
          String tempProcRunning[][] = null;
          String procRunning[][];
          int procRunningCnt = 0;
          // A null or empty directory yields null without running any command.
          if(aInstallDir != null && aInstallDir.length() != 0)
          {
            try
            {
              int[] ids = ps.procsUsingFilesInDir(aInstallDir);
              String[][] commands = ps.getCommands(ids);
              if (commands != null && commands.length > 0)
              {
                procRunningCnt = 0;
                tempProcRunning = new String[commands.length][];
                for (int ii = 0; ii < commands.length; ii++)
                {
                  // Each commands row is read with column 0 copied as text, column 1 as the
                  // executable name and column 2 as the arguments. Rows missing either the name or
                  // the arguments are skipped.
                  String exeName = commands[ii][1];
                  String args = commands[ii][2];
                    if(exeName != null && args != null)
                    {
                      //See for a few known processes.
                      ignore = false;
                      for(int jj=0;jj<procsToBeIgnored.length;jj++)
                      {
                        if(exeName.indexOf(procsToBeIgnored[jj]) >= 0 ||
                           args.indexOf(procsToBeIgnored[jj]) >= 0)
                        {
                          ignore = true;
                          break;
                        }
                      }
                      if(ignore)
                      {
                        continue;
                      }
                      // Row layout: 0 executable, 1 arguments, 2 the command's column 0, 3 the rc
                      // script ID for a daemon or column 0 again otherwise, 4 the service display
                      // name for a daemon or null otherwise.
                      tempProcRunning[procRunningCnt] = new String[5];
                      tempProcRunning[procRunningCnt][0] = exeName;
                      tempProcRunning[procRunningCnt][1] = args;
                      tempProcRunning[procRunningCnt][2]="" + commands[ii][0];
                      service = false;
                      // Matching is by substring, so an executable such as /opt/x/slp/slpd matches
                      // the slpd entry.
                      for(int jj =0;jj<procsToBeChecked.length;jj++)
                      {
                        if(exeName.indexOf(procsToBeChecked[jj]) >= 0 ||
                           args.indexOf(procsToBeChecked[jj]) >= 0)
                        {
                          //SLPD or Cimom: keep only the first occurrence of each.
                          service = true;
                          // Only the first match of each daemon gets a row. The break stops the
                          // loop, so a process that matches SLP is not also tested against CIMOM.
                          if(rcScriptsSet[jj] == false)
                          {
                            tempProcRunning[procRunningCnt][3]=rcScripts[jj];
                            tempProcRunning[procRunningCnt][4]=serviceDisplayNames[jj];
                            rcScriptsSet[jj] = true;
                            procRunningCnt++;
                            break;
                          }
                          else
                          {
                            // A repeated daemon clears its slot without advancing procRunningCnt,
                            // so the next kept process overwrites that slot.
                            tempProcRunning[procRunningCnt]= null;
                          }
                        }
                      }
                      // Any other process stores column 0 in slot 3 as well, which keeps slot 3
                      // non-null for the equals checks in the reorder loop.
                      if(!service)
                      {
                        tempProcRunning[procRunningCnt][3] = "" + commands[ii][0];
                        procRunningCnt++;
                      }
                    }
                } //End: for ii<=commands.length
                // Every process was ignored or unreadable, so null is returned rather than an
                // empty array.
                if(procRunningCnt == 0)return null;
                procRunning = new String[procRunningCnt][];
                int tempCnt=0,ndx=0;
                // Reorders the rows so ordinary processes keep their discovery order from index 0,
                // CIMOM takes the last slot and SLP takes the last or second-to-last. For example,
                // processes found as cimom, app, slpd end as app, slpd, cimom; with no CIMOM
                // found, app, slpd stays app, slpd.
                for(int ii=0; ii < procRunningCnt; ii++)
                {
                  // Slot 3 holds rcScripts[1] only for the single recorded CIMOM row, because the
                  // matching loop sets it at most once.
                  if(tempProcRunning[ii][3].equals(rcScripts[1]))
                  {
                    ndx = procRunningCnt-1;//cimom
                  }
                  else
                  {
                    // Where SLP lands depends on whether CIMOM was also recorded, since the final
                    // slot is kept for CIMOM.
                    if(tempProcRunning[ii][3].equals(rcScripts[0]))
                    {
                      //SLPD
                      if(rcScriptsSet[1])//is Cimom available?
                      {
                        ndx = procRunningCnt -2;//Yes, so put it in second last position.
                      }
                      else
                      {
                        ndx = procRunningCnt -1;//No - last place.
                      }
                    }
                    else
                    {
                      // tempCnt counts the ordinary rows placed so far, so they fill from index 0
                      // upward ahead of the daemon slots.
                      ndx = tempCnt;
                      tempCnt++;
                    }
                  }
                  procRunning[ndx] = new String[5];
                  procRunning[ndx][0] = tempProcRunning[ii][0];
                  procRunning[ndx][1] = tempProcRunning[ii][1];
                  procRunning[ndx][2] = tempProcRunning[ii][2];
                  procRunning[ndx][3] = tempProcRunning[ii][3];
                  procRunning[ndx][4] = tempProcRunning[ii][4];
                } // End: for ii
                tempProcRunning = null;
                return procRunning;
              }//End: if (commands != null && commands.length > 0)
              else
              {
                return null;
              }
            }
            catch(  CmdException cmdE)
          {
                // Command failures and IO errors are logged through the message resource and
                // reported as null, the same value as when nothing is running.
                String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd",
                                             new String[] {cmdE.getCommand(),cmdE.getMessage()},null);
                ShowMessage.writeLogOutput(text);
                return null;
              }
            catch(  IOException ioE )
          {
                String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
                                             new String[] {ioE.toString()},null);
                ShowMessage.writeLogOutput(text);
                return null;
              }
      }// End: if(aInstallDir != null)
          else
          {
              return null;
          }
      }

     public boolean isServiceInstalled(String aServiceDisplayName)
              throws ProductException
    {
      // will always be true for activation platforms as they do not have OS support for services
        return true;
    }






     /**
      * Always reports the ESS CLI as installed; essGoodVersion likewise always accepts the
      * version.
      */
     public boolean isEssCliInstalled()
    {
      return true;
    }



     public void uninstallCimService()
                throws ProductException
     {

     }


   public boolean installCimService() throws ProductException
   {
    return false;
  }



    /**
     * installSlpService.
     * @throws ProductException
     */
  public boolean installSlpService() throws ProductException
  {
    return false;
  }



     public void uninstallSlpService() throws ProductException
  {
  }



   public boolean essGoodVersion(){
     return true; }


   public boolean isProductInstalled(String aProductName)
                  throws ProductException
  {
    // will always be true for activation platforms as they do not have OS support for services
    return true;
  }

    /**
     * Returns 1 for every product name without comparing anything.
     */
    public int compareVersions(String prod)
      throws ProductException
  {
    return 1;
  }



     /**
      * Always false, so a differing SLP installation is never reported here.
      */
     public boolean isDiffSlpInstalled(){
    return false; }


     /**
       *getServiceDescription
       *@param key,  the service description key name
       *@returns      String, describing service
       */
     public String getServiceDescription(String key)
     {
      // Looks up the description text by key, passing the key itself as the second getString
      // argument.
      return bundle.getString(key, key );
     }

    public void updateEnv( String ips )
  {
    // no action necessary
  }

     /**
      * Both unregister forms return 0 without doing any work.
      */
     public int unregister() {return 0;}
   public int unregister(String aCid) {return 0;}

  /**
       * cleanCimomPreviousInstallation.
       *
       * @return int
       */
      public int cleanCimomPreviousInstallation()
      {
        ProcUtl proc = new ProcUtl();
        StringBuffer stdout = new StringBuffer();
        StringBuffer stderr = new StringBuffer();
        String uninstallCmd = null, confFiles[]  = null, lastInst = null;
        FileService sfs = null;
        int rc = 0;
        // Working folder for saved configuration files: the wizard's temp directory joined with
        // the bundle's tempDir name.
        String tmpFileName = wizardServices.resolveString( "$D(temp)") +  File.separator + bundle.getString("tempDir");
        File tmpFile = new File(tmpFileName);
        try
        {
          sfs = (FileService)wizardServices.getService("fileService");
          // Any leftover folder from an earlier run is deleted first. A ServiceException here is
          // only logged, and processing continues.
          if(tmpFile.exists())
          {
            sfs.deleteDirectory(tmpFileName, false, true);
          }
        }
        catch(ServiceException serviceException)
        {
          ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
              "ICAInstall.ServiceExceptionOccured",
              new String[] {serviceException.getMessage()},null));
         }
        //Phase 1. Check if ICAT exists
         if(ICAResume.exists()) // check if we are in restart mode.
         {
           // In resume mode the cleanup is handed to clean(), and its result is returned directly.
           return clean();
         }
         //Phase 2. Get last Install location.
         lastInst = getLastInstallPath(bundle.getString("productKey"));
         // No earlier install path was found for the product key, so 700 is returned without
         // saving or uninstalling anything.
         if(lastInst.equals("")) {
           return 700;
         } else {
           //Phase3. Save files.
            if(((String) wizardServices.getValue("saveConfiguration")).toUpperCase().startsWith("Y")) {
             //save files.
             try{
             ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                 "ICAInstall.CreateTmpDir",
                 new String[] {tmpFileName},null));
             // The folder is recreated here because the first step deleted it. This save step runs
             // only when the wizard's saveConfiguration value starts with Y in any case, such as
             // yes or YES.
             if(!sfs.fileExists( tmpFileName ))
               {
                 sfs.createDirectory( tmpFileName );
               }

               // Copies configuration files from the previous install into the temp folder before
               // its uninstaller runs.
               confFiles = saveConfFiles(lastInst,tmpFileName);
             }
             catch(ServiceException serviceException)
             {
               ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                   "ICAInstall.ServiceExceptionOccured",
                   new String[] {serviceException.getMessage()},null));
                   // Saving failed, so the global saveConfiguration flag is switched to No for
                   // later steps.
                   ICAInstGlobals.setString("saveConfiguration","No");
             }
           }
           //Phase4. Uninstall
           String uninstallerJar = Utilities.concatenateDirFile(lastInst, getUninstallJar());
           // Without the old uninstaller jar there is nothing to run, so the missing file is
           // logged and clean() decides the result.
           if (!(new File(uninstallerJar).exists())) {
             String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.CantFindFile",
                                                                  new String[] {uninstallerJar},null);
             ShowMessage.writeLogOutput(text);
             return clean();
           }
              // Runs the previous install's bundled Java with the uninstaller jar in silent mode.
              // Both paths are quoted so that spaces in them do not split the command.
              uninstallCmd = Utilities.quote(lastInst + "/ibmjava131/jre/bin/java") + " -jar " +
                                             Utilities.quote(uninstallerJar) + " -silent";
              ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                  "ICAInstall.CmdToBeExecuted",
                  new String[] {uninstallCmd},null));
              try{
              // Output is captured into stdout and stderr, and stderr is what gets logged if the
              // exit code is non-zero.
              rc = proc.system(uninstallCmd,true,null,stdout,stderr);
             }catch(IOException ioException)
             {
               ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
                   "ICAInstall.IOExceptionOccured",
                   new String[] {ioException.toString()},null));
                   return clean();
             }
         }
          // rc is set only by the uninstaller run, so a non-zero value means it failed. The log
          // names the command and its stderr before clean() decides the result.
          if(rc != 0 )
              {
                String text = ShowMessage.gi("ICAIns").resolve(
                      "ICAInstall.LINUX.ErrExecutingCmd",
                      new String[] {uninstallCmd,stderr.toString()},null);
                    ShowMessage.writeLogOutput(text);
                    return clean();

              }
         // 0 means the previous installation was uninstalled, with its configuration saved when
         // that was requested.
         return 0;
  }
}
