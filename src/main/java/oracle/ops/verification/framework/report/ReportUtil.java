package oracle.ops.verification.framework.report;

/*
 * Names of the report's elements.
 */
public class ReportUtil
{
    public static final String PERMISSION = "Permissions";
    public static final String OWNER = "Owner";
    public static final String GROUP = "Group";
}
