/*
 * Unit tests for PathOwnershipPermissionsConstraints, run against real temporary files and
 * directories whose owner, group and mode are set through the unix attribute view. Most tests
 * build constraints, call check() and compare the message ids of the errors, joined by spaces.
 * They cover owner and group expressions, special bits, presence and absence, path type,
 * emptiness, checks of a node's reported FileInfo, the report tree, fix-up data and
 * cluster-startup diagnostics. Two tests change process-wide static state in FixupUtility and
 * DiagnosticsUtil; the diagnostics flag is reset in a finally block so the tests that follow see
 * it off.
 */
package oracle.ops.verification.framework.engine.factory.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.cluster.verification.VerificationError;
import oracle.cluster.verification.fixup.FixupData;
import oracle.cluster.verification.fixup.FixupUtility;
import oracle.ops.verification.framework.diagnose.DiagnosticsUtil;
import oracle.ops.verification.framework.engine.CollectionElement;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.util.FileInfo;

/*
 * Runs as root: the tests give their temp files to the users and groups daemon (1) and bin (2).
 */
public class PathOwnershipPermissionsConstraintsTest
{
    /**
     * Each test gets a fresh folder that is deleted afterwards, and every file made in it has a
     * unique name, so tests do not clash.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /* a new file or directory with the given mode, owner and group */
    private String path(boolean directory, int mode, int uid, int gid) throws IOException
    {
        Path p = directory ? m_tmp.newFolder().toPath() : m_tmp.newFile().toPath();
        Files.setAttribute(p, "unix:uid", uid);
        Files.setAttribute(p, "unix:gid", gid);
        // The mode is set after ownership because on Linux changing the owner or group can clear
        // the set-user-ID and set-group-ID bits; the 04755 and 02755 cases in specialBits depend
        // on those bits staying set.
        Files.setAttribute(p, "unix:mode", mode);
        return p.toString();
    }

    /* the message ids of the errors, such as "0111 2031" */
    private static String ids(PathOwnershipPermissionsConstraints pc)
    {
        String retVal = "";
        for (VerificationError err : pc.getErrors())
        {
            // Keeps the text before the first colon, which is the id ErrorDescription puts in
            // front; a message with no colon, such as "reported missing", is kept whole. An empty
            // result means no errors.
            retVal += (retVal.isEmpty() ? "" : " ") + err.getMessage().split(":")[0];
        }
        return retVal;
    }

    private static String check(String path, String owner, String group, String perms)
    {
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(path, owner, group, perms);
        pc.check();
        return ids(pc);
    }

    @Test
    public void localPathMatchesOrFails() throws IOException
    {
        String good = path(false, 0750, 1, 2);
        assertTrue(new PathOwnershipPermissionsConstraints(good, "daemon", "bin", "0750").check());

        String bad = path(false, 0754, 2, 1);
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(bad, "daemon", "bin", "0750");
        assertFalse(pc.check());
        // Mode 0754 against 0750 adds read for others (0111, a forbidden bit set), and owner 2
        // with group 1 swaps the IDs, giving 2031 for the owner and 2032 for the group.
        assertEquals("0111 2031 2032", ids(pc));
        // The first error is the permission error, whose message is filled from the path, the
        // permission name and the place, as PermissionConstraints passes them.
        String msg = pc.getErrors().iterator().next().getMessage();
        assertTrue(msg, msg.contains(bad) && msg.contains("read") && msg.contains("others"));
    }

    @Test
    public void ownerAndGroupTokens() throws IOException
    {
        String p = path(false, 0644, 1, 1);
        // The file belongs to daemon and daemon, and a "|" list passes when any of its names
        // matches.
        assertEquals("", check(p, "root|daemon", "bin|daemon", ""));
        // "!" negates a name; the file's owner and group are both daemon, so both checks fail.
        assertEquals("0183 0184", check(p, "!daemon", "!daemon", ""));
        /* an unknown name is dropped: only bin is expected */
        assertEquals("2031", check(p, "nosuchuser1|bin", "", ""));
        // With every name unknown no expectation is left, so nothing fails.
        assertEquals("", check(p, "nosuchuser1", "nosuchgroup1", ""));

        // Expected values are built at construction, before any check: each name gets its ID in
        // parentheses and a negated list becomes "!(...)". Children come in the order Permissions,
        // Owner, Group, so index 1 is the owner and index 2 the group.
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(p, "!daemon|!bin", "root", "");
        List<CollectionElement> children = pc.getCollection().getChildren();
        assertEquals("!(daemon(1)|bin(2))", children.get(1).getExpectedValue());
        assertEquals("root(0)", children.get(2).getExpectedValue());
    }

