package valdator.roi.parser.mail;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.autoupdate.common.DatabaseTools;
import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.commons.system.SystemProperties;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailMsgRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.exception.RoiException;
import valdator.roi.parser.common.MailObjectHolder;
import valdator.roi.parser.ical.ICalParser;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;
import valdator.roi.statistic.MailServiceStatistic;

import com.mirrorworlds.lifestreams.mail.tnef.JTnef;
import com.mirrorworlds.lifestreams.mail.tnef.TnefAttachment;
import com.mirrorworlds.lifestreams.mail.tnef.TnefMessage;
import com.sun.mail.util.BASE64DecoderStream;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.bouncycastle.mail.smime.SMIMESignedParser;

/**
 * EmlParser parses a normal Internet RFC 822
 * mail.
 */
public class EmlParser {
    // the mail and attachments input stream
    private InputStream sourceObject = null;
    private InputStream sourceObject2 = null;

    // TNEF OBJECT (Word, Excel, .... Mail Attachments)
    private boolean isOutlookMail;

    private String mailStatus = "inbox";

    private SessionController sessionController = null;
    private StringUtils stringUtils = new StringUtils();
    private boolean addToFolder = true;
    private FolderObjectClientBean destinationFolderObj = null;
    private FolderObjectClientBean destinationFolderOrg = null;
    private Date createDate;
    private String uid;
    private ContentInterface originalMSG = null;
    private DirectoryUserObjectClientBean explicitUser = null;
    private File inputFile = null;
    public static long uniqueId; // Fuer interne Verwaltung
    private List<File> deleteFileList = new ArrayList<File>();
    public static String REGULAREXPRESSION_KEY = "REGEXP:";
    private MailObjectHolder globalMailHolder = null;
    private boolean keepFileName;
    private Map<String, String> cidHash = new HashMap<String, String>();
    private MailObjectClientBean myParentMail = null;
    private Vector mailAddresses = null;

    private static final MailServiceStatistic stat = MailServiceStatistic.getInstance();

    private static final boolean mb3 = isMb3();

    private static final String MIME_ENCODED_WORD_BINARY = "=\\?[a-z0-9\\-]+\\?B\\?.*\\?=";
    private static final String MIME_ENCODED_WORD_QUOTED = "=\\?[a-z0-9\\-]+\\?Q\\?.*\\?=";

