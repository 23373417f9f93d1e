/*
 * Checked exception that getRecord throws when no file exists for an index.
 */
package app.store;

public class RecordNotFoundException extends Exception {
	public RecordNotFoundException() {
		
	}

	public RecordNotFoundException(String msg) {
		super(msg);
	}
}
