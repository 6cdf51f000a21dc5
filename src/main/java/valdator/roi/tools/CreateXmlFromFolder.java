/*
 * Builds an XML import document that describes a server folder tree, and copies the file contents
 * of that tree into a local directory. createXml stores the paths in fields and resolves the
 * source base folder and the source folder through the session controller. It creates the disk
 * directory and wraps the output of getItemsRec in an ObjectList root. getItemsRec walks each
 * folder's items, which getSMBItems filters by the allowed-object list read from MetaDb. Items
 * that also have a folder path under the source base folder become path relations; other items
 * become folder or file entries, with folders recursed into and file contents written to disk.
 * main connects with command-line credentials, runs createXml and writes the result to Import.xml;
 * ImportXMLToRoi parses such an XML string and creates the objects inside a transaction.
 */
package valdator.roi.tools;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

/** Klasse um einen RoiServer Ordner in einer Xml Datei zu beschreiben<br>
 * Usage:<br>
 * CreateXmlFromFolder UserName UserPassword sourceBasePath sourcePath destinationBasePath destinationPath diskPath<br>
 * <br>
 * Werden die 7 Parameter angegeben wird zunaechst im RoiServer an der Position sourcePath gesucht.<br>
 * Ist dieser Ordner gefunden so wird rekursiv auf alle dort ermittelten Objekte zugegriffen.<br>
 * Sind die gefundenen Objekte normale Dateien oder Ordner so werden diese direkt in der Ausgabestruktur beschrieben
 * und die Dateien unter diskPath abgelegt.<br>
 * Liegen die gefundenen Objekte unterhalb von sourceBasePath, so wird ihr Pfad relativ zum sourceBasePath
 * als Verknuepfung (FolderPathRelationObject) unterhalb von destinationBasePath beschrieben.
 */
public class CreateXmlFromFolder
{
    /**
     * Shared by every method: used for path lookups, the folder test, the MetaDb access and as the
     * context for the parser in ImportXMLToRoi.
     */
    private SessionController sessionController = null;
    private String sourceBasePath = null;
    private String sourcePath = null;
    /**
     * Read by getItemsRec as the prefix of every link target, so createXml must set it before the
     * recursion starts.
     */
    private String destinationBasePath = null;
    private String destinationPath = null;
    private String diskPath = null;

    public CreateXmlFromFolder(SessionController sessionController)
    {
        this.sessionController = sessionController;
    }

    /**
     * Returns an empty buffer, with no XML header, when either path does not resolve to an object.
     * A path that resolves to a non-folder fails at the cast with a ClassCastException.
     */
    public StringBuffer createXml(String sourceBasePath,
                                  String sourcePath,
                                  String destinationBasePath,
                                  String destinationPath,
                                  String diskPath) throws Exception
    {
        this.sourceBasePath = sourceBasePath;
        this.sourcePath = sourcePath;
        this.destinationBasePath = destinationBasePath;
        this.destinationPath = destinationPath;
        this.diskPath = diskPath;

        StringBuffer sb = new StringBuffer();

        FolderObjectClientBean folderSourceBasePath = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(sourceBasePath);
        if (folderSourceBasePath != null)
        {
            FolderObjectClientBean folderSourcePath = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(sourcePath);
            if (folderSourcePath != null)
            {
                // Zielverzeichnisaufbau erzeugen
                File f = new File(diskPath);
                // Creates any missing parent directories as well; the result is ignored, so an
                // existing directory is fine.
                f.mkdirs();

                sb.append("<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n");
                sb.append("<ObjectList>\n");

                // Only the contents of sourcePath are emitted, not the folder itself, at an indent
                // of two spaces. For example, an item "a.txt" in sourcePath with destinationPath
                // "/Dest" yields the update path "/Dest/a.txt" and the disk file diskPath/a.txt.
                getItemsRec(folderSourceBasePath, folderSourcePath, "  ", sb, destinationPath, diskPath);

                sb.append("</ObjectList>\n");
            }
        }
        return sb;
    }

