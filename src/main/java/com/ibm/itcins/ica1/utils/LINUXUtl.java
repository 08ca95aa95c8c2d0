package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Linux service, shared-library, process and account helpers. Each command-running method stores
 * its command, return code, stdout and stderr in the last-command fields, replacing those of the
 * previous call.
 */
public class LINUXUtl extends UNIXUtl{

	/**
	 * Values for the option argument of callInitDScript; any other value falls to its default
	 * branch.
	 */
	static final short 			START	= 1;
	static final short 			STOP	= 2;
	static final short 			STATUS	= 3;
	static final short 			RELOAD	= 4;
	static final short 			RESTART	= 5;

	private LINUXSystem 		linuxSystem = new LINUXSystem();

	/**
	 * Quotes a value as a single shell word.
	 */
	private static String shellQuote(String value) {
		// Each ' becomes '\'' (close, escaped quote, reopen), so O'Brien gives 'O'\''Brien'. A
		// null value becomes the word 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Quotes a group name as a single shell word; a name enclosed in " characters is taken without them.
	 */
	private static String groupArg(String groupName) {
		// The length check keeps a lone " from being cut with substring(1, 0). For example, "my
		// group" with its quotes gives 'my group'.
		if (groupName != null && groupName.length() >= 2
				&& groupName.startsWith("\"") && groupName.endsWith("\"")) {
			groupName = groupName.substring(1, groupName.length() - 1);
		}
		return shellQuote(groupName);
	}

	/**
	 * Returns standard Linux (redhat or suse) init.d scripts directory
	 *
	 * @return  String
	 */
	public String getInitScriptsDir() {
		return linuxSystem.getInitScriptsDir();
	}

	/**
	 * Returns Linux Distribution
	 *
	 * @return  String
	 */
	public String getDistribution(){
		return linuxSystem.getSystemDistribution();
	}

	/**
	 * Installs a service
	 * @param serviceName String, the service name  including extension
	 *
	 * @throws IOException, CmdException
	 */
	public void installService(String serviceName)
		throws IOException, CmdException {

		String  cmd      = null;
		String  cmdName  = null;
		String[] cmdParam = null;
		int      cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc        = new ProcUtl();
		int      countParam  = 0;

		// Only Red Hat and SUSE are handled. On any other distribution nothing runs, no exception
		// is thrown, and the last-command fields keep their previous values.
		if(linuxSystem.isRedHat()){
			cmdName = "/sbin/chkconfig";
			cmdParam     = new String[] { "--add", serviceName};
			countParam   = cmdParam.length;
			cmd          = cmdName;
			for (int i = 0; i < countParam; i++) {
				cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
			}
			// Stored before the run, so if execcmd throws IOException this holds the new command
			// while the return code and output still belong to the previous call.
			instanceCmd    = cmd;
			// execute command in running-from (cwd) directory
			cmdRc		   =  proc.execcmd(cmd, true, null, cmdOut, cmdErr);
			instanceCmdRc  = cmdRc;
			instanceCmdErr = cmdErr.toString();
			instanceCmdOut = cmdOut.toString();
			if (cmdRc != 0) {
				throw new CmdException(cmdRc, cmdName, cmdParam,
					cmdErr == null ? null : cmdErr.toString());
			}
		}
		else{
			if(linuxSystem.isSuse()){
				cmdName = "/sbin/insserv";
				// insserv takes the full script path, while chkconfig takes only the service name.
				cmdParam     = new String[] { Utilities.concatenateDirFile(linuxSystem.getInitScriptsDir(), serviceName)};
				countParam   = cmdParam.length;
				cmd          = cmdName;
				for (int i = 0; i < countParam; i++) {
					cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
				}
				instanceCmd    = cmd;
				// execute command in running-from (cwd) directory
				cmdRc		   =  proc.execcmd(cmd, true, null, cmdOut, cmdErr);
				instanceCmdRc  = cmdRc;
				instanceCmdErr = cmdErr.toString();
				instanceCmdOut = cmdOut.toString();
				if (cmdRc != 0) {
					throw new CmdException(cmdRc, cmdName, cmdParam,
						cmdErr == null ? null : cmdErr.toString());
				}
			}
		}
	}

	/**
	 * Uninstalls a service
	 * @param serviceName String, the service name
	 *
	 * @throws IOException, CmdException
	 */
	public void uninstallService(String serviceName)
		throws IOException, CmdException {

		String  cmd      = null;
		String  cmdName  = null;
		String[] cmdParam = null;
		int      cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc        = new ProcUtl();
		int      countParam  = 0;

		if(linuxSystem.isRedHat()){
			cmdName = "/sbin/chkconfig";
			cmdParam     = new String[] { "--del", serviceName};
			countParam   = cmdParam.length;
			cmd          = cmdName;
			for (int i = 0; i < countParam; i++) {
				cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
			}
			instanceCmd    = cmd;
			// execute command in running-from (cwd) directory
			cmdRc		   =  proc.execcmd(cmd, true, null, cmdOut, cmdErr);
			instanceCmdRc  = cmdRc;
			instanceCmdErr = cmdErr.toString();
			instanceCmdOut = cmdOut.toString();
			if (cmdRc != 0) {
				throw new CmdException(cmdRc, cmdName, cmdParam,
					cmdErr == null ? null : cmdErr.toString());
			}
		}
		else{
			if(linuxSystem.isSuse()){
				cmdName = "/sbin/insserv";
				cmdParam     = new String[] { "-r", Utilities.concatenateDirFile(linuxSystem.getInitScriptsDir(), serviceName)};
				countParam   = cmdParam.length;
				cmd          = cmdName;
				for (int i = 0; i < countParam; i++) {
					cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
				}
				instanceCmd    = cmd;
				// execute command in running-from (cwd) directory
				cmdRc		   =  proc.execcmd(cmd, true, null, cmdOut, cmdErr);
				instanceCmdRc  = cmdRc;
				instanceCmdErr = cmdErr.toString();
				instanceCmdOut = cmdOut.toString();
				if (cmdRc != 0) {
					throw new CmdException(cmdRc, cmdName, cmdParam,
						cmdErr == null ? null : cmdErr.toString());
				}
			}
		}
	}


	/**
	 * Checks if a service is installed
	 * @param serviceName String, the service name
	 *
	 * @throws IOException
	 */
	public boolean isServiceInstalled(String serviceName)
		throws IOException {

		String  cmd      = null;
		String  cmdName  = "";
		String[] cmdParam = null;
		int      cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc        = new ProcUtl();
		int      countParam  = 0;

		// Only Red Hat is checked; on every other distribution this returns false without running
		// anything.
		if(linuxSystem.isRedHat()){
			cmdName = "/sbin/chkconfig";
			cmdParam     = new String[] { "--list", serviceName};
			countParam   = cmdParam.length;
			cmd          = cmdName;
			for (int i = 0; i < countParam; i++) {
				cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
			}
			instanceCmd    = cmd;
			// execute command in running-from (cwd) directory
			cmdRc		   =  proc.execcmd(cmd, true, null, cmdOut, cmdErr);
			instanceCmdRc  = cmdRc;
			instanceCmdErr = cmdErr.toString();
			instanceCmdOut = cmdOut.toString();
			if (cmdRc != 0) {
				return false;
			}
			else  {
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if a service is running
	 * @param serviceName String, the service name
	 *
	 * @throws IOException, CmdException
	 */
	public boolean isServiceRunning(String serviceName)
		throws IOException, CmdException {

		boolean ret = false;
		// A result of -1 (several processes) or -2 (none) means not running; a PID counts as running.
		int  id = getProcessID(serviceName);

		if (id < 0) {
			ret = false;
		}
		else {
			ret = true;
		}

		return ret;
	}

    /**
		This function invokes the init script <scriptsdir>/<serviceName> <subcommand> command
		@param serviceName  the script file name w/o full path
		@param option  START, STOP, STATUS, RELOAD or RESTART; selects the subcommand passed to the script
	*/
    public void callInitDScript(String serviceName, int option) throws IOException, CmdException  {

    	String  cmd      = null;
    	String  cmdName  = Utilities.concatenateDirFile(linuxSystem.getInitScriptsDir(), serviceName);
    	int      cmdRc    = 0;
    	String[] cmdParam = null;

    	StringBuffer cmdOut  = new StringBuffer("");
    	StringBuffer cmdErr  = new StringBuffer("");

    	ProcUtl  proc        = new ProcUtl();
    	int      countParam  = 0;

    	switch (option) {
    	case START:
    		cmdParam     = new String[] { "start"};
    		break;
    	case STOP:
    		cmdParam     = new String[] { "stop"};
    		break;
    	case STATUS:
    		cmdParam     = new String[] { "status"};
    		break;
    	case RELOAD:
    		cmdParam     = new String[] { "reload"};
    		break;
    	case RESTART:
    		cmdParam     = new String[] { "restart"};
    		break;

    	default:
    		cmdParam     = new String[] { ""};
    		break;
    	}

    	countParam   = cmdParam.length;
    	// Only the script path is quoted; the subcommand words are appended as they are.
    	cmd          = shellQuote(cmdName);
    	for (int i = 0; i < countParam; i++) {
    		cmd            = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
    	}
    	instanceCmd    = cmd;
    	cmdRc          = proc.system(cmd, true, null, cmdOut, cmdErr);
    	instanceCmdRc  = cmdRc;
    	instanceCmdErr = cmdErr.toString();
    	instanceCmdOut = cmdOut.toString();
    	if (cmdRc != 0) {
    		throw new CmdException(cmdRc, cmdName, cmdParam,
    			cmdErr == null ? null : cmdErr.toString());
    	}
    }


	/**
	 * Stops a service
	 * @param serviceName String, the service name
	 *
	 * @throws IOException, CmdException
	 */
	public void stopService(String serviceName)
		throws IOException, CmdException {
		callInitDScript(serviceName, STOP);
	}


	/**
	 * Starts a service
	 * @param serviceName String, the service name
	 *
	 * @throws IOException, CmdException
	 */
	public void startService(String serviceName)
		throws IOException, CmdException {
		callInitDScript(serviceName, START);
	}

	/**
	 * Checks if a shared lib is registered
	 * @param soLibName String, the shared lib (.so file)
	 *
	 * @throws IOException
	 */
   public boolean isSoLibRegistered(String soLibName) throws IOException {
		// The pipeline status is grep's, so this is true when any line of the ldconfig cache
		// contains the name as a substring.
		String  cmdName  = new StringBuffer("/sbin/ldconfig -p | grep ").append(shellQuote(soLibName)).toString();
		int      cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc        = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
  	    instanceCmdRc  = cmdRc;
  	    instanceCmdErr = cmdErr.toString();
  	    instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			return false;
		}

		return true;
    }

	/**
	 * Return  process IDs using any file in a dir
	 * @param  dirName, directory that is to be searched for processes using any file in the given dir
	 * @return Array of process IDs
	 *
	 * @throws IOException, exception for command execution failures
	 */
	public int[] procsUsingFilesInDir (String dirName) throws IOException {

    	// The leading space makes the pattern match a path column in a maps line. cut takes the
    	// third /-field, so /proc/1234/maps gives 1234; /proc/1234/task/1235/maps also gives 1234,
    	// so one PID can appear more than once.
    	String cmd      = new StringBuffer("find /proc -name maps -type f | xargs grep -l ")
    				.append(shellQuote(" " + dirName)).append(" | cut -f 3 -d\"/\"").toString(); //find /proc -name maps -type f | xargs grep -l " /opt/sybase" | cut -f 3 -d"/"
    	int cmdRc    = 0;
    	StringBuffer cmdOut  = new StringBuffer("");
    	StringBuffer cmdErr  = new StringBuffer("");
    	ProcUtl  proc        = new ProcUtl();
    	int[] retPid = null;

    	// The command string is built before this check, but nothing runs for a null or empty
    	// name.
    	if ((dirName == null) || (dirName.length() == 0)) {
    		return null;
    	}

    	instanceCmd    = cmd;
    	cmdRc		   =  proc.system(cmd, true, null, cmdOut, cmdErr);
    	instanceCmdRc  = cmdRc;
    	instanceCmdErr = cmdErr.toString();
    	instanceCmdOut = cmdOut.toString();

    	// The exit code is not checked; only the output decides the result. Empty output, or
    	// output with no numeric line, returns null rather than an empty array.
    	if (cmdOut.toString().trim().length() == 0){
    		return null;
    	}

    	StringTokenizer processIds = new StringTokenizer(cmdOut.toString().trim(), "\n");
    	// Sized for every line; crtId counts only the lines that parse, and the array is trimmed
    	// to that count below.
    	int tempPid[] = new int[processIds.countTokens()];
    	int crtId = 0;
    	while (processIds.hasMoreTokens()){
    		try{
    			int pid = Integer.parseInt(processIds.nextToken());
    			tempPid[crtId++] = pid;
    		} catch (NumberFormatException numEx){
    			/**
    			 * Not a process ID, just continue
    			 */
    		}
    	}
    	if (crtId > 0){
    		retPid = new int[crtId];
    		System.arraycopy(tempPid, 0, retPid, 0, crtId);
    	}
    	return retPid;
	}


	public int[] procsUsingFilesInDir (File directory) throws IOException, CmdException {
		if (directory == null)
			return null;
		else
			return procsUsingFilesInDir (directory.getPath());
	}

	/**
	 * Return SOME process IDs using the same dir as the current cwd
	 * @param  File directory, processes running using the same cwd as this directory are listed.
	 *    This does not return ALL processes that have files open under this directory!
	 * @return Array of some of the process IDs that have the same cwd as passed directory
	 *
	 * @throws IOException
	 */
	public int[] procsUsingDirAsCWD (File directory) throws IOException {

	    StringBuffer cmdOut             = new StringBuffer("");
	    StringBuffer cmdErr             = new StringBuffer("");

	    int[]        retPid             = null;

	    if (directory == null)
	        return retPid;

	    String       dirName            = directory.getPath();

	    if (dirName == null || dirName.length() == 0) {
	        return retPid;
	    }

	    String       cmd                = new StringBuffer("find /proc -name cwd -type l")
		    .append(" | while read LINK; do if readlink $LINK | grep ")
		    .append(shellQuote("^" + dirName)).append(" ")
		    .append("; then PROCID=${LINK#/*/};echo ${PROCID%/*};").append("fi;done")
		    .toString();
	    int          cmdRc              = 0;
	    ProcUtl      proc               = new ProcUtl();

	    instanceCmd    = cmd;
	    cmdRc          = proc.system(cmd, true, null, cmdOut, cmdErr);
	    instanceCmdRc  = cmdRc;
	    instanceCmdErr = cmdErr.toString();
	    instanceCmdOut = cmdOut.toString();

	    if (cmdOut.toString().trim().length() == 0) {
	    	return null;
	    }

	    // The output also holds the paths grep printed on a match, and task entries such as
	    // /proc/1234/task/1235/cwd give 1234/task/1235. Both fail parseInt and are skipped,
	    // leaving only PIDs.
	    StringTokenizer processIds = new StringTokenizer(cmdOut.toString().trim(), "\n");
	    int tempPid[]              = new int[processIds.countTokens()];
	    int crtId                  = 0;

	    while (processIds.hasMoreTokens()) {
	    	try {
	    		int pid = Integer.parseInt(processIds.nextToken());
	    		tempPid[crtId++] = pid;
	    	} catch (NumberFormatException numEx){
	    		/**
	    		 * Not a process ID, just continue
	    		 */
	    	}
	    }

	    if (crtId > 0) {
	    	retPid = new int[crtId];
	    	System.arraycopy(tempPid, 0, retPid, 0, crtId);
	    }

	    return retPid;
	}

	/**
	 * Creates a local user
	 *
	 * @param userName  name of the user
	 * @throws CmdException  cmd execution failures
	 * @throw IOException  if IO problems encountered
	 */
	public void createUser(String userName) throws IOException, CmdException  {

		// If the user already exists, nothing else runs. Otherwise a plain useradd is tried, and
		// if it fails, useradd runs again with the group of the same name as primary group.
		String  cmdName  = new StringBuffer("id  ").append(shellQuote(userName))
				.append(" || useradd ").append(shellQuote(userName))
				.append("|| useradd ").append(shellQuote(userName))
				.append(" -g ").append(shellQuote(userName)).toString();
		int cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc  = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
		instanceCmdRc  = cmdRc;
		instanceCmdErr = cmdErr.toString();
		instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			throw new CmdException(cmdRc, cmdName,
				cmdErr == null ? null : cmdErr.toString());
		}
	}

	/**
	 * Creates a local group
	 *
	 * @param groupName  name of the group; if groupname has spaces, group name should be enclosed in /" character
	 * @throws CmdException  cmd execution failures
	 * @throw IOException  if IO problems encountered
	 */
	public void createGroup(String groupName) throws IOException, CmdException {

		// The adjacent quoted pieces join into one grep word: the name at the start of a line,
		// then optional spaces, then a colon. groupadd runs only when grep finds no such line.
		String  cmdName  = new StringBuffer("grep -E '^'").append(groupArg(groupName))
				.append("'[[:space:]]*:'").append(" /etc/group")
				.append(" || groupadd ").append(groupArg(groupName)).toString();
		int cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc  = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
		instanceCmdRc  = cmdRc;
		instanceCmdErr = cmdErr.toString();
		instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			throw new CmdException(cmdRc, cmdName,
				cmdErr == null ? null : cmdErr.toString());
		}

	}

	/**
	 * Adds a user to a local group
	 *
	 * @param userName  name of the user
	 * @param groupName  name of the group; if groupname has spaces, group name should be enclosed in /" character
	 * @throws CmdException  cmd execution failures
	 * @throw IOException  if IO problems encountered
	 */
	public void addUserToGroup(String userName, String groupName) throws IOException, CmdException {

		// awk reads id -Gn with RS=" ", so each group becomes one record. Every group except the
		// target is printed with a trailing comma, and the target is appended after the list. For
		// example, a user in "users wheel" with target dba gives usermod -G users,wheel,dba. A
		// target that is already in the list is not repeated.
		String  cmdName  = new StringBuffer("id -u ").append(shellQuote(userName))
				.append(" 1>/dev/null && GROUP_LIST=$(id ").append(shellQuote(userName))
				.append(" -Gn | awk -v g=").append(groupArg(groupName))
				.append(" '$1!=g{printf \"%s,\", $1}' RS=\" \")")
				.append(" && usermod -G ${GROUP_LIST}").append(groupArg(groupName))
				.append(" ").append(shellQuote(userName)).toString();
		int cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc  = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
		instanceCmdRc  = cmdRc;
		instanceCmdErr = cmdErr.toString();
		instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			throw new CmdException(cmdRc, cmdName,
				cmdErr == null ? null : cmdErr.toString());
		}

	}

