/*
 * Copies a directory tree from local disk into a target folder of the server file system through
 * the web service. main needs four arguments: user, password, disk source path and server
 * destination path. importDisk opens a transaction, resolves the destination path to a folder id,
 * checks that the source is an existing directory and hands it to importRecursive. importRecursive
 * walks the tree depth first, creating a folder for each subdirectory and uploading each file into
 * the folder id of its parent. It splits the work across transactions and returns whichever id is
 * current at its end, and importDisk ends that transaction before logging out.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateFolder;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUploadFile;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogout;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

import java.io.File;
import java.io.FileInputStream;

// The Test must be called with the following parameters :
// <UserName> <PassWord> <SourcePath (Disk-Path)> <DestinationPath (NgFS-Path)>
public class TestDiskToNgFS extends TestBaseClass {

    /**
     * Both paths are set from the constructor arguments: sourcePath is a local disk directory and
     * destinationPath is a full path on the server.
     */
    private String sourcePath = null;
    private String destinationPath = null;

    /**
     * Reads args[0] to args[3], so at least four elements are required; main checks this before
     * constructing.
     */
    public TestDiskToNgFS(String args[]) {
        /** Dem Test werden die Eingaengsparemter uebergeben */
        this.setUserName(args[0]);
        this.setPassWord(args[1]);
        this.setSourcePath(args[2]);
        this.setDestinationPath(args[3]);

        WsProperties prop = new WsProperties();
        this.setUrl(prop.getWebServiceUrl());

    }

    /**
     * Failures are reported on standard error rather than thrown: an Exception prints only its
     * message, and any other Throwable prints its stack trace. Logout is reached only when every
     * step succeeds. On failure, the finally block aborts whatever transaction id is still open.
     */
    public void importDisk(LoginResponseBean loginResponseBean) throws Exception {
        StringUtils su = new StringUtils();
        String transActionId = null;

        try {

            /** Eine Transaktion wird gestartet */
            WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, this.getUrl());
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);

            TransactionResponseBean beginResponse = (TransactionResponseBean) wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            // Die Transactionsid wird ausgelesen
            transActionId = beginResponse.getTransactionId();

            // ID des Zielordners im NgFS auslesen
            WsGetIdFromFullPath wsgidffpL = new WsGetIdFromFullPath(loginResponseBean, this.getUrl(), transActionId);
            wsgidffpL.setFullpath(this.getDestinationPath());
            // The server id of the destination folder becomes the parent for the top-level entries
            // of the source directory.
            Long destinationID = (Long) wsgidffpL.doWs();
            checkResponseError(wsgidffpL.getItemsResponseBean());

            // Pruefen ob der SourcePath richtig ist
            File f = new File(this.getSourcePath());
            if (f.exists() == false)
                throw new Exception("SourcePath does not exist");
            if (f.isDirectory() == false)
                throw new Exception("SourcePath is not a Directory");

            // With a limit of 2 and a counter starting at 1, the first entry goes into the
            // transaction opened above. The second entry triggers an end and a fresh begin before
            // it is processed.
            int maxObjectPerTransaction = 2;
            int startTransactionCounter = 1;

            // importRecursive may end and begin transactions, so the id it returns replaces the
            // local one; it is the transaction still open after the walk.
            transActionId = this.importRecursive(loginResponseBean, transActionId, f, destinationID, maxObjectPerTransaction, startTransactionCounter, transactionTimeout);

            // Setting the id to null after a successful end keeps the finally block from aborting
            // a transaction that is already ended.
            if (transActionId != null) {
                // Ende der Transaktion
                WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, this.getUrl(), transActionId);
                TransactionResponseBean responseEnd = wsEndTransaction.doWs();
                checkResponseError(responseEnd);
                transActionId = null;
            }

            WsLogout wsLogout = new WsLogout(loginResponseBean, this.getUrl());
            wsLogout.doWs();

        } catch (Exception e) {
            System.err.println("aborted : message : " + e.getMessage());
        } catch (Throwable ta) {
            ta.printStackTrace(System.err);
        } finally {
            if (transActionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, this.getUrl(),transActionId);
                wsAbortTransaction.doWs();
                transActionId = null;
            }
        }

    }

    /**
     * Imports each entry of f under destinationId and returns the transaction id that is open
     * afterwards. Before each entry, if the counter is a multiple of maxObjectPerTransaction, it
     * ends the current transaction, begins a new one with the same timeout and resets the counter
     * to 1. Example with a limit of 2: at counter 1 there is no split, a folder is created and the
     * counter becomes 2; the next entry sees 2 % 2 == 0, ends the transaction, begins a new one
     * and restarts at 1.
     */
    private String importRecursive(LoginResponseBean loginResponseBean, String transActionId, File f, Long destinationId, int maxObjectPerTransaction, int startTransactionCounter,
            int transactionTimeout) throws Exception {
        // listFiles gives null when f is not a directory or cannot be read; in that case nothing
        // is imported and the incoming id is returned unchanged.
        File myList[] = f.listFiles();
        if (myList != null) {
            int len = myList.length;
            for (int i = 0; i < len; i++) {
                // Split in transactions
                if (((startTransactionCounter % maxObjectPerTransaction) == 0) && (transActionId != null)) {
                    System.err.println("end Transaction");
                    WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, this.getUrl(), transActionId);
                    TransactionResponseBean responseEnd = wsEndTransaction.doWs();
                    checkResponseError(responseEnd);

                    WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, this.getUrl());
                    wsBeginTransaction.setTransactionTimeout(transactionTimeout);

                    TransactionResponseBean beginResponse = (TransactionResponseBean) wsBeginTransaction.doWs();
                    checkResponseError(beginResponse);
                    transActionId = beginResponse.getTransactionId();
                    startTransactionCounter = 1;
                }

                // Entries that are neither a directory nor a regular file are skipped and not
                // counted.
                if (myList[i].isDirectory()) {
                    // erzeugen des Folder im NgFS

                    Long newDestinationId = this.createFolder(loginResponseBean, transActionId, myList[i].getName(), destinationId);
                    // The counter is a parameter, so a subdirectory counts its own entries and
                    // does not change its parent's count. The id the child returns must be kept,
                    // because the recursion may have ended the transaction that was passed in.
                    startTransactionCounter++;
                    // rekursives Einlesen des Unterpfades
                    transActionId = this.importRecursive(loginResponseBean, transActionId, myList[i], newDestinationId, maxObjectPerTransaction, startTransactionCounter, transactionTimeout);
                } else if (myList[i].isFile()) {
                    // einlesen des Files ins NgFS
                    this.createFile(loginResponseBean, transActionId, myList[i], destinationId);
                    startTransactionCounter++;
                }
            }
        }
        return transActionId;
    }

    /**
     * Creates a folder named name under the folder with destinationId. Its new id is parsed from
     * the first return value with double quotes removed, or is null when no return values came
     * back.
     */
    private Long createFolder(LoginResponseBean loginResponseBean, String transactionId, String name, Long destinationId)
            throws Exception {

        WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, this.getUrl(), transactionId);
        wscf.addAttribute("Name", name);
        wscf.addAttribute("Description", "Import with Webservices " + name);
        ObjectLookupBean destinationFolder = new ObjectLookupBean();
        destinationFolder.setObjectId(destinationId);
        destinationFolder.setClassName("FolderObject");
        wscf.setDestinationFolder(destinationFolder);

        ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wscf.doWs();
        checkResponseError(parseXMLResponseBean);

        String folderId[] = parseXMLResponseBean.getReturnValues();
        Long id = null;
        if (folderId != null) {
            StringUtils su = new StringUtils();
            id = new Long(su.strReplace(folderId[0], "\"", ""));
        }
        return id;
    }

    /**
     * Uploads through the separate upload URL from WsProperties rather than the service URL, and
     * closes the stream after doWs returns.
     */
    private void createFile(LoginResponseBean loginResponseBean, String transactionId, File f, Long destinationId)
            throws Exception {

        WsProperties prop = new WsProperties();

        WsUploadFile wsuf = new WsUploadFile(loginResponseBean, prop.getUploadUrl(), transactionId);
        FileInputStream fis = new FileInputStream(f);
        wsuf.setFileInputStream(fis);
        // The length is cast to int, which holds file sizes up to Integer.MAX_VALUE bytes.
        wsuf.setFileLength((int) f.length());
        wsuf.setFileName(f.getName());
        wsuf.setFolderId(destinationId);
        wsuf.doWs();
        fis.close();
    }

    /**
     * Constructs only after the argument count check, then logs in with the constructor's values
     * and imports only for a connected session. "test ended" prints either way.
     */
    public static void main(String[] args) {
        TestDiskToNgFS test;
        LoginResponseBean loginResponseBean;

        /** Pruefen, ob genuegend Parameter uebergeben wurden */
        if (args.length < 4) {
            System.err.println("Usage: TestDiskToNgFS <UserName> <PassWord> <SourcePath(Disk-Path)> <DestinationPath(NgFS-Path)>");
        } else {
            try {
                test = new TestDiskToNgFS(args);
                loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test.getUrl());
                if (loginResponseBean.getConnected()) {
                    test.importDisk(loginResponseBean);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            System.err.println("test ended");
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }
}
