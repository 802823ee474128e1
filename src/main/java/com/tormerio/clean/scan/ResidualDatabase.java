/*
 * Keeps one shared handle to a prebuilt SQLite database of folder paths and package names, and
 * turns a file on external storage into an HSBoost when the package tied to its path is not
 * installed. The constructor makes sure the file exists at version 3 or later, copying it from
 * assets when it is missing or older, and only then opens it through SQLiteOpenHelper.
 * getBoostForFile reopens the handle if it has been closed, so lookups still work after close.
 */
package com.tormerio.clean.scan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.clean.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResidualDatabase extends SQLiteOpenHelper{

	/**
	 * Directory holding residual.db, with a trailing separator so the file name can be appended
	 * directly.
	 */
	private static final String databasesDir = AppContext.getContext().getDatabasePath("residual.db").getParent() + File.separator;
	/**
	 * External storage root with a trailing separator; getBoostForFile cuts paths at this prefix
	 * to get the relative path whose hash is stored in the table.
	 */
	private static final String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	private SQLiteDatabase database = null;
	
	private static ResidualDatabase instance = null;
    
    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public synchronized static ResidualDatabase getInstance(){
        if(instance == null){
            instance = new ResidualDatabase();
        }
        return instance;
    }
    
    public ResidualDatabase() {
        // Version 3 matches the check below; the asset copy happens before getWritableDatabase so
        // the helper opens the shipped file.
        super(AppContext.getContext(), "residual.db", null, 3);
        File dbFile = new File(databasesDir + "residual.db");
        if(!dbFile.exists()){
            DebugLog.begin("copy data base");
            copyDatabaseFromAssets();
            DebugLog.end("copy data base");
        }else{
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
            // A file older than version 3 is closed, deleted and replaced by the asset copy; if
            // the delete fails the old file stays and only an error is logged.
            if (db.getVersion() < 3) {
                db.close();
                if(deleteDatabase()){   
                    copyDatabaseFromAssets();
                    DebugLog.log("Update DataBase Succeed");
                }else{
                    Log.e("DataBase", "Update DataBase Failed");
                }
            }
            else {
                db.close();
                Log.e("DataBase", "no update needed");
            }
        }
        // Opened once here and held in database for every lookup.
        database = getWritableDatabase();
    }

    private boolean deleteDatabase(){
        File dbFile = new File(databasesDir + "residual.db");
        return dbFile.delete();
    }

    private void copyDatabaseFromAssets() {  
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = AppContext.getContext().getAssets()
                    .open("residual.db");
            String outFileName = databasesDir + "residual.db";
            File databaseFile = new File(outFileName);
            File parentFile = databaseFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            outputStream = new FileOutputStream(outFileName);  
            byte[] buffer = new byte[1024];  
            int length;  
            // Copies in 1024-byte chunks until read returns no more bytes; an IOException is only
            // printed.
            while ((length = inputStream.read(buffer)) > 0) {  
                outputStream.write(buffer, 0, length);  
            }  
            outputStream.flush();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an HSBoost only when the table maps the file's path to a package that is not
     * installed; otherwise, and on any exception, it returns null.
     */
    public HSBoost getBoostForFile(File file) {
    	if(!database.isOpen()){
    		database = getWritableDatabase();
    	}
        String filePath = file.getAbsolutePath();
        // Keeps the part after the storage root, e.g. with root /sdcard/ the file /sdcard/some/dir
        // becomes some/dir, which is then hashed for the lookup.
        filePath = filePath.substring(file.getAbsolutePath().indexOf(sdcardRoot) + sdcardRoot.length());
        HSBoost boost = null;
        // Two fixed top-level folder names, compared ignoring case, return null before any query.
        if(filePath.equalsIgnoreCase("tencent") || filePath.equalsIgnoreCase("baidu")){
        	return boost;
        }
        Cursor cursor = null;
        try {
            // look up the package that owns this path
            cursor = database.rawQuery("select packageName,appName from packageInfo where _id = (select packageId from packagePathRelation where pathId = (select _id from pathInfo where path = ?))", new String[]{AppUtils.md5Hex(filePath)});
            String packageName;
            // The package name is read only when a row exists, and an installed package leaves
            // boost null.
            if (cursor.moveToFirst() && !AppUtils.isPackageInstalled(packageName = cursor.getString(cursor.getColumnIndex("packageName")))) {
                long[] fileStats = AppUtils.getFileStats(file);
                // The display name falls back to packageName when appName is empty.
                boost = new HSBoost(new HSBoostApp(packageName, fileStats[0], (int) fileStats[1], (int) fileStats[2], TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("appName"))) ? packageName : cursor.getString(cursor.getColumnIndex("appName")), file.getAbsolutePath()));
            }
            return boost;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally{
        	// The cursor is closed on every exit, including the returns inside try and catch.
        	if(cursor != null){
        		try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
    }
    
    /**
     * Both callbacks are empty, so schema and data come only from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

    @Override
    public synchronized void close() {
    	// Closes the handle held in database before the helper's own close.
    	if (database != null) {
    		try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        super.close();
    }
}
