/*
 * Checked exception with no message or fields beyond its serialization id.
 */
package hu.dalteno.eggproject.tablet.bixolonprinter;

public class NotEnableBluetoothException extends Exception {

	private static final long serialVersionUID = -8756047895299791566L;

}
