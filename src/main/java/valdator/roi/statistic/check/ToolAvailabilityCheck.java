/*
 * Registers two checks with the RoiCheckSuite base in initialize, one for each external tool. Each
 * check looks up the tool's path through ExternalApplication.getToolPath and reports it with ok or
 * fail. A null path counts as not found.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.system.ExternalApplication;
import valdator.roi.statistic.RoiCheckSuite;

import java.util.Map;

public class ToolAvailabilityCheck extends RoiCheckSuite {

	/**
	 * A single instance is built when the class loads, with the "Checks" group of CoreStatistic as
	 * its parent.
	 */
	private static final ToolAvailabilityCheck instance = new ToolAvailabilityCheck(
			CoreStatistic.getInstance().getGroup("Checks"));

	protected ToolAvailabilityCheck(Statistic parent) {
		super(parent);
	}

	public static ToolAvailabilityCheck getInstance() {
		return instance;
	}

	@Override
	protected void initialize(Map<String, Object> args) throws SystemTaskException {

		// Each check catches its own exceptions and reports them through fail with the exception
		// message, so no exception leaves the lambda.
		addCheck("Checking Ghostscript availability", () -> {
			try {
				String path = ExternalApplication.getToolPath("GHOSTSCRIPT");
				if (path == null) {
					fail("Unable to find Ghostscript");
				} else {
					ok("Found Ghostscript in folder: " + path);
				}
			} catch (Exception e) {
				fail("An exception occurred searching for ghostscript: " + e.getLocalizedMessage());
			}
		});

		addCheck("Checking ImageMagick availability", () -> {
			try {
				String path = ExternalApplication.getToolPath("IMAGEMAGICK");
				if (path == null) {
					fail("Unable to find ImageMagick");
				} else {
					ok("Found ImageMagick in folder: " + path);
				}
			} catch (Exception e) {
				fail("An exception occurred searching for ImageMagick: " + e.getLocalizedMessage());
			}
		});
	}

	@Override
	public String getDescription() {
		return "Checking, if required tools are available";
	}

	@Override
	public String getShortDescription() {
		return "Tool availability";
	}

}
