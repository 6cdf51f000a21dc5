/*
 * Collects the parts of a mail message: attachment and body lists, which are returned and replaced
 * by reference, and a header table keyed by upper-cased name. setAllHeaders fills the table from a
 * javax.mail Message, and getHeader then looks up headers regardless of case.
 */
package valdator.roi.parser.common;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Header;
import javax.mail.Message;

public class MailObjectHolder
{

    private ArrayList attachments = new ArrayList();

    private ArrayList bodies = new ArrayList();

    private Hashtable headerHash = new Hashtable();

    public ArrayList getAttachments()
    {
        return attachments;
    }

    public void setAttachments(ArrayList attachments)
    {
        this.attachments = attachments;
    }

    public ArrayList getBodies()
    {
        return bodies;
    }

    public void setBodies(ArrayList bodies)
    {
        this.bodies = bodies;
    }

    public void setAllHeaders(Message message) throws Exception
    {
        String[] value;
        String name;

        Enumeration enu = message.getAllHeaders();
        Header header;
        if (enu != null)
        {
            while (enu.hasMoreElements())
            {
                header = (Header) enu.nextElement();
                name = header.getName();
                // getHeader already returns every value for this name, so one entry per name holds
                // them all.
                value = message.getHeader(name);
                // The first name seen wins, so later repeats or case variants are skipped, and a
                // second call never overwrites existing entries.
                if (!headerHash.containsKey(name.toUpperCase()))
                {
                    headerHash.put(name.toUpperCase(), value);
                }
            }
        }
    }

    public String[] getHeader(String name)
    {
        // Returns null for a name that was never stored.
        return (String[]) headerHash.get(name.toUpperCase());
    }

}
