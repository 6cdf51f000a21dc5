/*
 * Health check that compares live use of the HTTP and HTTPS thread pools with the configured
 * maximum, and compares the configured limits with the recommended values in ThreadPool.
 * initialize parses server.xml once and, on success, registers eight checks as lambdas that share
 * the resulting defaults map. If parsing fails, it reports a failure and registers none. The two
 * usage checks take a fresh snapshot of all thread stacks each time they run, while the six limit
 * checks only read the map.
 */
package valdator.roi.statistic.thread;

import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTPS_MAX_SPARE_THREADS;
import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTPS_MAX_THREADS;
import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTPS_MIN_SPARE_THREADS;
import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTP_MAX_SPARE_THREADS;
import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTP_MAX_THREADS;
import static valdator.roi.statistic.thread.ThreadPool.RECOMMENDED_HTTP_MIN_SPARE_THREADS;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.statistic.RoiCheckSuite;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ThreadPoolCheck extends RoiCheckSuite
{
	/**
	 * Eager shared instance registered in the core statistic's "Checks" group.
	 */
	private static final ThreadPoolCheck instance = new ThreadPoolCheck(CoreStatistic.getInstance().getGroup("Checks"));

	protected ThreadPoolCheck(Statistic parent)
	{
		super(parent);
	}

	public static ThreadPoolCheck getInstance()
	{
		return instance;
	}

	@Override
	public String getDescription()
	{
		return "Check the amount of threads, that can handle incoming requests";
	}

	@Override
	public String getShortDescription()
	{
		return "Thread pool";
	}

	// counting the Tomcat thread pool stack frames of running threads with the given protocol and port in their name
	private int countInThreads(Map<Thread, StackTraceElement[]> stackTraces, String protocol, String port)
	{
		// The result counts matching stack frames, not threads: a thread with two frames from that
		// package adds 2.
		int counter = 0;
		// for every thread in the application ...
		for (Thread thread : stackTraces.keySet())
		{
			// check, if the thread is still running
			if (thread.isAlive())
			{
				// and if is a thread with the defined protocol and the defined port
				if (thread.getName().contains(protocol) && thread.getName().contains(port))
				{
					// and used class == org.apache...?
					for (StackTraceElement stackTraceElement : stackTraces.get(thread))
					{
						if (stackTraceElement.getClassName().startsWith("org.apache.tomcat.util.threads.ThreadPool"))
						{
							counter++;
						}
					}
				}
			}
		}
		return counter;
	}

	@Override
	protected void initialize(Map<String, Object> args) throws SystemTaskException
	{
		// Effectively final after the try, so the lambdas below can capture it.
		Map<String, Integer> defaults;

		try
		{
			Document doc = ThreadPool.getXMLDocument(new FileInputStream(ThreadPool.getServerXML()));
			defaults = ThreadPool.getDefaults(doc);
		} catch (IOException | XPathExpressionException | SAXException | ParserConfigurationException | NullPointerException e)
		{
			fail("Unable to get default values", e);
			// Returning here means no checks are added.
			return;
		}

		addCheck("Checking HTTP threads in use", () -> {
			// Taken when the check runs, not when it is registered.
			Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

			// getting the HTTP threads in use
			int httpCounter = countInThreads(stackTraces, "http", "80");
			// Example: 170 matching frames against httpMaxThreads 200 gives 85.00%, which falls in
			// the warning band.
			float httpPercentage = ((float)httpCounter / (float)defaults.get("httpMaxThreads")) * 100;
			String formattedHttp = String.format("%.02f", httpPercentage);
			// Below 80 is ok, above 90 fails, and values from 80 through 90 inclusive give a
			// warning.
			if (httpPercentage < 80)
			{
				ok(formattedHttp + "% of your configured HTTP threads are in use (" + httpCounter + " in total)");
			} else if (httpPercentage > 90)
			{
				fail(formattedHttp + "% of your configured HTTP threads are in use");
			} else
			{
				warning(formattedHttp + "% your the configured HTTP threads are in use");
			}
		});

		addCheck("Checking HTTPS threads in use", () -> {
			Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

			// getting the HTTPS threads in use
			int httpsCounter = countInThreads(stackTraces, "http", "443");
			// Divides by the HTTPS connector's own maximum, not the HTTP one.
			float httpsPercentage = ((float)httpsCounter / (float)defaults.get("httpsMaxThreads")) * 100;
			String formattedHttps = String.format("%.02f", httpsPercentage);
			if (httpsPercentage < 80)
			{
				ok(formattedHttps + "% of your configured HTTPS threads are in use (" + httpsCounter + " in total)");
			} else if (httpsPercentage > 90)
			{
				fail(formattedHttps + "% of your configured HTTPS threads are in use");
			} else
			{
				warning(formattedHttps + "% of your configured HTTPS threads are in use");
			}
		});

		addCheck("Check max. HTTP-threads", () -> {
			// A value below the recommendation only warns; equal or higher passes.
			if (defaults.get("httpMaxThreads") < RECOMMENDED_HTTP_MAX_THREADS)
			{
				warning("Recommended amount of maximal HTTP-threads: " + RECOMMENDED_HTTP_MAX_THREADS + ", your configuration is: "
						+ defaults.get("httpMaxThreads"));
			} else
			{
				ok("Recommended amount of maximal HTTP-threads: " + RECOMMENDED_HTTP_MAX_THREADS + ", your configuration is: "
						+ defaults.get("httpMaxThreads"));
			}
		});

		addCheck("Check min. spare HTTP-threads", () -> {
			if (defaults.get("httpMinSpareThreads") < RECOMMENDED_HTTP_MIN_SPARE_THREADS)
			{
				warning("Recommended amount of minimal spare HTTP-threads: " + RECOMMENDED_HTTP_MIN_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpMinSpareThreads"));
			} else
			{
				ok("Recommended amount of minimal spare HTTP-threads: " + RECOMMENDED_HTTP_MIN_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpMinSpareThreads"));
			}
		});

		addCheck("Check max. spare HTTP-threads", () -> {
			if (defaults.get("httpMaxSpareThreads") < RECOMMENDED_HTTP_MAX_SPARE_THREADS)
			{
				warning("Recommended amount of maximal spare HTTP-threads: " + RECOMMENDED_HTTP_MAX_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpMaxSpareThreads"));
			} else
			{
				ok("Recommended amount of maximal spare HTTP-threads: " + RECOMMENDED_HTTP_MAX_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpMaxSpareThreads"));
			}
		});

		addCheck("Check max. HTTPS-threads", () -> {
			if (defaults.get("httpsMaxThreads") < RECOMMENDED_HTTPS_MAX_THREADS)
			{
				warning("Recommended amount of maximal spare HTTPS-threads: " + RECOMMENDED_HTTPS_MAX_THREADS + ", your configuration is: "
						+ defaults.get("httpsMaxThreads"));
			} else
			{
				ok("Recommended amount of maximal spare HTTPS-threads: " + RECOMMENDED_HTTPS_MAX_THREADS + ", your configuration is: "
						+ defaults.get("httpsMaxThreads"));
			}
		});

		addCheck("Check min. spare HTTPS-threads", () -> {
			if (defaults.get("httpsMinSpareThreads") < RECOMMENDED_HTTPS_MIN_SPARE_THREADS)
			{
				warning("Recommended amount of minimal spare HTTPS-threads: " + RECOMMENDED_HTTPS_MIN_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpsMinSpareThreads"));
			} else
			{
				ok("Recommended amount of minimal spare HTTP-threads: " + RECOMMENDED_HTTP_MIN_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpsMinSpareThreads"));
			}
		});

		addCheck("Check max. spare HTTPS-threads", () -> {
			if (defaults.get("httpsMaxSpareThreads") < RECOMMENDED_HTTPS_MAX_SPARE_THREADS)
			{
				warning("Recommended amount of maximal spare HTTPS-threads: " + RECOMMENDED_HTTPS_MAX_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpsMaxSpareThreads"));
			} else
			{
				ok("Recommended amount of maximal spare HTTPS-threads: " + RECOMMENDED_HTTPS_MAX_SPARE_THREADS + ", your configuration is: "
						+ defaults.get("httpsMaxSpareThreads"));
			}
		});
	}
}
