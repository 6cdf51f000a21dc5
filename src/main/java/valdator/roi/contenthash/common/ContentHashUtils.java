/*
 * Keeps hash records for content objects in an optional module. Content can be queued for hashing,
 * hashed by configured handlers that share a single pass over the content stream, and its hash
 * records can be looked up, checked, replaced or deleted. Every public entry point first checks
 * whether the hash class exists, using a shared static cache, and returns nothing or an empty
 * result when it doesn't. A stored hash counts as current only while its recorded
 * last-content-modify date equals the content's. Handler setup comes from MetaDb bundles under
 * METADB_BASE_KEY, each with Active, Class, Ident, ParameterNames and ParameterValues properties.
 */
package valdator.roi.contenthash.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.ClassHolder;
import valdator.roi.contenthash.handler.ContentHashHandler;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.ContentHashObjectClientBean;
import valdator.roi.ejb.client.beans.ContentHashObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContentHashUtils {
  /**
   * Queue name used for every read and write through GenericMultiQueueHelper, so all content
   * waiting for hashing shares one queue.
   */
  public final static String QUEUE_IDENT = "ContentHashQueue";

  /**
   * MetaDb root: its own "/Active" property switches queueing on, and each bundle below it
   * configures one hash handler.
   */
  public final static String METADB_BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/contenthash";

  /**
   * Null means not checked yet; once set, isModuleInstalled returns it without asking the session
   * again, and being public and static it is shared by every caller.
   */
  public static Boolean contentHashIsInstalled = null;

  private ContentHashUtils() {
  }

  /**
   * The module counts as installed only when the class lookup returns non-null; an exception
   * counts as not installed, and that false is cached like a true would be.
   */
  private static boolean isModuleInstalled(SessionController sessionController) {
    if (contentHashIsInstalled != null) {
      return contentHashIsInstalled.booleanValue();
    }

    ClassObjectClientBean co = null;
    try {
      co = sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME);
    } catch (Exception e) {
    }

    contentHashIsInstalled = (co != null);
    return contentHashIsInstalled.booleanValue();
  }

  /**
   * Queues the content only when the global Active property reads "true"; with deletePresent, its
   * current hashes are also deleted, and stale ones are left for createHashes to replace.
   */
  public static void addToQueue(SessionController sessionController, ContentInterface contentObject,
      boolean deletePresent) throws Exception {

    if (!isModuleInstalled(sessionController)) {
      return;
    }

    MetaDb metaDb = sessionController.getMetaDbInstance();
    boolean active = false;
    try {
      // A missing property, an empty array or any lookup error leaves active false;
      // Boolean.valueOf accepts "true" in any letter case and treats everything else as false.
      active = Boolean.valueOf(metaDb.getSimplePropertyValue(METADB_BASE_KEY + "/Active")[0]).booleanValue();
    } catch (Exception e) {
    }

    if (active) {
      GenericMultiQueueHelper qh = new GenericMultiQueueHelper();
      Long id = contentObject.getId();
      // At most one queue entry per content id is created, so queueing the same content twice adds
      // nothing.
      if (qh.getQueueEntries(id, QUEUE_IDENT).size() <= 0) {
        qh.createQueueEntry(id, QUEUE_IDENT);
      }

      if (deletePresent) {
        Collection<ContentHashObjectClientBean> hashes = getHashes(sessionController, contentObject, null);
        if (hashes != null) {
          for (ContentHashObjectClientBean hash : hashes) {
            hash.delete();
          }
        }
      }
    }
  }

  /**
   * Resolves each queued id to its content object; ids that fail to load or aren't
   * ContentInterface (the ClassCastException is caught too) are skipped, and no queue entry is
   * removed here.
   */
  public static Collection<ContentInterface> getQueuedEntries(SessionController sessionController) throws Exception {
    Collection<ContentInterface> ret = new ArrayList<>();

    if (!isModuleInstalled(sessionController)) {
      return ret;
    }

    GenericMultiQueueHelper qh = new GenericMultiQueueHelper();
    List<GenericMultiQueueBean> entries = qh.getQueueEntries(null, QUEUE_IDENT);
    if (entries != null) {
      for (GenericMultiQueueBean qb : entries) {
        ContentInterface ci = null;
        try {
          ci = (ContentInterface) sessionController.getGlobalObjectById(qb.id);
        } catch (Exception e) {
        }

        if (ci != null) {
          ret.add(ci);
        }
      }
    }

    return ret;
  }

  /**
   * Returns the content of every hash record matching both hash and ident, with no date check, so
   * content whose hash is stale can be returned.
   */
  public static Collection<ContentInterface> getObjectsByHash(SessionController sessionController, String ident,
      String hash) throws Exception {
    Collection<ContentInterface> ret = new ArrayList<>();

    if (!isModuleInstalled(sessionController)) {
      return ret;
    }

    ClassObjectClientBean co = sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME);
    SuperObjectClientBean[] result = sessionController.getSuperObjectByAttributes(sessionController, co,
        new String[] { ContentHashObjectClientBean.HASH_ATTRIBUTE, ContentHashObjectClientBean.IDENT_ATTRIBUTE },
        new Object[] { hash, ident }, new int[] { 0, 0 },
        new boolean[] { false, true }, new int[] { 1, 1 }, null,
        null);

    if (result != null) {
      for (SuperObjectClientBean obj : result) {
        ContentHashObjectClientBean hashObj = (ContentHashObjectClientBean) obj;
        ret.add((ContentInterface) hashObj.getContentObject());
      }
    }

    return ret;
  }

  /**
   * Recomputes hashes only for active handlers whose ident has no stored hash or a stale one,
   * deletes records for idents no longer active, and marks the content updated when anything
   * changed, all inside one transaction committed at the end.
   */
  public static Collection<ContentHashObjectClientBean> createHashes(SessionController sessionController,
      ContentInterface contentObject) throws Exception {
    Collection<ContentHashObjectClientBean> ret = new ArrayList<>();

    if (!isModuleInstalled(sessionController)) {
      return ret;
    }

    try (Transaction t = new Transaction()) {
      boolean changed = false;

      // Keyed by ident; each active bundle takes its entry out, so whatever is left afterwards
      // belongs to inactive or unconfigured idents and is deleted below.
      Map<String, ContentHashObjectClientBean> prev = new HashMap<>();
      // All stored hashes, stale ones too (getHashes leaves those out), so that a stale hash is replaced below
      SuperObjectClientBean[] hashes = allHashes(sessionController, contentObject);
      if (hashes != null) {
        for (SuperObjectClientBean hash : hashes) {
          prev.put(((ContentHashObjectClientBean) hash).getIdent(), (ContentHashObjectClientBean) hash);
        }
      }

      MetaDb metaDb = sessionController.getMetaDbInstance();
      String[] bundles = metaDb.listSimplePropertyBundle(METADB_BASE_KEY);
      Collection<ContentHashHandler> handlers = new ArrayList<>();
      if (bundles != null) {
        for (String bundle : bundles) {
          try {
            boolean active = Boolean
                .valueOf(metaDb.getSimplePropertyValue(METADB_BASE_KEY + "/" + bundle + "/Active")[0]).booleanValue();
            String handler = metaDb.getSimplePropertyValue(METADB_BASE_KEY + "/" + bundle + "/Class")[0];
            String ident = metaDb.getSimplePropertyValue(METADB_BASE_KEY + "/" + bundle + "/Ident")[0];
            String[] parameterNames = metaDb
                .getSimplePropertyValue(METADB_BASE_KEY + "/" + bundle + "/ParameterNames");
            String[] parameterValues = metaDb
                .getSimplePropertyValue(METADB_BASE_KEY + "/" + bundle + "/ParameterValues");

            if (active) {
              // Removed even when still current, so it is not deleted later; e.g. prev {A, B} with
              // only A active and up to date leaves {B}, B is deleted, and nothing is hashed.
              ContentHashObjectClientBean prevHash = prev.remove(ident);

              // Compares millisecond times; a difference means the content changed since the hash
              // was stored.
              if (prevHash == null
                  || prevHash.getLastContentModifyDate().getTime() != contentObject.getLastContentModifyDate()
                      .getTime()) {
                changed = true;

                if (prevHash != null) {
                  prevHash.delete();
                }

                // The handler class is found by name through ClassHolder, and a fresh instance is
                // created for each call.
                ContentHashHandler hashHandler = (ContentHashHandler) ClassHolder.getClassInstance(handler)
                    .newInstance();
                Map<String, String> parameters = new HashMap<>();
                // Parameters are passed only when both arrays exist and have equal length;
                // otherwise the handler gets an empty map.
                if (parameterNames != null && parameterValues != null
                    && parameterNames.length == parameterValues.length) {
                  for (int i = 0; i < parameterNames.length; i++) {
                    parameters.put(parameterNames[i], parameterValues[i]);
                  }
                }

                hashHandler.init(sessionController, parameters, ident);
                handlers.add(hashHandler);
              }
            }
          } catch (Exception e) {
            // A faulty bundle is logged and skipped, and the rest continue; if it failed before
            // prev.remove, its old hash is deleted as a leftover.
            System.err.println("ContentHash handler: " + bundle + " is not valid");
            e.printStackTrace();
          }
        }

        if (handlers.size() > 0) {
          // Read once before streaming and stamped on every new record, which is the date
          // getHashes and hasValidHash later compare against.
          Date lastContentModifyDate = contentObject.getLastContentModifyDate();

          try (InputStream cStream = contentObject.getContentStream()) {
            byte[] buffer;
            // The content block size, cast to int, sets the buffer size; each chunk goes to every
            // handler in order, so the stream is read only once however many handlers there are,
            // and the loop stops once read returns zero or -1.
            int amount = (int) contentObject.getBlockSize();
            buffer = new byte[amount];
            int read = 0;
            while ((read = cStream.read(buffer, 0, amount)) > 0) {
              for (ContentHashHandler handler : handlers) {
                handler.update(buffer, 0, read);
              }
            }
          }

          for (ContentHashHandler handler : handlers) {
            // One new record per recomputed handler, holding its ident and final hash; the chunk
            // number matches the one setContentHash writes.
            ContentHashObjectClientBeanDefinition def = new ContentHashObjectClientBeanDefinition(sessionController);
            def.setIdent(handler.getIdent());
            def.setChunkNumber(-1L);
            def.setContentObject((GlobalObjectClientBean) contentObject);
            def.setLastContentModifyDate(lastContentModifyDate);
            def.setHash(handler.getHash());

            ContentHashObjectClientBean contentHash = (ContentHashObjectClientBean) sessionController
                .createInternalObject(def);
            ret.add(contentHash);

            changed = true;
          }
        }
      }

      // Deletes hashes whose ident was not claimed by an active bundle above.
      for (ContentHashObjectClientBean prevHash : prev.values()) {
        prevHash.delete();
        changed = true;
      }

      // Writes the content object as an internal update with the doNotEA option, keeping its
      // last-modifier attribute as it was and setting the update date to now.
      if (changed) {
        GlobalObjectClientBean contentGlobalObject = (GlobalObjectClientBean) contentObject;
        SuperObjectClientBeanDefinition def = contentGlobalObject.getNewDefinition(sessionController);

        def.setSystemOption("doNotEA", "true");
        def.setSystemOption("internal", "true");

        def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
            contentGlobalObject.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE));
        def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
        contentGlobalObject.update(def);
      }

      // Commits only after every deletion, creation and content update above has succeeded.
      t.commit();
    }

    return ret;
  }

  /**
   * Returns true at the first record for this ident whose date matches the date read from that
   * record's own content object.
   */
  public static boolean hasValidHash(SessionController sessionController, ContentInterface contentObject, String ident)
      throws Exception {
    if (!isModuleInstalled(sessionController)) {
      return false;
    }

    ClassObjectClientBean co = sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME);
    SuperObjectClientBean[] result = sessionController.getSuperObjectByAttributes(sessionController, co,
        new String[] { ContentHashObjectClientBean.CONTENTOBJECT_ATTRIBUTE,
            ContentHashObjectClientBean.IDENT_ATTRIBUTE },
        new Object[] { contentObject, ident }, new int[] { 0, 0 },
        new boolean[] { false, true }, new int[] { 1, 1 }, null,
        null);

    if (result != null) {
      for (SuperObjectClientBean obj : result) {
        ContentHashObjectClientBean hashObj = (ContentHashObjectClientBean) obj;

        // Hashing needed?
        ContentInterface ci = (ContentInterface) hashObj.getContentObject();
        if (hashObj.getLastContentModifyDate().getTime() == ci.getLastContentModifyDate().getTime()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * A null ident means every ident; records whose date differs are left out, and if any is found
   * the content is queued again without deleting anything.
   */
  public static Collection<ContentHashObjectClientBean> getHashes(SessionController sessionController,
      ContentInterface contentObject, String ident) throws Exception {
    Collection<ContentHashObjectClientBean> ret = new ArrayList<>();

    if (!isModuleInstalled(sessionController)) {
      return ret;
    }

    ClassObjectClientBean co = sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME);
    SuperObjectClientBean[] result = null;
    if (ident != null) {
      result = sessionController.getSuperObjectByAttributes(sessionController, co,
          new String[] { ContentHashObjectClientBean.CONTENTOBJECT_ATTRIBUTE,
              ContentHashObjectClientBean.IDENT_ATTRIBUTE },
          new Object[] { contentObject, ident }, new int[] { 0, 0 },
          new boolean[] { false, true }, new int[] { 1, 1 }, null,
          null);
    } else {
      result = allHashes(sessionController, contentObject);
    }

    if (result == null) {
      return ret;
    }

    Date lastContentModifyDate = contentObject.getLastContentModifyDate();
    boolean rehash = false;

    for (SuperObjectClientBean obj : result) {
      ContentHashObjectClientBean hashObj = (ContentHashObjectClientBean) obj;

      // Hashing needed?
      if (hashObj.getLastContentModifyDate().equals(lastContentModifyDate)) {
        ret.add(hashObj);
      } else {
        rehash = true;
      }
    }

    if (rehash) {
      addToQueue(sessionController, contentObject, false);
    }

    return ret;
  }

  /**
   * Deletes every hash record of the content, current or stale, with no ident filter.
   */
  public static void removeAllHashes(SessionController sessionController, ContentInterface contentObject)
      throws Exception {
    if (!isModuleInstalled(sessionController)) {
      return;
    }

    // stale hashes too: left behind, they point at a deleted object
    SuperObjectClientBean[] hashes = allHashes(sessionController, contentObject);
    if (hashes != null) {
      for (SuperObjectClientBean hash : hashes) {
        hash.delete();
      }
    }
  }

  /**
   * Queries hash records by content object alone, so stale and current ones are returned alike.
   */
  private static SuperObjectClientBean[] allHashes(SessionController sessionController, ContentInterface contentObject)
      throws Exception {
    return sessionController.getSuperObjectByAttributes(sessionController,
        sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME),
        new String[] { ContentHashObjectClientBean.CONTENTOBJECT_ATTRIBUTE }, new Object[] { contentObject },
        new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null);
  }

  /**
   * Works only on current hashes from getHashes, matching the ident case-insensitively; stale
   * records for that ident stay, and the getHashes call may queue the content.
   */
  public static void removeHash(SessionController sessionController, ContentInterface contentObject, String ident)
      throws Exception {
    if (!isModuleInstalled(sessionController)) {
      return;
    }

    Collection<ContentHashObjectClientBean> hashes = getHashes(sessionController, contentObject, null);

    for (ContentHashObjectClientBean hash : hashes) {
      if (hash.getIdent().equalsIgnoreCase(ident)) {
        hash.delete();
      }
    }
  }

  /**
   * Stores a hash computed elsewhere, stamped with the content's current modify date so getHashes
   * treats it as current until the content changes.
   */
  public static void setContentHash(SessionController sessionController, ContentInterface contentObject, String ident,
      String hash) throws Exception {
    if (!isModuleInstalled(sessionController)) {
      return;
    }

    // Stale hashes for this ident are removed as well, which getHashes would leave out.
    SuperObjectClientBean[] hashes = sessionController.getSuperObjectByAttributes(sessionController,
        sessionController.getClassObject(ContentHashObjectClientBean.CLASS_NAME),
        new String[] { ContentHashObjectClientBean.CONTENTOBJECT_ATTRIBUTE,
            ContentHashObjectClientBean.IDENT_ATTRIBUTE },
        new Object[] { contentObject, ident }, new int[] { 0, 0 },
        new boolean[] { false, true }, new int[] { 1, 1 }, null,
        null);
    if (hashes != null) {
      for (SuperObjectClientBean hashObj : hashes) {
        hashObj.delete();
      }
    }

    ContentHashObjectClientBeanDefinition def = new ContentHashObjectClientBeanDefinition(sessionController);
    def.setIdent(ident);
    def.setChunkNumber(-1L);
    def.setContentObject((GlobalObjectClientBean) contentObject);
    def.setLastContentModifyDate(contentObject.getLastContentModifyDate());
    def.setHash(hash);

    sessionController.createInternalObject(def);
  }
}
