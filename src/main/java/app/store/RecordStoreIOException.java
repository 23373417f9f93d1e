package app.store;

/**
 * Thrown when the counters in a store's header file cannot be read or written.
 */
public class RecordStoreIOException extends RecordStoreException {
	public RecordStoreIOException() {
		
	}
}
