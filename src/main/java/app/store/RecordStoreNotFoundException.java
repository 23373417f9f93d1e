package app.store;

/**
 * Thrown by RecordStore.openRecordStore when the store does not exist and may not be created.
 */
public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException() {
		
	}
}
