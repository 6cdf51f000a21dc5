/*
 * Command-line program that logs in, loads a global object by id to act as parent, and creates one
 * note object beneath it with a short text body through the session facade. The facade settings
 * for transaction, naming, parent, name attribute and content must all be set before create is
 * called. Any failure is printed to stderr.
 */
package valdator.roi.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

public class CreateNoteObject {
    public static void main(String args[]) {
    	try {
    		CredentialObject credential = new CredentialObject();
            credential.setUserName("roi");
            credential.setPassWord("<password>");
            credential.setModulInfo("CreateNoteObject");
            SessionController sessionController = SessionController.connect(credential);
            GlobalObjectClientBean parentObject = sessionController.getGlobalObjectById(new Long(1050952));

    		NoteObjectSessionFacade noteobjectSessionFacade = new NoteObjectSessionFacade(sessionController);
    		noteobjectSessionFacade.setWithTransaction(true);
    		noteobjectSessionFacade.setNameWithId(true);
    		noteobjectSessionFacade.setParentObject(parentObject);
            // The name is built from the note class name plus a $$ID$$ token and a .txt suffix,
            // set together with setNameWithId(true).
            noteobjectSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
            StringUtils stringUtils = new StringUtils();
            // The note's content is passed as a stream made from the string.
            noteobjectSessionFacade.setContentStream(stringUtils.stringToStream("Das ist eine Notiz!"));
            noteobjectSessionFacade.create();
    	}
    	catch (Exception e) {
    		e.printStackTrace(System.err);
    	}
    }
}
