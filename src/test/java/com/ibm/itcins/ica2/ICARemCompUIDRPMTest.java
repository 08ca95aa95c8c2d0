/*
 * Runs ICARemCompUIDRPM in a separate JVM through ProductActionRunner and passes the component UID
 * as the package name. It checks the effect on the rpm database: build and uninstall leave the
 * package installed, while install and replace erase it. An install that finds the package already
 * gone adds nothing to the log.
 */
package com.ibm.itcins.ica2;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class ICARemCompUIDRPMTest
{
    @After
    public void erase() throws Exception
    {
        eraseRpm("icacomp");
    }

    private static String runner(String operation, String uid) throws Exception
    {
        // The child uses this test's classpath. Its output is read as the exit code on the first
        // line, followed by what the runner prints.
        return sh(new File(System.getProperty("java.home"), "bin/java") + " -cp " + System.getProperty("java.class.path")
            + " com.installshield.product.ProductActionRunner " + ICARemCompUIDRPM.class.getName() + " " + operation + " " + uid);
    }

    @Test
    public void installAndReplaceEraseTheComponentsPackageOthersChangeNothing() throws Exception
    {
        installRpm("icacomp", "1.0", null, null);
        assertTrue(runner("build", "icacomp").startsWith("0\nbuild ended"));
        runner("uninstall", "icacomp");
        ok("rpm -q icacomp");

        // The log length is saved first, so that only the lines this install adds are checked.
        int logStart = log().length();
        String out = runner("install", "icacomp");
        assertTrue(out, out.startsWith("0\ninstall ended\nlog: /"));
        assertTrue(sh("rpm -q icacomp").startsWith("1\n"));
        assertTrue(log().substring(logStart).contains("rpm -e icacomp"));

        installRpm("icacomp", "1.0", null, null);
        runner("replace", "icacomp");
        assertTrue(sh("rpm -q icacomp").startsWith("1\n"));

        logStart = log().length();
        assertTrue(runner("install", "icacomp").startsWith("0\ninstall ended"));
        assertEquals("", log().substring(logStart));
    }
}
