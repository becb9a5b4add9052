/*
 * Checked exception carrying only a message, which is passed straight to Exception.
 */
package hu.dalteno.eggproject.tablet.Exceptions;

public class OuhException extends Exception {

	public OuhException(final String msg) {
		super(msg);
	}
}
