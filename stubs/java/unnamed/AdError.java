package unnamed;

/**
 * Stand-in for the ad library's error: a code and a message or cause.
 */
public class AdError {

	public final int code;
	public final String message;
	public final Throwable cause;

	private AdError(int code, String message, Throwable cause) {
		this.code = code;
		this.message = message;
		this.cause = cause;
	}

	public static AdError create(int code, String message) {
		return new AdError(code, message, null);
	}

	public static AdError withMessage(int code, String message) {
		return create(code, message);
	}

	public static AdError withCause(int code, Throwable cause) {
		return new AdError(code, String.valueOf(cause), cause);
	}
}
