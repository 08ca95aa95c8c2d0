/*
 * Tests what LINUXCimomActions inherits for dealing with a previous installation. One part lists
 * the processes that run from its directory, in a fixed order. The other is
 * cleanCimomPreviousInstallation, which saves the configuration to temp/icattmp, runs the old
 * uninstaller and erases the old packages. setUp gives each test a fresh directory and temp
 * directory and sets saveConfiguration to Yes. The processes are copies of /bin/sleep under chosen
 * names, and the uninstaller's java is a shell script that writes down its arguments and exits
 * with a chosen code. tearDown kills the processes and removes the packages and directories.
 */
package com.ibm.itcins.ica2;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import com.installshield.wizard.service.WizardServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A previous installation: its processes and its removal, as LINUXCimomActions inherits them. */
public class UNIXCimomActionsTest
{
    private final WizardServices services = new WizardServices();
    private final CimomActions actions = actions(services);
    /**
     * Every process a test starts, so tearDown can kill them even after a failed assertion.
     */
    private final List<Process> processes = new ArrayList<Process>();
    private File dir, temp;

    @Before
    public void setUp() throws Exception
    {
        dir = Files.createTempDirectory("previous").toFile();
        temp = Files.createTempDirectory("temp").toFile();
        services.setValue("temp", temp.getPath());
        services.setValue("saveConfiguration", "Yes");
    }

    @After
    public void tearDown() throws Exception
    {
        for (Process p : processes) {
            p.destroyForcibly().waitFor();
        }
        eraseRpm("IBMicat", "IBMcimom", "IBMslp");
        sh("rm -rf /var/icat '" + dir + "' " + temp);
    }

    /** Starts a copy of sleep, under the given name in the directory, and returns its PID. */
    private String start(String name, String seconds) throws Exception
    {
        // -n keeps an existing copy, so a second process under the same name runs the same file.
        ok("cp -n /bin/sleep " + dir + "/" + name);
        // The shell prints its own PID and then exec replaces it with the copy, so the PID read is
        // the copy's.
        Process p = new ProcessBuilder("/bin/bash", "-c", "echo $$; exec " + dir + "/" + name + " " + seconds).start();
        processes.add(p);
        return new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
    }

    private String row(String name, String seconds, String pid, String id, String displayName)
    {
        // An expected row holds the full path, the argument, the PID, the id (the PID unless a
        // service id is given) and the display name. String.join writes a missing display name as
        // "null".
        return dir + "/" + name + "|" + seconds + "|" + pid + "|" + (id == null ? pid : id) + "|" + displayName;
    }

    @Test
    public void runningProcessesComeOthersFirstThenSlpThenCimom() throws Exception
    {
        // With no process under the directory the result is null, not an empty list.
        assertNull(actions.areProcessRunning(dir.getPath()));
        String slpd = start("slpd", "300");
        String first = start("first", "300");
        String cimom = start("com.ibm.cimom.CIMOM", "300");
        start("slpd", "301");
        start("uninstaller", "300");
        String second = start("second", "300");
        Thread.sleep(300);

        List<String> rows = new ArrayList<String>();
        for (String[] row : actions.areProcessRunning(dir.getPath())) {
            rows.add(String.join("|", row));
        }
        // Other processes come first in start order, then slpd, then cimom. Only the first slpd
        // (300) appears, and the process named uninstaller is not listed.
        assertEquals(java.util.Arrays.asList(row("first", "300", first, null, null), row("second", "300", second, null, null),
            row("slpd", "300", slpd, "slpd", "Service Location Protocol"),
            row("com.ibm.cimom.CIMOM", "300", cimom, "cimom", "IBM CIM Object Manager - ESS")), rows);
    }

    /**
     * Installs IBMicat into the directory, with an uninstaller whose java stand-in writes its
     * arguments, one a line, and ends with rc.
     */
    private void installPrevious(String rc, String... files) throws Exception
    {
        installRpm("IBMicat", "1.0", dir.getPath(), null, files);
        File java = new File(dir, "ibmjava131/jre/bin/java");
        java.getParentFile().mkdirs();
        // The script writes each argument on its own line to "ran" in the directory and exits with
        // rc. The quotes keep a directory name with a space intact.
        Files.write(java.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + dir + "/ran'\nexit " + rc + "\n").getBytes());
        java.setExecutable(true);
    }

    @Test
    public void withoutAPreviousInstallationNothingIsDone() throws Exception
    {
        ok("mkdir " + temp + "/icattmp; touch " + temp + "/icattmp/old");
        // 700 is returned when there is no previous installation, and the test expects the file in
        // temp/icattmp to be deleted even so.
        assertEquals(700, actions.cleanCimomPreviousInstallation());
        assertEquals("", ok("ls " + temp + "/icattmp"));
    }

    @Test
    public void thePreviousUninstallerRunsAfterTheConfigurationIsSaved() throws Exception
    {
        assertTrue(dir.delete());
        // The new directory name contains a space, so the uninstaller's path must be passed as a
        // single argument.
        dir = new File(dir + " old");
        installPrevious("0", "_uninst/uninstall.jar", "cimom.properties", "slp/slp.conf", "lib/a.jar");
        assertEquals(0, actions.cleanCimomPreviousInstallation());
        // The uninstaller runs as java -jar <uninstall.jar> -silent, with the jar path kept as one
        // argument.
        assertEquals("-jar\n" + dir + "/_uninst/uninstall.jar\n-silent\n", ok("cat '" + dir + "/ran'"));
        // cimom.properties and slp/slp.conf are copied into temp/icattmp; lib/a.jar is not.
        assertEquals("cimom.properties\nslp\n" + temp + "/icattmp/slp:\nslp.conf\n", ok("ls -R " + temp + "/icattmp | tail -n +2 | grep -v '^$'"));
        // With the uninstaller exiting 0, IBMicat is not erased by the action, and the script
        // removes nothing itself.
        ok("rpm -q IBMicat");
    }

    @Test
    public void aFailingOrMissingUninstallerLeavesItToClean() throws Exception
    {
        installPrevious("3", "_uninst/uninstall.jar");
        installRpm("IBMcimom", "1.0", null, null);
        // An uninstaller that exits with 3 still gives 0. The directory is deleted, IBMicat and
        // IBMcimom are erased, and the log keeps the command line.
        assertEquals(0, actions.cleanCimomPreviousInstallation());
        assertFalse(dir.exists());
        ok("! rpm -q IBMicat && ! rpm -q IBMcimom");
        assertTrue(log().contains("uninstall.jar' -silent: "));

        services.setValue("saveConfiguration", "No");
        // Without an uninstall.jar, the missing file is logged and the directory and package are
        // still removed.
        installPrevious("0", "bin/x");
        assertEquals(0, actions.cleanCimomPreviousInstallation());
        assertTrue(log().contains("Cannot find the file " + dir + "/_uninst/uninstall.jar."));
        assertFalse(dir.exists());
        ok("! rpm -q IBMicat");
    }

    @Test
    public void inRestartModeWhatIsLeftIsCleaned() throws Exception
    {
        installRpm("IBMslp", "1.0", null, null);
        // With /var/icat/icatcleanfile present, the file is deleted, the leftover IBMslp is erased
        // and the result is 0.
        ok("mkdir -p /var/icat; touch /var/icat/icatcleanfile");
        assertEquals(0, actions.cleanCimomPreviousInstallation());
        assertFalse(new File("/var/icat/icatcleanfile").exists());
        ok("! rpm -q IBMslp");
    }
}
