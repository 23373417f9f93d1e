package app.store;

/**
 * Any failure of a RecordStore; the other store exceptions extend it.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException() {
		
	}
}
