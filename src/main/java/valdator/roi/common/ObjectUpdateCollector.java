/*
 * Publishes which attribute keys of an object changed, as broadcasts on "object-updated-<id>".
 * Inside a transaction the keys are gathered per object and published once after commit; outside
 * one they are published at once. pub throttles by id: the first publish for an id goes out
 * immediately and opens a bucket, and further publishes for that id before the next five-second
 * tick are buffered. The timer then sends each non-empty bucket as one merged broadcast and starts
 * a fresh map.
 */
package valdator.roi.common;

import valdator.commons.cron.SystemTimer;
import valdator.roi.common.utils.Broadcast;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Klasse ObjectUpdateCollector sammelt Objektänderungen und veröffentlicht sie per Broadcast
 */
public class ObjectUpdateCollector {
  private static final String RTH_CHANGES_KEY = ObjectUpdateCollector.class.getName();

  public static void changed(String objectId, SuperObjectClientBeanDefinition def) throws Exception {
    for (var attributes : def.getAttributes().values()) {
      if (attributes != null) {
        for (var keyObj : ((Hashtable<?, ?>) attributes).keySet()) {
          var key = (String) keyObj;
          // Only keys whose value differs from the value before the update are reported;
          // Objects.equals counts two nulls as unchanged.
          if (key == null || Objects.equals(def.getAttributeBeforUpdate(key), def.getAttribute(key))) {
            continue;
          }

          changed(objectId, key);
        }
      }
    }
  }

  public static void changed(String objectId, String changeKey) throws Exception {
    var rth = RoiTransactionHandler.getThreadTransaction();
    if (rth == null) {
      // Keys are lowercased, so "Name" and "name" count as one key.
      pub(objectId, new String[] { changeKey.toLowerCase() });
    } else {
      var changes = (Map<String, Set<String>>) rth.get(RTH_CHANGES_KEY);
      if (changes == null) {
        // The first change in a transaction creates the map and registers a single after-commit
        // publisher; later changes only add to it.
        rth.put(RTH_CHANGES_KEY, changes = new HashMap<>());
        final var myChanges = changes;
        Transaction.afterCommit(
            () -> {
              for (var entry : myChanges.entrySet()) {
                pub(entry.getKey(), entry.getValue().toArray(new String[0]));
              }
            });
      }
      changes.computeIfAbsent(objectId, k -> new HashSet<>()).add(changeKey.toLowerCase());
    }
  }

  private static Map<String, List<String[]>> throttled = new HashMap<>();

  static {
    SystemTimer.ofPeriod(5000L)
        .name(ObjectUpdateCollector.class.getName() + "_throttled_updates")
        .call(ObjectUpdateCollector::processDeferred);
  }

  private static void pub(String id, String[] keys) {
    synchronized (throttled) {
      var deferred = throttled.get(id);
      if (deferred != null) {
        deferred.add(keys);
        return;
      }
      // An empty list marks the id as just published; later keys collect here until the next tick.
      throttled.put(id, new ArrayList<>());
    }

    Broadcast.pub("object-updated-" + id, keys);
  }

  private static void processDeferred() {
    var myThrottled = throttled;
    // After the swap, new publishes go to the fresh map while the old one is flushed. Publishes
    // for id 9 at 0s, 1s and 2s send the first at once and the other two merged at the tick.
    throttled = new HashMap<>();

    synchronized (myThrottled) {
      for (var entry : myThrottled.entrySet()) {
        // An empty list means nothing for this id was deferred.
        if (entry.getValue().isEmpty()) continue;

        Set<String> allKeys = new HashSet<>();
        for (var keys : entry.getValue()) {
          allKeys.addAll(Arrays.asList(keys));
        }

        Broadcast.pub("object-updated-" + entry.getKey(), allKeys.toArray(new String[0]));
      }
    }
  }
}
