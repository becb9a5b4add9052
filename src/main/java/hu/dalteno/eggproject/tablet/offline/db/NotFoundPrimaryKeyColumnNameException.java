/*
 * Checked exception whose four constructors only forward the message and cause to Exception.
 */
package hu.dalteno.eggproject.tablet.offline.db;

/**
 * Every table constructor shown declares it, and so does the OfflineSqlite3DB constructor that
 * instantiates those tables.
 */
public class NotFoundPrimaryKeyColumnNameException extends Exception {

	private static final long serialVersionUID = -5183856339633549043L;

	public NotFoundPrimaryKeyColumnNameException() {
		super();
	}

	public NotFoundPrimaryKeyColumnNameException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotFoundPrimaryKeyColumnNameException(String detailMessage) {
		super(detailMessage);
	}

	public NotFoundPrimaryKeyColumnNameException(Throwable throwable) {
		super(throwable);
	}
}