    private static final boolean isMb3() {
        try (Connection conn = new ConnectionUtils().getConnection()) {
            if ("mysql".equals(new DatabaseTools(conn).getDatabaseName())) {
                try (PreparedStatement ps = conn
                        .prepareStatement("SELECT character_set_name "
                                + "FROM information_schema.`COLUMNS`"
                                + " WHERE table_schema='roi' "
                                + "AND (table_name='mailobject' AND column_name='subject') "
                                + "OR (table_name='globalobject' AND column_name='name')")) {
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            if (!"utf8mb4".equalsIgnoreCase(rs.getString(1))) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            stat.error().exception(e).send("Could not determine database UTF-8 format");
        }

        return false;
    }

    /**
     * Constructor.
     * 
     * @param sessionController
     *            a valid session controller Object for use of all necessary mail functions
     */

    public EmlParser(SessionController sessionController) {
        try {
            this.sessionController = sessionController;
            explicitUser = sessionController.getLoginUser();
        } catch (Exception e) {
            stat.error().exception(e).send("Error in constructor");
        }
    }

    /**
     * Sets the destination folder into which the mail will be placed
     * 
     * @param destinationFolder
     *            java.lang.String<br>
     *            the ROI path in form of /valdator/home/admin/mail/inbox
     */
    public void setDestinationFolder(String destinationFolder) throws Exception {
        destinationFolderObj = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(destinationFolder);
    }

    public MailObjectClientBean getMyParentMail() {
        return myParentMail;
    }

    public void setMyParentMail(MailObjectClientBean myParentMail) {
        this.myParentMail = myParentMail;
    }

    /**
     * Sets the destination folder into which the mail will be placed
     * 
     * @param destinationFolder
     *            FolderObjectClientBean<br>
     *            an existing and valid FolderObject
     */
    public void setDestinationFolder(FolderObjectClientBean destinationFolder) {
        destinationFolderObj = destinationFolder;
    }

    /**
     * Sets the message id stored as MESSAGEID of the mail.
     * 
     * @param uid
     *            java.lang.String<br>
     *            the uid as String
     */
    public void setUID(String uid) {
        this.uid = uid;
    }

    /**
     * helper method to manually give addresses wich are within the envelope but not at BCC section of mail
     * 
     * @param vMailAddresses
     */
    public void setAddresses(Vector vMailAddresses) {
        mailAddresses = vMailAddresses;
    }

    /**
     * Sets the created Date of the mail object
     * 
     * @param createDate
     *            java.util.Date<br>
     *            the create date of the mail object
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Sets the mailstatus to inbox or other valid mailobject status. Do not call this method unless you know what you're doing.
     * 
     * @param mailStatus
     *            java.lang.String<br>
     *            must be inbox or a different valid status for the mailstatus db field.
     */
    public void setMailStatus(String mailStatus) {
        this.mailStatus = mailStatus;
    }

    /**
     * Sets the File object used as input data; that is the mail as File object. Mail parsing will work on this file.
     * 
     * @param inputFile
     *            java.io.File<br>
     *            A valid file object.
     */
    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Same function as setInputFile - copies the stream into a tmp file
     * 
     * @param inputStream
     * @throws Exception
     */
    public void setInputStream(InputStream inputStream) throws Exception {
        String fName = "tmpMail_" + getUniqueId() + ".eml";

        inputFile = new File(fName);
        deleteFileList.add(inputFile);

        FileOutputStream fos = new FileOutputStream(inputFile);
        byte[] buffer = new byte[10240];
        int len;
        try {
            while ((len = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } finally {
            fos.close();
        }
        inputStream.close();
    }

    /**
     * After this method has been called, the object is no longer useable.
     */
    public void cleanUp() {
        for (File file : deleteFileList) {
            try {
                if (file.exists())
                    file.delete();
            } catch (Exception e) {
            }
        }
        deleteFileList.clear();
    }

    /**
     * Cleanup will allso be called here.
     */
    @Override
    public void finalize() {
        cleanUp();
    }

    /**
     * Sets the original MSG file; a copy of it is stored with the parsed mail.
     * 
     * @param originalMSG
     *            The original MSG file object stored in ROI in order to track all input <br>
     *            / output.
     */
    public void setOriginalMSG(ContentInterface originalMSG) {
        this.originalMSG = originalMSG;
    }

    /**
     * Explicitly determines which user is behind the mail in order to set the correct ROI object owner.
     * 
     * @param explicitUser
     *            a valid ROI dir user object.
     */
    public void setExplicitUser(DirectoryUserObjectClientBean explicitUser) {
        this.explicitUser = explicitUser;
    }

    /**
     * Parses the input file and stores the mail with its content.
     */
    public MailObjectClientBean doParse() throws Exception {
        return doParse(true);
    }

    public MailObjectClientBean doParse(boolean storeContent) throws Exception {
        MailObjectClientBean mail = null;

        try (Transaction t = new Transaction()) {
            Transaction.put(MailObjectClientBean.COPY_CONTEXT);
            try {
                sourceObject = new FileInputStream(inputFile);
                sourceObject2 = new FileInputStream(inputFile);
                try {
                    mail = doParseInternal(storeContent);
                } finally {
                    sourceObject.close();
                    sourceObject2.close();
                }
            } finally {
                Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
            }
            t.commit();
        } catch (Throwable e) {
            stat.error().exception(e).send("Error parsing the mail");
        }

        return mail;
    }

    public static void compress(GlobalObjectClientBean object) throws Exception {
        if (!(object instanceof ContentInterface)
                || object.getLeftwardRelationCount(RelationObjectClientBean.CLASS_NAME) > 1) {
            // multiple links with attachment
            object.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_INCOMPRESSIBLE,
                    GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
            return;
        }

        SessionController scStealth = getStealthSession();
        object = scStealth.getGlobalObjectById(object.getId());
        ContentInterface ci = (ContentInterface) object;
        try (Transaction t = new Transaction()) {
            try {
                Transaction.put(MailObjectClientBean.COPY_CONTEXT);
                ci.truncate(0L, false, false);
            } finally {
                Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
            }
            object.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_COMPRESSED,
                    GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
            t.commit();
        }
    }

    public static void reParse(MailObjectClientBean mail)
            throws Exception {
        try (Transaction t = new Transaction()) {
            Transaction.put(MailObjectClientBean.COPY_CONTEXT);
            try {
                SessionController scStealth = getStealthSession();
                mail = (MailObjectClientBean) scStealth.getGlobalObjectById(mail.getId());
                MailObjectClientBean tmpMail = reParse(scStealth, mail);

                Map<GlobalObjectClientBean, GlobalObjectClientBean> objectMap = new HashMap<GlobalObjectClientBean, GlobalObjectClientBean>();

                if (prepareSync(tmpMail, mail, objectMap)) {
                    sync(objectMap);
                } else {
                    MailObjectClientBean tmpMail2 = reParse(getSilentSession(), mail);
                    rebuild(tmpMail2, mail);
                    tmpMail2.delete();
                }
                tmpMail.delete();
            } finally {
                Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
            }

            t.commit();
        }
    }

    private static SessionController getStealthSession() {
        SessionController sc = SessionControllerAdmin.getService("EmlParserStealth");
        sc.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
        sc.setMakeContentTask(false);
        return sc;
    }

    private static SessionController getSilentSession() {
        SessionController sc = SessionControllerAdmin.getService("EmlParserSilent");
        sc.setMakeContentTask(false);
        return sc;
    }

    private static MailObjectClientBean reParse(SessionController sc, MailObjectClientBean mail)
            throws Exception {
        EmlParser parser = new EmlParser(sc);
        ContentInterface msgObject = mail.getMsgObject();
        if (msgObject == null) {
            parser.setInputStream(mail.getContentStream());
        } else {
            parser.setInputFile(new MsgParser().parseAsTmpFile(msgObject.getContentStream()));
            parser.deleteFileList.add(parser.inputFile);
        }
        try (InputStream is1 = new FileInputStream(parser.inputFile);
                InputStream is2 = new FileInputStream(parser.inputFile)) {
            parser.sourceObject = is1;
            parser.sourceObject2 = is2;
            parser.addToFolder = false;
            return parser.doParseInternal(true);
        } finally {
            parser.cleanUp();
        }
    }

    private static GlobalObjectClientBean[] sorted(GlobalObjectClientBean[] array) {
        if (array == null) {
            return new GlobalObjectClientBean[0];
        }
        Arrays.sort(array, (l, r) -> l.getId().compareTo(r.getId()));
        return array;
    }

    private static boolean prepareSync(MailObjectClientBean src, MailObjectClientBean trg,
            Map<GlobalObjectClientBean, GlobalObjectClientBean> objectMap) throws Exception {
        return prepareSync(sorted(src.getMailAttachments()), sorted(trg.getMailAttachments()), objectMap)
                && prepareSync(sorted(src.getMailBodies()), sorted(trg.getMailBodies()), objectMap);
    }

    private static boolean prepareSync(GlobalObjectClientBean[] srcs, GlobalObjectClientBean[] trgs,
            Map<GlobalObjectClientBean, GlobalObjectClientBean> objectMap) throws Exception {
        if (srcs.length != trgs.length)
            return false;

        int len = srcs.length;
        if (len != trgs.length)
            return false;

        for (int i = 0; i < len; ++i) {
            GlobalObjectClientBean src = srcs[i];
            GlobalObjectClientBean trg = trgs[i];
            objectMap.put(src, trg);
            if (!src.getClass().equals(trg.getClass()))
                return false;
            if ((src instanceof MailObjectClientBean) && !prepareSync((MailObjectClientBean) src,
                    (MailObjectClientBean) trg, objectMap))
                return false;
        }

        return true;
    }

    private static void sync(Map<GlobalObjectClientBean, GlobalObjectClientBean> objectMap) throws Exception {
        try {
            Transaction.put(MailObjectClientBean.COPY_CONTEXT);
            Transaction.put("SILENT_CONTENT_UPDATE");

            for (Map.Entry<GlobalObjectClientBean, GlobalObjectClientBean> entry : objectMap
                    .entrySet()) {
                GlobalObjectClientBean src;
                GlobalObjectClientBean trg;
                src = entry.getKey();
                trg = entry.getValue();
                ContentInterface ciSrc = (ContentInterface) src;
                ContentInterface ciTrg = (ContentInterface) trg;
                trg.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_COMPRESSED,
                        GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE);

                if (src.isMailBody()) {
                    String body = ciSrc.getContentString();
                    for (Map.Entry<GlobalObjectClientBean, GlobalObjectClientBean> entry2 : objectMap
                            .entrySet()) {
                        String idSrc = URLEncoder.encode("uuid://" + entry2.getKey().getUUID(), "UTF-8");
                        String idTrg = URLEncoder.encode("uuid://" + entry2.getValue().getUUID(), "UTF-8");
                        body = body.replace(idSrc, idTrg);
                    }
                    ciTrg.setContentString(body);
                } else {
                    ciSrc.streamContent(ciTrg);
                }
            }

        } finally {
            Transaction.remove("SILENT_CONTENT_UPDATE");
            Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
        }
    }

    private static void rebuild(MailObjectClientBean src, MailObjectClientBean trg) throws Exception {
        detach(trg, trg.getMailBodies());
        detach(trg, trg.getMailAttachments());
        attach(trg, src.getMailBodies(),
                new MailBodyRelationObjectClientBeanDefinition(
                                trg.getSessionController()));
        attach(trg, src.getMailAttachments(), new MailAttachmentsRelationObjectClientBeanDefinition(
                trg.getSessionController()));
    }

    private static void detach(GlobalObjectClientBean left, GlobalObjectClientBean[] rightArr)
            throws Exception {
        if (rightArr == null)
            return;
        Long leftId = left.getId();
        for (GlobalObjectClientBean right : rightArr) {
            RelationObjectClientBean[] rels = right.getLeftwardRelations();
            if (rels == null) {
                right.delete();
            } else {
                SuperObjectClientBeanDefinition def = right.getNewDefinition(right
                        .getSessionController());
                for (RelationObjectClientBean rel : rels) {
                    if (rel.getLeftObjectId().equals(leftId)) {
                        rel.deleteRightObject(def);
                        try {
                            right.getSessionController().getGlobalObjectById(right.getId());
                        } catch (RoiException e) {
                            if (e.getErrorCode() == 101) {
                                break;
                            }
                            throw e;
                        }
                    }
                }
            }
        }
    }

    private static void attach(GlobalObjectClientBean left, GlobalObjectClientBean[] rightArr,
            RelationObjectClientBeanDefinition relDef) throws Exception {
        if (rightArr == null)
            return;
        for (GlobalObjectClientBean right : rightArr) {
            left.addRelationship(right, relDef);
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) right.getNewDefinition(right
                    .getSessionController());
            def.setSystemOption("setScopeAcls", left.getScopeAcls());
            right.leaveAcl(left.getAcl(), def);
        }
    }

    private static final Pattern MIME_ENCODED_TEXT_BINARY = Pattern
            .compile(MIME_ENCODED_WORD_BINARY + "(\r\n " + MIME_ENCODED_WORD_BINARY + ")+");
    private static final Pattern MIME_ENCODED_TEXT_QUOTED = Pattern
            .compile(MIME_ENCODED_WORD_QUOTED + "(\r\n " + MIME_ENCODED_WORD_QUOTED + ")+");
    private static final Pattern MIME_ENCODED_TEXT_QUOTED_BREAK = Pattern.compile("\\?=\r\n =\\?[a-z0-9\\-]+\\?Q\\?");

    public static InputStream sanitize(InputStream is) throws UnsupportedEncodingException {

        String content = StringConverterUtils.toString(is, SystemProperties.getCharset());

        content = content.replaceAll("(Content-Type:.+)\\\\\"(.+)\\\\\"", "$1\"$2\"");

        try {
            Matcher m = MIME_ENCODED_TEXT_QUOTED.matcher(content);
            if (m.find()) {
                StringBuffer sb = new StringBuffer();
                do {
                    m.appendReplacement(sb,
                            Matcher.quoteReplacement(MIME_ENCODED_TEXT_QUOTED_BREAK.matcher(m.group()).replaceAll("")).replaceAll("[\r\n]+$", ""));
                } while (m.find());
                m.appendTail(sb);
                content = sb.toString();
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }

        try {
            Matcher m = MIME_ENCODED_TEXT_BINARY.matcher(content);
            if (m.find()) {
                StringBuffer sb = new StringBuffer();
                do {
                    String text = MimeUtility.decodeText(m.group());
                    String encoded = MimeUtility.encodeText(text, "UTF-8", "Q");
                    m.appendReplacement(sb, Matcher.quoteReplacement(encoded.replace("?= =?UTF-8?Q?", "")).replaceAll("[\r\n]+$",""));
                } while (m.find());
                m.appendTail(sb);
                content = sb.toString();
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }

        return StringConverterUtils.toStream(content, SystemProperties.getCharset());
    }

    private MailObjectClientBean doParseInternal(boolean storeContent)
            throws Exception {
        cidHash = new HashMap<String, String>();

        Session ses = getMailSession();
        // sanitize to correct malformed mails
        MimeMessage myMessage = new MimeMessage(ses, sanitize(sourceObject));

        // Basismail erzeugen
        MailObjectClientBean mailObject = createMail(myMessage, myParentMail, storeContent);

        if (originalMSG != null) {
            // create the mail object out of the msg
            long contentSize = originalMSG.getContentSize();
            if (contentSize == 0) {
                throw new Exception("Contensize of original msg file is 0: " + originalMSG.getId());
            }
            MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
            mdosf.setWithTransaction(true);
            mdosf.setNameWithId(true);
            mdosf.setContentStream(originalMSG.getContentStream());
            mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, mailObject.getOwner());
            // the name will be completed in the superobject session facade
            mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                    MailDocumentObjectClientBean.CLASS_NAME + "$$ID$$.msg");

            mdosf.setAccessControlList(mailObject.getAcl());
            mdosf.setScopeACLs(mailObject.getScopeAcls());
            MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
            if (mdocb.getContentSize() == 0) {
                throw new Exception("Content-Size of stored msg mail is: 0: " + mdocb.getId()
                        + ", original msg: " + originalMSG.getId());
            }
            // Mail Message verzeichnen
            mailObject.addRelationship(mdocb, new MailMsgRelationObjectClientBeanDefinition(
                    sessionController));

            // create the name of the new mail object
            String fileName = mailObject.getName();
            fileName = fileName.substring(0, fileName.length() - 3);
            fileName = fileName + "msg";

            MailObjectClientBeanDefinition mailDef = (MailObjectClientBeanDefinition) mailObject.getNewDefinition(sessionController);
            FormatObjectClientBean format = sessionController.getFormatByFileName(fileName);
            mailDef.setAttribute(MailObjectClientBean.FORMATOBJECT_ATTRIBUTE,
                    AttributeValue.newAttributeValueObject(format));
            mailDef.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                    AttributeValue.newAttributeValueObject(fileName));
            mailObject.update(mailDef);

        }
        return mailObject;
    }

    /**
     * replaces the cid links in the mail bodies with links to the stored attachments
     * 
     * @param mailObject
     * @throws Exception
     */
    private void handleCid(MailObjectClientBean mailObject)
            throws Exception {
        GlobalObjectClientBean[] bodies = mailObject.getMailBodies();
        if (bodies != null) {
            boolean changed = false;
            int len = bodies.length;
            for (int i = 0; i < len; i++) {
                MailDocumentObjectClientBean body = (MailDocumentObjectClientBean) bodies[i];
                // convert inputstream in string with no character translation
                String bodyString = StringConverterUtils.toString(body.getContentStreamNoRead());
                // replace the cid links with roi uuid links
                List<String> cidList = new ArrayList<String>(cidHash.keySet());

                // sort the list to prevent cid:3 from beeing replaced by
                // a prefix of cid:31 first!
                Collections.sort(cidList, new ContentIdComparator());

                int cidLen = cidList.size();

                for (int j = 0; j < cidLen; j++) {
                    String cid = (String) cidList.get(j);
                    String cidSimple = cid;
                    if (cidSimple.contains("@")) {
                        cidSimple = cidSimple.substring(0, cidSimple.indexOf("@"));
                    }
                    String id = "uuid://" + cidHash.get(cid);
                    // URL encode the id
                    id = URLEncoder.encode(id, "UTF-8");
                    if (id != null) {
                        Pattern cidPattern = Pattern.compile("\\Qcid:" + cid + "\\E", Pattern.CASE_INSENSITIVE);
                        Pattern cidPatternSimple = Pattern.compile("\\Qcid:" + cidSimple + "\\E", Pattern.CASE_INSENSITIVE);
                        Matcher cidMatcher = cidPattern.matcher(bodyString);
                        Matcher cidMatcherSimple = cidPatternSimple.matcher(bodyString);

                        if (cidMatcher.find()) {
                            bodyString = cidMatcher.replaceAll("cid:" + id);
                            changed = true;
                        }
                        if (cidMatcherSimple.reset(bodyString).find()) {
                            bodyString = cidMatcherSimple.replaceAll("cid:" + id);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    body.setContentString(bodyString);
                }
                changed = false;
            }

        }
    }

    private boolean isInAdr(String[] adresses, String adr) {
        boolean isIn = false;
        if (adresses != null) {
            int len = adresses.length;
            for (int i = 0; i < len; i++) {
                if (adresses[i].equalsIgnoreCase(adr)) {
                    isIn = true;
                    return isIn;
                }
            }
            return isIn;
        }
        return isIn;
    }

    private String filterMb4(String text) {
        if (text != null && mb3) {
            return text.replaceAll("[^\\u0000-\\uFFFF]", "\uFFFD");
        }
        return text;
    }

    private String[] filterMb4(String[] texts) {
        if (texts != null && mb3) {
            int len = texts.length;
            String[] result = new String[len];
            for (int i = 0; i < len; i++) {
                result[i] = texts[i].replaceAll("[^\\u0000-\\uFFFF]", "\uFFFD");
            }
            return result;
        }
        return texts;
    }

    private MailObjectClientBean createMail(MimeMessage myMessage,
            MailObjectClientBean parentMailObject, boolean storeContent)
            throws Exception {
        String subject = myMessage.getSubject();

        String name = null;

        if (subject != null) {
            subject = filterMb4(subject);
            name = stringUtils.strReplaceToFilename(subject);
        } else {
            subject = "No Subject";
            name = subject;
        }

        // limit length of the name
        if (name.length() > 230)
            name = name.substring(0, 230);
        // Mail Object is created include creator, created modified date as well
        // as owner

        MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
        mosf.setWithTransaction(true);

        mosf.setNameWithId(true);
        mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "_" + "$$ID$$" + ".eml");

        FolderObjectClientBean destinationFolder = null;
        if (parentMailObject == null) {
            if (addToFolder) {
                // use the inbox of the user unless a destination folder was set
                try {
                    String inbox = explicitUser.getPrimaryUserProfile().getHomeFolder().getAnyFolderPath()
                            + "/Mail/inbox";
                    destinationFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(inbox);
                    destinationFolderOrg = destinationFolder;
                } catch (Exception e) {
                    stat.warning().exception(e).send("Error getting inbox folder, continue...");
                }
                if (destinationFolderObj != null) {
                    destinationFolder = destinationFolderObj;
                }
                if (destinationFolder != null) {
                    mosf.setDestinationFolder(destinationFolder);
                    mosf.setAccessControlList(destinationFolder.getAcl());
                }
            }
            if (storeContent) {
                mosf.setContentStream(sourceObject2);
            }
        } else {
            mosf.setAccessControlList(parentMailObject.getAcl());
            if (storeContent) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myMessage.writeTo(baos);
                mosf.setContentStream(new ByteArrayInputStream(baos.toByteArray()));
            }
        }

        boolean hadErrors = false;

        // Subject
        try {
            mosf.setAttribute("SUBJECT", subject);

        } catch (Exception e) {
            stat.error().exception(e).send("Error setting subject");
            hadErrors = true;
        }

        String[] bccAdr = null;
        String[] ccAdr = null;
        String[] toAdr = null;

        // Bcc Address BCC
        try {
            bccAdr = getRecipients(myMessage, Message.RecipientType.BCC, "Bcc");
        } catch (Exception e) {
            stat.error().exception(e).send("Error setting receipients");
            hadErrors = true;
        }
        // CC Address
        try {
            ccAdr = getRecipients(myMessage, Message.RecipientType.CC, "Cc");
            mosf.setAttribute("CCADDRESS", ccAdr);
        } catch (Exception e) {
            stat.error().exception(e).send("Error setting CC");
            hadErrors = true;
        }
        // To Address
        try {
            toAdr = getRecipients(myMessage, Message.RecipientType.TO, "To");
            mosf.setAttribute("TOADDRESS", toAdr);
        } catch (Exception e) {
            stat.error().exception(e).send("Error setting TO");
            hadErrors = true;
        }

        // manually set addresses, which are within the envelope but not at BCC section of mail
        if (parentMailObject == null && mailAddresses != null) {
            int len = mailAddresses.size();
            for (int i = 0; i < len; i++) {
                String adr = (String) mailAddresses.elementAt(i);
                if ((!isInAdr(ccAdr, adr)) && (!isInAdr(toAdr, adr)) && (!isInAdr(bccAdr, adr))) {
                    if (bccAdr == null) {
                        bccAdr = new String[] { adr };
                    } else {
                        String[] bccAdrC = new String[bccAdr.length + 1];
                        System.arraycopy(bccAdr, 0, bccAdrC, 0, bccAdr.length);
                        bccAdrC[bccAdr.length] = adr;
                        bccAdr = bccAdrC;
                    }
                }
            }
        }
        if (bccAdr != null)
            mosf.setAttribute("BCCADDRESS", bccAdr);
        // From Address

        Address[] from = null;
        try {
            from = myMessage.getFrom();
        } catch (Exception e) {
            try {
                String[] adrHeader = myMessage.getHeader("From");
                from = getAddressFromString(adrHeader);
            } catch (Exception e1) {
                stat.error().exception(e).send("Error setting From");
                hadErrors = true;
            }
        }

        String[] fromAddressArr = fillAddressToString(from);
        // Attribute Creator korrekt setzen
        if (fromAddressArr != null && fromAddressArr.length > 0) {
            String fromAddress = convertMailAddress(fromAddressArr[0]);

            // search for user with this email address
            DirectoryUserObjectClientBean user = sessionController.getDirectoryUserFromEmailAddress(fromAddress);
            if (user == null) {
                // no user found, read creator from meta.db
                String mailCreator = MetaDbSuperCache.getSimplePropertyValue(sessionController,
                        "MAIN_MODULE_MANAGEMENT/roi/control/mail/MailCreator", null);
                if (mailCreator != null && mailCreator.trim().length() > 0) {
                    stat.debug().send("user not found with fromAddress: " + fromAddress + ", using: " + mailCreator);
                    user = sessionController.getUserByName(mailCreator.trim());
                }
            } else {
                stat.debug().send("setting creator of mail with user: " + user.getName() + ", fromAddress="
                        + fromAddress);
            }
            if (user != null) {
                mosf.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, user);
            }
        }

        mosf.setAttribute("FROMADDRESS", fromAddressArr);
        // Reply To Address
        Address[] replyTo = null;
        try {
            replyTo = myMessage.getReplyTo();
        } catch (Exception e) {
            try {
                String[] adrHeader = myMessage.getHeader("ReplyTo");
                replyTo = getAddressFromString(adrHeader);
            } catch (Exception e1) {
                stat.error().exception(e).send("Error setting ReplyTo");
                hadErrors = true;
            }
        }
        mosf.setAttribute("REPLAYTO", fillAddressToString(replyTo));
        // Modification Date
        String[] normalDate = myMessage.getHeader("Date");
        boolean dateSet = false;
        if (normalDate != null && normalDate.length > 0) {
            try {
                // this is for default RFC822 date as
                // Mon, 3 May 2004 08:12:18 +0200
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                String d = normalDate[0];
                Date date = sdf.parse(d);
                if (date.getTime() < 0) {
                    // maybe years are only two digits
                    sdf = new SimpleDateFormat("EEE, d MMM yy HH:mm:ss Z", Locale.US);
                    date = sdf.parse(d);
                }
                if (date.getTime() > 0) {
                    mosf.setAttribute("RFC822DATE", date);
                    dateSet = true;
                }
            } catch (Exception e) {
            }
        }
        if (!dateSet) {
            mosf.setAttribute("RFC822DATE", myMessage.getSentDate());
        }

        // Owner Attribute

        mosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);

