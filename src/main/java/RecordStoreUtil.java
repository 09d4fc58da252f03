/*
 * Keeps one int per named record store as a 4-byte big-endian record. saveInt deletes the store
 * and recreates it with a single record, so loadInt only needs the first record. When the store is
 * missing or empty, loadInt returns 0.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreUtil
{
  public static void saveInt(String storeName, int value)
  {
    byte[] data = new byte[4];
    
    data[0] = ((byte)(0xFF & value >> 24));
    data[1] = ((byte)(0xFF & value >> 16));
    data[2] = ((byte)(0xFF & value >> 8));
    data[3] = ((byte)(0xFF & value >> 0));
    RecordStore store = null;
    try
    {
      // An error here, such as a missing store, is ignored.
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e) {}
    try
    {
      store = RecordStore.openRecordStore(storeName, true);
      store.addRecord(data, 0, data.length);
    }
    catch (Exception e)
    {
      System.err.println(e);
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e) {}
      }
    }
    store = null;
    System.gc();
  }
  
  public static int loadInt(String storeName)
  {
    byte[] data = new byte[4];
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(storeName, false);
      RecordEnumeration records = store.enumerateRecords(null, null, false);
      // An empty store leaves data all zero, so 0 is returned.
      if (records.hasNextElement())
      {
        ByteArrayInputStream input = new ByteArrayInputStream(records.nextRecord());
        // A record shorter than 4 bytes leaves the remaining bytes at zero.
        input.read(data, 0, data.length);
        input.close();
      }
      records.destroy();
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException e) {}catch (Exception e)
    {
      System.err.println(e);
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception closeError) {}
      }
    }
    // Example: bytes 00 00 01 2C give 300.
    return (((data[0] & 0xFF) << 8 | data[1] & 0xFF) << 8 | data[2] & 0xFF) << 8 | data[3] & 0xFF;
  }
  
  public static void deleteStore(String storeName)
  {
    try
    {
      // Errors, such as a missing store, are ignored.
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e) {}
  }
}
