/*
 * Sends events to Flurry and, when no session is active or Flurry does not report an event as
 * recorded, queues the event in a local SQLite table so it can be replayed later. The constructor
 * checks that the Flurry classes load, starts a background HandlerThread, creates the database
 * helper and initialises the agent with a key from ConfigManager. start opens a session and posts
 * a job that drains the table and replays its rows; stop ends the session. Inserts and drains both
 * run as Runnables on the one background thread, so they execute one at a time in posting order.
 */
package net.vallara.common.analytics.sdklogging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

/**
 * Flurry API
 *
 */
public class FlurryLogger {

  /**
   * Set only by start once a session is opened; stop reads it to decide whether onEndSession is
   * due.
   */
  private boolean sessionStarted;
  /**
   * The constructor overwrites this default. When it is false, handler, dbHelper, context and
   * flurryKey stay null and every public method skips Flurry.
   */
  private boolean available = true;
  private Context context;
  private Handler handler;
  private FlurryDbHelper dbHelper;

  private String flurryKey;

  /**
   * Owns the single-table cache: each row holds an event name as text and its parameter map as a
   * Java-serialized blob.
   */
  private static class FlurryDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "flurry.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FLURRY_CACHE = "FlurryData";
    private static final String FLURRY_EVENT_NAME = "event_name";
    private static final String FLURRY_EVENT_VALUE = "event_value";

    /**
     * One cached row after its blob has been turned back into a map.
     */
    private static class StoredEvent {
      private String eventName;
      private Map<String, String> eventData;

      StoredEvent(String eventName, Map<String, String> eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
      }
    }

    FlurryDbHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // The CREATE statement is committed only if createTable returns without throwing.
      db.beginTransaction();
      try {
        Map<String, String> columns = new HashMap<String, String>();
        // HashMap order decides the column order, but rows are read by column name, so the order
        // does not matter.
        columns.put(FLURRY_EVENT_NAME, "text");
        columns.put(FLURRY_EVENT_VALUE, "blob");
        createTable(db, TABLE_FLURRY_CACHE, columns);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // current version = 1, nothing to upgrade yet
    }