        Enumeration<?> headerEnum = myMessage.getAllHeaderLines();
        List<String> headerList = new ArrayList<String>();
        while (headerEnum.hasMoreElements()) {
            headerList.add(filterMb4((String) headerEnum.nextElement()));
        }

        mosf.setAttribute("RFC822HEADER", headerList.toArray(new String[headerList.size()]));
        mosf.setAttribute("ANSWERED", myMessage.getFlags().contains(Flags.Flag.ANSWERED));
        mosf.setAttribute("SEEN", myMessage.getFlags().contains(Flags.Flag.SEEN));
        mosf.setAttribute("DRAFT", myMessage.getFlags().contains(Flags.Flag.DRAFT));
        mosf.setAttribute("FLAGGED", myMessage.getFlags().contains(Flags.Flag.FLAGGED));
        mosf.setAttribute("RECENT", myMessage.getFlags().contains(Flags.Flag.RECENT));

        // Message size
        mosf.setAttribute("RFC822SIZE", new Integer(myMessage.getSize()));
        // MessageCount
        mosf.setAttribute("LINECOUNT", new Integer(myMessage.getLineCount()));

        // Content Transfer Encoding
        mosf.setAttribute("CONTENTTRANSFERENCODING", myMessage.getEncoding());

        // Message Id's
        mosf.setAttribute("RFC822MESSAGEID", filterMb4(myMessage.getMessageID()));

