package valdator.commons.statistic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import valdator.commons.utils.TempFile;

/**
 * Stands in for the maker's commons library: the common base of checks, actions and configurations
 * (statistic nodes that work on form input).
 */
public abstract class SystemTask extends SystemStatistic {

	protected SystemTask(Statistic parent) {
		super(parent);
	}

	protected SystemTask(String name, Statistic parent) {
		super(name, parent);
	}

	private String promptAfterAction;
	private String downloadFile;
	private String statisticRedirectionName;

	/**
	 * True when the form was sent with the button of that name (the args key "buttonId").
	 */
	protected boolean isButton(String name, Map<String, Object> args) {
		return args != null && name.equals(args.get("buttonId"));
	}

	/**
	 * A message to show to the user once the action is done.
	 */
	public void setPromptAfterAction(String promptAfterAction) {
		this.promptAfterAction = promptAfterAction;
	}

	/**
	 * A file (path) the user can download as the result.
	 */
	public void setDownloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	/**
	 * The node (by name) to show the user next.
	 */
	public void setStatisticRedirectionName(String statisticRedirectionName) {
		this.statisticRedirectionName = statisticRedirectionName;
	}

	public String getStatisticRedirectionName() {
		return statisticRedirectionName;
	}

	/**
	 * Writes an uploaded file into a temporary file (one hour of life) with the upload's extension.
	 */
	protected File attachmentToFile(Statistic.Attachment attachment) throws IOException {
		String name = attachment.getFileName() == null ? "" : attachment.getFileName();
		File file = TempFile.createTempFile(3600 * 1000L, "upload", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null);
		try (InputStream is = attachment.getStream()) {
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	public Map<String, Object> getPropertyMap(int rc, int depth) {
		Map<String, Object> map = super.getPropertyMap(rc, depth);
		map.put("promptAfterAction", promptAfterAction);
		map.put("downloadFile", downloadFile);
		map.put("statisticRedirectionName", statisticRedirectionName);
		return map;
	}
}
