/*
 * Runs the service jobs of LINUXCimomActions on a Red Hat system that the test simulates. setUp
 * creates /etc/redhat-release, a kit whose startup scripts launch copies of /bin/sleep named like
 * the daemons, an install location and an SLP directory. It then points user.dir, the install
 * location value and the SLPDIR global at them before building the actions. The tests install,
 * register, start, stop and remove services through chkconfig, or through insserv for SUSE, and
 * check the resulting init scripts, runlevel entries and processes. tearDown kills the copies,
 * unregisters the services and deletes what setUp made in /etc and the temp directories.
 */
package com.ibm.itcins.ica2;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.WizardServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The service jobs on a Red Hat (and once a SUSE) simulated by its release file. */
public class LINUXCimomActionsServiceTest
{
    private final String userDir = System.getProperty("user.dir");
    private File kit, install, slpDir;
    private CimomActions actions;

    @Before
    public void setUp() throws Exception
    {
        kit = Files.createTempDirectory("kit").toFile();
        install = Files.createTempDirectory("inst").toFile();
        slpDir = Files.createTempDirectory("slpdir").toFile();
        // The daemons are copies of /bin/sleep. A start therefore leaves a process that lives for
        // the seconds passed and can be found by its path under the install location.
        ok("touch /etc/redhat-release; mkdir -p /etc/rc.d/init.d " + kit + "/startup " + kit + "/slp"
            + "; cp -p /bin/sleep " + install + "/slpd; cp -p /bin/sleep " + install + "/com.ibm.cimom.CIMOM");
        kitScript("slpdRedHat", "slpd");
        kitScript("cimomRedHat", "com.ibm.cimom.CIMOM");
        // This must happen before new WizardServices(), because that constructor copies user.dir
        // into InstallerDirectory, which makes the kit the installer's directory.
        System.setProperty("user.dir", kit.getPath());
        WizardServices services = new WizardServices();
        services.setValue("absoluteInstallLocation", install.getPath());
        // SLPDIR is read from ICAInstGlobals, not from the services values.
        ICAInstGlobals.setString("SLPDIR", slpDir.getPath());
        actions = actions(services);
    }

    @After
    public void tearDown() throws Exception
    {
        // Restores the real user.dir, so later tests do not see the kit as the installer's
        // directory.
        System.setProperty("user.dir", userDir);
        // the ended daemons are left to init, which may reap them late: wait for them to go
        sh("pkill -f ^" + install + "/; for i in $(seq 50); do pgrep 'slpd|cimom' >/dev/null || break; sleep 0.1; done; chkconfig --del slpd; chkconfig --del cimom; insserv -r /etc/init.d/slpd;"
            + " rm -rf /etc/rc.d /etc/init.d/slpd /etc/redhat-release /etc/SuSE-release /etc/slp.conf "
            + kit + " " + install + " " + slpDir);
        eraseRpm("IBMslp");
    }

    /** A kit's init script that starts and stops a copy of sleep in the install location. */
    private void kitScript(String name, String daemon) throws Exception
    {
        // The chkconfig header (runlevels 3, 4 and 5, start 20, stop 80) serves Red Hat, and the
        // INIT INFO block serves insserv on SUSE. $P(absoluteInstallLocation) is left unresolved
        // here, to be replaced when the script is installed. start runs the daemon for 300 seconds
        // in the background, and stop kills it by its full path.
        Files.write(new File(kit, "startup/" + name).toPath(), ("#!/bin/bash\n# chkconfig: 345 20 80\n"
            + "### BEGIN INIT INFO\n# Provides: slpd\n# Default-Start: 3 5\n# Default-Stop: 0 1 2 6\n### END INIT INFO\n"
            + "DAEMON=$P(absoluteInstallLocation)/" + daemon + "\n"
            + "case $1 in\nstart) $DAEMON 300 >/dev/null 2>&1 & ;;\nstop) pkill -f ^$DAEMON ;;\nesac\n").getBytes());
    }

    @Test
    public void installAndUninstallService() throws Exception
    {
        assertTrue(actions.installCimService());
        File script = new File("/etc/rc.d/init.d/cimom");
        assertTrue(script.canExecute());
        // The installed script must be executable, and its $P(absoluteInstallLocation) must be
        // replaced by the install location.
        assertTrue(new String(Files.readAllBytes(script.toPath())).contains("DAEMON=" + install + "/com.ibm.cimom.CIMOM\n"));
        // Following the script's header, runlevels 0 to 2 are off and 3 is on.
        assertTrue(ok("chkconfig --list cimom").startsWith("cimom\t0:off\t1:off\t2:off\t3:on"));
        assertTrue(log().contains("/sbin/chkconfig --add cimom"));
        // When the kit has no script under that name, the install returns false instead of
        // throwing.
        assertFalse(actions.installService("nokitscript"));

        actions.uninstallCimService();
        assertFalse(script.exists());
        assertTrue(sh("chkconfig --list cimom").startsWith("1\n"));
        // Uninstalling a service that is already gone only logs that its init script is missing.
        actions.uninstallService("cimom");
        assertTrue(log().contains("There is no init script /etc/rc.d/init.d/cimom."));
    }

