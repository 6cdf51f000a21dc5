package valdator.commons.statistic;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.Log;
import valdator.commons.statistic.measurement.Measurement;
import valdator.commons.statistic.settings.VersionInfo;
import valdator.commons.string.SerializableMap;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.RootStatistic): the root of the
 * statistic tree (an in-memory registry of all nodes). It keeps the nodes' settings (log level, log
 * actions, measurement conditions and what a node adds) in the settings file
 * ({@link VersionInfo#SETTINGS_FILE_PATH}, JSON by qualifying name plus "versioninfo"): read at start,
 * applied to a node before it first logs or measures, to the whole tree once the server has started (the
 * last of host.phases) and once a minute, and written again when they changed (settings of nodes this
 * JVM lacks are kept).
 */
public class RootStatistic extends SystemStatistic {

	private static final RootStatistic instance = new RootStatistic();
	private static Map<String, Object> storedSettings;
	private static String lastWritten;

	static {
		SystemTimer.ofDelay(60 * 1000L, 60 * 1000L).name("StatisticSettings").call(RootStatistic::syncSettings);
	}

	private RootStatistic() {
		super(true);
	}

	public static Statistic getInstance() {
		return instance;
	}

	static RootStatistic getRoot() {
		return instance;
	}

	public String getDescription() {
		return "valdator core";
	}

	public String getShortDescription() {
		return "Root";
	}

	/**
	 * The measurements marked as pinned anywhere in the tree.
	 */
	public static List<Measurement> getPinnedMeasurements() {
		List<Measurement> result = new ArrayList<>();
		collect(instance, result);
		return result;
	}

	private static void collect(Statistic node, List<Measurement> result) {
		for (Measurement m : node.getMeasurements()) {
			if (m.isPinned()) result.add(m);
		}
		for (Statistic child : node.getChildren()) {
			collect(child, result);
		}
	}

	@SuppressWarnings("unchecked")
	static synchronized SerializableMap getStoredSettings(String qualifyingName) {
		if (storedSettings == null) {
			storedSettings = new HashMap<>();
			File file = new File(VersionInfo.SETTINGS_FILE_PATH);
			if (file.exists()) {
				try {
					lastWritten = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					storedSettings = new ObjectMapper().readValue(lastWritten, Map.class);
				} catch (Exception e) {
					Log.error("Could not read statistic settings " + file, e);
				}
			}
		}
		Object o = storedSettings.get(qualifyingName == null ? "" : qualifyingName);
		return o instanceof Map ? new SerializableMap((Map<String, Object>) o) : null;
	}

	public static void syncSettings() {
		// nodes this JVM does not have keep their stored settings
		getStoredSettings(null);
		Map<String, Object> all;
		synchronized (RootStatistic.class) {
			all = new HashMap<>(storedSettings);
		}
		all.remove("versioninfo");
		collectSettings(instance, all);
		try {
			ObjectMapper mapper = new ObjectMapper();
			String content = mapper.writeValueAsString(all);
			synchronized (RootStatistic.class) {
				if (lastWritten != null && mapper.readValue(content, Map.class).equals(withoutVersionInfo(mapper, lastWritten))) return;
				Map<String, Object> withVersion = new HashMap<>(all);
				Map<String, Object> versionInfo = new HashMap<>();
				versionInfo.put("timeCreated", System.currentTimeMillis());
				withVersion.put("versioninfo", versionInfo);
				String text = mapper.writeValueAsString(withVersion);
				File file = new File(VersionInfo.SETTINGS_FILE_PATH);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
				lastWritten = text;
			}
		} catch (Exception e) {
			Log.error("Could not write statistic settings", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> withoutVersionInfo(ObjectMapper mapper, String text) throws Exception {
		Map<String, Object> map = mapper.readValue(text, Map.class);
		map.remove("versioninfo");
		return map;
	}

	private static void collectSettings(Statistic node, Map<String, Object> all) {
		node.applyStoredSettings();
		String name = node.getQualifyingName();
		all.put(name == null ? "" : name, node.serializeSettings());
		for (Statistic child : node.getChildren()) {
			collectSettings(child, all);
		}
	}
}