    @Test
    public void specialBits() throws IOException
    {
        // Four digits check the special bits as well: set-user-ID present and required passes, and
        // present but not required gives 0149.
        assertEquals("", check(path(false, 04755, 0, 0), "", "", "4755"));
        assertEquals("0149", check(path(false, 04755, 0, 0), "", "", "0755"));
        // A lowercase "s" in the owner execute place requires both execute and set-user-ID; the
        // 0755 file lacks set-user-ID.
        assertEquals("11960", check(path(false, 0755, 0, 0), "", "", "-rwsr-xr-x"));
        // An "s" in the group execute place requires set-group-ID, which this 0755 directory
        // lacks.
        assertEquals("0147", check(path(true, 0755, 0, 0), "", "", "drwxr-sr-x"));
        // A "-" in the group execute place forbids both group execute and set-group-ID, and 02755
        // has both, so there are two errors.
        assertEquals("0111 0148", check(path(true, 02755, 0, 0), "", "", "drwxr--r-x"));
        // "1777" requires the sticky bit, which the 0777 directory lacks.
        assertEquals("0100", check(path(true, 0777, 0, 0), "", "", "1777"));
        // A plain "x" in the others place forbids the sticky bit, which 01777 has set.
        assertEquals("0101", check(path(true, 01777, 0, 0), "", "", "drwxrwxrwx"));
        /* three digits leave the special bits unchecked */
        assertEquals("", check(path(true, 07755, 0, 0), "", "", "755"));
    }

    /**
     * Sets the presence and absence flags explicitly, so each case below shows its own
     * combination.
     */
    private static String existence(String path, String perms, boolean mustExist, boolean mustNotExist)
    {
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(path, "", "", perms);
        pc.setPresenceMust(mustExist);
        pc.setAbsenceMust(mustNotExist);
        pc.check();
        return ids(pc);
    }

    @Test
    public void presenceAbsenceAndType() throws IOException
    {
        String file = path(false, 0644, 0, 0);
        String dir = path(true, 0755, 0, 0);
        String missing = dir + "/missing";
        String link = dir + "/link";
        // The link points at the regular file, so the tests below can tell whether the type check
        // looks at the link or at its target.
        Files.createSymbolicLink(new java.io.File(link).toPath(), new java.io.File(file).toPath());

        // A required path that is missing gives an id that follows the type in the permission
        // string: 0102 with no type, 0103 for a directory, 0104 for a link.
        assertEquals("0102", existence(missing, "", true, false));
        assertEquals("0103", existence(missing, "d?????????", true, false));
        assertEquals("0104", existence(missing, "l?????????", true, false));
        // A path that must be absent and is missing passes.
        assertEquals("", existence(missing, "", false, true));
        // A path that must be absent but exists fails: 0161 for a file, 0162 for a directory.
        assertEquals("0161", existence(file, "", false, true));
        assertEquals("0162", existence(dir, "d?????????", false, true));
        // The type comes from the link itself and not from its target: a link expected to be a
        // regular file gives 0180, and a file expected as a directory or a link gives 0181 or
        // 0182.
        assertEquals("0180", existence(link, "-?????????", true, false));
        assertEquals("0181", existence(file, "d?????????", true, false));
        assertEquals("0182", existence(file, "l?????????", true, false));
        assertEquals("", existence(link, "l?????????", true, false));
        /* a type mismatch stops before the permissions are compared */
        assertEquals("0181", existence(file, "drwxrwxrwx", true, false));
        /* both set: nothing is checked */
        assertEquals("", existence(missing, "", true, true));
        // Even a permission string that the file does not match yields no error when both flags
        // are set.
        assertEquals("", existence(file, "0777", true, true));
    }

    /**
     * true requires the path to be empty and false requires it to have content.
     */
    private static String emptiness(String path, boolean mustBeEmpty)
    {
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(path, "", "", "");
        pc.setEmptinessConstraint(mustBeEmpty);
        pc.check();
        return ids(pc);
    }

