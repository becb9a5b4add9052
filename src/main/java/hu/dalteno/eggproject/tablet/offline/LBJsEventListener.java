/*
 * Callback that receives a string payload when an event fires.
 */
package hu.dalteno.eggproject.tablet.offline;

public abstract interface LBJsEventListener {
	public void fire(String data);
}
