package valdator.roi.common.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * In-process publish and subscribe by topic name: everything published on a topic is handed to
 * the listeners subscribed to it in this JVM.
 */
public final class Broadcast {

	private static final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

	private Broadcast() {
	}

	public static void sub(String topic, Consumer<Object> listener) {
		// Copy-on-write lists let pub iterate while others subscribe or unsubscribe. Subscribing
		// the same listener twice delivers twice.
		listeners.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public static void unsub(String topic, Consumer<Object> listener) {
		List<Consumer<Object>> list = listeners.get(topic);
		if (list != null) {
			// Removes one occurrence; an emptied topic list stays in the map.
			list.remove(listener);
		}
	}

	/**
	 * Hands the data to every listener of the topic; a failing listener does not stop the others.
	 */
	public static void pub(String topic, Object data) {
		List<Consumer<Object>> list = listeners.get(topic);
		if (list == null) {
			return;
		}
		for (Consumer<Object> listener : list) {
			try {
				listener.accept(data);
			} catch (Exception e) {
				// Only Exception is caught; an Error thrown by a listener ends the loop.
				e.printStackTrace(System.err);
			}
		}
	}
}