    @Test
    public void startStopAndQueryServices() throws Exception
    {
        LINUXCimomActions linux = (LINUXCimomActions) actions;
        actions.installService("slpd");
        assertTrue(actions.isServiceInstalled("slpd"));
        assertFalse(actions.isServiceInstalled("cimom"));
        assertFalse(linux.isServiceRunning("slpd"));

        ArrayList started = linux.startServices();
        // Only slpd is installed, yet the first entry still names the CIM object manager and the
        // second names SLP.
        assertEquals(Arrays.asList("IBM CIM Object Manager - ESS"), started.get(0));
        assertEquals(Arrays.asList("Service Location Protocol"), started.get(1));
        // The daemons start in the background, so the test waits before looking for the process.
        Thread.sleep(300);
        assertTrue(linux.isServiceRunning("slpd"));
        assertTrue(linux.stopService("slpd"));
        Thread.sleep(300);
        assertFalse(linux.isServiceRunning("slpd"));
        // stopService returns false for cimom, which was never installed.
        assertFalse(linux.stopService("cimom"));
    }

    @Test
    public void installAndUninstallSlp() throws Exception
    {
        ok("echo conf > " + slpDir + "/slp.conf; touch " + kit + "/slp/slp.conf");
        assertTrue(actions.installSlpService());
        // /etc/slp.conf comes from SLPDIR's slp.conf (content "conf", mode 644), not from the
        // kit's empty one.
        assertEquals("-rw-r--r--\nconf\n", ok("stat -c %A /etc/slp.conf; cat /etc/slp.conf"));
        // Both library links point at libslp.so.1.0.0.
        assertEquals("libslp.so.1.0.0\nlibslp.so.1.0.0\n", ok("readlink " + slpDir + "/libslp.so " + slpDir + "/libslp.so.1"));
        assertTrue(ok("chkconfig --list slpd").contains("3:on"));

        ((LINUXCimomActions) actions).startServices();
        Thread.sleep(300);
        actions.uninstallSlpService();
        // pgrep exits with 1 when no process matches, so this checks that the uninstall stopped
        // the running slpd.
        assertTrue(sh("pgrep -f ^" + install + "/slpd").startsWith("1\n"));
        // Afterwards init.d is empty, SLPDIR holds only its slp.conf without the links, and
        // /etc/slp.conf is gone; ls would print its full path if it remained.
        assertEquals("slp.conf\n", ok("ls /etc/rc.d/init.d; ls " + slpDir + "; ls /etc/slp.conf 2>/dev/null || true"));
        assertFalse(actions.isServiceInstalled("slpd"));

        ok("cp -p /bin/sleep " + install + "/icaslpd");
        // bash starts an slpd copy in the background, then exec turns bash itself into icaslpd, so
        // two processes have slpd in their names. With both running, the uninstall throws code
        // 601.
        Process two = new ProcessBuilder("/bin/bash", "-c", install + "/slpd 300 & exec " + install + "/icaslpd 300").start();
        Thread.sleep(300);
        try {
            actions.uninstallSlpService();
            fail("two slpd processes");
        } catch (ProductException e) {
            assertEquals("601: Cannot stop the process slpd.", e.getMessage());
        } finally {
            // This ends only icaslpd. The slpd copy that bash started is left for the pkill in
            // tearDown.
            two.destroyForcibly();
        }
    }

    @Test
    public void anotherSlpOnTheSystem() throws Exception
    {
        assertFalse(actions.isDiffSlpInstalled());
        // The results are codes. "@01" means no such init script is installed, "@02" means one is
        // installed but IBMslp is not in the rpm database, and "@04" means IBMslp is. The name is
        // matched without regard to case, so "SLPD" works too.
        assertEquals("@01", ((LINUXCimomActions) actions).isServiceInstalledByApps("slpd", null));
        actions.installService("slpd");
        assertTrue(actions.isDiffSlpInstalled());
        assertEquals("@02", ((LINUXCimomActions) actions).isServiceInstalledByApps("SLPD", null));
        assertEquals("@01", ((LINUXCimomActions) actions).isServiceInstalledByApps("cimom", null));

        installRpm("IBMslp", "1.0", null, null);
        assertFalse(actions.isDiffSlpInstalled());
        assertEquals("@04", ((LINUXCimomActions) actions).isServiceInstalledByApps("slpd", null));
        eraseRpm("IBMslp");
        // With the init script and the package gone, a leftover /etc/slp.conf alone still counts
        // as another SLP.
        ok("chkconfig --del slpd; rm /etc/rc.d/init.d/slpd; touch /etc/slp.conf");
        assertTrue(actions.isDiffSlpInstalled());
    }

    @Test
    public void suseRegistersWithInsserv() throws Exception
    {
        // /etc/SuSE-release selects SUSE. The kit script then needs the SuSE suffix, goes to
        // /etc/init.d and is linked into the runlevel directories by insserv.
        ok("rm /etc/redhat-release; touch /etc/SuSE-release; mv " + kit + "/startup/slpdRedHat " + kit + "/startup/slpdSuSE");
        assertTrue(actions.installService("slpd"));
        assertTrue(log().contains("/sbin/insserv /etc/init.d/slpd"));
        assertTrue(ok("ls /etc/rc3.d").contains("slpd\n"));
        actions.uninstallService("slpd");
        assertFalse(new File("/etc/init.d/slpd").exists());
        assertFalse(ok("ls /etc/rc3.d").contains("slpd\n"));
    }

    @Test
    public void otherDistributionsAreRefused() throws Exception
    {
        // With neither release file present, the install throws code 601 and leaves no script
        // behind.
        ok("rm /etc/redhat-release");
        try {
            actions.installService("slpd");
            fail("unknown distribution");
        } catch (ProductException e) {
            assertEquals("601: This Linux distribution is not supported: only Red Hat and SUSE are.", e.getMessage());
        }
        assertFalse(new File("/etc/rc.d/init.d/slpd").exists());
    }
}
