/*
 * A MimeMessage subclass that passes each constructor straight to MimeMessage and changes one
 * behaviour. When the message is saved, updateMessageID keeps a Message-ID header that is already
 * present. It lets MimeMessage generate a new one only when the header is missing or blank.
 */
package valdator.roi.ejb.agents.mail.internet;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

public class EmlMimeMessage extends MimeMessage {

  public EmlMimeMessage(Session session) {
    super(session);
  }

  public EmlMimeMessage(MimeMessage message) throws MessagingException {
    super(message);
  }

  public EmlMimeMessage(Session session,InputStream is) throws MessagingException{
    super(session,is);
  }

  public EmlMimeMessage(Folder folder, int messageNumber) {
    super(folder, messageNumber);
  }

  public EmlMimeMessage(Folder folder, InputStream is, int messageNumber) throws MessagingException {
    super(folder, is, messageNumber);
  }

  public EmlMimeMessage(Folder folder, InternetHeaders headers, byte[] content, int messageNumber) throws MessagingException {
    super(folder, headers, content, messageNumber);
  }

  // keep an existing message id, only generate one if missing
  @Override
  protected void updateMessageID() throws MessagingException{
    String messageID = getMessageID();
    // A whitespace-only ID such as " " counts as missing and is replaced. A real ID, for example
    // one parsed from an .eml stream, survives saveChanges.
    if (messageID == null || messageID.trim().length() == 0) {
      super.updateMessageID();
    }
  }

}
