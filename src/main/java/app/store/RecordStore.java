/*
 * Emulates a record store in the app's private data directory. A header file named pocket_ plus
 * the store name holds two ints, the record count and the next id. Each record lives in its own
 * file, named as the header path plus an underscore and its id. Opening builds the path and, when
 * asked, creates a header holding count 0 and next id 1. addRecord reads both counters, writes the
 * record under the next id, then rewrites the header; setRecord and getRecord touch only the
 * record file.
 */
package app.store;

import app.context.AppContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class RecordStore {
	
	public File file;
	
    /**
     * Any failure to look up the data directory becomes RecordStoreException; a missing header
     * throws RecordStoreNotFoundException unless create is true.
     */
    protected RecordStore(String name, boolean create) throws RecordStoreException {
    	
    	String path;
    	
		try {
			path = AppContext.packageManager.getApplicationInfo(AppContext.activity.getPackageName(), 0).dataDir+"/pocket_"+name;
		} catch (Exception e) {
			throw new RecordStoreException();
		}
    	
    	file = new File(path);
    	
    	if (!file.exists()) {
    		if (create) {
        		
    			// Create the file
    			
    			try {
    				file.createNewFile();
        			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            		out.writeInt(0); // size
            		out.writeInt(1); // increment id
            		out.close();
				} catch (Exception e) {
					throw new RecordStoreException();
				}
    		}
    		else
    			throw new RecordStoreNotFoundException();
    	}
    	
    }
    
    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		return new RecordStore(name,createIfNecessary);
	}
    
    /**
     * Overwrites the whole header, so both values must be passed even when only one changes.
     */
    private void writeCounters(int size, int incrementId) throws RecordStoreIOException {
    	
    	try {
    		FileOutputStream fos = new FileOutputStream(file);
    		DataOutputStream out = new DataOutputStream(fos);
    		out.writeInt(size);
    		out.writeInt(incrementId);
			out.close();
			fos.close();
		} catch (Exception e) {
			throw new RecordStoreIOException();
		}
    }

    /**
     * Example: on a fresh store the counters are 0 and 1, so the bytes go to the _1 file, the
     * header becomes 1 and 2, and 1 is returned. The header is rewritten only after the record
     * file is written, so a failed write leaves the counters unchanged.
     */
    public int addRecord(byte[] value, int pos, int len) throws RecordStoreException, RecordStoreIOException {
    	
    	int size = getNumRecords();
    	int increment = getNextId();
    	
    	// Write the file

    	String recPath = file.getAbsolutePath()+"_"+increment;
    	
    	try {
			FileOutputStream out = new FileOutputStream(recPath);
	    	out.write(value,pos,len);
	    	out.close();
		} catch (Exception e) {
			throw new RecordStoreException();
		}
    	
    	writeCounters(size+1,increment+1);
    	
    	// the record was stored under the current id
    	return increment;
    }
    
    /**
     * Leaves file null, so the other methods cannot be used on this instance afterward; reopen
     * through openRecordStore instead.
     */
    public void closeRecordStore() {
    	file = null;    	
    }
    
    /**
     * Creates or overwrites the _index file without reading the header, so neither the count nor
     * the next id changes.
     */
    public void setRecord(int index, byte[] value, int pos, int len) throws RecordStoreException {
    	
    	String recPath = file.getAbsolutePath()+"_"+index;
    	
    	try {
			FileOutputStream out = new FileOutputStream(recPath);
	    	out.write(value,pos,len);
	    	out.close();
		} catch (Exception e) {
			throw new RecordStoreException();
		}
    }
    
    /**
     * A missing file gives RecordNotFoundException; the buffer is sized to the file's length and
     * filled by a single read, and any other I/O error becomes RecordStoreException.
     */
    public byte[] getRecord(int index) throws RecordNotFoundException, RecordStoreException {
    	
    	String recPath = file.getAbsolutePath()+"_"+index;
    	
    	java.io.File f = new java.io.File(recPath);
    	if (!f.exists())
    		throw new RecordNotFoundException();
    	
    	try {
			byte data[] = new byte[(int)f.length()];
			FileInputStream in = new FileInputStream(f);
			in.read(data);
			in.close();
			return data;
		} catch (Exception e) {
			throw new RecordStoreException();
		}
    	
    	
    }
    
    /**
     * Skips the count, the first header int, and returns the second.
     */
    public int getNextId() throws RecordStoreIOException {
    	
    	try {
    		FileInputStream fis = new FileInputStream(file);
    		DataInputStream in = new DataInputStream(fis);
    		in.readInt();
    		int n = in.readInt();
			in.close();
			fis.close();
			return n;
		} catch (Exception e) {
			throw new RecordStoreIOException();
		}
    }
    
    public int getNumRecords() throws RecordStoreIOException {
    	
    	try {
			FileInputStream inStream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(inStream);
			
			int size = in.readInt();
			
			in.close();
			
			return size;
			
		} catch (Exception e) {
			throw new RecordStoreIOException();
		}
    	
    	
    }
}
