/*
 * Checked exception whose four constructors each pass their arguments straight to the matching
 * Exception constructor.
 */
package hu.dalteno.eggproject.tablet.offline.db;

/**
 * Each table constructor declares it in its throws clause, as does the OfflineSqlite3DB
 * constructor that creates the tables.
 */
public class NotFoundColumnTypeException extends Exception {

	private static final long serialVersionUID = -1892603686557020271L;

	public NotFoundColumnTypeException() {
		super();
	}

	public NotFoundColumnTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotFoundColumnTypeException(String detailMessage) {
		super(detailMessage);
	}

	public NotFoundColumnTypeException(Throwable throwable) {
		super(throwable);
	}
}
