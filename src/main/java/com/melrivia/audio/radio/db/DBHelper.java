/*
 * Stores broadcast schedule entries in a single SQLite table keyed by a text id, and reads them
 * back per station by comparing start and end times. A caller builds the helper, calls openWrite
 * or openRead to set the shared db handle, runs inserts or queries, then calls close.
 * insertPrograms upserts a whole list in one transaction, and each row is updated if its id
 * exists, otherwise inserted. The three time queries compare times as TEXT, so the order is
 * lexicographic: '0930' < '1000', but '930' > '1000'. Times must therefore be stored in a
 * fixed-width, most-significant-first form. Raising the schema version drops and recreates the
 * table, which discards every stored row.
 */
package com.melrivia.audio.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrivia.audio.radio.model.ProgramInfo;
import com.melrivia.audio.radio.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	
	private final String LOG_TAG = "DBHelper";
	private final Context context;
	/**
	 * mDBHelper owns the connection. db is null until openWrite or openRead is called, and the
	 * write methods check it before touching the table.
	 */
	private MyDBHelper mDBHelper;
	private SQLiteDatabase db;
//DB
	public static final String DATABASE = "yleaudio.db";
	/**
	 * Changing this number makes the open helper call onUpgrade on the next open, and that wipes
	 * the program table.
	 */
	private static final int DATABASE_VERSION = 8;
	
//TABLE_PROGRAM 	
	public static final String DATABASE_TABLE_PROGRAM = "program";
	// Table program columns
	public static final String _ID = "_id";
	public static final String DAY_OF_TIME = "day_of_time";
	public static final String TITLE = "title";
	public static final String STARTTIME = "starttime";
	public static final String ENDTIME = "endtime";
	public static final String STATION = "station";
	public static final String DESCRIPTION = "description";
	public static final String DISPLAYINGTIME = "displayTime";
	