    /**
     * Returns 0 if serialization fails, -1 if no writable database can be opened, and otherwise
     * the result of SQLite insert, which is the new row id or -1 on failure.
     */
    long insertEvent(String eventName, Map<String, String> eventData) {
      ContentValues cv = new ContentValues();
      cv.put(FLURRY_EVENT_NAME, eventName);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = null;
      try {
        objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(eventData);
        cv.put(FLURRY_EVENT_VALUE, byteArrayOutputStream.toByteArray());
      } catch (IOException e) {
        return 0;
      } finally {
        if (null != objectOutputStream) {
          try {
            objectOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        try {
          byteArrayOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // The database is opened only after serialization succeeds, so a map that cannot be
      // serialized never touches it.
      SQLiteDatabase wdb = openWritableDb();
      if (wdb != null) {
        return wdb.insert(TABLE_FLURRY_CACHE, null, cv);
      }
      return -1;
    }

    /**
     * Returns null instead of throwing, and reports the failure to Flurry itself as an event
     * carrying the exception message.
     */
    private SQLiteDatabase openWritableDb() {
      SQLiteDatabase database = null;
      try {
        database = getWritableDatabase();
      } catch (Exception exp) {
        Map<String, String> map = new HashMap<String, String>();
        if (exp != null) {
          map.put("Exception", exp.getMessage());
        }
        FlurryAgent.logEvent("FLURRYLOGGER_CANT_getWritableDatabase", map);
      }

      return database;
    }

    /**
     * Reads every row and then deletes the whole table, so rows that failed to decode are dropped
     * as well. If the delete fails, the rows stay and are replayed again on the next drain.
     */
    List<StoredEvent> drainEvents() {
      SQLiteDatabase database = openWritableDb();
      List<StoredEvent> flurryList;
      if (database != null) {
        flurryList = readEvents(database);

        try {
          database.delete(TABLE_FLURRY_CACHE, null, null);
        } catch (Exception e) {
          // no big deal
        }
      } else {
        // Callers always get a list, which is empty when the database cannot be opened.
        flurryList = new ArrayList<FlurryDbHelper.StoredEvent>();
      }

      return flurryList;
    }

    private List<StoredEvent> readEvents(SQLiteDatabase db) {
      List<StoredEvent> flurryList = new ArrayList<StoredEvent>();
      Cursor cursor = null;
      try {
        // No ordering clause is given, so replay order is whatever order SQLite returns.
        cursor = db.query(TABLE_FLURRY_CACHE, null, null, null, null, null, null);
        if (cursor != null) {
          Logger.warn("FlurryDBHelper", "getFlurryItems(), cursor count = " + cursor.getCount());
          while (cursor.moveToNext()) {
            ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(cursor.getBlob(cursor
                    .getColumnIndex(FlurryDbHelper.FLURRY_EVENT_VALUE)));
            ObjectInputStream objectInputStream = null;
            try {
              objectInputStream = new ObjectInputStream(byteArrayInputStream);
              // The unchecked cast relies on each blob holding the Map<String, String> that
              // insertEvent wrote.
              flurryList.add(new StoredEvent(cursor.getString(cursor
                  .getColumnIndex(FlurryDbHelper.FLURRY_EVENT_NAME)),
                  (Map<String, String>) objectInputStream.readObject()));
            } catch (ClassNotFoundException e) {
              // A missing class ends the loop but keeps the rows already decoded; an IOException
              // below skips only the current row.
              e.printStackTrace();
              // stop reading further rows
              break;
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              try {
                if (objectInputStream != null) {
                  objectInputStream.close();
                }
              } catch (IOException e) {
                e.printStackTrace();
              }
              try {
                byteArrayInputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      } catch (Exception e) {
        // Any other failure, such as a missing table, ends reading but still returns what was
        // collected.
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return flurryList;
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS name (col type, col type);"; with the cache columns this
     * gives "CREATE TABLE IF NOT EXISTS FlurryData (event_name text, event_value blob);" in map
     * order. The index check puts a comma between columns but not after the last one.
     */
    private static void createTable(SQLiteDatabase db, String tableName, Map<String, String> columns) {
      StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
      builder.append(tableName).append(" (");
      int count = columns.size();
      int index = 0;
      for (String name : columns.keySet()) {
        index++;
        String type = columns.get(name);
        builder.append(name);
        builder.append(" ");
        builder.append(type);
        if (index < count) {
          builder.append(", ");
        }
      }
      builder.append(");");
      db.execSQL(builder.toString());
    }
  }

  public FlurryLogger(Context context) {
    available = isFlurryAvailable();
    if (available) {
      this.context = context;
      HandlerThread handlerThread = new HandlerThread("framework.flurry_logger", Process.THREAD_PRIORITY_BACKGROUND);
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());

      dbHelper = new FlurryDbHelper(context);
      
      // The empty default means a missing config entry leaves the agent uninitialised, and start
      // later refuses to open a session.
      flurryKey = ConfigManager.getString("", "libCommons", "Analytics", "FlurryKey");
      if (TextUtils.isEmpty(flurryKey)) {
          Logger.error("FlurryLogger", "Flurry key is empty");
      } else {
          // The agent is initialised only when a key exists; it also captures uncaught exceptions
          // and logs its own activity.
          FlurryAgent.init(context, flurryKey);
          FlurryAgent.setCaptureUncaughtExceptions(true);
          FlurryAgent.setLogEnabled(true);
          FlurryAgent.setLogEvents(true);
      }

    }
  }

  private static boolean isFlurryAvailable() {
    boolean flurryAvailable;
    try {
      // Resolving the class literal throws NoClassDefFoundError when the Flurry library is absent.
      FlurryAgent.class.getName();
      flurryAvailable = true;
    } catch (NoClassDefFoundError e) {
      flurryAvailable = false;
    }
    return flurryAvailable;
  }

  public void start(Context context) {
      // The key is checked first, so without one no session starts and cached events stay in the
      // table.
      if (TextUtils.isEmpty(flurryKey)) {
          Logger.error("Flurry key is empty");
      } else if (available) {
          FlurryAgent.onStartSession(context);
          // The replay job is posted right after the session is requested. When it runs, it
          // rechecks isSessionActive and leaves the cache untouched if no session is active then.
          logStoredEvents();
          sessionStarted = true;
      }
  }

  public void stop() {
    if (available) {
      if (sessionStarted) {
        FlurryAgent.onEndSession(context);
      } else {
        Logger.warn("FlurryLogger", "!!!!!!!!!!!!!!!!!!!! stop() with isStarted as FALSE");
      }
      // Reset even when stop is called without a started session.
      sessionStarted = false;
    }
  }

  public void logEvent(final String eventName, final Map<String, String> params) {
    if (available && eventName != null) {
      // Evaluation stops at the first false test: with no active session, logEvent is never called
      // and the event is cached at once; with a session, any status other than recorded also
      // caches it. For example, an event logged before start becomes a row that is replayed on the
      // next start.
      if (FlurryAgent.isSessionActive()
          && FlurryEventRecordStatus.kFlurryEventRecorded == FlurryAgent.logEvent(eventName, params)) {
        Logger.warn("FlurryLogger", "logEvent() success, event name = " + eventName);
      } else {
        Logger.warn("FlurryLogger", "logEvent(), cache a new FlurryItem, event id = " + eventName + ", value = " + params);
        handler.post(new Runnable() {
          @Override
          public void run() {
            // The insert result is ignored, so an event whose insert fails is lost.
            dbHelper.insertEvent(eventName, params);
          }
        });
      }
    }
  }

  private void logStoredEvents() {
    Runnable logStoredFlurryRunnable = new Runnable() {
      @Override
      public void run() {
        Logger.warn("FlurryLogger", "logStoredFlurry()");
        if (!FlurryAgent.isSessionActive()) {
          Logger.warn("FlurryLogger", "logStoredFlurry(), flurry agent is not active");
        } else {
          // The table is already emptied when the rows come back, and the replay below ignores
          // logEvent's status, so replayed events are never cached again.
          List<FlurryDbHelper.StoredEvent> flurryList = dbHelper.drainEvents();
          if (flurryList.isEmpty()) {
            Logger.warn("FlurryLogger", "logStoredFlurry(), stored flurry list is empty");
          } else {
            for (FlurryDbHelper.StoredEvent flurryItem : flurryList) {
              Logger.warn("FlurryLogger",
                  "logStoredFlurry(), event id = " + flurryItem.eventName + ", flurry data = "
                      + flurryItem.eventData);
              FlurryAgent.logEvent(flurryItem.eventName, flurryItem.eventData);
            }
            Logger.warn("FlurryLogger", "logStoredFlurry() success");
          }
        }
      }
    };
    handler.post(logStoredFlurryRunnable);
  }
}
