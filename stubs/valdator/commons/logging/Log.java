package valdator.commons.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import valdator.commons.string.StringConverterUtils;

/**
 * Stands in for the maker's commons library (valdator.commons.logging.Log): the log sink. Every line goes
 * to stderr and, where the server home is known (system property jboss.server.home.dir), is appended to
 * &lt;server home&gt;/log/valdator.log.
 */
public class Log {

	private static PrintWriter file;
	private static boolean fileTried;

	public static void debug(Throwable t) {
		write(LogEntry.Severity.DEBUG, null, t);
	}

	public static void info(String message) {
		write(LogEntry.Severity.INFO, message, null);
	}

	public static void info(String message, Throwable t) {
		write(LogEntry.Severity.INFO, message, t);
	}

	public static void warning(String message) {
		write(LogEntry.Severity.WARNING, message, null);
	}

	public static void warning(Throwable t) {
		write(LogEntry.Severity.WARNING, null, t);
	}

	public static void error(String message) {
		write(LogEntry.Severity.ERROR, message, null);
	}

	public static void error(Throwable t) {
		write(LogEntry.Severity.ERROR, null, t);
	}

	public static void error(String message, Throwable t) {
		write(LogEntry.Severity.ERROR, message, t);
	}

	private static void write(LogEntry.Severity severity, String message, Throwable t) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date())).append(' ').append(severity).append(" (")
				.append(Thread.currentThread().getName()).append(") ");
		if (message != null) sb.append(message);
		else if (t != null) sb.append(t);
		if (t != null) sb.append('\n').append(StringConverterUtils.toString(t));
		println(sb.toString());
	}

	/**
	 * Writes one finished line (or block) to stderr and the log file.
	 */
	public static synchronized void println(String text) {
		System.err.println(text);
		PrintWriter pw = getFile();
		if (pw != null) {
			pw.println(text);
			pw.flush();
		}
	}

	private static PrintWriter getFile() {
		String home = System.getProperty("jboss.server.home.dir");
		if (!fileTried && home != null) {
			fileTried = true;
			try {
				File dir = new File(home, "log");
				dir.mkdirs();
				file = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "valdator.log"), true), StandardCharsets.UTF_8));
			} catch (Exception e) {
				System.err.println("Could not open log file: " + e);
			}
		}
		return file;
	}
}
