/*
 * A MimeMessage subclass that lets a caller fix the Message-ID. A value given to setMessageID
 * replaces the header that the library's updateHeaders writes. getMessageID also returns that
 * value before it reads any header. The constructors only pass their arguments to MimeMessage.
 */
package valdator.roi.parser.mail.internet;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

public class MsgMimeMessage extends MimeMessage
{
    /**
     * Explicit Message-ID; null or empty means the superclass header is used instead.
     */
    private String messageID = null;

    public MsgMimeMessage(Session session)
    {
        super(session);
    }

    public MsgMimeMessage(MimeMessage source) throws MessagingException
    {
        super(source);
    }

    public MsgMimeMessage(Session session, InputStream is) throws MessagingException
    {
        super(session, is);
    }

    public MsgMimeMessage(Folder folder, int msgOffset)
    {
        super(folder, msgOffset);
    }

    public MsgMimeMessage(Folder folder, InputStream is, int msgOffset) throws MessagingException
    {
        super(folder, is, msgOffset);
    }

    public MsgMimeMessage(Folder folder, InternetHeaders headers, byte[] content, int msgOffset) throws MessagingException
    {
        super(folder, headers, content, msgOffset);
    }

    @Override
    protected void updateHeaders() throws MessagingException
    {
        // The superclass runs first because MimeMessage.updateHeaders writes its own generated
        // Message-ID, so setting the header afterwards replaces it.
        super.updateHeaders();
        if (messageID != null && messageID.length() > 0)
        {
            setHeader("Message-ID", messageID);
        }
    }

    @Override
    public String getMessageID()
    {
        if (messageID != null && messageID.length() > 0)
        {
            return messageID;
        }
        try
        {
            return super.getMessageID();
        }
        catch (MessagingException e)
        {
            // The override declares no checked exception, so a header read failure is reported as
            // null.
            return null;
        }
    }

    /**
     * getMessageID sees the value at once, but the header itself changes only when updateHeaders
     * runs, for example through saveChanges.
     */
    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }
}