    @Test
    public void emptiness() throws IOException
    {
        String dir = path(true, 0755, 0, 0);
        String file = path(false, 0644, 0, 0);
        // A new directory and a zero-byte file start empty, so requiring them to have content
        // fails with 0152 and 0154.
        assertEquals("", emptiness(dir, true));
        assertEquals("0152", emptiness(dir, false));
        assertEquals("0154", emptiness(file, false));
        Files.write(new java.io.File(dir, "f").toPath(), "x".getBytes());
        Files.write(new java.io.File(file).toPath(), "x".getBytes());
        // After one entry and one byte are written the results reverse: 0151 for the directory and
        // 0153 for the file.
        assertEquals("0151", emptiness(dir, true));
        assertEquals("", emptiness(dir, false));
        assertEquals("0153", emptiness(file, true));
    }

    /**
     * The node is named "node9"; the FileInfo is collected on this host and the expectations come
     * from the reference constraints.
     */
    private static String nodeCheck(String path, PathOwnershipPermissionsConstraints ref)
    {
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints("node9", new FileInfo(path), ref);
        pc.check();
        return ids(pc);
    }

    @Test
    public void nodeReportChecked() throws IOException
    {
        String p = path(false, 0640, 1, 2);
        // The reference expects owner root while the file's uid is 1; group bin and -rw-r-----
        // match 0640.
        PathOwnershipPermissionsConstraints ref = new PathOwnershipPermissionsConstraints(p, "root", "bin", "-rw-r-----");
        ref.setPresenceMust(true);
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints("node9", new FileInfo(p), ref);
        assertFalse(pc.check());
        // Only the owner mismatch remains, and its message names the reporting node.
        assertEquals("2031", ids(pc));
        assertTrue(pc.getErrors().iterator().next().getMessage().contains("node9"));

        /* type and emptiness as the node reports them */
        String dir = path(true, 0750, 0, 0);
        String link = dir + "/link";
        Files.createSymbolicLink(new java.io.File(link).toPath(), new java.io.File(p).toPath());
        // The reference expects a regular file, so a link or a directory reported by the node
        // gives 0180, the same id as for a local link.
        assertEquals("0180", nodeCheck(link, ref));
        assertEquals("0180", nodeCheck(dir, ref));
        PathOwnershipPermissionsConstraints dirRef = new PathOwnershipPermissionsConstraints(dir, "", "", "l?????????");
        dirRef.setPresenceMust(true);
        // The FileInfo reports the link itself, so a reference expecting a link passes.
        assertEquals("", nodeCheck(link, dirRef));
        dirRef = new PathOwnershipPermissionsConstraints(dir, "", "", "drwxr-x---");
        dirRef.setEmptinessConstraint(true);
        // The directory now holds the link, so requiring it to be empty fails with the same 0151
        // as a local check.
        assertEquals("0151", nodeCheck(dir, dirRef));
        /* no reference: nothing is expected */
        assertEquals("", nodeCheck(p, null));

        Files.delete(new java.io.File(p).toPath());
        // After deletion the FileInfo reports the path absent, and the reference requires
        // presence, giving 0102 as the local check does.
        assertEquals("0102", nodeCheck(p, ref));
    }

    @Test
    public void reportTree() throws IOException
    {
        // Mode 01754, owner daemon and group bin, against expected owner daemon, group root and
        // 0750.
        String p = path(false, 01754, 1, 2);
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(p, "daemon", "root", "0750");
        CollectionElement before = pc.getCollection();
        assertEquals("Owner=daemon(1); Group=root(0); Permissions=0750", before.getExpectedValue());
        assertEquals("Owner=N/A; Group=N/A; Permissions=N/A", before.getValue());

        pc.check();
        CollectionElement file = pc.getCollection();
        assertEquals(p, file.getName());
        // The actual value shows name(id) for owner and group and four octal digits for the mode,
        // special bits included.
        assertEquals("Owner=daemon(1); Group=bin(2); Permissions=1754", file.getValue());
        // The sticky-bit error, 0101, sits on the file element itself; the others-read error and
        // the group mismatch sit on the Permissions and Group children.
        assertEquals("FAILED", file.getStatus());
        assertEquals(1, file.getErrorDescriptions().size());
        assertTrue(file.getErrorDescriptions().get(0).getMessage().startsWith("0101"));

        String[] names = { "Permissions", "Owner", "Group" };
        String[] statuses = { "FAILED", "SUCCESSFUL", "FAILED" };
        int[] errors = { 1, 0, 1 };
        for (int i = 0; i < 3; i++)
        {
            CollectionElement child = file.getChildren().get(i);
            assertEquals(names[i], child.getName());
            assertEquals(statuses[i], child.getStatus());
            assertEquals(errors[i], child.getErrorDescriptions().size());
        }
        assertEquals("0750", file.getChildren().get(0).getExpectedValue());
    }

