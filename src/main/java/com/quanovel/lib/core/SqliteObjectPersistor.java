package com.quanovel.lib.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanovel.lib.events.SessionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Caches session events as Java-serialized blobs in a table named "tf_" plus the given name,
 * keeping up to MAX_IN_MEMORY_ITEMS of them in memory.
 */
public class SqliteObjectPersistor<T extends SessionEvent> extends SQLiteOpenHelper {

    /**
     * The number of items to hold in memory and then later in the db
     */
    public static final int MAX_IN_MEMORY_ITEMS = 50;
    private static final String TAG = SqliteObjectPersistor.class.getSimpleName();
    private static final String CREATEDB_STATEMENT = "CREATE TABLE IF NOT EXISTS %s  (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL);";
    private static final String ID_COLUMN = "id";
    private static final String DATA_COLUMN = "data";

    private static final int OBJECTDB_VERSION = 1;

    /** The table name. */
    private final String mName;

    /** The read items. */
    private List<T> mItems;

    /**
     * Instantiates a new sqlite object persistor.
     * 
     * @param context the context
     * @param name the name
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public SqliteObjectPersistor(final Context context, final String name) throws IOException {
        // The database file and the table share one name, so "events" gives "tf_events" for both.
        // The constructor loads up to 50 stored rows at once.
        super(context, "tf_" + name, null, OBJECTDB_VERSION);
        mName = "tf_" + name;
        mItems = readItems();
    }

    /**
     * Deserializes an object item from a blob. Does stream closing
     * 
     * @param id
     * @param item
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private T deserializeItem(int id, byte[] item) throws IOException {
        // Returns null on any failure so that readItems can skip rows that will not deserialize.
        // Those rows stay in the table.
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(item));
            T eventItem = (T)ois.readObject();
            // The row id becomes the event's persistent id, which later removals use to find the
            // row.
            eventItem.setPersistentId(id);
            ois.close();
            
            return eventItem;
            
        } catch (ClassNotFoundException e) {
            Logger.wtf("Unknown class deserializing object", e);
        } catch (Throwable t) {
            Logger.e("Error adding item from sqlite cache.", t);
        }
        return null;
    }
    
    /**
     * Events with persistent id -1 were never stored and are skipped. For ids 3, -1 and 7 this
     * returns "3,7", and it returns "" when none are stored.
     */
    private static <T extends SessionEvent> String getIdsString(T[] events){
        StringBuilder ids = new StringBuilder();
        for (T event : events) {
            long id = event.getPersistentId();
            if(id!=-1){
                if(ids.length()!=0){
                    ids.append(',');
                }
                ids.append(String.valueOf(id));
            }
        }
        
        return ids.toString();
    }

    /**
     * Queries the stored items.
     */
    private Cursor queryItems() {               
        try {
            // The limit caps each read at 50 rows. Returns null if the database cannot be opened.
            return getReadableDatabase().query(mName, null, null, null, null, null, null, String.valueOf(MAX_IN_MEMORY_ITEMS));
        } catch (SQLException e) {
            Logger.wtf("Database can not be opened", e);
        }
        
        return null;
    }
    
    /**
     * Lets callers refill the cache without handling IOException. A failure is only logged.
     */
    private void readItemSafely(){
        try {
            mItems = readItems();
        } catch (IOException e) {
            Logger.wtf(TAG, e);
        }
    }

