package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.StringTokenizer;

/**
 * Runs commands and collects what they write. execcmd runs a program directly (a command line is
 * split at white space); system runs a line through bash, so pipes, &&, $(...), loops and let
 * work. Standard output and standard error go to the two buffers, which may be the same one.
 */
public class ProcUtl
{
	/**
	 * @param cmd  program and arguments, split at white space
	 * @param wait wait for the command to end and collect its output; otherwise return 0 at once
	 * @param dir  the directory to run in; null runs in the running-from (cwd) directory
	 * @return the command's return code
	 * @throws IOException when the program cannot be started
	 */
	public int execcmd(String cmd, boolean wait, File dir, StringBuffer out, StringBuffer err) throws IOException
	{
		StringTokenizer words = new StringTokenizer(cmd);
		String[] cmdArray = new String[words.countTokens()];
		for (int i = 0; i < cmdArray.length; i++) {
			cmdArray[i] = words.nextToken();
		}
		return execcmd(cmdArray, wait, dir, out, err);
	}

	public int execcmd(String[] cmd, boolean wait, File dir, StringBuffer out, StringBuffer err) throws IOException
	{
		File outFile = File.createTempFile("procutl", ".out");
		File errFile = File.createTempFile("procutl", ".err");
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir).redirectOutput(outFile);
			if (out == err) {
				builder.redirectErrorStream(true);
			} else {
				builder.redirectError(errFile);
			}
			Process process = builder.start();
			if (!wait) {
				return 0;
			}
			int rc = process.waitFor();
			append(out, outFile);
			if (out != err) {
				append(err, errFile);
			}
			return rc;
		} catch (InterruptedException e) {
			throw new IOException("interrupted while running " + cmd[0]);
		} finally {
			outFile.delete();
			errFile.delete();
		}
	}

	public int system(String cmd, boolean wait, File dir, StringBuffer out, StringBuffer err) throws IOException
	{
		return execcmd(new String[] { "/bin/bash", "-c", cmd }, wait, dir, out, err);
	}

	private static void append(StringBuffer buffer, File file) throws IOException
	{
		if (buffer != null) {
			buffer.append(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
		}
	}
}
