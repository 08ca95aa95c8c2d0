/*
 * Checks the rpm query helpers against the real rpm database. A small package is installed, its
 * label is split into name and version, a file is found by the end of its path, and the package is
 * erased, with the erase command kept for getCommand. It also checks that a failing erase throws a
 * CmdException that carries the command, the exit code and rpm's text, and how two version strings
 * compare. The @After erase removes the package again, so each test starts without it.
 */
package com.ibm.itcins.ica1.utils;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class RPMUtlTest
{
    @After
    public void erase() throws Exception
    {
        eraseRpm("icaquery");
    }

    @Test
    public void queriesAndErasesAPackage() throws Exception
    {
        assertTrue(RPMUtl.checkRPMCompatibility());
        installRpm("icaquery", "2.10", null, null, "bin/esscli", "doc");
        String label = RPMUtl.getPckgLabel("icaquery");
        // The label joins the name and the version-release with a tab. 2.10 was installed, and the
        // query reports release 1 after it.
        assertEquals("icaquery\t2.10-1", label);
        assertEquals("icaquery", RPMUtl.getPckgName(label));
        assertEquals("2.10-1", RPMUtl.getPckgVersion(label));
        assertTrue(RPMUtl.existPckg("icaquery"));
        // The second argument is matched against the end of the package's installed paths.
        // "/esscli" finds /opt/icaquery/bin/esscli, and a suffix that matches no path gives null.
        assertEquals("/opt/icaquery/bin/esscli", RPMUtl.getFileFromPckgLabel("icaquery", "/esscli"));
        assertNull(RPMUtl.getFileFromPckgLabel("icaquery", "/missing"));

        RPMUtl.erasePckg("icaquery");
        // getCommand keeps the last command the utility ran.
        assertEquals("rpm -e icaquery", RPMUtl.getCommand());
        assertFalse(RPMUtl.existPckg("icaquery"));
        assertNull(RPMUtl.getPckgLabel("icaquery"));
        assertNull(RPMUtl.getFileFromPckgLabel("icaquery", "/esscli"));
    }

    @Test
    public void aFailingEraseThrows() throws Exception
    {
        try {
            RPMUtl.erasePckg("icaquery");
            fail("not installed");
        } catch (CmdException e) {
            assertEquals("rpm -e icaquery", e.getCommand());
            // The message starts with the exit code as "rc=1: " and goes on with rpm's own text.
            assertTrue(e.getMessage(), e.getMessage().startsWith("rc=1: ") && e.getMessage().contains("icaquery is not installed"));
            // getMessage keeps rpm's output from the last command, even when that command failed.
            assertTrue(RPMUtl.getMessage().contains("icaquery is not installed"));
        }
    }

    @Test
    public void versionsCompareSegmentBySegmentAndNumbersAsNumbers()
    {
        // 2.10 beats 2.9 because 10 > 9 as numbers. An extra segment ranks higher, so "2.4.0-1"
        // beats "2.4.0" and "2.4.0" beats "2.4". With no separator given, "_", "-" and "." all
        // split segments, and letters compare as text, so b comes after a.
        assertTrue(RPMUtl.cmpPckgVersions("2.10", "2.9", null) > 0);
        assertTrue(RPMUtl.cmpPckgVersions("2.4.0-1", "2.4.0", null) > 0);
        assertTrue(RPMUtl.cmpPckgVersions("2.4", "2.4.0", null) < 0);
        assertEquals(0, RPMUtl.cmpPckgVersions("2.4_0", "2-4.0", null));
        assertTrue(RPMUtl.cmpPckgVersions("1.3b", "1.3a", null) > 0);
        // With "-" as the only separator, "1.10" and "1.9" stay whole segments and are not
        // compared as 10 against 9, so the result is below zero.
        assertTrue(RPMUtl.cmpPckgVersions("1.10-2", "1.9-3", "-") < 0);
    }
}