    /**
     * Read the items from the DB
     * @throws IOException 
     */
    private synchronized List<T> readItems() throws IOException {   

        Cursor cursor = queryItems();
        List<T> items = new ArrayList<T>(MAX_IN_MEMORY_ITEMS);
        // A null cursor means the database could not be opened, and the result is an empty list.
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                final int idIndex = cursor.getColumnIndex(ID_COLUMN);
                final int dataIndex = cursor.getColumnIndex(DATA_COLUMN);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(idIndex);
                    T item = deserializeItem(id, cursor.getBlob(dataIndex));    
                    if(item!=null){
                        items.add(item);
                    }
                    
                    cursor.moveToNext();
                }              
            }

            // The rows stay in the table until removeObjects deletes them by id.
            cursor.close();
        }

        return items;
    }

    /**
     * Removes a list of objects by id.
     * 
     * @param ids the ids
     */
    private int removeObjects(String ids) {
        try {
            // The ids are placed straight into the SQL text. They must be numbers joined by
            // commas, and an empty list would give invalid SQL, so both callers check the length
            // first. Returns 0 on failure.
            return getWritableDatabase().delete(mName, ID_COLUMN + " IN (" + ids + ")", null);  
        } catch (Exception e) {
            Logger.wtf("Database can not be opened", e);
        }
        
        return 0;
    }
    
    /**
     * Deletes one row per id inside a single transaction. An open failure here is thrown to the
     * caller, not logged.
     */
    private int removeObjects(String[] ids){
        SQLiteDatabase db = getWritableDatabase();
        int rowsDeleted = 0;
        try {
            db.beginTransaction();
            for (String string : ids) {
                rowsDeleted += db.delete(mName, "id=?", new String[]{string});
            }
            
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
            Logger.wtf("Database can not be opened", e);
        } finally {
            db.endTransaction();
        }
        
        return rowsDeleted;
    }

    /**
     * Clear out the persistent cache.
     */
    public synchronized void clear() {
        //clear out the memory cache
        Logger.d(TAG,  "Deleted " +mItems.size() + " events from memory cache.");
        mItems.clear();
        
        //Clear out the SQLite cache
        try {
          // A null where clause deletes every row but keeps the table.
          int rowsDeleted = getWritableDatabase().delete(mName, null, null);  
          Logger.d(TAG,  "Deleted " +rowsDeleted + " events from db.");
        } catch (Exception e) {
            Logger.wtf("Database can not be opened", e);
        }
    }
    
    /**
     * Deletes the table.
     */
    public synchronized void destroy() {
        try {
            getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + mName);
        } catch (SQLException e) {
            Logger.wtf("Database can not be opened", e);
        }
        
        mItems.clear();
    }

    /**
     * Gets a single object.
     * 
     * @param index the index
     * @return the object
     */
    public synchronized T getObject(int index) {
        return mItems.get(index);
    }

    /**
     * Gets the count of objects.
     * 
     * @return the object count
     */
    public synchronized int getObjectCount() {
        return mItems.size();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run when the table already exists.
            db.execSQL(String.format(CREATEDB_STATEMENT, mName));
        } catch (SQLiteException e) {
            Logger.e("Error creating database", e);
            // Rethrown so that opening the database fails instead of carrying on without a table.
            throw e;
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising OBJECTDB_VERSION above 1 makes every later open throw here.
        throw new UnsupportedOperationException("No upgrade script as there is only 1 version of this db");
    }

    /**
     * Removes the object.
     * 
     * @param event the object
     */
    public synchronized int removeObject(T event) {
        // The database row is deleted only when the event was in memory and has a persistent id.
        // Otherwise this returns 0.
        if(mItems.remove(event)){
            if(event.getPersistentId()!=-1){                
                return removeObjects(new String[]{String.valueOf(event.getPersistentId())});
            }
        }
        
        return 0;
    }

    /**
     * Removes the objects.
     * 
     * @param events the objects
     */
    public synchronized int removeObjects(T[] events) {
        String ids = getIdsString(events);
        // Returns -1, not 0, when no event has a persistent id.
        if(ids.length()!=0){
            
            Logger.d(TAG, "Deleting "+ids+" from the db.");
            
            int rowsDeleted = removeObjects(ids);
            mItems.removeAll(Arrays.asList(events));
            
            // Events without a persistent id also count toward events.length, so this mismatch
            // only logs.
            if(rowsDeleted!=events.length){
                Logger.wtf(TAG, "Error keeping data in sync with db");
            }
            
            // Refills the in-memory list from the rows left in the table.
            readItemSafely();
            return rowsDeleted;
        }else{
            return -1;
        }
        
    }

    /**
     * Persist an object to the db. This currently writes the item to the SQLite table.
     * 
     * @param object the object
     */
    public synchronized int writeObject(T object) {
   
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The runtime object must be Serializable. An IOException makes this return 0 with
            // the cause logged.
            oos.writeObject(object);
            oos.close();
    
            byte[] byteObject = bos.toByteArray();
            
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues(1);
            values.put(DATA_COLUMN, byteObject);
            
            // insert returns -1 on failure. Only a stored event gets its row id and joins the
            // in-memory list.
            long dbId = db.insert(mName, null, values);
            if(dbId!=-1){
                Logger.d(TAG, "Event with id "+dbId+" written");
                object.setPersistentId(dbId);
                mItems.add(object);
                return 1;
            }else{
                Logger.e(TAG, "Event "+object +" has NOT been written to DB");
            }
        } catch (IOException e) {
            Logger.e(TAG, "Event "+object +" could not be serialized", e);
        } catch (Exception e) {
            Logger.wtf("Database can not be opened", e);
        }
        
        return 0;
    }
    
    /**
     * Returns how many events were stored. Each insert runs on its own, so a failure part way
     * through leaves the earlier ones stored.
     */
    public synchronized int writeObjects(T[] session){
        int rowsAffected = 0;
        for (T event : session) {
            rowsAffected+=writeObject(event);
        }
        
        return rowsAffected;
    }
}
