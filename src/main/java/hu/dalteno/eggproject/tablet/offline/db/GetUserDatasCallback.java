/*
 * Supplies the user id and ceg id that the offline data pull needs.
 */
package hu.dalteno.eggproject.tablet.offline.db;

public interface GetUserDatasCallback {
	
	public String getUserId();
	
	public String getCegId();

}