        if (uid != null) {
            mosf.setAttribute("MESSAGEID", uid);
        }

        // Disposition Notifcation TO
        String[] mdn = myMessage.getHeader("Disposition-Notification-To");
        if (mdn != null && mdn.length > 0 && mdn[0] != null) {
            mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", filterMb4(mdn[0]));
        }

        // Priority
        String priority = null;

        String[] importance = myMessage.getHeader("Importance");
        String[] xPriority = myMessage.getHeader("X-Priority");
        String[] xMSMailPriority = myMessage.getHeader("X-MSMail-Priority");

        if (importance != null && importance.length > 0 && importance[0] != null) {
            // Importance: High
            if (importance[0].equalsIgnoreCase("high")) {
                priority = "High";
            } else if (importance[0].equalsIgnoreCase("normal")) {
                priority = "Normal";
            } else if (importance[0].equalsIgnoreCase("low")) {
                priority = "Low";
            }
        }
        if (priority == null && xPriority != null && xPriority.length > 0 && xPriority[0] != null) {
            if (xPriority[0].startsWith("1") || xPriority[0].startsWith("2")) {
                priority = "High";
            } else if (xPriority[0].startsWith("3")) {
                priority = "Normal";
            } else if (xPriority[0].startsWith("4") || xPriority[0].startsWith("5")) {
                priority = "Low";
            }
        }
        if (priority == null && xMSMailPriority != null && xMSMailPriority.length > 0
                && xMSMailPriority[0] != null) {
            if (xMSMailPriority[0].equalsIgnoreCase("high")) {
                priority = "High";
            } else if (xMSMailPriority[0].equalsIgnoreCase("normal")) {
                priority = "Normal";
            } else if (xMSMailPriority[0].equalsIgnoreCase("low")) {
                priority = "Low";
            }
        }

        if (priority != null) {
            mosf.setAttribute("PRIORITY", priority);
        }

        // Sensitivity
        String[] sensitivity = myMessage.getHeader("Sensitivity");
        if (sensitivity != null && sensitivity.length > 0) {
            mosf.setAttribute("SENSITIVITY", filterMb4(sensitivity[0]));
        }

        String inReplyTo = null;
        String[] inReplyToArr = myMessage.getHeader("In-Reply-To");
        if (inReplyToArr != null && inReplyToArr.length > 0) {
            inReplyTo = inReplyToArr[0];
        } else {
            // Alternative References
            inReplyToArr = myMessage.getHeader("References");
            if (inReplyToArr != null && inReplyToArr.length > 0) {
                inReplyTo = decodeText(inReplyToArr[0]);
                int lastStart = inReplyTo.lastIndexOf("<");
                int lastEnd = inReplyTo.lastIndexOf(">");
                if (lastStart > 0 && lastEnd > 0 && lastEnd > lastStart) {
                    inReplyTo = inReplyTo.substring(lastStart, lastEnd + 1);
                }
            }
        }

        if (inReplyTo != null && inReplyTo.length() > 0) {
            mosf.setAttribute("INREPLAYTO", filterMb4(inReplyTo));
        }

        if (parentMailObject == null) {
            mosf.setAttribute("MAILSTATUS", mailStatus);
        } else {
            // mail processed from mailfilter
            if (mailStatus.equals("outbox")) {
                mosf.setAttribute("MAILSTATUS", "sentbox");
            } else {
                mosf.setAttribute("MAILSTATUS", "inbox");
            }
        }