//TABLE SNS LINKS	
	public static final String DATABASE_TABLE_SNS = "snslinks";
	public static final String FB_LINK = "facebooklink";
	public static final String TW_LINK = "twitterlink";
	public static final String FB_DEFAULT_LINK = "facebookdefaultlink";
	public static final String TW_DEFAULT_LINK = "twitterdefaultlink";
	public static final String SNS_STARTTIME = "snsstarttime";
	public static final String SNS_ENDTIME = "snsendtime";
	


	public DBHelper(Context ctx){ 
		this.context = ctx;
		mDBHelper = new MyDBHelper(context);
	}

	/**
	 * Returns this so calls can be chained, e.g. new
	 * DBHelper(ctx).openWrite().insertPrograms(list).
	 */
	public DBHelper openWrite() throws SQLException { 
		db = mDBHelper.getWritableDatabase();
		return this;
	}
	
	public DBHelper openRead() throws SQLException {
		db = mDBHelper.getReadableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper's connection without resetting db, so a later openWrite or openRead is
	 * what gives the read and write methods a fresh handle.
	 */
	public void close() { 
		mDBHelper.close();
	}
	 
	public void clearOldProgramList() {   
		DebugLog.d(LOG_TAG, "clear programs db..");
		if(db != null){
			// The lock is this DBHelper instance, so it only serialises writes made through the
			// same object.
			synchronized (this) {
				db.delete(DATABASE_TABLE_PROGRAM, null, null);
			}
		} 
	} 
	
	public void clearAllList() {
		if(db != null){
			synchronized (this) {
				db.delete(DATABASE_TABLE_PROGRAM, null, null);
			}
		}
	} 

	/**
	 * Returns false only when no database is open, and an empty list still commits and returns
	 * true. setTransactionSuccessful is reached whatever each insertProgram returns, so rows that
	 * did succeed are committed together. Null elements are skipped.
	 */
	public boolean insertPrograms(List<ProgramInfo> lst ) { 
		boolean done = false;
		if(db != null){  
			db.beginTransaction();
			for (ProgramInfo pro : lst) {
				insertProgram(pro);
			}
			db.setTransactionSuccessful();
			db.endTransaction(); 
			done = true;
		} 
		return done;
	} 
	
	/**
	 * Upsert by id: it looks up the row, updates it if present and otherwise inserts it. It
	 * returns true when a row was updated or inserted, and false for a null program or no open
	 * database.
	 */
	private boolean insertProgram(ProgramInfo program) {
		boolean done = false;
		if(db != null && program != null){  
			ContentValues cv = new ContentValues(); 
			cv.put(_ID, program.id); 
			cv.put(TITLE, program.title);
			cv.put(DAY_OF_TIME, program.day); 
			cv.put(STATION, program.station); 
			cv.put(STARTTIME, program.start);
			cv.put(ENDTIME, program.end); 
			cv.put(DESCRIPTION, program.description); 
			cv.put(DISPLAYINGTIME, program.displayTime); 
			Cursor c = null;
			try {
				String where = _ID + "=?";
				String[] whereArgs = new String[]{String.valueOf(program.id)};
				c = db.query(DATABASE_TABLE_PROGRAM,
						null,
						where,
						whereArgs, null, null, null);
				// The early return still runs the finally block, so the cursor is closed before
				// the update result goes back.
				if(c != null && c.getCount() > 0){
					synchronized (this) {
						done = db.update(DATABASE_TABLE_PROGRAM, cv, where, whereArgs)>0;
					}
					return done;
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c != null){
					c.close();
				}
			} 
			// no existing row updated: insert it as a new one
			synchronized (this) {
				// insert returns -1 on failure, so >=0 means a row id was produced.
				done = db.insert(DATABASE_TABLE_PROGRAM, _ID, cv)>=0;
			}
		} 
		return done;
	} 
	
	
	/**
	 * Returns null instead of a cursor when no database is open.
	 */
	private Cursor query(String table, 
			 String[] columns, 
			 String selection, 
			 String[] selectionArgs, 
			 String groupBy, 
			 String having, 
			 String orderBy, 
			 String limit) {
		return db == null ? null : db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	

	/**
	 * Finds the program airing at time on one station: start <= time < end. Because the end is
	 * exclusive, at time '1000' a program ending '1000' does not match but one starting '1000'
	 * does. If entries overlap, ordering by start descending with limit 1 picks the
	 * latest-starting one. Returns null when nothing matches.
	 */
	public ProgramInfo getProgramByTime(String serviceId, String time){
		ProgramInfo p = null;
		String selection = STATION + " = ?"
				+ " and (" + STARTTIME + " <= ?"
				+ " and " + ENDTIME + " > ?"
				+ ")";
		Cursor c = query(
						DATABASE_TABLE_PROGRAM, 
						null,
						selection,
						new String[]{String.valueOf(serviceId), String.valueOf(time), String.valueOf(time)},
						null, null, STARTTIME + " desc", "1");
		if (c.moveToFirst()){
			p = new ProgramInfo();
            p.id = c.getString(c.getColumnIndex(_ID));
            p.title = c.getString(c.getColumnIndex(TITLE));
            p.day = c.getString(c.getColumnIndex(DAY_OF_TIME));
			p.station = c.getString(c.getColumnIndex(STATION));
			p.start = c.getString(c.getColumnIndex(STARTTIME));
			p.end = c.getString(c.getColumnIndex(ENDTIME));
            p.description = c.getString(c.getColumnIndex(DESCRIPTION));
            p.displayTime = c.getString(c.getColumnIndex(DISPLAYINGTIME));
		}
		if(c!=null) c.close();
		return p;
    }
	
	/**
	 * Programs starting strictly after time, earliest first, at most limit rows. The limit is
	 * passed as text, e.g. 5 becomes "5".
	 */
	public ArrayList<ProgramInfo> getFuturePrograms(String serviceId, String time, int limit){
		ArrayList<ProgramInfo> lst = new ArrayList<ProgramInfo>();
		ProgramInfo p ;
		String selection = STATION + " = ?"
				+ " and (" + STARTTIME + " > ?"
				+ ")";
		Cursor c = query(
						DATABASE_TABLE_PROGRAM, 
						null,
						selection,
						new String[]{String.valueOf(serviceId), String.valueOf(time)},
						null, null, STARTTIME + " asc", limit +"");
		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
		// and an empty list is returned.
		c.moveToFirst();
		while(!c.isAfterLast()){
			p = new ProgramInfo();
            p.id = c.getString(c.getColumnIndex(_ID));
            p.title = c.getString(c.getColumnIndex(TITLE));
            p.day = c.getString(c.getColumnIndex(DAY_OF_TIME));
			p.station = c.getString(c.getColumnIndex(STATION));
			p.start = c.getString(c.getColumnIndex(STARTTIME));
			p.end = c.getString(c.getColumnIndex(ENDTIME));
            p.description = c.getString(c.getColumnIndex(DESCRIPTION));
            p.displayTime = c.getString(c.getColumnIndex(DISPLAYINGTIME));
			lst.add(p);
			c.moveToNext();
		}
		if(c!=null) c.close();
		return lst;
    }
	
	/**
	 * Programs whose end is at or before time, most recently ended first, at most limit rows. A
	 * program ending exactly at time counts as past here and not as current in getProgramByTime.
	 */
	public ArrayList<ProgramInfo> getPastPrograms(String serviceId, String time, int limit){
		ArrayList<ProgramInfo> lst = new ArrayList<ProgramInfo>();
		ProgramInfo p ;
		String selection = STATION + " = ?"
				+ " and (" + ENDTIME + " <= ?"
				+ ")";
		Cursor c = query(
						DATABASE_TABLE_PROGRAM, 
						null,
						selection,
						new String[]{String.valueOf(serviceId), String.valueOf(time)},
						null, null, ENDTIME + " desc", limit + "");
		c.moveToFirst();
		while(!c.isAfterLast()){
			p = new ProgramInfo();
            p.id = c.getString(c.getColumnIndex(_ID));
            p.title = c.getString(c.getColumnIndex(TITLE));
            p.day = c.getString(c.getColumnIndex(DAY_OF_TIME));
			p.station = c.getString(c.getColumnIndex(STATION));
			p.start = c.getString(c.getColumnIndex(STARTTIME));
			p.end = c.getString(c.getColumnIndex(ENDTIME));
            p.description = c.getString(c.getColumnIndex(DESCRIPTION));
            p.displayTime = c.getString(c.getColumnIndex(DISPLAYINGTIME));
			c.moveToNext();
			lst.add(p);
		}
		if(c!=null) c.close();
		return lst;
    }

	/**
	 * Every program of the station ordered by start time, with no row limit.
	 */
	public ArrayList<ProgramInfo> getAllPrograms(String serviceId){
		ArrayList<ProgramInfo> lst = new ArrayList<ProgramInfo>();
		ProgramInfo p ;
		String selection = STATION + " = ?";
		Cursor c = query(
						DATABASE_TABLE_PROGRAM, 
						null,
						selection,
						new String[]{String.valueOf(serviceId)},
						null, null, STARTTIME + " asc", null);
		c.moveToFirst();
		while(!c.isAfterLast()){
			p = new ProgramInfo();
            p.id = c.getString(c.getColumnIndex(_ID));
            p.title = c.getString(c.getColumnIndex(TITLE));
            p.day = c.getString(c.getColumnIndex(DAY_OF_TIME));
			p.station = c.getString(c.getColumnIndex(STATION));
			p.start = c.getString(c.getColumnIndex(STARTTIME));
			p.end = c.getString(c.getColumnIndex(ENDTIME));
            p.description = c.getString(c.getColumnIndex(DESCRIPTION));
            p.displayTime = c.getString(c.getColumnIndex(DISPLAYINGTIME));
			lst.add(p);
			c.moveToNext();
		}
		if(c!=null) c.close();
		return lst;
    }
	
	static class MyDBHelper extends SQLiteOpenHelper {
		public MyDBHelper(Context context) {
			super(context, DATABASE, null, DATABASE_VERSION);
		}  
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The text primary key makes a second insert with the same id fail, which is why
			// insertProgram looks the id up before inserting.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_PROGRAM + " ("
					+ _ID + " text primary key,"
					+ DAY_OF_TIME + " TEXT,"
					+ TITLE + " TEXT,"
					+ STARTTIME + " TEXT, "
					+ ENDTIME + " TEXT,"
					+ STATION + " TEXT,"
					+ DESCRIPTION + " TEXT,"
					+ DISPLAYINGTIME + " TEXT);"
					);
		} 
		 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
			// Dropping before onCreate is needed because onCreate issues a plain CREATE TABLE,
			// which fails if the table exists.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PROGRAM);
			onCreate(db);
		}
	}
}
