/*
 * Two string error code constants, each equal to its own name.
 */
package hu.dalteno.eggproject.tablet.Exceptions;

public class ErrorCodes {

	public static final String OUH1 = "OUH1";

	public static final String OUH2 = "OUH2";

}
