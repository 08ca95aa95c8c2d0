package com.ibm.itcins.ica1.utils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The installer's messages, read from a properties bundle of this package, its log file
 * (Utilities.getLogFileLongName) and its questions to the user on the console.
 */
public class ShowMessage
{
	private static final Set<String> loggedKeys = new HashSet<String>();
	private final String bundleName;

	private ShowMessage(String bundleName)
	{
		this.bundleName = bundleName;
	}

	/** @return the messages of the bundle with this name */
	public static ShowMessage gi(String bundleName)
	{
		return new ShowMessage(ShowMessage.class.getPackage().getName() + "." + bundleName);
	}

	/**
	 * @return the text for key, with {0}, {1}.. filled from args, in the given locale (null: the
	 *         default one)
	 */
	public String resolve(String key, String[] args, Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale);
		return MessageFormat.format(bundle.getString(key), (Object[]) args);
	}

	public static synchronized void writeLogOutput(String text)
	{
		try {
			PrintWriter log = new PrintWriter(new FileWriter(Utilities.getLogFileLongName(), true));
			log.println(text);
			log.close();
		} catch (IOException e) {
			System.err.println(text);
		}
	}

	/** Writes the text to the log the first time this key is given, and not again. */
	public static synchronized void writeLogOutputOnce(String key, String text)
	{
		if (loggedKeys.add(key)) {
			writeLogOutput(text);
		}
	}

	/**
	 * Shows the message on the console and asks whether to continue or exit.
	 * 
	 * @param parent the window to show the question over; none on the console
	 * @return 0 to continue, 1 to exit; defaultChoice when the answer is neither
	 */
	public int getUserInputContinueExit(Object parent, String message, int defaultChoice)
	{
		System.out.println(message);
		System.out.print("[c]ontinue / [e]xit: ");
		System.out.flush();
		String answer = null;
		try {
			answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
		}
		answer = answer == null ? "" : answer.trim().toLowerCase();
		if (answer.startsWith("c")) {
			return 0;
		}
		return answer.startsWith("e") ? 1 : defaultChoice;
	}
}
