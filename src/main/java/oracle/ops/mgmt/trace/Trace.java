package oracle.ops.mgmt.trace;

public class Trace
{
    /*
     * Writes one trace line to standard error.
     */
    public static void out(String line)
    {
        System.err.println(line);
    }
}
