package oracle.cluster.verification.fixup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * What a fix-up has to change: the nodes it runs on, its instructions, and per node the
 * actual and the expected value.
 */
public class FixupData
{
    private List<String> m_participatingNodes = new ArrayList<String> ();
    private Map<String, String> m_fixupInstructions = new LinkedHashMap<String, String> ();
    private Map<String, String> m_actualValues = new HashMap<String, String> ();
    private Map<String, String> m_expectedValues = new HashMap<String, String> ();

    /* The name of the fix-up; none is kept, the given code passes null. */
    public FixupData(String name)
    {
    }

    public void addParticipatingNode(String node)
    {
        m_participatingNodes.add(node);
    }

    public List<String> getParticipatingNodes()
    {
        return m_participatingNodes;
    }

    public void addFixupInstruction(String key, String value)
    {
        m_fixupInstructions.put(key, value);
    }

    public Map<String, String> getFixupInstructions()
    {
        return m_fixupInstructions;
    }

    public void setActualValue(String node, String value)
    {
        m_actualValues.put(node, value);
    }

    public String getActualValue(String node)
    {
        return m_actualValues.get(node);
    }

    public void setExpectedValue(String node, String value)
    {
        m_expectedValues.put(node, value);
    }

    public String getExpectedValue(String node)
    {
        return m_expectedValues.get(node);
    }
}