    /**
     * depth is the indent string and grows by two spaces per level. path is the destination path
     * of the folder being walked, and actDiskPath is its mirror directory on disk.
     */
    private void getItemsRec(FolderObjectClientBean folderSourceBasePath,
                             FolderObjectClientBean folder,
                             String depth,
                             StringBuffer sb,
                             String path,
                             String actDiskPath) throws Exception
    {
        String myDiskPath = null;

        GlobalObjectClientBean[] items = getSMBItems(folder);
        if (items != null)
        {
            int len = items.length;
            for (int i = 0; i < len; i++)
            {
                // Liegt der Item in der Basisumgebung ??
                String basePath = this.getBasePath(folderSourceBasePath, items[i]);
                // A non-null result means the item is also filed under the base folder. It is
                // written only as a relation, with no recursion and no disk copy.
                if (basePath != null)
                {
                    // -- Der Item ist Linked
                    System.err.println("" + depth + items[i].getName() + " --> Link (" + basePath + ")");
                    sb.append(depth + "<FolderPathRelationObject>\n");
                    sb.append(depth + "  <LeftObject RefType=\"Path\">" + escapeXml(path) + "</LeftObject>\n");
                    // The target is a plain concatenation, for example "/Base" + "/docs/x" gives
                    // "/Base/docs/x". The left side is the destination path of the current folder,
                    // not of the item.
                    sb.append(depth + "  <RightObject RefType=\"Path\">" + escapeXml(this.destinationBasePath + basePath) + "</RightObject>\n");
                    sb.append(depth + "</FolderPathRelationObject>\n\n");
                }
                else
                {
                    // -- Ist der Item in diesem Kontext
                    System.err.println("" + depth + items[i].getName());
                    // Disk location of the current item; the recursive call below builds the same
                    // value for the child's directory.
                    myDiskPath = actDiskPath + File.separator + items[i].getName();
                    // Decides between the folder branch, whose item is cast to
                    // FolderObjectClientBean for the recursion, and the file branch, whose item is
                    // cast to FileObjectClientBean.
                    if (sessionController.isFolder(items[i]))
                    {
                        sb.append(depth + "<FolderObject>\n");
                        sb.append(depth + "  <Update>" + escapeXml(path + "/" + items[i].getName()) + "</Update>\n");
                        sb.append(depth + "  <Acl RefType=\"Name\"  ClassName=\"AccessControlListObject\" DoNotSetIfNotExists=\"true\">" + escapeXml(items[i].getAcl().getName()) + "</Acl>\n");
                        sb.append(depth + "</FolderObject>\n");

                        File f = new File(myDiskPath);
                        // The directory is created before recursing, so files written by the child
                        // call have an existing parent.
                        f.mkdirs();

                        this.getItemsRec(folderSourceBasePath,
                                         (FolderObjectClientBean) items[i],
                                         depth + "  ",
                                         sb,
                                         path + "/" + items[i].getName(),
                                         actDiskPath + File.separator + items[i].getName());
                    }
                    else
                    {
                        sb.append(depth + "<FileObject>\n");
                        sb.append(depth + "  <Update>" + escapeXml(path + "/" + items[i].getName()) + "</Update>\n");
                        sb.append(depth + "  <Acl RefType=\"Name\"  ClassName=\"AccessControlListObject\" DoNotSetIfNotExists=\"true\">" + escapeXml(items[i].getAcl().getName()) + "</Acl>\n");
                        sb.append(depth + "</FileObject>\n");

                        // -- Schreiben des Files auf die Disk
                        FileObjectClientBean file = (FileObjectClientBean) items[i];
                        InputStream is = file.getContentStream();
                        File f = new File(myDiskPath);
                        // Creates the file even when there is no content stream, so each
                        // FileObject entry has a file on disk, possibly empty.
                        f.createNewFile();
                        if (is != null)
                        {
                            FileOutputStream fos = new FileOutputStream(f);
                            // Copies in 1024-byte chunks until read returns a negative count at
                            // end of stream.
                            byte[] buffer = new byte[1024];
                            while (true)
                            {
                                int read = is.read(buffer);
                                if (read < 0)
                                {
                                    break;
                                }
                                fos.write(buffer, 0, read);
                            }
                            // Errors while closing are swallowed, so a failed close does not stop
                            // the walk.
                            try
                            {
                                fos.close();
                                is.close();
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    /** Maskiert die in XML-Text reservierten Zeichen */
    private static String escapeXml(String text)
    {
        // A null argument returns null, which string concatenation then writes as the text "null".
        if (text == null)
        {
            return null;
        }
        // "&" must be replaced first, or the "&" of the entities added afterwards would be escaped
        // again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Liefert den ersten Ordnerpfad des Items unterhalb des Sourcen-Basis-Pfads,
     * oder null, wenn das Item dort nicht liegt.
     * @param folderSourceBasePath	Ordner des Sourcen-Basis-Pfads
     * @param gocb					zu pruefendes Item
     * @return						Pfad oder null
     * @throws Exception
     */
    private String getBasePath(FolderObjectClientBean folderSourceBasePath, GlobalObjectClientBean gocb) throws Exception
    {
        String basePath = null;
        // Asks the item for its folder paths below the base folder, identified by its id.
        String[] paths = gocb.getAllFolderPath(folderSourceBasePath.getId());
        if (paths != null)
        {
            // If there are several paths, only the first is used for the link.
            basePath = paths[0];
        }
        return basePath;
    }

    /**
     * Liefert die Unterelemente des Ordners, gefiltert nach den fuer SMB erlaubten Objekten
     *
     * @return				Liste mit GlobalObjectClientBeans
     */
    private GlobalObjectClientBean[] getSMBItems(FolderObjectClientBean folder) throws Exception
    {

        // Stays null when the MetaDb lookup throws anything, and the filter is then passed to
        // getItemsObjectsOnly as null.
        String[] sArray = null;
        try
        {
            MetaDb metaDb = sessionController.getMetaDbInstance();
            sArray = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/AllowedObjects");
        }
        catch(Throwable t)
        {
            // Noop
        }
        GlobalObjectClientBean[] subItemsArr = folder.getItemsObjectsOnly(sArray);
        return subItemsArr;
    }

    /**
     * Errors are printed and not rethrown, so callers cannot tell success from failure.
     */
    public void ImportXMLToRoi(String xml)
    {
        RoiTransactionHandler rth = null;

        try
        {

            long time1 = System.currentTimeMillis();
            rth = new RoiTransactionHandler();
            rth.begin();

            RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
            roiXMLParser.setDocument(xml);
            ParserObject po = roiXMLParser.parse();
            CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);
            // The returned values are printed below with their data types.
            Vector v = createRoiObjectsFromParseObject.create(po);

            // The transaction is ended before the timing and the results are printed.
            rth.end();

            // Elapsed time in milliseconds covers the transaction begin, the parsing, the object
            // creation and the end.
            System.err.println("Benötigte Zeit : " + (System.currentTimeMillis() - time1));

            if (v != null && v.size() > 0)
            {
                System.err.println("XML - Liefertb Returnwerte ");
                int len = v.size();
                for (int i = 0; i < len; i++)
                {
                    AttributeValue av = (AttributeValue) v.elementAt(i);
                    System.err.println("DataType = " + av.getDataType() + ", Value = " + av.toString(sessionController));
                }
            }

        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            System.out.println("Exception: " + exp.getMessage());
        }
        finally
        {
            // Runs after success and after failure alike whenever a handler was created; any
            // exception from abort is ignored.
            if (rth != null)
            {
                try
                {
                    rth.abort();
                }
                catch (Exception ex)
                {

                }
                rth = null;
            }
        }

    }
    
    public static void main(String[] args)
    {
        try
        {

            // At least seven arguments are needed; extra arguments are ignored.
            if (args == null || (args != null && args.length < 7))
            {
                System.err.println("Aufruf:\n" + "CreateXmlFromFolder UserName UserPassword sourceBasePath sourcePath destinationBasePath destinationPath diskPath\n");
            }
            else
            {

                String userName = args[0];
                String password = args[1];
                String sourceBasePath = args[2];
                String sourcePath = args[3];
                String destinationBasePath = args[4];
                String destinationPath = args[5];
                String diskPath = args[6];

                System.setProperty("org.jboss.mq.il.oil.localAddr", "1.1.1.1");
                System.setProperty("org.jboss.mq.il.oil.localPort", "9876");

                System.err.println("userName            " + userName);
                // The password is never echoed, only a fixed mask.
                System.err.println("password            " + "****");
                System.err.println("sourceBasePath      " + sourceBasePath);
                System.err.println("sourcePath          " + sourcePath);
                System.err.println("destinationBasePath " + destinationBasePath);
                System.err.println("destinationPath     " + destinationPath);
                System.err.println("diskPath            " + diskPath);

                RoiProperties roiProperties = new RoiProperties();

                CredentialObject credential = new CredentialObject();
                credential.setUserName(userName);
                credential.setPassWord(password);
                credential.setModulInfo("CreateXmlFromFolder");
                // All later lookups and file reads run in this session with the given user's
                // rights.
                SessionController sessionController = SessionController.connect(credential);

                CreateXmlFromFolder createXmlFromFolder = new CreateXmlFromFolder(sessionController);
                StringBuffer sbXml = createXmlFromFolder.createXml(sourceBasePath, sourcePath, destinationBasePath, destinationPath, diskPath);
                // Import.xml goes into diskPath, next to the copied tree. If createXml found
                // neither folder it did not create diskPath, and createNewFile then throws unless
                // the directory already exists.
                File f = new File(diskPath + File.separator + "Import.xml");
                f.createNewFile();

                // -- XML in die Datei schreiben
                StringUtils su = new StringUtils();
                InputStream is = su.stringToStream(sbXml.toString());
                if (is != null)
                {
                    FileOutputStream fos = new FileOutputStream(f);
                    // Same 1024-byte copy loop as for file contents, with close errors ignored.
                    byte[] buffer = new byte[1024];
                    while (true)
                    {
                        int read = is.read(buffer);
                        if (read < 0)
                        {
                            break;
                        }
                        fos.write(buffer, 0, read);
                    }
                    try
                    {
                        fos.close();
                        is.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // The XML is also echoed to stderr after it has been written to the file.
                System.err.println("xml : \n" + sbXml.toString());

            }

        }
        catch (Exception e)
        {
            // Any failure, including connection errors, is printed, and the closing message below
            // is still written.
            e.printStackTrace(System.err);
        }

        System.err.println("Programm ende");

    }

}
