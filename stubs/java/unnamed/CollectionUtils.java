package unnamed;

import java.util.Collection;

/**
 * Stand-in for the ad library's collection helpers.
 */
public class CollectionUtils {

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
