/*
 * A VerificationError whose message is fixed at construction, either given whole or built from a
 * resource bundle entry as "id: text".
 */
package oracle.ops.verification.framework.engine;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.cluster.verification.VerificationError;

public class ErrorDescription implements VerificationError
{
    private String m_message;

    public ErrorDescription(String message)
    {
        m_message = message;
    }

    /*
     * The text of message id in bundle, with {0}, {1}... replaced by args.
     */
    public ErrorDescription(String id, String[] args, ResourceBundle bundle)
    {
        // The id in front lets callers get it back by splitting at the first colon, as the tests
        // do; an id missing from the bundle throws MissingResourceException.
        m_message = id + ": " + MessageFormat.format(bundle.getString(id), (Object[]) args);
    }

    public String getMessage()
    {
        return m_message;
    }
}
