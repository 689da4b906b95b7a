/*
 * Static helpers that test a string's content and the running operating system.
 */
package oracle.ops.verification.framework.util;

public class VerificationUtil
{
    public static boolean isStringGood(String s)
    {
        // False for null, empty, or text that trims to nothing.
        return s != null && !s.trim().isEmpty();
    }

    public static boolean isPlatformAix()
    {
        return System.getProperty("os.name").startsWith("AIX");
    }
}
