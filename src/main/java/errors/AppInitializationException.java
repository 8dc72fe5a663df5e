/*
 * Unchecked wrapper that keeps an initialization failure as its cause.
 */
package errors;

public final class AppInitializationException extends RuntimeException {
	public AppInitializationException(Throwable cause) {
		super(cause);
	}
}
