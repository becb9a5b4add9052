/*
 * Callback pair reporting whether a remote database refresh succeeded or failed.
 */
package hu.dalteno.eggproject.tablet.db;

public interface DatabaseRemoteRefreshListener {
    void onSuccess();
    void onError();
}