	/**
	 * Deletes a local user
	 *
	 * @param userName  name of the user
	 * @throws CmdException  cmd execution failures
	 * @throw IOException  if IO problems encountered
	 */
	public void deleteUser(String userName) throws IOException, CmdException {

		// The exit status ignores userdel and depends only on whether the user still exists
		// afterwards. Deleting a user that was never there therefore succeeds.
		String  cmdName  = new StringBuffer("userdel ").append(shellQuote(userName))
				.append("; id -u ").append(shellQuote(userName)).append(" && exit 1 || exit 0").toString();
		int cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc  = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
		instanceCmdRc  = cmdRc;
		instanceCmdErr = cmdErr.toString();
		instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			throw new CmdException(cmdRc, cmdName,
				cmdErr == null ? null : cmdErr.toString());
		}
	}

	/**
	 * Deletes a local group
	 *
	 * @param groupName  name of the group; if groupname has spaces, group name should be enclosed in /" character
	 * @throws CmdException  cmd execution failures
	 * @throw IOException  if IO problems encountered
	 */
	public void deleteGroup(String groupName) throws IOException, CmdException {
		// The same check on /etc/group as in createGroup: the command fails only while a matching
		// group line remains, whatever groupdel returned.
		String  cmdName  = new StringBuffer("groupdel ").append(groupArg(groupName))
				.append("; grep -E '^'").append(groupArg(groupName))
				.append("'[[:space:]]*:' /etc/group && exit 1 || exit 0").toString();
		int cmdRc    = 0;

		StringBuffer cmdOut  = new StringBuffer("");
		StringBuffer cmdErr  = new StringBuffer("");

		ProcUtl  proc  = new ProcUtl();

		instanceCmd = cmdName;
		cmdRc       = proc.system(cmdName, true, null, cmdOut, cmdErr);
		instanceCmdRc  = cmdRc;
		instanceCmdErr = cmdErr.toString();
		instanceCmdOut = cmdOut.toString();

		if (cmdRc != 0) {
			throw new CmdException(cmdRc, cmdName,
				cmdErr == null ? null : cmdErr.toString());
		}
	}

}
