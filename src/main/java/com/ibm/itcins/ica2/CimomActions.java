package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.ProcUtl;
import com.ibm.itcins.ica1.utils.RPMUtl;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.Utilities;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The CIMOM tasks of the installer's steps. instantiate gives this platform's implementation
 * (UNIXCimomActions, LINUXCimomActions). The components are registered as RPM packages, whose
 * names are the table's productKey, cimomKey and slpKey.
 */
public abstract class CimomActions
{
  protected WizardServices wizardServices;
  private ICAInstConst bundle = (ICAInstConst) Utilities.instantiate(ICAInstConst.class.getName());

  /**
   * @return this platform's actions, joined to the wizard services of the given action
   */
  public static CimomActions instantiate(ProductAction action)
  {
    CimomActions actions = (CimomActions) Utilities.instantiate(CimomActions.class.getName());
    actions.wizardServices = action.getServices();
    return actions;
  }

  public abstract boolean installService(String aServiceDisplayName) throws ProductException;
  public abstract void uninstallService(String aServiceDisplayName) throws ProductException;
  public abstract String[][] areProcessRunning(String aInstallDir);
  public abstract boolean isServiceInstalled(String aServiceDisplayName) throws ProductException;
  public abstract boolean isEssCliInstalled();
  public abstract void uninstallCimService() throws ProductException;
  public abstract boolean installCimService() throws ProductException;
  public abstract boolean installSlpService() throws ProductException;
  public abstract void uninstallSlpService() throws ProductException;
  public abstract boolean essGoodVersion();
  public abstract boolean isProductInstalled(String aProductName) throws ProductException;
  public abstract int compareVersions(String prod) throws ProductException;
  public abstract boolean isDiffSlpInstalled();
  public abstract String getServiceDescription(String key);
  public abstract void updateEnv(String ips);
  public abstract int unregister();
  public abstract int unregister(String aCid);
  public abstract int cleanCimomPreviousInstallation();

  /**
   * Updates an installed file: the wizard's expressions in it, such as
   * $P(absoluteInstallLocation), are replaced by their values.
   */
  protected void updateFile(String fileName) throws ProductException
  {
    try
    {
      Path file = new File(fileName).toPath();
      String text = new String(Files.readAllBytes(file), "UTF-8");
      Files.write(file, wizardServices.resolveString(text).getBytes("UTF-8"));
    }
    catch (IOException ioE)
    {
      throw new ProductException(601, ioE.toString());
    }
  }

  /** @return true when the SLP of this product (slpKey) is registered in the RPM database */
  protected boolean isSLPInVPD()
  {
    try
    {
      return RPMUtl.existPckg(bundle.getString("slpKey"));
    }
    catch (IOException ioE)
    {
      logCantExecCmd(ioE);
      return false;
    }
  }

  /**
   * @return the install location that the RPM database records for the package; "" when it is
   *         not installed or records none
   */
  protected String getLastInstallPath(String productKey)
  {
    StringBuffer location = new StringBuffer();
    try
    {
      String[] query = new String[] { "rpm", "-q", "--qf", "%{INSTPREFIXES}", productKey };
      if (new ProcUtl().execcmd(query, true, null, location, new StringBuffer()) != 0
          || location.toString().trim().equals("(none)"))
      {
        return "";
      }
    }
    catch (IOException ioE)
    {
      logCantExecCmd(ioE);
      return "";
    }
    return location.toString().trim();
  }

  protected static void logCantExecCmd(IOException ioE)
  {
    ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
        new String[] { ioE.toString() }, null));
  }

  /**
   * Copies the configuration files (*.conf, *.properties) of a previous installation into a
   * directory, each under its path in the installation.
   * 
   * @return the saved copies
   */
  protected String[] saveConfFiles(String lastInst, String tmpDir)
  {
    final Path from = new File(lastInst).toPath();
    final Path to = new File(tmpDir).toPath();
    List<String> saved = new ArrayList<String>();
    try (Stream<Path> files = Files.walk(from))
    {
      for (Path file : (Iterable<Path>) files::iterator)
      {
        String name = file.getFileName().toString();
        if (Files.isRegularFile(file) && (name.endsWith(".conf") || name.endsWith(".properties")))
        {
          Path copy = to.resolve(from.relativize(file));
          Files.createDirectories(copy.getParent());
          Files.copy(file, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          saved.add(copy.toString());
        }
      }
    }
    catch (IOException ioE)
    {
      ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.IOExceptionOccured",
          new String[] { ioE.toString() }, null));
    }
    return saved.toArray(new String[saved.size()]);
  }

  /** @return the path of the previous installation's uninstaller jar, in its install directory */
  protected String getUninstallJar()
  {
    return "_uninst/uninstall.jar";
  }

  /**
   * Removes what is left of a previous installation: its packages, its install directory and
   * the resume file.
   * 
   * @return 0 when all of it is removed, 1 when not
   */
  protected int clean()
  {
    String lastInst = getLastInstallPath(bundle.getString("productKey"));
    int rc = unregister() | unregister(bundle.getString("productKey"));
    try
    {
      if (!lastInst.equals(""))
      {
        ((FileService) wizardServices.getService("fileService")).deleteDirectory(lastInst, true, true);
      }
    }
    catch (ServiceException serviceException)
    {
      ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured",
          new String[] { serviceException.getMessage() }, null));
      rc = 1;
    }
    File resumeFile = new File(bundle.getString("Files.ResumeFile"));
    if (resumeFile.exists() && !resumeFile.delete())
    {
      ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantDelFile",
          new String[] { resumeFile.getPath() }, null));
      rc = 1;
    }
    return rc;
  }
}
