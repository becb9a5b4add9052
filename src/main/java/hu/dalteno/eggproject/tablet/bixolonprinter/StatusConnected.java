/*
 * Callback interface whose single method receives a BixolonPrinter instance.
 */
package hu.dalteno.eggproject.tablet.bixolonprinter;

import com.bixolon.printer.BixolonPrinter;

public interface StatusConnected {

	public void connect(BixolonPrinter bixolonPrinter);

}
