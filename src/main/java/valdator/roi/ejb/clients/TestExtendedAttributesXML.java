/*
 * Reads an extended-attributes XML file from a fixed local path and either stores it on a folder
 * object through the session facade or parses it with the JDK's internal Xerces DOM parser. It
 * also prints the folder's index XML. testSetXML and testGetXML both look up the same folder path
 * through the session controller, so they need a connected, non-null controller. testParseXML
 * works on the local file only. main runs only testParseXML, which is why it can pass a null
 * controller.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.xml.sax.InputSource;

public class TestExtendedAttributesXML {

    private SessionController sessionController = null;

    public TestExtendedAttributesXML(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void testSetXML() throws Exception {
        FileInputStream fis = new FileInputStream("c:\\temp\\xml\\ExtAttr.xml");
        // The buffer is sized from available() and filled by a single read call, so the string
        // built later holds whatever that one read returned.
        byte xmlBytes[] = new byte[fis.available()];
        fis.read(xmlBytes);

        // The cast assumes the object at this path is a folder; any other kind fails here with a
        // ClassCastException.
        FolderObjectClientBean folder = (FolderObjectClientBean)
                sessionController.findGlobalObjectByPath("/Home/roi/MyFiles/ExtAttrTest");

        FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);
        // The facade is switched to transactional mode and given its target object before the XML
        // is set and update is called.
        fosf.setWithTransaction(true);
        fosf.setGlobalObject(folder);
        fosf.setExtendedAttributesXML(new String(xmlBytes));
        fosf.update();

        System.err.println("Set XML:\n" + folder.getParseableForIndexXml() + "\n");
    }

    public void testGetXML() throws Exception {
        FolderObjectClientBean folder = (FolderObjectClientBean)
                sessionController.findGlobalObjectByPath("/Home/roi/MyFiles/ExtAttrTest");

        System.err.println("Get XML:\n" + folder.getParseableForIndexXml() + "\n");
    }

    public void testParseXML() throws Exception {
        FileInputStream fis = new FileInputStream("c:\\temp\\xml\\ExtAttr.xml");
        byte xmlBytes[] = new byte[fis.available()];
        fis.read(xmlBytes);

        String xml = new String(new String(xmlBytes, "ISO-8859-15").getBytes("ISO-8859-15"), "ISO-8859-15");
        System.out.println(xml);
        DOMParser parser = new DOMParser();
        // This stops the parser from fetching a DTD named in a DOCTYPE, so parsing does not depend
        // on that DTD being reachable.
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.parse(new InputSource(new ByteArrayInputStream(xml.getBytes("ISO-8859-15"))));
        parser.getDocument();

    }

    public static void main(String args[]) {
        System.err.println("Start Programm");

        // A null controller is enough here because testParseXML never touches sessionController.
        TestExtendedAttributesXML ts = new TestExtendedAttributesXML(null);
        try {
            ts.testParseXML();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        System.err.println("Ende Programm");
    }

}
