package com.ibm.itcins.ica1.utils;

import java.io.IOException;

/**
 * A command that ended with a non-zero return code: the command line that ran and the error text
 * it wrote.
 */
public class CmdException extends IOException
{
	private final int rc;
	private final String command;

	public CmdException(int rc, String cmdName, String[] params, String err)
	{
		super(err);
		this.rc = rc;
		StringBuffer cmd = new StringBuffer(String.valueOf(cmdName));
		for (int i = 0; params != null && i < params.length; i++) {
			cmd.append(" ").append(params[i]);
		}
		command = cmd.toString();
	}

	public CmdException(int rc, String cmd, String err)
	{
		this(rc, cmd, null, err);
	}

	public CmdException(int rc, String[] cmd, String err)
	{
		this(rc, cmd[0], java.util.Arrays.copyOfRange(cmd, 1, cmd.length), err);
	}

	public String getCommand()
	{
		return command;
	}

	public String getMessage()
	{
		return "rc=" + rc + ": " + super.getMessage();
	}
}
