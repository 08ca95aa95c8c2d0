package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.CmdException;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.LINUXUtl;
import com.ibm.itcins.ica1.utils.RPMUtl;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.Utilities;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Linux-specific actions for installing, starting, stopping and removing the CIMom and the SLP
 * daemon.
 */

public class LINUXCimomActions extends UNIXCimomActions {
	// get the bundle-specific constants
	private ICAInstConst bundle = null;

	public LINUXCimomActions() {
		bundle = (ICAInstConst) Utilities.instantiate(ICAInstConst.class.getName());
	}

	/**
	 * The method that copies the distribution-specific RC script to the init scripts dir and
	 * registers it as a service.
	 * 
	 * @param rcScriptName -
	 *            the RC script that has to be installed.
	 * @return - true, if installation OK, false otherwise.
	 */

	public boolean installService(String rcScriptName) throws ProductException {
		// succInstalled turns false only when the kit has no script for this distribution; that
		// case returns false without an error, whereas an unknown distribution throws.
		boolean succInstalled = true, rcScriptExists = false;

		LINUXUtl linuxUtl = new LINUXUtl();

		String installerDir = (String) wizardServices.getValue("InstallerDirectory");
		// get the RC file (it has now the full name, with path)
		String sourceFileName = ICAStringUtils.getSearchedFilePath(Utilities.concatenateDirFile(
					bundle.getString("Dirs.KitStartUpDir"), rcScriptName + linuxUtl.getDistribution()));

		// get the init.d for this distribution (now it has the full name)
		if (linuxUtl.getInitScriptsDir() == null) {
			// The distribution is checked before any copy, so nothing is written when it is
			// unknown.
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.UnknownDistribution", null, null);

			throw new ProductException(601, text);
		}

		// The copy is installed under the plain rcScriptName, while its source in the kit is
		// rcScriptName with the distribution name appended.
		String destFileName = Utilities.concatenateDirFile(linuxUtl.getInitScriptsDir(), rcScriptName);

		try {
			if (new File(sourceFileName).exists()) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CopyFile", new String[] { sourceFileName, destFileName },
						null);

				ShowMessage.writeLogOutput(text);

				FileService fileService = (FileService) wizardServices.getService("fileService");

				fileService.copyFile(sourceFileName, destFileName, true);

				Utilities.setScriptPermission(destFileName);

				// update the installed RC script
				updateFile(destFileName);

				rcScriptExists = true;
			}
		} catch (ServiceException srvE) {
			// A copy failure becomes ProductException 601, the same code used for every failure in
			// this class.
			throw new ProductException(601, srvE.toString());
		}

		try {
			// The register command runs only when the copy above succeeded.
			if (rcScriptExists) {
				// call the Linux-specific command and write its result to log
				linuxUtl.installService(rcScriptName);

				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
						null);

				ShowMessage.writeLogOutput(text);

				if (linuxUtl.getMessage() != null && linuxUtl.getMessage().trim().length() > 0) {
					text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

					ShowMessage.writeLogOutput(text);
				}
			} else {
				succInstalled = false;
			}

			return succInstalled;
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			throw new ProductException(601, text);
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			throw new ProductException(601, text);
		}
	}

	/**
	 * The method that unregisters the given service and removes its startup script.
	 * 
	 * @param rcScriptName -
	 *            the RC script that has to be removed from the system.
	 */

	public void uninstallService(String rcScriptName) throws ProductException {
		LINUXUtl linuxUtl = new LINUXUtl();

		if (linuxUtl.getInitScriptsDir() == null) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.UnknownDistribution", null, null);

			throw new ProductException(601, text);
		}

		File initDScript = new File(Utilities.concatenateDirFile(linuxUtl.getInitScriptsDir(), rcScriptName));
		// Without a script in the init scripts dir nothing is unregistered; the method only logs
		// and returns normally.
		if (!initDScript.isFile()) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.NoInitDScript",
					new String[] { initDScript.getAbsolutePath() }, null);

			ShowMessage.writeLogOutput(text);

			return;
		}

		try {
			linuxUtl.uninstallService(rcScriptName);

			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
					null);

			ShowMessage.writeLogOutput(text);

			if (linuxUtl.getMessage() != null && linuxUtl.getMessage().trim().length() > 0) {
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			throw new ProductException(601, text);
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			throw new ProductException(601, text);
		}
		// If the script is already gone after the unregister command, the else branch still logs
		// it as deleted.
		if (initDScript.exists() && !initDScript.delete()) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantDelFile",
					new String[] { initDScript.getAbsolutePath() }, null);

			ShowMessage.writeLogOutput(text);
		} else {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.FileDeleted",
					new String[] { initDScript.getAbsolutePath() }, null);

			ShowMessage.writeLogOutput(text);
		}
	}

	/**
	 * Method that verifies if the given service is installed in the system.
	 * 
	 * @return true if the service is installed, false otherwise
	 */

	public boolean isServiceInstalled(String serviceName) throws ProductException {
		boolean srvInstallation = false;
		LINUXUtl linuxUtl = new LINUXUtl();

		try {
			// check if the service is installed
			srvInstallation = linuxUtl.isServiceInstalled(serviceName);
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
					null);

			ShowMessage.writeLogOutput(text);

			if (linuxUtl.getMessage() != null && linuxUtl.getMessage().trim().length() > 0) {
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}

			return srvInstallation;
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			throw new ProductException(601, text);
		}
	}

	/**
	 * Method that verifies if the given service is running.
	 * 
	 * @return true if the service is running, false otherwise
	 */

	public boolean isServiceRunning(String serviceName) {
		LINUXUtl linuxUtl = new LINUXUtl();

		try {
			// check if the service is running
			StringBuffer buffer = linuxUtl.areProcessesRunning(null, new String[] { serviceName });

			// Any non-blank output from the process search counts as running. Command failures are
			// logged and report not running.
			if (buffer.toString().trim().equals("")) {
				return false;
			} else {
				return true;
			}
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			ShowMessage.writeLogOutput(text);
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
		}

		return false;
	}

	public void stopServices(String[] services) {
	}

	/**
	 * Method that stops a service by running the specific RC script.
	 */

	public boolean stopService(String rcScriptName) {
		LINUXUtl linuxUtl = new LINUXUtl();

		try {
			// stop the service
			linuxUtl.stopService(rcScriptName);

			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
					null);

			ShowMessage.writeLogOutput(text);

			if (linuxUtl.getMessage() != null && linuxUtl.getMessage().trim().length() > 0) {
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}

			// true means only that the stop command ran without a CmdException or IOException; its
			// output is logged, not inspected.
			return true;
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			ShowMessage.writeLogOutput(text);
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
		}

		return false;
	}

	/**
	 * Method that returns true if IBM ESS CLI it's installed.
	 * 
	 * @return - true if one of the ESS CLI packages is installed, false otherwise
	 */
	public boolean isEssCliInstalled() {
		String[] essCliPckg = bundle.getStringArray("Packages.ESSCliName");
		String pckgLabel = null;
		boolean retValue = false;

		try {
			// Every listed package is queried even after one is found, and any installed one makes
			// the result true. An IOException ends the loop and returns what was found so far.
			for (int i = 0; i < essCliPckg.length; i++) {
				// get the package label
				pckgLabel = RPMUtl.getPckgLabel(essCliPckg[i]);

				// check if there is an installed ESS client
				if (pckgLabel != null) {
					String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgInstalled",
							new String[] { pckgLabel.replace('\t', ' ') }, null);
					ShowMessage.writeLogOutputOnce("IBMEssCliInstalled", text);

					retValue = true;
				}
			}

			return retValue;
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
		}
		return retValue;
	}

	public void uninstallCimService() throws ProductException {
	    uninstallService(bundle.getString("Files.CimRcScript"));
	}
	public boolean installCimService() throws ProductException{
	    return (installService(bundle.getString("Files.CimRcScript")));
	}
	
	/**
	 * The method that copies the SLP config file to the config dir (if this package prepared one),
	 * creates the symbolic links to the SLP library and installs the SLP RC script.
	 * 
	 * @return - true if the installation is done ok (SLP RcScript for Unix).
	 */
	public boolean installSlpService() throws ProductException {
		// The config file is copied only when a prepared copy exists in the slp subfolder of the
		// installer alt directory or the installer directory; the copy itself reads from SLPDIR.
		boolean copySlpConf = false;
		LINUXUtl linuxUtl = new LINUXUtl();
		String instAltDir = (String) wizardServices.getValue("InstallerAltDirectory");
		String instDir = (String) wizardServices.getValue("InstallerDirectory");
		wizardServices.resolveString("$P(absoluteInstallLocation)");
		String dstFileName = Utilities.concatenateDirFile(bundle.getString("Dirs.ConfigDir"), bundle.getString("Files.SLPConfigFile"));
		String srcFileName = Utilities
				.concatenateDirFile(ICAInstGlobals.getString("SLPDIR"), bundle.getString("Files.SLPConfigFile"));

		try {
			FileService fileService = (FileService) wizardServices.getService("fileService");

			// check if this package prepared a slp config file before
			if (((instAltDir != null) && (fileService.fileExists(Utilities.concatenateDirFile(
					new String[] { instAltDir, "slp", bundle.getString("Files.SLPConfigFile") })) == true))
					|| ((instDir != null) && (fileService.fileExists(Utilities.concatenateDirFile(
							new String[] { instDir, "slp", bundle.getString("Files.SLPConfigFile") })) == true))) {
				copySlpConf = true;
			}

			if (copySlpConf == true) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CopyFile", new String[] { srcFileName, dstFileName },
						null);

				ShowMessage.writeLogOutput(text);

				fileService.copyFile(srcFileName, dstFileName, true);

				Utilities.setConfigFilePermission(dstFileName);
			}
		} catch (ServiceException srvE) {
			throw new ProductException(601, srvE.toString());
		}

		// the SLP library the links point to
		srcFileName = bundle.getString("Files.SLPLibFile");
		try {
			// Both links point at the same SLP library file; a failure creating either throws
			// before the RC script is installed.
			linuxUtl.createSymLink(srcFileName, Utilities.concatenateDirFile(new String[] { ICAInstGlobals.getString("SLPDIR"),
					bundle.getString("Files.SLPLibFileLink") }), "f");

			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
					null);
			ShowMessage.writeLogOutput(text);
			if ((linuxUtl.getMessage() != null) && (linuxUtl.getMessage().trim().length() > 0)) {
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}
			// create the link for the v1 library name
			linuxUtl.createSymLink(srcFileName, Utilities.concatenateDirFile(new String[] {
					ICAInstGlobals.getString("SLPDIR"), bundle.getString("Files.SLPLibFileLinkV1") }), "f");
			text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd", new String[] { linuxUtl.getCommand() },
					null);
			ShowMessage.writeLogOutput(text);
			if ((linuxUtl.getMessage() != null) && (linuxUtl.getMessage().trim().length() > 0)) {

				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut", new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			throw new ProductException(601, text);
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			throw new ProductException(601, text);
		}
		// The RC script is installed last, and its boolean result becomes this method's result.
		return installService(bundle.getString("Files.SLPRcScript"));
	}

	/**
	 * The method that stops the SLP daemon, removes its startup script, its config file and the
	 * SLP library links.
	 */

	public void uninstallSlpService() throws ProductException {
		LINUXUtl linuxUtl = new LINUXUtl();
		File filesToBeDeleted[] = new File[3];
		// Must match the length of filesToBeDeleted.
		int filesCnt = 3;
		wizardServices.resolveString("$P(absoluteInstallLocation)");

		// Only an IOException from the lookup or the kill is tolerated: it is logged and removal
		// continues. The ProductException thrown for a bad pid is not caught here and ends the
		// method before anything is removed.
		try {
			int pid = linuxUtl.getProcessID(bundle.getString("Processes.SLPDaemon"));
			// A pid of -2 skips the stop step entirely. Any other pid of 1 or below throws instead
			// of killing, so pids 0 and 1 are never passed to killProc.
			if (pid != -2) {
				if (pid <= 1) {
					String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantStopProcess",
							new String[] { bundle.getString("Processes.SLPDaemon") }, null);

					throw new ProductException(601, text);
				} else {
					linuxUtl.killProc(pid);
					String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd",
							new String[] { linuxUtl.getCommand() }, null);
					ShowMessage.writeLogOutput(text);

					if ((linuxUtl.getMessage() != null) && (linuxUtl.getMessage().trim().length() > 0)) {
						text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut",
								new String[] { linuxUtl.getMessage() }, null);

						ShowMessage.writeLogOutput(text);
					}
				}
			}
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);

		}

		// Unregistering runs after the daemon has been stopped and before its config file and
		// library links are deleted.
		uninstallService(bundle.getString("Files.SLPRcScript"));

		// the SLP config file and the two SLP library links
		filesToBeDeleted[0] = new File(Utilities.concatenateDirFile(bundle.getString("Dirs.ConfigDir"), bundle
				.getString("Files.SLPConfigFile")));
		filesToBeDeleted[1] = new File(Utilities.concatenateDirFile(new String[] { ICAInstGlobals.getString("SLPDIR"),
				bundle.getString("Files.SLPLibFileLinkV1") }));
		filesToBeDeleted[2] = new File(Utilities.concatenateDirFile(new String[] { ICAInstGlobals.getString("SLPDIR"),
				bundle.getString("Files.SLPLibFileLink") }));

		for (int i = 0; i < filesCnt; i++) {
			// exists() must be read before delete(), because afterwards the file is gone and a
			// failed delete could not be told apart from a file that never existed. Missing files
			// are skipped without a log line.
			boolean fileExists = filesToBeDeleted[i].exists();
			boolean fileDeleted = filesToBeDeleted[i].delete();

			if (fileExists && !fileDeleted) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantDelFile",
						new String[] { filesToBeDeleted[i].getPath() }, null);

				ShowMessage.writeLogOutput(text);
			} else if (fileExists) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.FileDeleted",
						new String[] { filesToBeDeleted[i].getPath() }, null);
				ShowMessage.writeLogOutput(text);
			}
		}
	}

	/**
	 * Method that tests that the required version of the RPM package of ESS CLI is installed on the
	 * system.
	 * 
	 * @return - true if the version is okay, false otherwise
	 */
	public boolean essGoodVersion() {
		StringBuffer foundOnSystem = new StringBuffer();
		StringBuffer requiredOnSystem = new StringBuffer();
		// Packages.ESSCliName and Packages.ESSCliVers are parallel arrays read by the same index,
		// so the version array needs at least as many entries as the name array.
		String[] essCliPckg = bundle.getStringArray("Packages.ESSCliName");
		String[] essCliVersReq = bundle.getStringArray("Packages.ESSCliVers");
		String essCliPckgLabel = null;
		boolean retVal = false;
		int cmpVers;

		try {
			for (int ii = 0; ii < essCliPckg.length; ii++) {
				// get the package label
				essCliPckgLabel = RPMUtl.getPckgLabel(essCliPckg[ii]);

				if (essCliPckgLabel != null) {
					foundOnSystem.append(RPMUtl.getPckgName(essCliPckgLabel)).append(" ").append(RPMUtl.getPckgVersion(essCliPckgLabel)).append(
							"\n");

					// test if version of RPM is OK
					cmpVers = RPMUtl.cmpPckgVersions(RPMUtl.getPckgVersion(essCliPckgLabel), essCliVersReq[ii], null);
					// A non-negative comparison for any one installed package is enough; other
					// installed packages with older versions do not change the result.
					if (cmpVers >= 0) {
						retVal = true;
					}
				}
			}
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
		}

		// for each required package, we have a required version
		for (int ii = 0; ii < essCliPckg.length; ii++) {
			requiredOnSystem.append(essCliPckg[ii]).append(" ").append(essCliVersReq[ii]).append("\n");
		}

		// trim drops the trailing newline; with nothing found, ESSCLICurrentVersion is empty.
		wizardServices.setValue("ESSCLICurrentVersion", foundOnSystem.toString().trim());
		wizardServices.setValue("ESSCLIRequiredVersion", requiredOnSystem.toString().trim());

		return retVal;
	}

	/**
	 * Always returns true.
	 */
	public boolean isProductInstalled(String productName) throws ProductException {
		return true;
	}

	/**
	 * Always returns 1.
	 */
	public int compareVersions(String productName) throws ProductException {
		return 1;
	}

	/**
	 * Method that checks if a SLP daemon different from the one packaged with this installation kit
	 * is installed on the system.
	 * 
	 * @return - true if a different SLP daemon is installed, or found running at the moment, false
	 *         if not
	 */
	public boolean isDiffSlpInstalled() {
		LINUXUtl linuxUtl = new LINUXUtl();
		boolean existRcFile = false, existEtcFile = false, existPckg = false, existLib = false, existSlpd = false;
		boolean isSlpdRunning = false;
		String rcFileName;
		String etcFileName;
		String openslpPckg = bundle.getString("Packages.OpenSlpName");
		String pckgLabel = null;
		boolean slpInVPD = isSLPInVPD();
		String slpdFileName = "/usr/sbin/slpd";

		// check if there is an installed openslp package
		try {
			pckgLabel = RPMUtl.getPckgLabel(openslpPckg);

			if (pckgLabel != null) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgInstalled",
						new String[] { pckgLabel.replace('\t', ' ') }, null);

				ShowMessage.writeLogOutput(text);
				existPckg = true;
			} else {
				existPckg = false;
			}
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
			// A failed package query counts as a package found, so the result leans toward
			// reporting a different SLP.
			existPckg = true;
		}

		// find whether the SLP dynamic library is already registered in the ld library path
		try {
			existLib = linuxUtl.isSoLibRegistered(bundle.getString("Libraries.LibSlp"));
			if (linuxUtl.getMessage() != null && linuxUtl.getMessage().trim().length() > 0) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd",
						new String[] { linuxUtl.getCommand() }, null);

				ShowMessage.writeLogOutput(text);

				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut",
						new String[] { linuxUtl.getMessage() }, null);

				ShowMessage.writeLogOutput(text);
			}
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
			// A failed library query counts as a registered library, for the same reason.
			existLib = true;
		}

		// An unknown distribution returns false at this point, whatever the package and library
		// checks above found.
		if (linuxUtl.getInitScriptsDir() == null) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.UnknownDistribution", null, null);

			ShowMessage.writeLogOutput(text);
			return false;
		}

		// the SLP startup script in the init scripts dir
		rcFileName = Utilities.concatenateDirFile(linuxUtl.getInitScriptsDir(), bundle.getString("Files.SLPRcScript"));

		// the SLP config file in the config dir
		etcFileName = Utilities.concatenateDirFile(bundle.getString("Dirs.ConfigDir"), bundle.getString("Files.SLPConfigFile"));

		// log messages to know what we found on the system
		if (new File(rcFileName).exists()) {
			existRcFile = true;
			if (!slpInVPD) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.SlpdInitDScritptAlreadyOnTheSystem",
						new String[] { rcFileName }, null);

				ShowMessage.writeLogOutput(text);
			}
		}

		if (new File(etcFileName).exists()) {
			existEtcFile = true;
			if (!slpInVPD) {
				String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.SlpdConfigFileAlreadyOnTheSystem",
						new String[] { etcFileName }, null);

				ShowMessage.writeLogOutput(text);
			}
		}

		if (new File(slpdFileName).exists()) {
			existSlpd = true;
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.SlpDaemonAlreadyOnTheSystem",
					new String[] { slpdFileName }, null);

			ShowMessage.writeLogOutput(text);
		}

		// find whether SLP daemon is running on the system
		try {
			StringBuffer buffer = linuxUtl.areProcessesRunning(null, new String[] { bundle.getString("Processes.SLPDaemon") });

			if (buffer.toString().trim().equals("")) {
				isSlpdRunning = false;
			} else {
				// Only the log message depends on the VPD state here; isSlpdRunning is set to true
				// either way.
				if (!isSLPInVPD()) {
					// slpd already running and the package was not previously installed
					String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.SlpdRunningBeforeInstalled", null, null);

					ShowMessage.writeLogOutput(text);
				}
				isSlpdRunning = true;
			}
		} catch (CmdException cmdE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
						cmdE.getCommand(), cmdE.getMessage() }, null);

			ShowMessage.writeLogOutput(text);
			// A failed process listing counts as a running slpd.
			isSlpdRunning = true;
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
			isSlpdRunning = true;
		}
		
		// if openslp package detected or if SLP shared library already registered, or another slpd in the
		// system, mark as installed different slpd
		return !(!existPckg && !existLib && !existSlpd && ((!existRcFile && !existEtcFile && !isSlpdRunning) || isSLPInVPD()));
		
	}

	/**
	 * Method that updates the environment with the location of the ESS CLI installed on the system
	 */
	public void updateEnv(String name) {
		// Only the first configured ESS CLI package name is searched.
		String essCliPckg = bundle.getStringArray("Packages.ESSCliName")[0];
		String fileName = bundle.getString("Files.ESSCliFile");
		String path = null;
		// A failed lookup is logged and then treated like no file found: ESSCLI is set to an empty
		// string, so it is always set after this call.
		try {
			path = RPMUtl.getFileFromPckgLabel(essCliPckg, fileName);
		} catch (IOException ioE) {
			logCantExecCmd(ioE);
		}
		if (path != null) {
			wizardServices.setValue("ESSCLI", path);
		} else {
			wizardServices.setValue("ESSCLI", "");
		}
	}

	/**
	 * Method that checks if RPM-based installation of the CIMoM may proceed if the Build and
	 * Chkconfig packages are installed on the system.
	 * 
	 * @return - the error message in case an error occurs, or an empty string otherwise
	 */
	public String checkSystem() {
		String pckgName = bundle.getString("Packages.ChkconfigName");
		String retMsg = "";
		String pckgLabel = null;
		boolean chkconfig = false, rpm = false;
		boolean rpm_build = false;
		// user's choice: 0 means continue
		int userChoice = 0;

		rpm = RPMUtl.checkRPMCompatibility();

		// An unusable rpm returns at once, before any package query or prompt.
		if (rpm == false) {
			// not installed or not compatible
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.NotInstalledOrIncompat",
					new String[] { pckgName }, null);
			return text;
		}

		try {
			// find if rpm-build is installed
			pckgName = bundle.getString("Packages.RPMBuildName");
			pckgLabel = RPMUtl.getPckgLabel(pckgName);

			if (pckgLabel != null) {
				String text;
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgInstalled",
						new String[] { pckgLabel.replace('\t', ' ') }, null);

				ShowMessage.writeLogOutput(text);
				rpm_build = true;
			} else {
				// explain what happens without rpm-build and ask the user whether to continue
				String productName = ShowMessage.gi("ICAIns").resolve("ICAInstall.folder", null, null);

				String logText = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgNotInstalled",
						new String[] { pckgName }, null)
						+ "\n"
						+ ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.WhatHappensWithoutRPM",
								new String[] { productName }, null) + "\n";

				ShowMessage.writeLogOutput(logText);

				String msgText = logText
						+ "\n \n"
						+ ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ContinueWithoutRPM", null, null);
				// Choice 0 means continue; continuing without rpm-build counts as satisfied for
				// the final check.
				userChoice = ShowMessage.gi("ICAIns").getUserInputContinueExit(null, msgText, 0);

				if (userChoice == 0) {
					rpm_build = true;
				} else {
					rpm_build = false;
				}
			}
			// find if chkconfig package is installed
			pckgName = bundle.getString("Packages.ChkconfigName");
			pckgLabel = RPMUtl.getPckgLabel(pckgName);

			if (pckgLabel != null) {
				String text;
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgInstalled",
						new String[] { pckgLabel.replace('\t', ' ') }, null);

				ShowMessage.writeLogOutput(text);
				chkconfig = true;
			} else {
				String text;
				text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.PckgNotInstalled",
						new String[] { pckgName }, null);

				ShowMessage.writeLogOutput(text);
				chkconfig = false;
			}
		} catch (IOException ioE) {
			String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd", new String[] { ioE.toString() }, null);

			ShowMessage.writeLogOutput(text);
			// If the IOException came from the rpm-build lookup, rpm_build also stays false, so
			// any IOException leads to the CheckSystem message.
			chkconfig = false;

		}

		// An empty return value means both conditions hold; otherwise the message points at the
		// log file.
		if (rpm_build == false || chkconfig == false) {
			retMsg = ShowMessage.gi("ICAIns").resolve("ICAInstall.CheckSystem", new String[] { Utilities.getLogFileLongName() },
					null);
		}
		return retMsg;
	}

	/**
	 * The method that removes the CIMom and SLP packages from the system, if installed.
	 */
	public int unregister() {
		String rpmPckgesToBeErased[] = { bundle.getString("cimomKey"), bundle.getString("slpKey") };
		StringBuffer command = new StringBuffer("");
		StringBuffer productExceptionMsg = new StringBuffer("");
		int retValue = 0;

		// Fixed to the two entries of rpmPckgesToBeErased. A failure on the first package does not
		// stop the attempt on the second, and any failure makes the result 1.
		for (int i = 0; i < 2; i++) {
			try {
				// erase the package, if previously installed
				if (RPMUtl.existPckg(rpmPckgesToBeErased[i])) {
					RPMUtl.erasePckg(rpmPckgesToBeErased[i]);

					command.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd",
							new String[] { RPMUtl.getCommand() }, null));

					if (RPMUtl.getMessage() != null && RPMUtl.getMessage().trim().length() > 0) {
						command.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut",
								new String[] { RPMUtl.getMessage() }, null));
					}
				}
			} catch (CmdException cmdE) {
				productExceptionMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd",
						new String[] { cmdE.getCommand(), cmdE.getMessage() }, null));
				retValue = 1;
			} catch (IOException ioE) {
				productExceptionMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
						new String[] { ioE.toString() }, null));
				retValue = 1;
			}
		}

		// All command output is logged before all errors, not interleaved per package.
		if (command.toString().length() > 0) {
			ShowMessage.writeLogOutput(command.toString());
		}
		if (productExceptionMsg.length() > 0) {
			ShowMessage.writeLogOutput(productExceptionMsg.toString());
		}
		return retValue;
	}

	/**
	 * The method that removes the given package from the system, if installed.
	 */
	public int unregister(String componentUID) {
	    String rpmPckgeToBeErased = componentUID;
		StringBuffer command = new StringBuffer("");
		StringBuffer productExceptionMsg = new StringBuffer("");
		int retValue = 0;

		// Returns 0 when the package is absent or erased, 1 when the query or the erase fails.
		try {
			// erase the package, if previously installed
			if (RPMUtl.existPckg(rpmPckgeToBeErased)) {
				RPMUtl.erasePckg(rpmPckgeToBeErased);

				command.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ExecCmd",
						new String[] { RPMUtl.getCommand() }, null));

				if (RPMUtl.getMessage() != null && RPMUtl.getMessage().trim().length() > 0) {
					command.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CmdOut",
							new String[] { RPMUtl.getMessage() }, null));
				}
			}
		} catch (CmdException cmdE) {
			productExceptionMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd",
					new String[] { cmdE.getCommand(), cmdE.getMessage() }, null));
			retValue = 1;
		} catch (IOException ioE) {
			productExceptionMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
					new String[] { ioE.toString() }, null));
			retValue = 1;
		}

		if (command.toString().length() > 0) {
			ShowMessage.writeLogOutput(command.toString());
		}
		if (productExceptionMsg.length() > 0) {
			ShowMessage.writeLogOutput(productExceptionMsg.toString());
		}
		return (retValue);
	}

	/**
	 * Method that starts the SLP daemon and the CIMom.
	 * 
	 * @return - a list holding the services not started, then the services started
	 */
	public ArrayList startServices() {
		Vector srvsStarted = new Vector();
		Vector srvsNotStarted = new Vector();
		ArrayList result = new ArrayList();
		boolean slpStarted = true, cimomStarted = true;
		String slpdDisplayName = getServiceDescription("slpd");
		String cimomDisplayName = getServiceDescription(bundle.getString("cimomName"));
		LINUXUtl linuxUtl = new LINUXUtl();

		String[] rcScripts = { bundle.getString("Files.SLPRcScript"), bundle.getString("Files.CIMOMRcScript") };

			// The SLP daemon is started before the CIMOM, and a failure of the first does not skip
			// the second.
			try {
				linuxUtl.startService(rcScripts[0]);
			} catch (CmdException cmdE) {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
							cmdE.getCommand(), cmdE.getMessage() }, null));
				slpStarted = false;
			} catch (IOException ioE) {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
						new String[] { ioE.toString() }, null));
				slpStarted = false;
			}

			try {
				linuxUtl.startService(rcScripts[1]);
			} catch (CmdException cmdE) {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.ErrExecutingCmd", new String[] {
							cmdE.getCommand(), cmdE.getMessage() }, null));
				cimomStarted = false;
			} catch (IOException ioE) {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
						new String[] { ioE.toString() }, null));
				cimomStarted = false;
			}

		if (slpStarted == true) {
			srvsStarted.add(slpdDisplayName);
		} else {
			srvsNotStarted.add(slpdDisplayName);
		}
		if (cimomStarted == true) {
			srvsStarted.add(cimomDisplayName);
		} else {
			srvsNotStarted.add(cimomDisplayName);
		}
		// Index 0 holds the services not started and index 1 the services started, matching the
		// documented return value.
		result.add(srvsNotStarted);
		result.add(srvsStarted);

		return result;
	}

	/**
	 * Method that checks whether the SLP daemon is already present on the system or registered as
	 * a service.
	 * 
	 * @param srvName -
	 *            name of the service to check
	 * @return - "@01" if the service wasn't checked or isn't registered, "@02" if a different SLP
	 *         daemon is present, "@03" if the check failed, "@04" if the service is registered
	 */
	public String isServiceInstalledByApps(String srvName, String[] appsVpdKeys) {
		// "@01" is also returned for any service other than slpd; the name is compared
		// case-insensitively.
		String retVal = "@01";
		LINUXUtl linuxUtl = new LINUXUtl();

		// only the SLP daemon is checked
		if (srvName.toLowerCase().equals("slpd")) {
			// check if there is a different SLP daemon on the system
			if (isDiffSlpInstalled() == false) {
				// SLP daemon not found, see if it is registered
				try {
					// check if a service named slpd is registered on the system
					retVal = linuxUtl.isServiceInstalled("slpd") ? "@04" : "@01";
				} catch (IOException ioException) {
					ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.LINUX.CantExecCmd",
							new String[] { ioException.toString() }, null));
					retVal = "@03";
				}
			} else {
				// A different SLP daemon takes precedence; the registration check runs only when
				// none is found.
				retVal = "@02";
			}
		}

		return retVal;
	}

}
