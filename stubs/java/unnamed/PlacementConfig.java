package unnamed;

/**
 * Stand-in for the ad library's placement configuration.
 */
public class PlacementConfig {

	public static class Placement {
		public final String id;
		public final String type;

		public Placement(String id, String type) {
			this.id = id;
			this.type = type;
		}
	}
}
