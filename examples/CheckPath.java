/*
 * Checks one path and prints the report:
 *   java -cp target/classes examples/CheckPath.java PATH OWNER GROUP PERMS [NODE]
 * With NODE, checks what that node reported about PATH instead of this host's path.
 * Exits 0 when the check passes, 1 when it fails.
 */
import oracle.cluster.verification.VerificationError;
import oracle.cluster.verification.fixup.FixupData;
import oracle.ops.verification.framework.engine.CollectionElement;
import oracle.ops.verification.framework.engine.factory.data.PathOwnershipPermissionsConstraints;
import oracle.ops.verification.framework.util.FileInfo;

public class CheckPath
{
    public static void main(String[] args)
    {
        // Too few arguments exits with 2, which keeps a usage error apart from the 0 and 1 of a
        // check.
        if (args.length < 4)
        {
            System.err.println("usage: CheckPath PATH OWNER GROUP PERMS [NODE]");
            System.exit(2);
        }
        // The arguments are taken as PATH, OWNER, GROUP and PERMS; presence is made mandatory and
        // the check fixable, so check() may produce fix-up data.
        PathOwnershipPermissionsConstraints constraints =
                new PathOwnershipPermissionsConstraints(args[0], args[1], args[2], args[3]);
        constraints.setPresenceMust(true);
        constraints.setFixable(true);
        // node is the key for the fix-up values printed below; with no NODE argument it stays the
        // constraints' own node.
        String node = constraints.getNode();
        if (args.length > 4)
        {
            node = args[4];
            // With NODE, a FileInfo is collected for PATH on this host and checked as that node's
            // report, with the first constraints object as the reference for its expectations.
            constraints = new PathOwnershipPermissionsConstraints(node, new FileInfo(args[0]), constraints);
        }
        boolean passed = constraints.check();
        print(constraints.getCollection(), "");
        FixupData fixupData = constraints.getFixupData();
        // getFixupData can return null (the tests show it before any check), so the fix-up line is
        // printed only when data exists.
        if (fixupData != null)
        {
            System.out.println("fix-up: expected " + fixupData.getExpectedValue(node)
                               + ", actual " + fixupData.getActualValue(node));
        }
        System.exit(passed ? 0 : 1);
    }

    /**
     * Prints the tree depth first, parent before children, each level indented four more spaces
     * than its parent.
     */
    private static void print(CollectionElement element, String indent)
    {
        System.out.println(indent + element.getName() + ": " + element.getStatus());
        System.out.println(indent + "  expected: " + element.getExpectedValue());
        System.out.println(indent + "  actual:   " + element.getValue());
        for (VerificationError error : element.getErrorDescriptions())
        {
            System.out.println(indent + "  error: " + error.getMessage());
        }
        for (CollectionElement child : element.getChildren())
        {
            print(child, indent + "    ");
        }
    }
}
