/*
 * Checks how ReferencePermissions parses expected-permission strings, in octal and ls-style forms,
 * by reading each parsed object back through describe into one line. Malformed strings must be
 * refused with the string named in the error.
 */
package oracle.ops.verification.framework.engine.factory.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/*
 * The forms of the expected-permission string.
 */
public class ReferencePermissionsTest
{
    /* type, required bits, read/write/execute constraints and checked special bits, such as "FILE 0644 u+g+o+ u+g-o- u-g-o- -suid -sgid -sticky" */
    private static String describe(String permStr)
    {
        ReferencePermissions rp = new ReferencePermissions(permStr);
        // A special bit is shown only when its ToCheck flag is true, so three-digit octal strings
        // show none.
        return rp.getPathType() + " " + rp.toOctalString() + " " + rp.getExpectedReadPermissions()
               + " " + rp.getExpectedWritePermissions() + " " + rp.getExpectedExecutePermissions()
               + (rp.setUIDToCheck() ? (rp.isSetUID() ? " +suid" : " -suid") : "")
               + (rp.setGIDToCheck() ? (rp.isSetGID() ? " +sgid" : " -sgid") : "")
               + (rp.stickyBitToCheck() ? (rp.isStickyBit() ? " +sticky" : " -sticky") : "");
    }

    @Test
    public void octalForms()
    {
        assertEquals("UNKNOWN 0000 null null null", describe("0000"));
        // Three digits leave the special bits unchecked, unlike the four-digit "0750" on the next
        // line.
        assertEquals("UNKNOWN 0750 u+g+o- u+g-o- u+g+o-", describe("750"));
        assertEquals("UNKNOWN 0750 u+g+o- u+g-o- u+g+o- -suid -sgid -sticky", describe("0750"));
        assertEquals("UNKNOWN 4755 u+g+o+ u+g-o- u+g+o+ +suid -sgid -sticky", describe("4755"));
    }

    @Test
    public void lsForms()
    {
        assertEquals("DIRECTORY 0750 u+g+o- u+g-o- u+g+o- -suid -sgid -sticky", describe("drwxr-x---"));
        assertEquals("FILE 0644 u+g+o+ u+g-o- u-g-o- -suid -sgid -sticky", describe("-rw-r--r--"));
        assertEquals("LINK 0777 u+g+o+ u+g+o+ u+g+o+ -suid -sgid -sticky", describe("lrwxrwxrwx"));
        // Each '?' leaves its bit unchecked: only owner read is known, so read is "u+", write and
        // execute are null, and the octal value is 0400.
        assertEquals("UNKNOWN 0400 u+ null null", describe("?r????????"));
        // 's' adds setuid and owner execute, 'S' adds setgid without group execute, and 't' adds
        // sticky and other execute: 4000+2000+1000+100+1 = 7101.
        assertEquals("UNKNOWN 7101 null null u+g-o+ +suid +sgid +sticky", describe("???s??S??t"));
        // 'T' gives sticky without other execute and 'x' gives group execute: 1000+10 = 1010.
        assertEquals("UNKNOWN 1010 null null u-g+o- -suid -sgid +sticky", describe("???-??x??T"));
    }

    @Test
    public void invalidStringsAreRefused()
    {
        // Too short, a digit 8, five digits, nine characters, an unknown type letter, 's' in the
        // owner-read slot and 's' in the other-execute slot.
        for (String permStr : new String[] { "75", "0758", "07555", "drwxr-x--", "xrwxr-x---", "drsxr-x---", "drwxr-x--s" })
        {
            try
            {
                new ReferencePermissions(permStr);
                fail(permStr);
            }
            catch (IllegalArgumentException iae)
            {
                assertTrue(iae.getMessage().contains(permStr));
            }
        }
    }
}
