/*
 * A node of the report tree that the checks build and CheckPath prints. Each element has a name, a
 * status string, expected and actual value strings, and lists of errors and child elements kept in
 * insertion order. The status is stored as text: the constructor takes it as given, while
 * setStatus(int) turns a NodeResultStatus ordinal into that constant's name, so both paths give
 * the printed status. Expected and actual values start as null until set.
 */
package oracle.ops.verification.framework.engine;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.verification.NodeResultStatus;
import oracle.cluster.verification.VerificationError;

/*
 * One element of the report tree: expected and actual value, status, errors and children.
 */
public class CollectionElement
{
    private String m_name;
    private String m_status;
    private String m_expectedValue;
    private String m_value;
    private List<VerificationError> m_errorDescriptions = new ArrayList<VerificationError> ();
    private List<CollectionElement> m_children = new ArrayList<CollectionElement> ();

    /*
     * node, the three values after it and path are not kept: nothing reads them back.
     */
    public CollectionElement(String name, String node, String value1, String value2, String value3,
                             String path, String status)
    {
        m_name = name;
        m_status = status;
    }

    public String getName()
    {
        return m_name;
    }

    public String getStatus()
    {
        return m_status;
    }

    /*
     * status is the ordinal of a NodeResultStatus.
     */
    public void setStatus(int status)
    {
        // Example: 3 gives "FAILED" and 0 gives "SUCCESSFUL"; any index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        m_status = NodeResultStatus.values()[status].toString();
    }

    public String getExpectedValue()
    {
        return m_expectedValue;
    }

    public void setExpectedValue(String expectedValue)
    {
        m_expectedValue = expectedValue;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    /**
     * The list itself is returned, so anything a caller adds or removes changes this element.
     */
    public List<VerificationError> getErrorDescriptions()
    {
        return m_errorDescriptions;
    }

    public void addErrorDescription(VerificationError error)
    {
        m_errorDescriptions.add(error);
    }

    /**
     * Also the list itself; print walks it recursively.
     */
    public List<CollectionElement> getChildren()
    {
        return m_children;
    }

    public void addChild(CollectionElement child)
    {
        m_children.add(child);
    }
}
