/*
 * Runs Unix command-line tools (ls, ps, kill, chmod, ln, rm, mount, umount, df, su) through
 * ProcUtl to inspect symbolic links, find and stop processes, create links, mount and unmount file
 * systems and read a user's environment. Most methods that run a command build the command text,
 * run it, copy the command, exit code, stdout and stderr into the four instance fields, and then
 * parse the output; getCommand and getMessage read those fields back. The fields describe only the
 * latest run, and nested calls overwrite them: a failed mount calls isMountPointAvailable, which
 * calls isDirectoryMountPoint, so the fields then show the df run. The mount methods report
 * problems through a five-slot reason array whose slot 0 holds a status code.
 */
package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UNIXUtl extends Utl 
{
    /**
     * Text of the most recent command, set just before it runs so it is available even when the
     * run throws.
     */
    protected String instanceCmd;
    /**
     * Exit code of the most recent command, as returned by ProcUtl.
     */
    protected int instanceCmdRc;
    /**
     * The mount and umount methods send both streams into one buffer, so after them this field
     * holds the same text as instanceCmdOut.
     */
    protected String instanceCmdErr;
    protected String instanceCmdOut;
    public static final int OPENED_FILES = 100;
    public static final int ROOT_DIRECTORY = 101;
    public static final int CURRENT_WORKING_DIRECTORY = 102;

public UNIXUtl()
{
}

/**
 * Wraps the text in single quotes so the shell takes it as one literal word, and turns each
 * embedded quote into '\'' (close quote, escaped quote, reopen). Example: it's becomes 'it'\''s'.
 * A null argument becomes the text null through String.valueOf, giving 'null'.
 */
private static String shellQuote(String arg)
{
	String value = String.valueOf(arg);
	StringBuffer quoted = new StringBuffer("'");
	for (int i = 0; i < value.length(); i++)
	{
		char c = value.charAt(i);
		if (c == '\'')
		{
			quoted.append("'\\''");
		}
		else
		{
			quoted.append(c);
		}
	}
	return quoted.append('\'').toString();
}

public String getCommand()
{
	// Gives an empty string, not null, before any command has run.
	return instanceCmd==null?"":instanceCmd;
}

/**
 * After any recorded run both fields are non-null, so the usual result is stdout, a newline, then
 * stderr; with stdout "a" and empty stderr the result is "a\n".
 */
public String getMessage()
{
	if (instanceCmdOut!=null)
	{
		if (instanceCmdErr!=null)
		{
			return new StringBuffer(instanceCmdOut).append("\n").append(instanceCmdErr).toString();
		}
		else
		{
			return instanceCmdOut;
		}
	}
	else if (instanceCmdErr!=null)
	{
		return instanceCmdErr;
	}
	return "";
}
/**
 * Lists the name with ls -al and answers true only when the output is a single line whose first
 * character is 'l'. Names with whitespace, a failing ls (missing file) and multi-line output all
 * give false.
 */
public boolean isSymLink(String fileName) throws IOException
{
	String cmd = null;
	String cmdName = "/bin/ls";
	int cmdRc = 0;
	StringBuffer cmdOut = new StringBuffer("");
	StringBuffer cmdErr = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();
	StringTokenizer toks;
	int countParam = 0;

	if (fileName==null||fileName.trim().length()==0)
	{
		return false;
	}
	fileName=fileName.trim();

	// A name with whitespace would split into several ls arguments, so it is rejected here.
	toks = new StringTokenizer(fileName);
	if ( toks.countTokens()>1 )
	{
		return false;
	}
	// Dropping one trailing slash makes ls describe the link itself rather than list the directory
	// it points to; "/opt/x/" becomes "/opt/x".
	if (fileName.endsWith("/"))
	{
			fileName = fileName.substring(0,fileName.lastIndexOf("/"));
	}
	String[] cmdParam = {"-al" ,fileName};
	countParam = cmdParam.length;
	cmd = cmdName;
	for (int i = 0;i < countParam;i++)
	{
			cmd = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
	}
	instanceCmd = cmd;
	cmdRc = proc.execcmd(cmd,true,null,cmdOut, cmdErr);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdErr.toString();
	instanceCmdOut = cmdOut.toString();

	if (cmdRc!=0)
	{
		return false;
	}
	// A real directory lists its entries on several lines, so more than one line cannot be a
	// single link entry.
	toks = new StringTokenizer(cmdOut.toString(), "\n");
	if ( toks.countTokens()>1 )
	{
		return false;
	}
	// In long listing output the first character is the file type, and 'l' marks a symbolic link.
	if (cmdOut.toString().trim().indexOf("l")==0)
	{
		return true;
	}
	return false;
}
/**
 * Uses the same ls -al check as isSymLink, then reads the target from the text after the last
 * "->". Returns null for blank or multi-word names, a failing ls, multi-line output, a non-link
 * entry or a line with nothing after the arrow.
 */
public String getSymLinkTarget(String symLink) throws IOException
{
    String cmd = null;
    String cmdName = "/bin/ls";
    String[] cmdParam=null;
    int cmdRc = 0;
    StringBuffer cmdOut = new StringBuffer("");
    StringBuffer cmdErr = new StringBuffer("");
    ProcUtl proc =  new ProcUtl();
    StringTokenizer toks;
    int countParam = 0;

    if (symLink==null||symLink.trim().length()==0)
    {
            return null;
    }
    symLink=symLink.trim();

    toks = new StringTokenizer(symLink);
    if ( toks.countTokens()>1 )
    {
            return null;
    }
    if (symLink.endsWith("/"))
    {
            symLink = symLink.substring(0,symLink.lastIndexOf("/"));
    }

    cmdParam = new String[] {"-al", symLink};
    countParam = cmdParam.length;
    cmd = cmdName;
    for (int i = 0; i < countParam; i++)
    {
        cmd = new StringBuffer(cmd).append(" ").append(cmdParam[i]).toString();
    }

    instanceCmd = cmd;
    cmdRc = proc.execcmd(cmd, true, null, cmdOut, cmdErr);
    instanceCmdRc = cmdRc;
    instanceCmdErr = cmdErr.toString();
    instanceCmdOut = cmdOut.toString();

    if (cmdRc != 0)
    {
        return null;
    }
    toks = new StringTokenizer(cmdOut.toString(), "\n");
    if (toks.countTokens() > 1)
    {
        return null;
    }
    if (cmdOut.toString().trim().indexOf('l') == 0)
    {
        // Example: for the line "lrwxrwxrwx 1 u g 7 cur -> /opt/v2", begin points at "->" and
        // begin + 3 skips the arrow and its following space, giving "/opt/v2".
        int begin = cmdOut.toString().trim().lastIndexOf("->");
        int end = cmdOut.toString().trim().length();
        String targetName = null;

        // The arrow must not start the line, and at least one character must follow "-> ".
        if (begin > 0 && begin + 3 < end)
        {
            targetName = cmdOut.toString().trim().substring(begin + 3, end).trim();
            // A target that is an existing directory gets a trailing slash, so "/opt/v2" is
            // returned as "/opt/v2/"; a name already ending in '/' is left as is.
            if (new File(targetName).isDirectory() && targetName.lastIndexOf('/') != targetName.length() - 1)
            {
                    targetName = new StringBuffer(targetName).append('/').toString();
            }
            return targetName;
        }
        else
        {
            return null;
        }
    }
    return null;
}
/**
 * Lists the command lines of one user's processes, or of all processes when the user is null or
 * empty, and returns every line containing one of the ids as a whole word, each line followed by
 * "\n". An empty or null id array gives an empty buffer without running ps.
 */
public StringBuffer areProcessesRunning(String userName, String[] procStrIds) throws IOException,CmdException
{
    StringBuffer stdout = new StringBuffer();
    StringBuffer stderr = new StringBuffer();
    StringBuffer procRunning = new StringBuffer();

    if (procStrIds == null || procStrIds.length == 0)
    {
        return procRunning;
    }

    StringTokenizer processes;
    String psCmd;
    int psRc;

    if (userName != null && !userName.equals(""))
    {
        // The user name is quoted because it is spliced into shell text.
        psCmd = new StringBuffer("/bin/ps -U").append(shellQuote(userName)).append(" -o args").toString();
    }
    else
    {
        psCmd = "/bin/ps -e -o args";
    }

    psCmd = new StringBuffer("export COLUMNS=1000;").append(psCmd).toString();
    // a wide COLUMNS value keeps ps from cutting the command lines short

    ProcUtl proc = new ProcUtl();
    instanceCmd = psCmd;
    psRc = proc.system(psCmd, true, null, stdout, stderr);
    instanceCmdRc = psRc;
    instanceCmdErr = stderr.toString();
    instanceCmdOut = stdout.toString();

    // A positive exit code with no error text gives an empty result; with error text it becomes a
    // CmdException. Other exit codes fall through to parsing.
    if (psRc > 0)
    {
            if ( stderr.toString().trim().length() == 0 )
            {
                return procRunning;
            }
            throw new CmdException(psRc, psCmd, stderr == null ? null : stderr.toString());
    }
    processes = new StringTokenizer(stdout.toString(), "\n");
    while (processes.hasMoreTokens())
    {
        String process;
        int posBeg, posEnd, i, length ;

        process = processes.nextToken().trim();

        // Each line is added at most once: the break stops at the first id that matches.
        for (i = 0; i < procStrIds.length; i++)
        {
            // Only the first occurrence of the id in the line is tested.
            posBeg = process.indexOf(procStrIds[i]);
            length = procStrIds[i].length();
            posEnd = posBeg + length;
            // The match must start the line or follow a path separator or a space. Example with id
            // "java": "/usr/bin/java -jar a" passes because 'j' follows '/', while "myjava" fails
            // because 'j' follows 'y'.
            if (posBeg == 0 || posBeg > 0 &&
                (process.indexOf(File.separator,posBeg - 1) == posBeg-1 || process.indexOf(' ',posBeg-1) == posBeg-1))
            {
                // The match must also end the line or be followed by a character that is not a
                // letter or digit, so "javaw" does not match "java" but "java -jar" does.
                if (posEnd==process.length() || !Character.isLetterOrDigit(process.charAt(posEnd)))
                {
                    procRunning.append(new StringBuffer(process).append("\n").toString());
                    break;
                }
            }
        }
    }
    return procRunning;
}

/**
 * Looks up the command and arguments of the given pids and returns one {pid, command, arguments}
 * row per pid found, in the order of procIDs. Returns null for a null or empty array, when ps
 * fails with no error text, or when no pid is found.
 */
public String[][] getCommands(int[] procIDs) throws IOException,CmdException
{
	StringBuffer stdout = new StringBuffer();
    String tmpProcID = null;
    StringBuffer stderr = new StringBuffer();
    StringBuffer tmpArg = new StringBuffer();


	if (procIDs == null || procIDs.length == 0)
	{
		return null;
	}

    StringTokenizer processes;
    String psCmd;
    int psRc;
    String tmpPidList = "";

    // Builds a comma-separated pid list for ps -p; {12, 34} becomes "12,34".
    for (int ii = 0; ii < procIDs.length; ii++)
    {
        if (tmpPidList.equals(""))
        {
            tmpPidList=new StringBuffer().append(procIDs[ii]).append("").toString();
        }
        else
        {
            tmpPidList=new StringBuffer(tmpPidList).append(",").append(procIDs[ii]).append("").toString();
        }
    }
    // the output lists each process as "pid:command line"
    psCmd =
      new StringBuffer("export COLUMNS=1000;/bin/ps -p ").append(tmpPidList).append(" -o pid= -o args= | sed 's/^ *\\([0-9]*\\) /\\1:/'").toString(); // a wide COLUMNS value keeps ps from
                                                         // cutting the command lines short
    ProcUtl proc = new ProcUtl();
    // The sed step strips the leading blanks ps puts before each pid and turns the space after the
    // pid into a colon.
    instanceCmd = psCmd;
	
    psRc = proc.system(psCmd, true, null, stdout, stderr);
    instanceCmdRc = psRc;
    instanceCmdErr = stderr.toString();
    instanceCmdOut = stdout.toString();

    // A nonzero exit with no error text gives null; with error text it becomes a CmdException.
    if (psRc != 0)
    {
            if ( stderr.toString().trim().length() == 0 )
            {
                return null;
            }
        throw new CmdException(psRc, psCmd, stderr == null ? null : stderr.toString());
    }
    int itemsInTable = procIDs.length;
    // Keyed by the pid text from the ps output, so rows can be looked up later by pid.
    Hashtable hashProcIDs = new Hashtable(itemsInTable);
    processes = new StringTokenizer(stdout.toString(), "\n");
    while (processes.hasMoreTokens())
    {
        StringTokenizer process;
        int ii;

        // Only the first token is split at ':'; the rest of the line is read afterwards with "\n"
        // as delimiter, so colons inside the arguments are kept.
        process = new StringTokenizer(processes.nextToken(), ":");

        tmpArg.setLength(0);
        ii = 0;
        String tmpToken;
        String tmpCommand="";
        boolean found= true;
        while (process.hasMoreTokens())
        {
            if (ii == 0) // PID
            {
                tmpProcID = process.nextToken().trim();
				try {
					// The parse only checks the pid; a line whose first field is not a number sets
					// found to false and is left out.
					Integer.parseInt(tmpProcID);
				}
				catch(NumberFormatException nmbfEx) {
					found = false;
					break;
				}
            }
            else if (ii == 1) // CMD & ARGS
            {
				// After the pid token the tokenizer stands on the ':' separator, and because ':'
				// is no longer a delimiter, the token starts with it; substring(1) drops it.
				tmpToken = process.nextToken("\n").substring(1); // the rest of the line, colons included
                 // the text up to the first space is the command name,
                 // the rest belongs to the arguments

                 int indexFirstSpace = tmpToken.indexOf(' ');

                 // Example: "1234:/usr/bin/java -Xmx1g Main" gives command "/usr/bin/java" and
                 // arguments "-Xmx1g Main"; a line with no space gives the whole text as command
                 // and empty arguments.
                 if (indexFirstSpace >=0) {
                     tmpCommand= tmpToken.substring(0,indexFirstSpace).trim();
                     if (indexFirstSpace+1 < tmpToken.length())
                     {
                        tmpArg.append(tmpToken.substring(indexFirstSpace+1, tmpToken.length()));
                     }
                 } else {
                     tmpCommand= tmpToken.trim();
                 }
            }
            else
            {
                tmpArg.append(process.nextToken());
            }
            ii = ii + 1;
        }
		if (found) {
			hashProcIDs.put(tmpProcID, new String[] { tmpProcID, tmpCommand.trim(), tmpArg.toString().trim() } );
		}
    }
    // The array is sized by how many distinct pids were parsed, not by the length of procIDs.
    int count = hashProcIDs.size();
    String[][] procCommands = new String[count][];
    int jj = 0;
    for( int ii = 0; ii < procIDs.length; ii++) {
        // The key is rebuilt from the int, so it matches the trimmed decimal pid text from ps.
        // Removing the entry means a pid repeated in procIDs yields only one row.
        String[] tempArray = (String[]) hashProcIDs.remove(new StringBuffer("").append(procIDs[ii]).toString());
        if (tempArray != null )
		{
			procCommands[jj] = tempArray;
			jj++;
		}	
    }
	if (count==0) {
		return null;
	} else {
		return procCommands;
	}
}

public int [] getProcessIDs(String procStrId)
	throws IOException, CmdException
{
	return getProcessIDs(procStrId,null);
}

/**
 * Lists every process and returns the pids whose command line contains procStrId and, when
 * procStrIdExcept is given, does not contain it. Returns null when nothing matches; a failing ps
 * throws CmdException.
 */
public int [] getProcessIDs(String procStrId, String procStrIdExcept)
	throws IOException, CmdException
{
	StringBuffer stdout = new StringBuffer();
	String tmpProcID = null;
	StringBuffer stderr = new StringBuffer();
	StringBuffer command = new StringBuffer();


	String psCmd;

	// ps gets no filter; the full listing is filtered here in Java

	if ("".equals(procStrIdExcept)) {
		// An empty exclusion would match every line, since indexOf of "" is 0, and so exclude
		// every process; it is treated as no exclusion instead.
		procStrIdExcept = null;
	}

	// The sed step rewrites each line as "pid:command line" for the parsing below.
	psCmd = new String("export COLUMNS=1000;/bin/ps -e -o pid= -o args= | sed 's/^ *\\([0-9]*\\) /\\1:/'");

	// a wide COLUMNS value keeps ps from cutting the command lines short
      ProcUtl proc = new ProcUtl();
      instanceCmd = psCmd;
      int psRc = proc.system(psCmd, true, null, stdout, stderr);
      instanceCmdRc = psRc;
      instanceCmdErr = stderr.toString();
      instanceCmdOut = stdout.toString();
      if (psRc != 0)
      {
	      throw new CmdException(psRc, psCmd, stderr == null ? null
				     : stderr.toString());
      }
	StringTokenizer processes = new StringTokenizer(stdout.toString(),
                                                      "\n");
	// The line count is an upper bound on the matches; the array is trimmed to the real count at
	// the end.
	int[] ids = new int[processes.countTokens()];
	int crtId = 0;
	while (processes.hasMoreTokens())
	{
		StringTokenizer process;
		int i;

		process = new StringTokenizer(processes.nextToken(), ":");

		command.setLength(0);
		i = 0;
		while (process.hasMoreTokens())
		{
			if (i == 0) // PID
			{
				tmpProcID = process.nextToken().trim();
			}
			else
			{
				// The tokenizer stands on the ':' after the pid; reading to the end of the line
				// with "\n" as delimiter keeps colons in the command, and substring(1) drops the
				// separator.
				command.append(process.nextToken("\n").substring(1)); // the rest of the line, colons included
			}
			i = i + 1;
		}
		// A plain substring test: "java" matches "/usr/bin/javaw" as well, and an empty procStrId
		// matches every line.
		if (command.toString().indexOf(procStrId)>=0)
		{

			// if an exception is given, the process must not match it
			if (procStrIdExcept == null || command.toString().indexOf(procStrIdExcept) < 0)
			{
				try {
					// A pid that does not parse is skipped silently and does not use up a slot.
					ids[crtId] = Integer.parseInt(tmpProcID);
					crtId = crtId +1;
				}
				catch(NumberFormatException e) {
				}
			}
		}
	}
	if (crtId==0) {
		return null;
	}
	int[] procIds = new int[crtId];
	// Example: with 40 lines and 2 matches, the first 2 slots are copied into an array of length
	// 2.
	System.arraycopy(ids, 0, procIds, 0, crtId);
	return procIds;
}

/**
 * Finds the single process whose command line contains procStrId as a substring. Returns its pid,
 * -1 as soon as a second match is seen, or -2 when none matches; a failing ps throws CmdException.
 */
public int getProcessID (String procStrId)
	throws IOException, CmdException
{
	StringBuffer stdout = new StringBuffer();
	String procID = null;
	String tmpProcID = null;
	StringBuffer stderr = new StringBuffer();
	StringBuffer command = new StringBuffer();


	String psCmd;

	// ps gets no filter; the full listing is filtered here in Java

	psCmd = new String("export COLUMNS=1000;/bin/ps -e -o pid= -o args= | sed 's/^ *\\([0-9]*\\) /\\1:/'");

	// a wide COLUMNS value keeps ps from cutting the command lines short

    ProcUtl proc = new ProcUtl();
    instanceCmd = psCmd;
	int psRc = proc.system(psCmd, true, null, stdout, stderr);
    instanceCmdRc = psRc;
    instanceCmdErr = stderr.toString();
    instanceCmdOut = stdout.toString();

	if (psRc != 0)
	{
		throw new CmdException(psRc, psCmd, stderr == null ? null
				       : stderr.toString());
	}

	StringTokenizer processes = new StringTokenizer(stdout.toString(),
							"\n");
	while (processes.hasMoreTokens())
	{
		StringTokenizer process;
		int i;

		process = new StringTokenizer(processes.nextToken(), ":");

		command.setLength(0);
		i = 0;
		while (process.hasMoreTokens())
		{
			if (i == 0) // PID
			{
				// The pid text is not trimmed here; the trim happens when it is finally converted.
				tmpProcID = process.nextToken();
			}
			else
			{
				command.append(process.nextToken("\n").substring(1)); // the rest of the line, colons included
			}
			i = i + 1;
		}
		if (command.toString().indexOf(procStrId)>=0)
		{
            // Returning on the second match means the remaining lines are never scanned.
            if (procID == null)
            {
                procID = tmpProcID;
            }
            else
            {
                return -1; //more than one process
            }
        }
	}
	if (procID == null)
	{
		return -2;
	}
	return new Integer(procID.trim()).intValue();
}
/**
 * Runs a shell script that sends TERM, waits, and sends KILL only if the process is still present
 * after checks at about 0, 1 and 4 seconds. The script's last line exits 1 when the pid still
 * exists afterwards, which turns into a CmdException; a pid that is already gone succeeds.
 */
public void killProc(int procID) throws IOException, CmdException
{
	StringBuffer stdout = new StringBuffer();
	StringBuffer stderr = new StringBuffer();
	// Shell loop that runs /bin/sleep 0 thirty times, giving the signal a short moment to take
	// effect before the next check.
	String usleep = "ii=0; while [ $ii -lt 30 ]; do let ii=$ii+1;/bin/sleep 0; done \n";

	// Pids 0, 1 and negative values are ignored without running anything.
	if (procID <=1 ) return; // never kill process 1 or an unset id
	String killCmd =
		new StringBuffer("if /bin/ps -fp ").append(procID).append(" >/dev/null 2>&1; then \n")
	  .append("\t/bin/kill -TERM ").append(procID).append("\n")
	  .append("\t").append(usleep)
	  .append("\tif /bin/ps -fp ").append(procID).append(" >/dev/null 2>&1 && "
								 + "/bin/sleep 1 && /bin/ps -fp ").append(procID).append(" >/dev/null 2>&1"
																	  + " && /bin/sleep 3 && /bin/ps -fp ").append(procID).append(" >/dev/null 2>&1; then \n")
	  .append("\t\t/bin/kill -KILL ").append(procID).append("\n")
	  .append("\t\t").append(usleep)
	  .append("\tfi\n")
	  .append("fi\n")
	  .append("/bin/ps -fp ").append(procID).append(" >/dev/null 2>&1 && exit 1 || exit 0\n")
	  .toString();
    ProcUtl proc = new ProcUtl();
    instanceCmd = killCmd;
	// Exit code 0 means the pid is gone, either before or after the signals.
	int killRc = proc.system(killCmd, true, null, stdout, stderr);
    instanceCmdRc = killRc;
    instanceCmdErr = stderr.toString();
    instanceCmdOut = stdout.toString();

	if (killRc!=0)
	{
		throw new CmdException(killRc, killCmd, new String[] {killCmd},
				       stderr == null ? null : stderr.toString());
	}
}

/**
 * Recursively grants read and execute permission to all users below dir with chmod -R a+rx. A null
 * or blank dir returns without running anything; a nonzero exit throws CmdException.
 */
public void setExecutePermisions(String dir) throws IOException, CmdException
{
	StringBuffer cmdOut = new StringBuffer("");
	StringBuffer cmdErr = new StringBuffer("");
	ProcUtl proc = new ProcUtl();

	if (dir == null || dir.trim().equals(""))
	{
		return;
	}

	String chmodCmd =
		new String(new StringBuffer("/bin/chmod -R a+rx ")
			   .append(dir).toString());

        instanceCmd = chmodCmd;
	int cmdRc = proc.execcmd(chmodCmd, true, null, cmdOut, cmdErr);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdErr.toString();
	instanceCmdOut = cmdOut.toString();

	if (cmdRc != 0)
	{
		throw new CmdException(cmdRc, chmodCmd, cmdErr == null ? null
				       : cmdErr.toString());
	}
}

/**
* Method createSymLink().
* @param target - target to link to
* @param linkName - name of link to be created
* @param options - recovery options in case a link with the proposed name already exists
* @throws CmdException
* @throws java.io.IOException
*/
public void createSymLink(String target
						   ,String linkName
						   ,String options
						   ) throws IOException,CmdException
{
	String cmd = "";
	StringBuffer cmdOut = new StringBuffer();
	StringBuffer cmdErr = new StringBuffer();
	ProcUtl proc = new ProcUtl();
	// Clearing the command text first means a call that returns early for a null or empty target
	// leaves getCommand empty, while getMessage still shows the previous run.
	instanceCmd = cmd;

	if (target == null || target.equals(""))
	{
		return;
	}

	if (linkName == null)
	{
		// With "." as link name, ln places the link in the current directory under the target's
		// base name.
		linkName = ".";
	}

	// "fn" and "nf" remove an existing link to a directory and then use ln -sf; "f" uses ln -sf
	// alone; null or any other value leaves cmd empty, so the plain ln -s below is used, which
	// fails if the link name already exists.
	if (options!=null)
	{
		if (options.equals("fn") || options.equals("nf") )
		{
			File linkNameFile = new File(linkName);
			// isSymLink runs ls, so it also overwrites the instance fields before the ln command
			// is recorded.
			if (linkNameFile.isDirectory() && isSymLink(linkName))
			{
				// remove an existing link to a directory so ln replaces it
				linkNameFile.delete();
			}
			// Both paths are quoted because the command is run as shell text.
			cmd = new StringBuffer("/bin/ln -sf ")
									   .append(shellQuote(target))
									   .append(" ")
									   .append(shellQuote(linkName))
									   .toString();
		}
		else if (options.equals("f") )
		{
				cmd = new StringBuffer("/bin/ln -sf ")
										   .append(shellQuote(target))
										   .append(" ")
										   .append(shellQuote(linkName))
										   .toString();
		}
	}

	// Reached with an empty cmd when options is null or not one of the recognised values.
	if (cmd.equals(""))
	{
		cmd = new StringBuffer("/bin/ln -s ")
								   .append(shellQuote(target))
								   .append(" ")
								   .append(shellQuote(linkName))
								   .toString();
	}

	instanceCmd = cmd;
	int cmdRc = proc.system(cmd,true,null,cmdOut,cmdErr);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdErr.toString();
	instanceCmdOut = cmdOut.toString();

	// A nonzero exit from ln becomes a CmdException carrying ln's error text.
	if (cmdRc!=0)
	{
		throw new CmdException(cmdRc, cmd, cmdErr ==null ? null:cmdErr.toString());
	}
}

public void createSymLink(String target
						   ,String linkName
						   ) throws IOException,CmdException
{
	// No recovery options, so an existing link name makes ln fail.
	createSymLink(target, linkName,null);
}

public void installService(String serviceName) throws IOException, CmdException
{
	//NOP
}

public void uninstallService (String serviceName) throws IOException, CmdException
{
	//NOP
}

/**
 * Reports true without checking anything.
 */
public boolean isServiceInstalled(String serviceName) throws IOException
{
	return true; //NOP
}

/**
 * True only when exactly one process command line contains the service name: getProcessID gives -1
 * for several matches and -2 for none, and both count as not running.
 */
public boolean isServiceRunning(String serviceName)
        throws IOException, CmdException
{
	int id = -2;
	id = getProcessID(serviceName);

	if (id < 0) // no process, or more than one process, matching this name
	{
                return false;
	}
	return true;
}

public void callInitDScript(String serviceName, int option) throws IOException, CmdException
{
	//NOP
}

public void stopService(String serviceName) throws IOException, CmdException
{
	//NOP
}

public void startService(String serviceName) throws IOException, CmdException
{
	//NOP
}

public boolean isSoLibRegistered(String soLibName)
	throws IOException
{
	// Reports true without checking anything.
	return true; //NOP
}

/**
 * Deletes dir and everything below it with rm -rf. A null dir returns at once; output goes to the
 * caller's buffers and the instance fields are not updated.
 */
public void rmdir(String dir, StringBuffer stdout, StringBuffer stderr)
	throws IOException
{
	if (dir == null)
	{
		return;
	}

	int rmdirRc = 1;
	ProcUtl proc = new ProcUtl();
	// The path is passed as its own array element rather than joined into a command string.
	String[] rmdirCmd = new String[3];
	rmdirCmd[0] = "/bin/rm";
	rmdirCmd[1] = "-rf";
	rmdirCmd[2] = dir;

	rmdirRc = proc.execcmd(rmdirCmd, true, null, stdout, stderr);
        try
        {
            // The CmdException is thrown and caught right here so its command and message text
            // form the message of the IOException, which is all the caller sees.
            if (rmdirRc != 0)
            {
                    throw new CmdException(rmdirRc, rmdirCmd[0],
                                           new String[] {rmdirCmd[1],rmdirCmd[2]
                            }, stderr == null? null : stderr.toString());
            }
        }
        catch (CmdException cmdE)
        {
            throw new IOException(new StringBuffer(String.valueOf(cmdE.getCommand())).append("\n").append(cmdE.getMessage()).toString());
        }
}
public int [] procsUsingFilesInDir (String dirName) throws IOException,
	CmdException
{
	// Returns null here; isMountPointAvailable treats null as no process holding files open.
	return null;
}

public int [] procsUsingFilesInDir (File dirName) throws IOException,
	CmdException
{
	return null;
}

public int [] procsUsingDirAsCWD (File dirName) throws IOException,
	CmdException
{
	// Returns null here; isMountPointAvailable treats null as no process using the directory as
	// its working directory.
	return null;
}

/**
 * Mounts device on dirName and returns an empty array on success. On failure it returns a
 * five-slot reason array: slot 0 is 1 for a missing device or 3 for a failed mount, slot 4 the
 * combined mount output, and slots 1 to 3 whatever isMountPointAvailable found.
 */
public Object[] mount(String device, String dirName, String options)
	throws IOException
{
	String cmd = null;
	String cmdName;
	Object[] reason = new Object[5];
	String[] cmdParam;
	int cmdRc = 0;
	StringBuffer cmdOut = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();
	int countParam = 0;

    // Only the os.name values AIX and Linux (compared in upper case) select a mount command path.
    String osName = System.getProperty("os.name","").toUpperCase();
    if (osName.equals("AIX"))
    {
		cmdName = "/usr/sbin/mount";
    }
	else if (osName.equals("LINUX"))
    {
        cmdName = "/bin/mount";
    }
    else
    {
		cmdName = null;
    }


	if (device!=null)
	{
		device = device.trim();
		// All trailing slashes are stripped: "/dev/cd0//" becomes "/dev/cd0", and "/" becomes
		// empty and is then rejected with code 1.
		while ( device.endsWith("/") )
		{
			device=device.substring(0,device.length()-1);
		}
	}

	if (device==null || device.trim().length()==0)
	{
		reason[0] = new Integer(1);
		return reason;
	}

	if (dirName!=null)
	{
		dirName = dirName.trim();
		while ( dirName.endsWith("/") )
		{
			dirName=dirName.substring(0,dirName.length()-1);
		}
	}

	// Options are split on whitespace and each word quoted on its own, so "-o ro" becomes '-o'
	// 'ro' and stays two arguments.
	if (options!=null)
	{
		StringBuffer quotedOptions = new StringBuffer();
		StringTokenizer optionToks = new StringTokenizer(options);
		while (optionToks.hasMoreTokens())
		{
			if (quotedOptions.length() > 0)
			{
				quotedOptions.append(" ");
			}
			quotedOptions.append(shellQuote(optionToks.nextToken()));
		}
		cmdParam = new String[] { quotedOptions.toString(),shellQuote(device),shellQuote(dirName)};
	}
	else
	{
		cmdParam = new String[] { shellQuote(device),shellQuote(dirName)};
	}
	countParam = cmdParam.length;
	cmd = cmdName;
	for (int i = 0;i < countParam;i++)
	{
		cmd = new StringBuffer(String.valueOf(cmd)).append(" ").append(cmdParam[i]).toString();
	}
	instanceCmd = cmd;
	// The same buffer takes stdout and stderr, so reason[4] holds both interleaved.
	cmdRc = proc.system(cmd,true,null,cmdOut, cmdOut);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdOut.toString();
	instanceCmdOut = cmdOut.toString();

	if ( cmdRc!=0 )
	{
		// isMountPointAvailable resets slots 0 to 3 and runs df, so the instance fields then
		// describe df rather than mount.
		boolean availableMountPoint = isMountPointAvailable(dirName, reason);

//a directory already mounted from the same device counts as success
		if ( !availableMountPoint && reason[1]!=null && ((String)reason[1]).equals(device) )
		{
			// Example: mounting /dev/cd0 on /mnt/cd when it is already mounted there fails, but df
			// reports /dev/cd0 for /mnt/cd, so success is returned.
			return new Object[0];
		}

		// Overwrites the status code set by isMountPointAvailable with 3 for a failed mount.
		reason[0] = new Integer(3);
		reason[4] = cmdOut.toString();
		return reason;
	}
	return new Object[0];
}

/**
 * Unmounts device from every mount point, running umount again while getMountedPoints still lists
 * one. Returns an empty array when nothing is left mounted, or when a failing umount leaves a
 * mount point not owned by this device; otherwise {mountPoint, reason}.
 */
public Object[] umountDevice( String device ) throws IOException
{
	Object[] retValue=new Object[0];
	StringBuffer cmdOut = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();

	// A null or blank device is treated as nothing to unmount.
	if (device == null || device.trim().length() == 0)
	{
		return new Object[0];
	}

	device = device.trim();
	while ( device.endsWith("/") )
	{
		device = device.substring(0,device.length()-1);
	}


	String specificUMount;
    String osName = System.getProperty("os.name","").toUpperCase();
    if (osName.equals("AIX"))
    {
		specificUMount = "/usr/sbin/umount ";
    }
	else if (osName.equals("LINUX"))
    {
        specificUMount = "/bin/umount ";
    }
    else
    {
		specificUMount = null;
    }
	String[][] mountPoints;
	// Each pass re-reads the mount table, so a device mounted on several points is unmounted once
	// per pass until none remain.
	while( (mountPoints = getMountedPoints(device)).length > 0 )
	{
		String cmd = new StringBuffer().append(specificUMount).append(shellQuote(device)).toString();
		cmdOut=new StringBuffer("");
		// The umount run itself is not recorded in the instance fields; only the getMountedPoints
		// runs are.
		int cmdRc = proc.system(cmd,true,null, cmdOut, cmdOut);
		if ( cmdRc!=0 )
		{
			// The table is re-read because the failed umount may still have removed the last mount
			// point.
			mountPoints = getMountedPoints(device);
			int ii = mountPoints.length - 1;
			if (ii < 0) //if no more mount points for the device
			{
				return new Object[0];
			}
			Object[] reason = new Object[5];
			// Only the last mount point listed is checked and reported.
			boolean availableMountPoint = isMountPointAvailable(mountPoints[ii][0], reason);
			reason[0] = new Integer(3);

			reason[4] = cmdOut.toString();
//report the mount point when it is still mounted from this device
			if (!availableMountPoint && reason[1]!=null && ((String)reason[1]).equals(device)) {
				// Unlike umountDirectory, slot 0 here holds the mount point, not the device.
				retValue = new Object[2];
				retValue[0]=mountPoints[ii][0];
				retValue[1]=reason;
				return retValue;
			}
			return new Object[0];
		}
	}
	return retValue;
}

/**
 * Unmounts dirName and returns an empty array on success, when the directory turns out to be
 * available, or when no device is known for it; otherwise {device, reason} with reason[0] set to 3
 * and reason[4] the umount output.
 */
public Object[] umountDirectory(String dirName)
	throws IOException, CmdException
{
	Object[] retValue=new Object[2];
	StringBuffer cmdOut = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();
	String cmd;

	if (dirName!=null)
	{
		dirName = dirName.trim();
		while ( dirName.endsWith("/") )
		{
			dirName=dirName.substring(0,dirName.length()-1);
		}
	}

    String osName = System.getProperty("os.name","").toUpperCase();
    // Only AIX and Linux select an umount path; trailing slashes were stripped above so the path
    // matches the mount point.
    if (osName.equals("AIX"))
	{
		cmd = new StringBuffer("/usr/sbin/umount ").append(shellQuote(dirName)).toString();
	}
	else if (osName.equals("LINUX"))
	{
		cmd = new StringBuffer("/bin/umount ").append(shellQuote(dirName)).toString();
	}
    else
    {
		cmd = null;
    }
	instanceCmd = cmd;
	// Both streams go into one buffer, so instanceCmdErr and instanceCmdOut end up equal.
	int cmdRc = proc.system(cmd,true,null,cmdOut,cmdOut);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdOut.toString();
	instanceCmdOut = cmdOut.toString();

	if ( cmdRc != 0 )
	{
		Object[] reason = new Object[5];
		boolean availableMountPoint = isMountPointAvailable(dirName, reason);
		reason[0] = new Integer(3);
		reason[4] = cmdOut.toString();

		// An available directory is not a mount point and not in use, so the failure is not
		// reported.
		if ( availableMountPoint)
		{
			return new Object[0];
		}

//without a known device nothing is reported
		if (reason[1]==null)
		{
			return new Object[0];
		}

		// Slot 0 holds the device that df reports for the directory.
		retValue[0]=reason[1];
		retValue[1]=reason;
		return retValue;
	}
	return new Object[0];
}

/**
 * Returns one {mount point as listed, canonical mount point} pair for each place the device is
 * mounted, or an empty array when there is none, when the device is blank, or on other systems.
 * The exit code is ignored; only the parsed output counts.
 */
public String[][] getMountedPoints(String device)
	throws IOException
{
	String cmd = null;
    Vector tempRetValue = new Vector();

	int cmdRc = 0;
	StringBuffer cmdOut = new StringBuffer("");
	StringBuffer cmdErr = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();

	if (device==null || device.trim().length()==0)
	{
		return new String[0][0];
	}

    String osName = System.getProperty("os.name","").toUpperCase();
    if ( osName.equals("AIX") )
    {
		// On AIX, df -kP lines are split wherever blanks precede a number, a percentage or a dash,
		// so $1 is the file system and $NF the mount point. Example: "/dev/hd4 1048576 500000
		// 548576 48% /" prints "/dev/hd4; /".
		cmd = new StringBuffer("df -kP  | awk 'BEGIN{FS=\"([ \\t]+[0-9]+[%]*)|([ \\t]+-)\"}{print $1\";\" $NF}' | grep ").append(shellQuote(device)).toString();
	}
	else if (osName.equals("LINUX"))
	{
		// On Linux the awk program prints the words before "on" as device and the words between
		// "on" and "type" as mount point, each followed by a space, which the trim below removes.
		// Example: "/dev/sdb1 on /mnt/data type ext4 (rw)" prints "/dev/sdb1 ;/mnt/data ".
		cmd = new StringBuffer("mount | awk '{i=1;while(i<=NF && $i!=\"on\") {printf\"%s \",$i;i++}i++;printf \";\"; while(i<=NF && $i!=\"type\") {printf \"%s \",$i;i++} printf \"\\n\"}'|grep ").append(shellQuote(device)).toString();
	}
    else
    {
        cmd = null;
    }


	instanceCmd = cmd;
	cmdRc = proc.system(cmd,true,null,cmdOut,cmdErr);
	instanceCmdRc = cmdRc;
	instanceCmdErr = cmdErr.toString();
	instanceCmdOut = cmdOut.toString();

	if (cmdOut.toString().trim().length()!=0)
	{
		StringTokenizer lines = new StringTokenizer(cmdOut.toString(),"\n");

		while ( lines.hasMoreTokens() )
		{
			// Each line is "device;mount point"; a line missing a field leaves that field empty
			// and is then skipped.
			StringTokenizer fields = new StringTokenizer(lines.nextToken(),";");

			String devField = "";
			String mountField = "";



			if (fields.hasMoreTokens()) {
				devField = fields.nextToken().trim();
			}

			if (fields.hasMoreTokens())	{
				mountField = fields.nextToken().trim();
			}

			if (!mountField.equals("") && devField.equals(device)) { // grep also matches longer device names
				// The canonical path resolves links and relative parts, so callers can compare it
				// with other canonical paths.
				tempRetValue.add(new String[] {mountField, new File(mountField).getCanonicalPath()} );
			}
		}
	}
	String[][] retValue;

	if (tempRetValue.size() > 0) {
		retValue = new String[tempRetValue.size()][2];
		int ii = 0;
		for (Enumeration elements = tempRetValue.elements( ); elements.hasMoreElements(); ) {
			retValue[ii] = (String[]) elements.nextElement();
			ii++;
		}
	}
	else {
		// A zero-length array, so callers can test length without a null check.
		retValue = new String[0][];
	}
	return retValue;
}

/**
 * Answers true only when dirName is an existing directory that is neither a mount point nor in use
 * by a process. Slots 0 to 3 of reason, as far as the array reaches, are filled: 0 is the status
 * (0 available, 1 not a directory, 2 mount point or in use), 1 the mounted device, 2 and 3 the
 * process lists. Slot 4 is never touched here.
 */
public boolean isMountPointAvailable(String dirName, Object[] reason)
	throws IOException, CmdException
{
	boolean isMountPoint = false;
	StringBuffer device = new StringBuffer("");
	int[] cwd = null,openedFiles = null;
	int length=0;

	if (reason!=null)
	{
		// Only the first four slots are managed; a null reason leaves length 0 and every write
		// below is skipped.
		length = reason.length > 4?4:reason.length;
	}

	// The switch has no breaks, so entering at a case runs every lower one: length 4 clears slots
	// 3, 2 and 1 and sets slot 0 to 0, while length 2 clears only slot 1 and sets slot 0.
	if (reason!=null)
	switch (length)
	{
	case 4:
	  reason[3] = null;
	case 3:
	  reason[2] = null;
	case 2:
	  reason[1] = null;
	case 1:
	  reason[0] = new Integer(0);
	  }


	if ( dirName == null || dirName.length() == 0 || !(new File( dirName )).isDirectory() )
	{
		if (length > 0) reason[0] = new Integer(1);
		return false;
	}
	// The process lookups get the canonical path, so a link to the directory is checked as the
	// real directory.
	String realDirName = new File(dirName).getCanonicalPath();

	isMountPoint = isDirectoryMountPoint(dirName, device);
	// The device is recorded only when the directory is itself a mount point and df named a
	// device.
	if (isMountPoint && length > 1 && device.toString().trim().length() > 0) reason[1] = device.toString().trim();

	if ((cwd = procsUsingDirAsCWD( new File( realDirName ))) != null && length > 2) reason[2] = cwd;
	if ((openedFiles = procsUsingFilesInDir( new File( realDirName ))) != null && length > 3) reason[3] = openedFiles;

	// A null result from either lookup means no process was found for that check.
	if ( !isMountPoint && cwd == null && openedFiles == null)
	{
		return true;
	}

	//the directory is a mount point or is in use by processes
	if (length > 0) reason[0] = new Integer(2);
	return false;
}

/**
 * Asks df which file system holds dirName and answers true when its mount point is dirName itself.
 * When a buffer is given it is cleared first and then receives the df device name, even when the
 * answer is false.
 */
public boolean isDirectoryMountPoint(String dirName, StringBuffer device)
	throws IOException
{
	String cmd;
	StringBuffer stderr = new StringBuffer();
	StringBuffer stdout = new StringBuffer();

    if (device!=null)
    {
        device.setLength(0);
    }

    String deviceName;
    String mountPoint;

    // A null, empty or non-directory name gives false without running df; device stays cleared.
    if ( dirName == null || dirName.length() == 0 || !(new File(dirName)).isDirectory() )
    {
        return false;
    }

    // The awk program sits in shell double quotes, so its dollar signs and inner quotes are
    // backslash-escaped to reach awk unchanged; the split is the same as in getMountedPoints.
    cmd = new StringBuffer("/bin/df -kP ")
									   .append(shellQuote(dirName))
									   .append("  | awk \"BEGIN{FS=\\\"([ \\t]+[0-9]+[%]*)|([ \\t]+-)\\\"}{print \\$1 \\\";\\\" \\$NF}\"") // prints "device;mount point"
									   .toString();

    ProcUtl proc = new ProcUtl();
    instanceCmd = cmd;
    int cmdRc = proc.system(cmd, true, null, stdout, stderr);
	instanceCmdRc = cmdRc;
	instanceCmdErr = stderr.toString();
	instanceCmdOut = stdout.toString();

    StringTokenizer lines = new StringTokenizer(stdout.toString(), "\n");
    // The exit code is not checked; fewer than a header plus one data line, as when df fails,
    // gives false.
    if (lines.countTokens()<2)
    {
        return false;
    }
    lines.nextToken(); //first line is header

	StringTokenizer fields = new StringTokenizer(lines.nextToken(), ";");

	mountPoint = "";
	deviceName = "";



	if (fields.hasMoreTokens()) {
		deviceName = fields.nextToken().trim();
	}

	if (fields.hasMoreTokens()) {
		mountPoint = fields.nextToken().trim();
	}

	if (device!=null)
	{
		device.append(deviceName);
	}
	// Compared literally first, then canonically: "/mnt/cd/" and "/mnt/cd" match canonically,
	// while "/mnt/cd/sub" on the /mnt/cd file system does not match and gives false.
	if (dirName.equals(mountPoint) || new File( dirName ).getCanonicalPath().equals(new File( mountPoint ).getCanonicalPath() ))
	{
		return true;
	}
	return false;
}

public boolean isDeviceCD( String deviceName )
	throws IOException, CmdException
{
    // Reports true without checking anything.
    return true;
}

/**
 * Reads a variable as seen by userName's login environment, by running su - userName -c "echo
 * $varName". Returns null for a null or empty variable or user name, the trimmed output otherwise
 * (empty for an unset variable), and throws CmdException on a nonzero exit.
 */
public String getEnvironmentVariable( String varName, String userName ) throws IOException, CmdException
{
	int cmdRc = 0;
	StringBuffer cmdOut = new StringBuffer("");
	StringBuffer cmdErr = new StringBuffer("");
	ProcUtl proc =  new ProcUtl();

	if (varName == null || varName.length() == 0)
	{
		return null;
	}

    if (userName == null || userName.length() == 0)
    {
        return null;
    }

	// The command goes as an argument array, so the whole echo text reaches su as one argument and
	// the shell started by su expands the variable.
	String[] cmdParam = new String[5];
    cmdParam[0] = "su";
	cmdParam[1] = "-";
	cmdParam[2] = userName;
	cmdParam[3] = "-c";

	cmdParam[4]= //note: 'echo $'varName
		new StringBuffer ("echo $").append(varName).toString();
	// The recorded command is the arguments joined with spaces and starts with a leading space.
	instanceCmd = "";
	for (int i = 0;i < cmdParam.length;i++)
	{
        instanceCmd = new StringBuffer(instanceCmd).append (" ").append (cmdParam[i]).toString();
	}
	cmdRc = proc.execcmd(cmdParam, true, null, cmdOut, cmdErr);
	instanceCmdRc =cmdRc;
	instanceCmdErr = cmdErr.toString();
	instanceCmdOut = cmdOut.toString();
	if ( cmdRc!=0 )
	{
		throw new CmdException(cmdRc , cmdParam, cmdErr ==null ? null:cmdErr.toString());
	}
	// Trimming removes the newline echo prints after the value.
	return cmdOut.toString().trim();
}

}