    @Test
    public void fixupData() throws IOException
    {
        String p = path(false, 0777, 1, 2);
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(p, "root", "root|bin", "0755");
        pc.setFixable(true);
        assertNull(pc.getFixupData());
        // check(false) builds the fix-up data; the next block shows that only check(true) adds it
        // to FixupUtility.
        assertFalse(pc.check(false));
        FixupData fd = pc.getFixupData();
        String node = pc.getNode();
        // The expected group is root, the first name of "root|bin", even though the actual group
        // bin is one of them; the actual values use name(id).
        assertEquals("PERMISSIONS:0755,USER:root,GROUP:root", fd.getExpectedValue(node));
        assertEquals("PERMISSIONS:0777,USER:daemon(1),GROUP:bin(2)", fd.getActualValue(node));
        assertEquals(p, fd.getFixupInstructions().get("PATH"));

        /* permissions right, so ownership only */
        pc = new PathOwnershipPermissionsConstraints(path(false, 0755, 1, 2), "root", "root", "0755");
        pc.setFixable(true);
        // The list is static and shared by every test, so its size is taken first and only this
        // addition is counted.
        int kept = FixupUtility.getFixupDataList().size();
        assertFalse(pc.check(true));
        List<FixupData> list = FixupUtility.getFixupDataList();
        assertEquals(kept + 1, list.size());
        // The permissions already match, so PERMISSIONS is left out and only USER and GROUP are
        // expected.
        assertEquals("USER:root,GROUP:root", list.get(kept).getExpectedValue(node));

        /* not fixable: nothing kept */
        pc = new PathOwnershipPermissionsConstraints(path(false, 0777, 0, 0), "", "", "0755");
        // Without setFixable even check(true) adds nothing.
        assertFalse(pc.check(true));
        assertEquals(kept + 1, FixupUtility.getFixupDataList().size());
    }

    @Test
    public void clusterStartupDiagnosticsDropsErrorsOfPathsNotCritical() throws IOException
    {
        String p = path(false, 0777, 0, 0);
        // Registering the path in DiagnosticsUtil alone does not keep its errors: while startup
        // diagnostics is on, only the constraints marked critical still fail.
        DiagnosticsUtil.addCriticalFilePath(p);
        PathOwnershipPermissionsConstraints notCritical = new PathOwnershipPermissionsConstraints(p, "", "", "0755");
        PathOwnershipPermissionsConstraints critical = new PathOwnershipPermissionsConstraints(p, "", "", "0755");
        critical.setCriticalForCRSStartup(true);
        assertTrue(critical.isCritical());
        DiagnosticsUtil.setDiagnosticsForCRSStartup(true);
        try
        {
            assertTrue(notCritical.check());
            assertFalse(critical.check());
        }
        finally
        {
            DiagnosticsUtil.setDiagnosticsForCRSStartup(false);
        }
        // With the flag reset, the constraints not marked critical report their permission error
        // again.
        assertFalse(notCritical.check());
    }

    @Test
    public void missingPathErrorEndsEvaluation() throws IOException
    {
        PathOwnershipPermissionsConstraints pc = new PathOwnershipPermissionsConstraints(path(false, 0777, 0, 0), "", "", "0755");
        // The null call adds no error; the second call makes check() report that message alone,
        // without comparing the 0777 mode.
        pc.markMissingPathError(null);
        pc.markMissingPathError(new ErrorDescription("reported missing"));
        assertFalse(pc.check());
        // The message has no colon, so ids returns it whole; the Permissions child keeps N/A
        // because no comparison ran.
        assertEquals("reported missing", ids(pc));
        assertEquals("N/A", pc.getCollection().getChildren().get(0).getValue());
    }
}
