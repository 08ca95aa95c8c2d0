/*
 * Drives the rpm-based checks of LINUXCimomActions against small packages in the real rpm
 * database. It reads the results back from the WizardServices values and from the log. The @After
 * erases every package these tests install, so each test starts without them. Log checks start
 * from a saved length, so only what a call adds is compared.
 */
package com.ibm.itcins.ica2;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import com.installshield.wizard.service.WizardServices;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The package checks of LINUXCimomActions on tiny packages in the rpm database. */
public class LINUXCimomActionsRpmTest
{
    private final WizardServices services = new WizardServices();
    private final CimomActions actions = actions(services);

    @After
    public void erase() throws Exception
    {
        eraseRpm("IBMesscli", "icauser", "IBMcimom", "IBMslp", "rpm-build", "chkconfig");
    }

    @Test
    public void essCliIsInstalledWhenItsPackageIs() throws Exception
    {
        assertFalse(actions.isEssCliInstalled());
        installRpm("IBMesscli", "2.3.9", null, null);
        int logStart = log().length();
        assertTrue(actions.isEssCliInstalled());
        // The second call must not log again: only one "Installed package" line is expected.
        assertTrue(actions.isEssCliInstalled());
        assertEquals("Installed package: IBMesscli 2.3.9-1\n", log().substring(logStart));
    }

    @Test
    public void essCliVersionIsComparedWithTheRequiredOne() throws Exception
    {
        // With no package installed, the current version is left empty and the required one is
        // "IBMesscli 2.4.0".
        assertFalse(actions.essGoodVersion());
        assertEquals("", services.getValue("ESSCLICurrentVersion"));
        assertEquals("IBMesscli 2.4.0", services.getValue("ESSCLIRequiredVersion"));
        installRpm("IBMesscli", "2.3.9", null, null);
        assertFalse(actions.essGoodVersion());
        assertEquals("IBMesscli 2.3.9-1", services.getValue("ESSCLICurrentVersion"));
        eraseRpm("IBMesscli");
        // 2.10 has to beat the required 2.4.0 by numeric segments, since 10 > 4; compared as text
        // it would rank lower.
        installRpm("IBMesscli", "2.10", null, null);
        assertTrue(actions.essGoodVersion());
    }

    @Test
    public void theEnvironmentGetsTheEssCliPath() throws Exception
    {
        // ESSCLI is empty while the package is missing. Once the package is installed, it becomes
        // the installed path of bin/esscli.
        actions.updateEnv(null);
        assertEquals("", services.getValue("ESSCLI"));
        installRpm("IBMesscli", "2.4.0", null, null, "bin/esscli");
        actions.updateEnv(null);
        assertEquals("/opt/IBMesscli/bin/esscli", services.getValue("ESSCLI"));
    }

    @Test
    public void theSystemCheckWantsRpmBuildAndChkconfig() throws Exception
    {
        installRpm("rpm-build", "4.18", null, null);
        installRpm("chkconfig", "1.3.5", null, null);
        // An empty result means the check passed. With a package missing, the answer read from
        // standard input decides: "e" gives the failure text, "c" carries on with "", and no input
        // also carries on but logs why the package matters.
        assertEquals("", ((LINUXCimomActions) actions).checkSystem());

        eraseRpm("rpm-build");
        String failed = "The system check failed. See the log file " + com.ibm.itcins.ica1.utils.Utilities.getLogFileLongName()
            + " for details.";
        assertEquals(failed, checkSystemAnswering("e\n"));
        assertEquals("", checkSystemAnswering("c\n"));
        int logStart = log().length();
        assertEquals("", checkSystemAnswering(""));
        assertTrue(log().substring(logStart).startsWith("The package rpm-build is not installed.\nWithout it, IBM CIM"));

        eraseRpm("chkconfig");
        // A missing chkconfig fails the check even when "c" is answered.
        assertEquals(failed, checkSystemAnswering("c\n"));
        assertTrue(log().endsWith("The package chkconfig is not installed.\n"));
    }

    private String checkSystemAnswering(String answer)
    {
        // checkSystem reads its answer from System.in. The stream is swapped for the given text
        // and put back in finally, so later reads are not fed leftover input.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(answer.getBytes()));
        try {
            return ((LINUXCimomActions) actions).checkSystem();
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void unregisterErasesTheCimomAndSlpPackages() throws Exception
    {
        // unregister returns 0 even when neither package is installed.
        assertEquals(0, actions.unregister());
        installRpm("IBMcimom", "1.0", null, null);
        installRpm("IBMslp", "1.0", null, null);
        assertEquals(0, actions.unregister());
        ok("! rpm -q IBMcimom && ! rpm -q IBMslp");
        assertTrue(log().contains("rpm -e IBMslp"));

        installRpm("IBMcimom", "1.0", null, null);
        installRpm("IBMslp", "1.0", null, null);
        installRpm("icauser", "1.0", null, "Requires: IBMcimom");
        // icauser requires IBMcimom, so erasing IBMcimom fails and unregister returns 1. IBMslp is
        // still erased, and the log names both the command and the package that depends on it.
        assertEquals(1, actions.unregister());
        ok("rpm -q IBMcimom; ! rpm -q IBMslp");
        assertTrue(log().contains("rpm -e IBMcimom") && log().contains("icauser"));
    }
}