        // Mail objekt wird gespeichert
        if (createDate != null) {
            // use the given create date
            mosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, createDate);
            mosf.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, createDate);
        }

        MailObjectClientBean mailObject = (MailObjectClientBean) mosf.create();

        // check whether this message was a response to a prior message...
        if (inReplyTo != null && inReplyTo.length() > 0) {
            SuperObjectClientBean[] inReplyToMails = null;
            try {
                inReplyToMails = sessionController.getSuperObjectByAttribute(
                        sessionController, "RFC822MESSAGEID", inReplyTo, false,
                        sessionController.getClassObject(MailObjectClientBean.CLASS_NAME));
            } catch (Exception e) {

            }
            if (inReplyToMails != null && inReplyToMails.length > 0) {
                int irtmLen = inReplyToMails.length;
                for (int i = 0; i < irtmLen; i++) {
                    ((GlobalObjectClientBean) inReplyToMails[i]).addRelationship(mailObject,
                            new AttachmentsRelationObjectClientBeanDefinition(
                                    sessionController));
                }
            }
        }

        if (hadErrors) {
            stat.error().object(mailObject).send("Problem with a mail");
        }

        // if it was a attachment....
        if (parentMailObject != null) {
            parentMailObject.addRelationship(mailObject,
                    new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
        }

        dumpPart(myMessage, 0, mailObject);
        // resort created and modified date
        if (createDate != null) {
            // use the given create date
            mailObject.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                    AttributeValue.newAttributeValueObject(createDate));
        } else {
            MetaDb md = sessionController.getMetaDbInstance();
            boolean sentDateIsCreateDate = md.getBoolean(
                    "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/EML/SentDateIsCreateDate", false);
            Date d = mailObject.getSentDate();
            if (d != null) {
                mailObject.setAttribute(sentDateIsCreateDate
                        ? GlobalObjectClientBean.CREATEDATE_ATTRIBUTE
                        : GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                        AttributeValue.newAttributeValueObject(d));
            }
        }
        // every content link is stored, perform conversion
        handleCid(mailObject);

        return mailObject;
    }

    private String convertMailAddress(String mailAddress) {
        if (mailAddress.lastIndexOf("<") >= 0
                && mailAddress.lastIndexOf(">") > mailAddress.lastIndexOf("<")) {
            mailAddress = mailAddress
                    .substring(mailAddress.lastIndexOf("<") + 1, mailAddress.lastIndexOf(">"));
        }
        return mailAddress;
    }

    private static final Pattern addressPattern = Pattern.compile("[^<]*<[^<>]+>");
    private static final String ENCODED_PART_REGEX_PATTERN = "=\\?([^?]+)\\?([^?]+)\\?([^?]+)\\?=";

    private InternetAddress getInternetAddressFromString(String mailAddressWithName)
            throws Exception {
        Matcher m = addressPattern.matcher(mailAddressWithName);
        if (m.find()) {
            String address = m.group();
            if (!address.startsWith("<") && !address.startsWith("\"")
                    && address.indexOf("<") != -1) {
                String name = "\"" + address.substring(0, address.indexOf("<"));
                name = name.trim() + "\"";
                String adr = address.substring(address.indexOf("<"));
                address = name + " " + adr;

            }
            String name = null;
            if (!address.startsWith("<") && address.indexOf("<") != -1 && address.endsWith(">")) {
                name = address.substring(0, address.indexOf("<"));
                name = name.trim();
                if (name.startsWith("\"")) {
                    name = name.substring(1);
                }
                if (name.endsWith("\"")) {
                    name = name.substring(0, name.length() - 1);
                }
                address = address.substring(address.indexOf("<") + 1, address.indexOf(">"));
            }
            return new InternetAddress(address, name, SystemProperties.getCharsetName());
        }

        int startPos = mailAddressWithName.indexOf("<");

        if (startPos != -1) {
            // If linefeed is between < > tags remove it
            StringUtils su = new StringUtils();
            String mailAddress = su.getStringFrommTrenner(mailAddressWithName, "<", ">", 1);
            mailAddress = mailAddress.replaceAll("[\\s]*", "");
            String name = mailAddressWithName.substring(0, startPos);

            // If linefeed is before < tag remove it
            name = name.replaceAll("^[\\s]*", "");

            // If linefeed is after > tag remove it
            name = name.replaceAll("[\\s]*$", "");

            mailAddress.trim();

            return new InternetAddress(mailAddress, name, SystemProperties.getCharsetName());
        } else {
            mailAddressWithName.trim();
            return new InternetAddress(mailAddressWithName);
        }

    }

    private String[] getRecipients(MimeMessage myMessage, Message.RecipientType type, String sType)
            throws Exception {
        String[] sArr = null;

        if (myMessage != null) {
            try {
                ArrayList addressList = new ArrayList();
                String[] tmpArr = myMessage.getHeader(sType);
                if (tmpArr != null) {
                    int len = tmpArr.length;
                    for (int i = 0; i < len; i++) {
                        // remove all linefeeds and tabs
                        tmpArr[i] = tmpArr[i].replaceAll("[\\n\\r\\t]*", "");
                        try {
                            InternetAddress[] ia = InternetAddress.parse(tmpArr[i], false);
                            addressList.addAll(Arrays.asList(ia));
                        } catch (Exception e) {
                            // not a valid address list, decode the text and parse the address manually
                            Address adr = getInternetAddressFromString(decodeText(tmpArr[i]));
                            addressList.add(adr);
                        }
                    }
                }
                int len = addressList.size();
                if (len > 0) {
                    sArr = new String[len];
                    for (int i = 0; i < len; i++) {
                        sArr[i] = filterMb4(fillSingleAddressToString((InternetAddress) addressList.get(i)));
                    }
                }
            } catch (Exception e) {
                stat.error().exception(e).send("Error getting recipients");
            }
        }
        return sArr;
    }

    private Address[] getAddressFromString(String[] addresses) throws Exception {
        Address[] retAdr = null;

        if (addresses != null) {
            retAdr = new InternetAddress[addresses.length];

            for (int i = 0; i < addresses.length; i++) {
                String address = addresses[i];
                retAdr[i] = getInternetAddressFromString(address);
            }
        }
        return retAdr;
    }

    private String[] fillAddressToString(Address[] adrArr) throws Exception {
        String[] sArr = null;
        if (adrArr != null) {
            int len = adrArr.length;
            if (len > 0) {
                sArr = new String[len];
                for (int i = 0; i < len; i++) {
                    sArr[i] = filterMb4(fillSingleAddressToString((InternetAddress) adrArr[i]));
                }
            }
        }
        return sArr;
    }

    private String fillSingleAddressToString(InternetAddress ia) {
        String addressStr = null;
        String personal = ia.getPersonal();

        // decode RFC 2047 encoded parts of the personal name
        if (personal != null) {
            try {
                personal = decodeMimeParts(personal);
            } catch (Exception e) {
            }
        }
        String address = ia.getAddress();
        if (personal != null && !personal.equals("")) {
            if (!personal.startsWith("\"") && !personal.endsWith("\"")) {
                personal = "\"" + personal + "\"";
            }
            addressStr = personal + " <" + address + ">";

        } else {
            addressStr = address;
        }
        return addressStr;
    }

    private void generateAttachment(String s, Part part,
            MailObjectClientBean actMailObject) throws Exception {
        try (InputStream is = StringConverterUtils.toStream(s)) {
            generateAttachment(is, part, actMailObject);
        }
    }

    private String determineFormat(MailDocumentObjectSessionFacade mdosf, Part part, String fileName)
            throws Exception {

        if (part.getContentType() != null) {
            String mimeType = part.getContentType().split(";")[0];
            if (!"application/octet-stream".equals(mimeType)) {
                FormatObjectClientBean format = sessionController.getFormatByMimeType(mimeType);
                if (format != null) {
                    mdosf.setFormat(format);
                    if (format.getExtension() != null && fileName != null
                            && !fileName.toLowerCase().endsWith("." + format.getExtension().toLowerCase())) {
                        String fileExtension = null;
                        if (fileName.contains(".")) {
                            fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
                        }
                        if (fileExtension == null || fileExtension.length() > 3) {
                            FormatObjectClientBean nameFormat = sessionController.getFormatByFileName(fileName);
                            if (nameFormat == null || nameFormat.getName().equals("Unknown Binary")) {
                                return fileName + "." + format.getExtension();
                            }
                        }
                    }
                }
            }
        }
        return fileName;
    }

    private void generateAttachment(InputStream is, Part part,
            MailObjectClientBean actMailObject) throws Exception {

        String fName =
                actMailObject == null ? "tmpatt_" + new Date().getTime() + ".att"
                        : "tmpatt_" + actMailObject.getId() + ".att";
        FileOutputStream fos = new FileOutputStream(fName);
        try {
            byte[] buffer = new byte[10240];
            int len;
            try {
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                fos.close();
            }
            MailDocumentObjectSessionFacade mdosf = null;
            is = new FileInputStream(fName);
            isOutlookMail = false;
            try {
                TnefMessage msg = getTnefMessage(is);

                int count = msg.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        TnefAttachment attachment = msg.getAttachmentAt(i);
                        // first, try to access the attachments name, and parse
                        // it if we
                        // succeed
                        String fileName = stringUtils.strReplaceToFilename(attachment.getFilename());
                        if (fileName != null) {
                            if (fileName.trim().length() == 0) {
                                fileName = null;
                            }
                        }
                        String contentType = msg.getContentType();
                        // we only want to the the attachment as sub-msg, if we
                        // did not
                        // find the attachments name
                        if (fileName == null && contentType != null
                                && contentType.equalsIgnoreCase("message/tnef")) {
                            // the body of this part can be used as a msg
                            // document
                            final EmlParser emlParser = new EmlParser(sessionController);
                            emlParser.setInputFile(new File(fName));
                            emlParser.setMailStatus("inbox");
                            emlParser.setExplicitUser(explicitUser);
                            emlParser.setMyParentMail(actMailObject);
                            emlParser.doParse();
                        } else {
                            mdosf = new MailDocumentObjectSessionFacade(sessionController);
                            ByteArrayInputStream bis = new ByteArrayInputStream(attachment.getContentBytes());
                            mdosf.setWithTransaction(true);
                            mdosf.setContentStream(bis);

                            mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
                            fileName = fileName == null ? "UnknownFileName" : fileName;

                            fileName = determineFormat(mdosf, part, fileName);

                            mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
                            mdosf.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, actMailObject.getCreator());
                            mdosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, actMailObject.getCreateDate());
                            mdosf.setAccessControlList(actMailObject.getAcl());
                            mdosf.setScopeACLs(actMailObject.getScopeAcls());
                            MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
                            // we do not have a content id (Which is only
                            // defined by RFC), but the attachment is an
                            // outlook thing...
                            actMailObject.addRelationship(mdocb, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
                        }
                    }
                    isOutlookMail = true;
                }
            } catch (Exception e) {
                // we assume, the attachment is not a valid tnef message
                isOutlookMail = false;
            }
            if (!isOutlookMail) {
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (Exception e) {

                    }
                }
                is = new FileInputStream(fName);
                mdosf = new MailDocumentObjectSessionFacade(sessionController);
                mdosf.setWithTransaction(true);

                mdosf.setContentStream(is);
                String fileName;

                String[] cid = part.getHeader("Content-ID");
                String contentId = null;
                if (cid != null && cid.length > 0) {
                    contentId = cid[0];
                    if (contentId.startsWith("<") && contentId.endsWith(">")) {
                        contentId = contentId.substring(1);
                        contentId = contentId.substring(0, contentId.length() - 1);
                    }
                }

                fileName = getFilename(part);

                if (fileName != null) {
                    fileName = decodeText(fileName);

                } else {
                    // try to read the name encoded according to RFC2231
                    RFC2231Parser rfc2231Parser = new RFC2231Parser();
                    try {
                        fileName = rfc2231Parser.getAttachmentName(part);
                    } catch (Throwable t) {
                        fileName = "unknown";
                    }
                }

                if (fileName == null) {
                    if (contentId == null) {
                        // both, filename and content id are null...
                        // we have to choose a name
                        mdosf.setNameWithId(true);
                        fileName = "UnknownFileName_" + "$$ID$$";
                    } else {
                        // we have a content id, use this to name the file
                        fileName = contentId;
                    }
                } else {
                    if (contentId == null) {
                        // we have a file name, but no content id. thus, use the
                        // filename
                        // in order to reference this document
                        contentId = fileName;
                    }
                }

                fileName = stringUtils.strReplaceToFilename(fileName);

                fileName = determineFormat(mdosf, part, fileName);

                mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
                mdosf.setAccessControlList(actMailObject.getAcl());
                mdosf.setScopeACLs(actMailObject.getScopeAcls());

                mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
                mdosf.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, actMailObject.getCreator());
                mdosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, actMailObject.getCreateDate());

                MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();

                if (contentId != null) {
                    cidHash.put(contentId, "" + mdocb.getUUID());
                }
                actMailObject.addRelationship(mdocb,
                        new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {

                }
            }
            File file = new File(fName);
            file.delete();
        }

    }

    private TnefMessage getTnefMessage(InputStream is) throws Exception {
        return JTnef.createTnefMessage(is);
    }

    private void generateBody(String body, Part part,
            MailObjectClientBean actMailObject) throws Exception {
        ContentType contentType = new ContentType(part.getContentType());

        String mimeType = contentType.getBaseType();
        generateBody(body, mimeType, actMailObject);

    }

    private void generateBody(String body, String mimeType,
            MailObjectClientBean actMailObject) throws Exception {
        MailDocumentObjectSessionFacade mdosf;

        if (body != null && body.indexOf("$$signature_") != -1) {
            // put signatures in body
            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            FileObjectClientBean foCompany = rfs.findFileObjectInFolderWithLanguage("/valdator/roi/MailFooter",
                    sessionController.getLocale(), "txt");

            String signatureUser = "";
            String signatureCompany = "";

            MailUtils mu = new MailUtils(sessionController);
            String suUser = null;
            String from = null;

            try {
                InternetAddress[] ia = InternetAddress.parse(actMailObject.getFromAddress()[0], false);
                from = ia[0].getAddress();
            } catch (Exception e) {
                Address adr = getInternetAddressFromString(actMailObject.getFromAddress()[0]);
                from = ((InternetAddress) adr).getAddress();
            }
            suUser = mu.getFooterText(actMailObject.getOwner(), from, false);

            if (foCompany != null) {
                signatureCompany = StringConverterUtils.toString(foCompany.getContentStream()).trim();
            }
            if (suUser != null) {
                signatureUser = suUser.trim();
            }

            StringUtils su = new StringUtils();
            if (mimeType.equalsIgnoreCase("text/html")) {
                // linebreaks in text should not be shown as html in html mails
                signatureCompany = su.strReplace(signatureCompany, "\n", "<br>");
                signatureUser = su.strReplace(signatureUser, "\n", "<br>");

            }
            body = su.strReplace(body, "$$signature_user$$", signatureUser);
            body = su.strReplace(body, "$$signature_company$$", signatureCompany);
        }
        mdosf = new MailDocumentObjectSessionFacade(sessionController);
        mdosf.setWithTransaction(true);
        mdosf.setContentStream(StringConverterUtils.toStream(body));
        mdosf.setNameWithId(true);
        String fileName = "part";
        if (mimeType.equalsIgnoreCase("text/plain")) {
            fileName = "(Text) $$ID$$.txt";
        } else {
            fileName = "(HTML) $$ID$$.html";
        }

        mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
        mdosf.setAccessControlList(actMailObject.getAcl());
        mdosf.setScopeACLs(actMailObject.getScopeAcls());

        mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
        mdosf.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, actMailObject.getCreator());
        mdosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, actMailObject.getCreateDate());

        MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
        actMailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));
    }

    private String getFilename(Part part) {
        String fileName = null;

        try {

            try {
                fileName = part.getFileName();
            } catch (Throwable e) { // any Javamail related problem
            }

            if (fileName == null) {
                // try to read the name encoded according to RFC2231
                RFC2231Parser rfc2231Parser = new RFC2231Parser();
                fileName = rfc2231Parser.getAttachmentName(part);
            }

        } catch (Throwable e) {
        } // any Javamail related problem

        return fileName;
    }

    private void dumpPart(Part part, int depth, MailObjectClientBean actMailObject)
            throws Exception {
        MailDocumentObjectSessionFacade mdosf;
        MailDocumentObjectClientBean mdocb;

        try {
            String fileName = "unknown";
            try {
                fileName = getFilename(part);
            } catch (Throwable e) {
                stat.error().exception(e).object(actMailObject).send("Error getting attachment fileName");
            }

            Object content = null;

            try {
                content = part.getContent();

            } catch (Throwable e) {
                // there was a problem decoding/converting the content, parse
                // the raw data
            } // any Javamail related problem

            if (content == null || content instanceof Image) {
                // try to parse the content stream
                // most-likely content-type and content-disposition were provided, but no actual content was available
                // java.awt.Image is not parsed as correct attachment
                content = part.getInputStream();
            }

            if (content instanceof java.lang.String) {
                // First check for a generated attachment (file)

                if ((part.isMimeType("text/html") || part.isMimeType("text/plain"))
                        && getFilename(part) == null) {
                    // Text gefunden

                    generateBody((String) content, part, actMailObject);
                } else {

                    generateAttachment(part.getInputStream(), part, actMailObject);
                }
            } else if (part.isMimeType("multipart/signed")
                    && (part.getContentType().toLowerCase()
                            .indexOf("application/pkcs7-mime") != -1 || part.getContentType()
                            .toLowerCase().indexOf("application/x-pkcs7-mime") != -1)) {
                // signed parts of this kind are not processed
            } else if ((part.isMimeType("application/pkcs7-mime") || part
                    .isMimeType("application/x-pkcs7-mime"))
                    && part.getContentType().toLowerCase()
                            .indexOf("smime-type=signed-data") != -1) {
                try {
                    SMIMESignedParser s = new SMIMESignedParser(part);
                    dumpPart(s.getContent(), depth + 1, actMailObject);
                } catch (Exception e) {
                    stat.error().exception(e).object(actMailObject).detail("The attachment is ignored, but the mail has been saved").send("Error parsing signed attachment");
                }
            } else if (part.isMimeType("text/calendar") == true) {
                ContentType contentType = null;
                if (part instanceof MimeMessage) {
                    contentType = new ContentType(((MimeMessage) part).getContentType());
                } else if (part instanceof MimeBodyPart) {
                    contentType = new ContentType(((MimeBodyPart) part).getContentType());
                }

                String charSetName = contentType != null ? contentType.getParameter("charset") : null;
                String partFileName = contentType != null ? contentType.getParameter("name") : null;

                ICalParser iCalParser = null;
                try {
                    iCalParser = new ICalParser(part.getInputStream(), charSetName);
                } catch (Throwable e) {
                    stat.error().exception(e).object(actMailObject).detail("Could not parse calendar attachment");
                }

                String description = null;
                String summary = null;
                String xAltDesc = null;
                if (iCalParser != null) {
                    description = iCalParser.getDescription();
                    summary = iCalParser.getSummary();
                    xAltDesc = iCalParser.getXAltDesc();
                }

                if (partFileName != null && partFileName.toLowerCase().endsWith(".ics")) {
                    fileName = partFileName;
                } else if (summary != null && summary.length() > 0) {
                    partFileName = summary.length() <= 40 ? summary : summary.substring(0, 40);
                    fileName = partFileName + ".ics";
                } else {
                    fileName = "attach.ics";
                }
                fileName = stringUtils.strReplaceToFilename(fileName);
                if (xAltDesc != null) {
                    generateBody(xAltDesc, "text/html", actMailObject);
                }
                generateBody(description != null ? description : "", "text/plain", actMailObject);

                // store invite as attachment
                mdosf = new MailDocumentObjectSessionFacade(sessionController);
                mdosf.setWithTransaction(true);
                mdosf.setContentStream(part.getInputStream());
                mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
                mdosf.setAccessControlList(actMailObject.getAcl());
                mdosf.setScopeACLs(actMailObject.getScopeAcls());

                mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
                mdosf.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, actMailObject.getCreator());
                mdosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, actMailObject.getCreateDate());

                mdocb = (MailDocumentObjectClientBean) mdosf.create();

                // transfer to mail
                actMailObject.addRelationship(mdocb, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));

            } else if (content instanceof Multipart) {
                // Ist es ein Mutipart Object ?
                Multipart mp = (Multipart) content;
                int count = 0;
                try {
                    count = mp.getCount();
                } catch (Exception e) {
                }

                for (int i = 0; i < count; i++) {
                    if (depth <= 20) {
                        dumpPart(mp.getBodyPart(i), depth + 1, actMailObject);
                    }
                }
            } else if (content instanceof javax.mail.Message) {
                // Ist es ein Mail Message Object ?

                EmlParser subParser = new EmlParser(sessionController);
                subParser.setExplicitUser(explicitUser);
                subParser.createMail((MimeMessage) content, actMailObject, true);

            } else if (content instanceof java.io.InputStream) {
                InputStream is = (InputStream) content;

                String fName =
                        actMailObject == null ? "tmpmail_" + new Date().getTime() + ".eml"
                                : "tmpmail_" + actMailObject.getId() + ".eml";
                FileOutputStream fos = new FileOutputStream(fName);
                try {
                    byte[] buffer = new byte[10240];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    stat.error().exception(e).send("Error saving attachment");
                } finally {
                    fos.close();
                }
                FileInputStream fis = new FileInputStream(fName);
                try {
                    if (stringUtils.isBase64(fis)) {
                        fis.close();
                        fis = new FileInputStream(fName);
                        try {
                            if (part.isMimeType("text/html") || part.isMimeType("text/plain")) {
                                generateBody(stringUtils.streamToString(new BASE64DecoderStream(fis)), part,
                                        actMailObject);
                            } else {
                                generateAttachment(new BASE64DecoderStream(fis), part, actMailObject);
                            }
                        } finally {
                            fis.close();
                            fis = null;
                        }
                    } else {
                        fis.close();
                        fis = new FileInputStream(fName);
                        try {
                            if (part.isMimeType("text/html") || part.isMimeType("text/plain")) {
                                generateBody(stringUtils.streamToString(fis), part, actMailObject);
                            } else {
                                generateAttachment(fis, part, actMailObject);
                            }
                        } catch (Exception ex) {
                            stat.error().exception(ex).send("Error generating body");
                        } finally {
                            fis.close();
                            fis = null;
                        }
                    }
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {

                    }
                    File f = new File(fName);
                    f.delete();
                }
            } else if (content instanceof java.awt.Image) {
                // java.awt.Image can not be handled so far!
                stat.warning().send("java.awt.Image can not be handled");
            } else {
                // Contentty entweder falsch oder Dockcontent not supported
                stat.warning().detail(content.getClass().getName() + "\nFileName = " + fileName).send("Unknown object as attachment");
            }
        } catch (Throwable e) {
            stat.error().exception(e).send("error dumping part");
            ExceptionUtils.handleException(e);
        }
    }

    private String decodeText(String s) {
        String ret = "";
        if (s != null) {
            try {
                ret = decodeMimeParts(s.trim());
            } catch (Exception e) {
                ret = s;
                stat.error().exception(e).detail(s).send("error decoding text");
            }
        }
        return ret;
    }

    public void forwardMailTo(File tmpFile, String toAddress) throws Exception {
        MimeMessage mimeMessage = null;
        FileInputStream fis = new FileInputStream(tmpFile);
        try {
            Session session = getMailSession();
            mimeMessage = new MimeMessage(session, fis);
        } finally {
            fis.close();
        }
        Address[] address = buildAddressFromString(toAddress);

        Transport.send(mimeMessage, address);
    }

    // send a simple mail message
    public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress)
            throws Exception {
        sendSimpleMail(body, subject, toAddress, fromAddress, null);
    }

    public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress,
            Hashtable headers)
            throws Exception {
        sendSimpleMail(body, subject, toAddress, fromAddress, headers, "text/plain");
    }

    public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress,
            Hashtable headers, String mimeType)
            throws Exception {

        Session session = getMailSession();
        MimeMessage mimeMessage = new MimeMessage(session);

        mimeMessage.setSentDate(new Date());
        mimeMessage.setContent(body, mimeType);
        mimeMessage.setSubject(subject);
        if (headers != null) {
            Enumeration keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) headers.get(key);
                mimeMessage.setHeader(key, value);
            }
        }
        Address[] toAddressA = buildAddressFromString(toAddress);
        Address[] fromAddressA = buildAddressFromString(fromAddress);

        mimeMessage.setFrom(fromAddressA[0]);
        mimeMessage.setRecipients(Message.RecipientType.TO, toAddressA);

        Transport.send(mimeMessage, toAddressA);
    }

    private Session getMailSession() throws Exception {
        Properties props = new Properties();

        RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);

        props.put("mail.smtp.host", rpmd.getMailserverHostaddress());
        props.put("mail.smtp.port", rpmd.getMailserverPort());

        Authenticator auth = null;
        String user = rpmd.getMailserverUser();
        String password = rpmd.getMailserverPassword();

        if (user != null && user.trim().length() > 0) {
            if (password != null) {
                props.put("mail.smtp.auth", "true");
                auth = new SMTPAuthenticator(user, password);
            }
        }
        Session session = Session.getInstance(props, auth);
        session.setDebug(false);
        return session;
    }

    private Address[] buildAddressFromString(String adr) throws Exception {
        StringTokenizer sTok = new StringTokenizer(adr, ";\n");
        ArrayList al = new ArrayList();
        while (sTok.hasMoreElements()) {
            Address address;
            String toAddressToken = (String) sTok.nextElement();

            if (toAddressToken.trim().length() > 0) {
                try {

                    address = getInternetAddressFromString(toAddressToken);
                    al.add(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Address[] address = new Address[al.size()];
        for (int i = 0; i < al.size(); i++) {
            address[i] = (Address) al.get(i);
        }

        return address;

    }

    // ----------------------------------------------------------------
    // START Filter fuer EMLParser
    // ----------------------------------------------------------------

    public String[] getMessageAttributes(Message message, String attr)
            throws Exception {
        String[] sRet = null;

        if (attr.equalsIgnoreCase("TEXT")) {
            MailObjectHolder mailHolder = collectMailInfo(message);
            int len = mailHolder.getBodies().size();
            if (len > 0) {
                sRet = new String[len];
                for (int i = 0; i < len; i++) {
                    String text = (String) mailHolder.getBodies().get(i);
                    text = text.replace('\r', ' ');
                    text = text.replace('\n', ' ');
                    text = text.replace('\t', ' ');

                    sRet[i] = text;
                }
            }
        } else if (attr.equalsIgnoreCase("ATTACHMENT")) {
            MailObjectHolder mailHolder = collectMailInfo(message);
            int len = mailHolder.getAttachments().size();
            if (len > 0) {
                sRet = new String[len];
                for (int i = 0; i < len; i++) {
                    sRet[i] = (String) mailHolder.getAttachments().get(i);
                }
            }
        } else {
            MailObjectHolder mailHolder = collectMailInfo(message);
            sRet = mailHolder.getHeader(attr);
        }

        if (sRet != null) {
            int len = sRet.length;
            for (int i = 0; i < len; i++) {
                sRet[i] = decodeText(sRet[i]);
            }
        }
        return sRet;

    }

    // Return true if one of the attributes is matched
    public boolean checkMailFilter(File tmpFile, String[] attributes, String[] values) {
        boolean mailIsValid = true;
        if (attributes != null && attributes.length > 0) {

            mailIsValid = false;

            // Versuchen den Filter anzuwenden:
            int lenA = attributes.length;
            for (int j = 0; j < lenA; j++) {
                String attr = attributes[j];
                String value = values[j];
                // im Filterstring ist ein regulärer Ausduck angegeben:
                if (value.toUpperCase().startsWith(REGULAREXPRESSION_KEY)) {
                    value = value.substring(REGULAREXPRESSION_KEY.length());
                }
                // Alle regulären Ausdrucke unhandable machen:
                else {
                    String newValue = "";

                    // *****Sonderfall negative Expression********
                    if (value.startsWith("!")) {
                        value = value.substring(1);
                        newValue = "!";
                    }
                    // ******************************

                    StringBuffer valueBuf = new StringBuffer();
                    char[] chars = value.toCharArray();
                    int lenB = chars.length;
                    for (int index = 0; index < lenB; index++) {
                        char c = chars[index];
                        if (c == '.' || c == '+' || c == '?' || c == '*' || c == '^' || c == '$'
                                || c == '|' || c == '(' || c == ')' || c == '[' || c == ']'
                                || c == '<' || c == '>') {
                            valueBuf.append("\\" + c);
                        } else {
                            valueBuf.append(c);
                        }
                    }

                    value = valueBuf.toString();

                    newValue = newValue + ".*" + value + ".*";

                    value = newValue;
                }
                try {

                    FileInputStream fis = new FileInputStream(tmpFile);
                    String[] fields = null;
                    try {
                        MimeMessage mimeMessage = null;
                        if (globalMailHolder == null) {
                            mimeMessage = new MimeMessage(null, fis);
                        }

                        fields = getMessageAttributes(mimeMessage, attr);
                    } finally {
                        fis.close();
                    }

                    // ****REGULAREXPRESSIONS-MATCHER****
                    if (fields != null) {
                        int lenF = fields.length;
                        for (int k = 0; k < lenF; k++) {
                            String reg = value;
                            // Sonderfall: negatives Verhalten:
                            if (reg.startsWith("!")) {
                                reg = reg.substring(1);

                                Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE
                                        | Pattern.MULTILINE | Pattern.DOTALL);
                                // match case-insensitively, a missing match is a hit
                                if (!pattern.matcher(fields[k]).matches()) {
                                    stat.debug().detail("Filter matches: " + reg + " == " + fields[k]).send("Filter match");
                                    mailIsValid = true;
                                    break;
                                }
                            }
                            // normaler Fall, mit Wildcards für den gesamten String
                            else {
                                Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE
                                        | Pattern.MULTILINE | Pattern.DOTALL);
                                // match case-insensitively
                                if (pattern.matcher(fields[k]).matches()) {
                                    stat.debug().detail("Filter matches: " + reg + " == " + fields[k]).send("Filter match");
                                    mailIsValid = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
                if (mailIsValid) { // stop at the first matching attribute
                    break;
                }
            }

        }
        return mailIsValid;
    }

    public boolean checkAutoResponseFilter(File tmpFile, String fromAddress) {
        try {
            MimeMessage mimeMessage = null;

            FileInputStream fis = new FileInputStream(tmpFile);
            try {
                if (globalMailHolder == null) {
                    mimeMessage = new MimeMessage(null, fis);
                }
            } finally {
                fis.close();
            }

            String[] fields = getMessageAttributes(mimeMessage, "X-Mailing-List");
            if (fields != null && fields.length > 0) {
                return false;
            }
            fields = getMessageAttributes(mimeMessage, "Mailing-List");
            if (fields != null && fields.length > 0) {
                return false;
            }

            fields = getMessageAttributes(mimeMessage, "FROM_DAEMON");
            if (fields != null && fields.length > 0) {
                return false;
            }

            fields = getMessageAttributes(mimeMessage, "FROM_MAILER");
            if (fields != null && fields.length > 0) {
                return false;
            }

            fields = getMessageAttributes(mimeMessage, "MAILER");
            if (fields != null && fields.length > 0) {
                return false;
            }

            fields = getMessageAttributes(mimeMessage, "UUCP");
            if (fields != null && fields.length > 0) {
                return false;
            }
            fields = getMessageAttributes(mimeMessage, "Precedence");

            if (fields != null) {
                int len = fields.length;
                for (int i = 0; i < len; i++) {
                    if (fields[i].equalsIgnoreCase("bulk") || fields[i].equalsIgnoreCase("list")
                            || fields[i].equalsIgnoreCase("junk")) {
                        return false;
                    }
                }
            }

            fields = getMessageAttributes(mimeMessage, "X-Loop");
            if (fields != null) {
                int len = fields.length;
                for (int i = 0; i < len; i++) {
                    if (fields[i].equals(fromAddress)) {
                        return false;
                    }
                }
            }

            fields = getMessageAttributes(mimeMessage, "TEXT");
            if (fields != null) {
                String xLoopStr = "X-Loop: " + fromAddress;

                int len = fields.length;
                for (int i = 0; i < len; i++) {
                    if (fields[i].indexOf(xLoopStr) != -1) {
                        return false;
                    }
                }
            }

            GenericCache gc = GenericCache.getInstance("MailLoopDetectionCache_" + fromAddress,
                    1000, 60 * 1000, 60 * 60 * 1000);
            String toAddress = getMessageAttributes(mimeMessage, "FROM")[0];
            if (gc.contains(toAddress)) {
                return false;
            }
            gc.put(toAddress, null);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String[] getMessageAttribute(File tmpFile, String attribute) {
        MimeMessage mimeMessage = null;

        String[] fields = null;
        try {
            FileInputStream fis = new FileInputStream(tmpFile);
            try {
                if (globalMailHolder == null) {
                    mimeMessage = new MimeMessage(null, fis);
                }

                if (attribute.equalsIgnoreCase("FROM") && mimeMessage != null) {
                    Address[] from = null;
                    try {
                        from = mimeMessage.getFrom();
                    } catch (Exception e) {
                        try {
                            String[] adrHeader = mimeMessage.getHeader("FROM");
                            from = getAddressFromString(adrHeader);
                        } catch (Exception e1) {

                        }
                    }
                    if (from != null) {
                        fields = fillAddressToString(from);
                    }
                }

                if (fields == null) {
                    fields = getMessageAttributes(mimeMessage, attribute);
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
        }
        return fields;
    }

    private MailObjectHolder collectMailInfo(Message message)
            throws Exception {
        if (globalMailHolder == null) {
            globalMailHolder = new MailObjectHolder();

            Object content = message.getContent();
            if (content instanceof Multipart) {
                handleMultipart((Multipart) content, globalMailHolder);
            } else {
                handlePart(message, globalMailHolder);
            }
            globalMailHolder.setAllHeaders(message);
        }
        return globalMailHolder;
    }

    private void handleMultipart(Multipart multipart, MailObjectHolder mailHolder) throws Exception {
        int n = multipart.getCount();
        for (int i = 0; i < n; i++) {
            handlePart(multipart.getBodyPart(i), mailHolder);
        }
    }

    private void handlePart(Part part, MailObjectHolder mailHolder) throws Exception {
        String disposition = part.getDisposition();
        part.getContentType();
        if (disposition == null) {
            // no disposition: the part is handled as body text
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            part.writeTo(baos);
            String text = new String(baos.toByteArray());
            StringUtils stringUtils = new StringUtils();
            if (stringUtils.isBase64(text)) {
                text = stringUtils.decodeFromBase64(text);
            }
            mailHolder.getBodies().add(text);
        } else if (disposition.equalsIgnoreCase("attachment")) {
            String fileName = getFilename(part);
            mailHolder.getAttachments().add(fileName);
        } else if (disposition.equalsIgnoreCase("inline")) {
            // Inline is handled as attachment !
            String fileName = getFilename(part);

            mailHolder.getAttachments().add(fileName);
        }
    }

    public static synchronized long getUniqueId() {
        uniqueId++;
        return uniqueId;
    }

    public void setKeepFileName(boolean keepFileName) {
        this.keepFileName = keepFileName;
    }

    public FolderObjectClientBean getDestinationFolderOrg() {
        return destinationFolderOrg;
    }

    /**
     * Holt authentifizieruzng bei smtp server ab
     * 
     */
    private class SMTPAuthenticator extends javax.mail.Authenticator {
        private String username = null;
        private String password = null;

        public SMTPAuthenticator(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }

    /*
     * this inner class sorts numeric content ids from the highest to the lowest value
     */
    private class ContentIdComparator implements Comparator<String> {
        @Override
        public int compare(String cid1, String cid2) {
            try {
                return Integer.valueOf(cid2).compareTo(Integer.valueOf(cid1));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private static String decodeMimeParts(String s) {
        Pattern pattern = Pattern.compile(ENCODED_PART_REGEX_PATTERN);
        Matcher m = pattern.matcher(s);
        ArrayList<String> encodedParts = new ArrayList<String>();
        while (m.find()) {
            encodedParts.add(m.group(0));
        }
        if (encodedParts.size() > 0) {
            try {
                for (String encoded : encodedParts) {
                    s = s.replace(encoded, MimeUtility.decodeText(encoded));
                }
            } catch (Exception ex) {
                // let's live even with encoding error...
            }
        }
        return s;
    }
}
