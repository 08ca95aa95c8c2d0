/*
 * Tests the Linux platform helper that Utl.instantiate returns by running real commands as root:
 * accounts, symbolic links, processes, tmpfs mounts, permissions, environment lookups, shared
 * libraries and distribution detection. setUp gives each test a fresh temporary directory, and
 * every process a test starts goes into procs. tearDown kills those processes before it unmounts,
 * because a process running in a mount keeps it busy. It then deletes the test account and group,
 * the directory, and the release files and /etc/rc.d that theRest creates.
 */
package com.ibm.itcins.ica1.utils;

import static com.ibm.itcins.TestSystem.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class LINUXUtlTest
{
    private LINUXUtl utl;
    private File dir;
    private final List<Process> procs = new ArrayList<Process>();

    @Before
    public void setUp() throws Exception
    {
        // The cast holds only where Utilities.instantiate chooses the LINUX class, that is when
        // os.name is Linux.
        utl = (LINUXUtl) Utl.instantiate();
        dir = Files.createTempDirectory("linuxutl").toFile();
    }

    @After
    public void tearDown() throws Exception
    {
        for (Process p : procs) {
            p.destroyForcibly().waitFor();
        }
        // The cleanup runs through sh, not ok, and its steps are joined with semicolons, so a step
        // whose target a test never created fails quietly and the rest still run.
        sh("umount " + dir + "/mnt " + dir + "/mnt2; userdel icatuser; groupdel icagrp; rm -rf " + dir
            + " /etc/redhat-release /etc/SuSE-release /etc/rc.d");
    }

    /**
     * Starts a copy of sleep, named name, in the test directory and with it as cwd; one that
     * ignores TERM shows an argument with colons.
     */
    private Process start(String name, boolean ignoreTerm) throws Exception
    {
        // Each copy of sleep gets its own executable name in dir, so the helpers can find it by
        // that name.
        File exe = new File(dir, name);
        if (!exe.exists()) {
            Files.copy(new File("/bin/sleep").toPath(), exe.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        // trap '' TERM sets TERM to be ignored, and an ignored signal stays ignored across exec.
        // exec -a sets argv[0] to "<exe> x:y", so the command line reads "<dir>/icastubborn x:y
        // 300".
        Process p = new ProcessBuilder("/bin/bash", "-c", (ignoreTerm ? "trap '' TERM; exec -a '" + exe + " x:y' " : "exec ") + exe + " 300")
            .directory(dir).start();
        procs.add(p);
        // Gives bash time to exec before the helpers look for the process.
        Thread.sleep(300);
        return p;
    }

    @Test
    public void accounts() throws Exception
    {
        // Each account is created twice, and the group is named both with and without double
        // quotes, so a repeated create must not fail and the quoted name must match the plain one,
        // as the id output checks.
        utl.createUser("icatuser");
        utl.createUser("icatuser");
        utl.createGroup("\"icagrp\"");
        utl.createGroup("icagrp");
        utl.addUserToGroup("icatuser", "users");
        utl.addUserToGroup("icatuser", "\"icagrp\"");
        assertEquals("icatuser users icagrp\n", ok("id -Gn icatuser"));
        assertTrue(ok("grep ^icagrp: /etc/group").trim().endsWith(":icatuser"));

        try {
            utl.createGroup("\"ica grp\"");
            fail("groupadd takes no space");
        } catch (CmdException e) {
            // getMessage starts with "rc=" and then gives groupadd's error text; getCommand shows
            // the double quotes turned into single quotes.
            assertTrue(e.getMessage(), e.getMessage().contains("'ica grp' is not a valid group name"));
            assertTrue(e.getCommand(), e.getCommand().contains("groupadd 'ica grp'"));
        }

        utl.deleteUser("icatuser");
        utl.deleteGroup("\"icagrp\"");
        assertTrue(sh("id icatuser").startsWith("1\n"));
        assertTrue(sh("grep ^icagrp: /etc/group").startsWith("1\n"));
    }

    @Test
    public void links() throws Exception
    {
        new File(dir, "a").mkdir();
        new File(dir, "b").mkdir();
        String link = dir + "/link";
        utl.createSymLink(dir + "/a", link);
        assertTrue(utl.isSymLink(link));
        assertFalse(utl.isSymLink(dir + "/a"));
        // A directory target comes back with a trailing slash; 975 shows null for a path that is
        // not a link.
        assertEquals(dir + "/a/", utl.getSymLinkTarget(link));
        // With "fn" an existing link to a directory is replaced. With no flags, the call at 968
        // fails with ln's "File exists".
        utl.createSymLink(dir + "/b", link, "fn");
        assertEquals(dir + "/b/", utl.getSymLinkTarget(link));
        utl.createSymLink("/etc/hostname", link, "fn");
        try {
            utl.createSymLink("/etc/passwd", link);
            fail("the link is there");
        } catch (CmdException e) {
            assertTrue(e.getMessage().contains("File exists"));
        }
        utl.createSymLink("/etc/passwd", link, "f");
        assertEquals("/etc/passwd", utl.getSymLinkTarget(link));
        assertNull(utl.getSymLinkTarget(dir + "/a"));
    }

    @Test
    public void processes() throws Exception
    {
        start("icaproc", false);
        start("icaproc", false);
        Process stubborn = start("icastubborn", true);

        // The two icaproc copies give two lines. "nobody" matches none, since the tests run as
        // root.
        assertEquals(2, utl.areProcessesRunning(null, new String[] { "icaproc" }).toString().split("\n").length);
        assertEquals("", utl.areProcessesRunning("nobody", new String[] { "icaproc" }).toString());
        assertTrue(utl.areProcessesRunning("root", new String[] { "icastubborn" }).toString().contains(dir + "/icastubborn x:y 300"));
        assertEquals(2, utl.getProcessIDs("icaproc").length);
        assertNull(utl.getProcessIDs("icaproc", "300"));
        // The expected codes are -1 when more than one process matches and -2 when none does.
        assertEquals(-1, utl.getProcessID("icaproc"));
        assertEquals(-2, utl.getProcessID("icanone"));
        int pid = utl.getProcessID("icastubborn x:y");
        assertFalse(utl.isServiceRunning("icanone"));
        assertTrue(utl.isServiceRunning("icastubborn"));

        int[] inDir = utl.procsUsingFilesInDir(dir.getPath());
        assertTrue(inDir.length > 3);
        // Of the processes using files in dir, getCommands is expected to return the three sleeps.
        // Each entry holds a pid, the executable and its arguments, split where the executable's
        // path ends.
        String[][] commands = utl.getCommands(inDir);
        assertEquals(3, commands.length);
        assertArrayEquals(new String[] { "" + pid, dir + "/icastubborn", "x:y 300" }, commands[2]);
        assertEquals(3, utl.procsUsingDirAsCWD(dir).length);

        // killProc must end even a process that ignores TERM.
        utl.killProc(pid);
        assertFalse(stubborn.isAlive());
        assertEquals(-2, utl.getProcessID("icastubborn"));
    }

    @Test(timeout = 60000)
    public void mounts() throws Exception
    {
        String mnt = dir + "/mnt";
        new File(mnt).mkdir();
        // The five reason slots are read at 1024 and 1035-1038: a code, a device, two pid arrays
        // and error text. The codes seen are 0 for available, 1 for a missing directory, 2 for
        // already mounted and 3 for a failed or busy command.
        Object[] reason = new Object[5];
        assertTrue(utl.isMountPointAvailable(mnt, reason));
        assertEquals(0, reason[0]);

        // The mount point has a trailing slash, but mount lists it without one.
        assertEquals(0, utl.mount("icatmpfs", mnt + "/", "-t tmpfs -o size=1m,mode=700").length);
        assertTrue(ok("mount").contains("icatmpfs on " + mnt + " type tmpfs (rw,relatime,size=1024k,mode=700)"));
        assertArrayEquals(new String[] { mnt, mnt }, utl.getMountedPoints("icatmpfs")[0]);
        StringBuffer device = new StringBuffer();
        assertTrue(utl.isDirectoryMountPoint(mnt, device));
        assertEquals("icatmpfs", device.toString());
        assertFalse(utl.isMountPointAvailable(mnt, reason));
        assertArrayEquals(new Object[] { 2, "icatmpfs", null, null, null }, reason);
        assertEquals(0, utl.umountDirectory(mnt).length);
        assertEquals(0, utl.getMountedPoints("icatmpfs").length);

        utl.mount("icatmpfs", mnt, "-t tmpfs");
        Files.copy(new File("/bin/sleep").toPath(), new File(mnt, "icamounted").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        // A process running from the mount keeps it busy, so umountDirectory returns the device
        // and a reason with code 3.
        procs.add(new ProcessBuilder(mnt + "/icamounted", "300").directory(new File(mnt)).start());
        Thread.sleep(300);
        Object[] busy = utl.umountDirectory(mnt);
        assertEquals("icatmpfs", busy[0]);
        reason = (Object[]) busy[1];
        assertEquals(3, reason[0]);
        assertEquals(1, ((int[]) reason[2]).length);
        assertTrue(((int[]) reason[3]).length > 0);
        assertTrue(reason[4].toString().contains("busy"));
        // procs.get(0) is the only process this test started, so killing it frees the mount for
        // umountDevice; the second mount checks that only icatmpfs is unmounted.
        procs.get(0).destroyForcibly().waitFor();
        new File(dir, "mnt2").mkdir();
        utl.mount("icatmpfs2", dir + "/mnt2", "-t tmpfs");
        assertEquals(0, utl.umountDevice("icatmpfs").length);
        assertFalse(utl.isDirectoryMountPoint(mnt, device));

        reason = utl.mount("icatmpfs", dir + "/missing", "-t tmpfs");
        assertEquals(3, reason[0]);
        assertTrue(reason[4].toString().contains("does not exist"));
        assertFalse(utl.isMountPointAvailable(dir + "/missing", reason));
        assertEquals(1, reason[0]);
    }

    @Test
    public void theRest() throws Exception
    {
        File script = new File(dir, "sub/script");
        script.getParentFile().mkdir();
        Files.write(script.toPath(), "x".getBytes());
        // Taking away the group and other bits first makes the r-x bits that setExecutePermisions
        // adds visible on both the directory and the file.
        ok("chmod -R 700 " + dir);
        utl.setExecutePermisions(dir.getPath());
        assertEquals("drwxr-xr-x\n-rwxr-xr-x\n", ok("stat -c %A " + script.getParent() + " " + script));
        try {
            utl.setExecutePermisions(dir + "/missing");
            fail("no such directory");
        } catch (CmdException e) {
            assertTrue(e.getMessage().contains("No such file or directory"));
        }
        // The directory still holds the script, so rmdir must remove directories that are not
        // empty.
        utl.rmdir(script.getParent(), new StringBuffer(), new StringBuffer());
        assertFalse(script.getParentFile().exists());

        assertEquals("/root", utl.getEnvironmentVariable("HOME", "root"));
        try {
            utl.getEnvironmentVariable("HOME", "icanobody");
            fail("no such user");
        } catch (CmdException e) {
            assertEquals("su - icanobody -c echo $HOME", e.getCommand());
            assertTrue(e.getMessage().contains("does not exist"));
        }
        assertTrue(utl.isSoLibRegistered("libc.so.6"));
        assertFalse(utl.isSoLibRegistered("libicanone.so"));

        // Before any release file exists, the expected values are null and "". Once both files
        // exist, Red Hat takes precedence.
        assertNull(utl.getInitScriptsDir());
        assertEquals("", utl.getDistribution());
        ok("touch /etc/SuSE-release");
        assertEquals("/etc/init.d", utl.getInitScriptsDir());
        assertEquals("SuSE", utl.getDistribution());
        ok("touch /etc/redhat-release");
        assertEquals("/etc/rc.d/init.d", utl.getInitScriptsDir());
        assertEquals("RedHat", utl.getDistribution());
        // The script writes its first argument to dir/called, which shows that RELOAD reaches it
        // as "reload".
        ok("mkdir -p /etc/rc.d/init.d; printf '#!/bin/sh\\necho $1 > " + dir + "/called\\n' > /etc/rc.d/init.d/icasvc; chmod 755 /etc/rc.d/init.d/icasvc");
        utl.callInitDScript("icasvc", LINUXUtl.RELOAD);
        assertEquals("reload\n", ok("cat " + dir + "/called"));
    }
}
