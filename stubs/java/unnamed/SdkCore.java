package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad library's core: the placements its caller set, and an error reporter that
 * logs.
 */
public class SdkCore {

	public static class ErrorReporter {
		public void report(Throwable error, String message) {
			Logger.error(message + ": " + error);
		}
	}

	private static final SdkCore instance = new SdkCore();

	public final ErrorReporter errorReporter = new ErrorReporter();
	private List<PlacementConfig.Placement> placements = new ArrayList<>();

	public static SdkCore getInstance() {
		return instance;
	}

	public List<PlacementConfig.Placement> getPlacements() {
		return placements;
	}

	public void setPlacements(List<PlacementConfig.Placement> placements) {
		this.placements = placements;
	}
}
