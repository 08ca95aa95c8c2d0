package com.ibm.itcins;

import static org.junit.Assert.assertEquals;

import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica2.CimomActions;
import com.installshield.product.ProductAction;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Commands, tiny RPM packages and the log, for the tests (which run as root). */
public class TestSystem
{
    /** Runs a bash line; returns its output, with its exit code on the first line. */
    public static String sh(String line) throws Exception
    {
        Process p = new ProcessBuilder("/bin/bash", "-c", line).redirectErrorStream(true).start();
        String out = new String(readAll(p));
        return p.waitFor() + "\n" + out;
    }

    private static byte[] readAll(Process p) throws IOException
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = p.getInputStream().read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs a bash line that must succeed. */
    public static String ok(String line) throws Exception
    {
        String out = sh(line);
        assertEquals(line + "\n" + out, "0", out.substring(0, out.indexOf('\n')));
        return out.substring(out.indexOf('\n') + 1);
    }

    /**
     * Builds and installs a tiny package with rpmbuild. With a prefix, the package is relocatable
     * and its files (paths under /opt/NAME) are installed under the prefix. More header lines
     * (such as Requires:) may be given, or null.
     */
    public static void installRpm(String name, String version, String prefix, String header, String... files)
        throws Exception
    {
        File top = Files.createTempDirectory("rpmbuild").toFile();
        StringBuilder spec = new StringBuilder("Name: " + name + "\nVersion: " + version
            + "\nRelease: 1\nSummary: test\nLicense: none\nBuildArch: noarch\n"
            + (prefix == null ? "" : "Prefix: /opt/" + name + "\n") + (header == null ? "" : header + "\n")
            + "%description\ntest\n%install\n");
        for (String f : files) {
            spec.append("mkdir -p $(dirname %{buildroot}/opt/" + name + "/" + f + ")\n"
                + "touch %{buildroot}/opt/" + name + "/" + f + "\n");
        }
        spec.append("%files\n");
        for (String f : files) {
            spec.append("/opt/" + name + "/" + f + "\n");
        }
        Files.write(new File(top, "t.spec").toPath(), spec.toString().getBytes());
        ok("rpmbuild --define '_topdir " + top + "' -bb " + top + "/t.spec"
            + " && rpm -i " + (prefix == null ? "" : "--prefix '" + prefix + "' ") + top + "/RPMS/noarch/*.rpm"
            + "; rc=$?; rm -rf " + top + "; exit $rc");
    }

    public static void eraseRpm(String... names) throws Exception
    {
        for (String name : names) {
            sh("rpm -e " + name);
        }
    }

    /** The actions of this platform, as the host's action gets them, on fresh wizard services. */
    public static CimomActions actions(WizardServices services)
    {
        ProductAction action = new ProductAction();
        action.setServices(services);
        return CimomActions.instantiate(action);
    }

    public static String log() throws IOException
    {
        File log = new File(Utilities.getLogFileLongName());
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }
}
