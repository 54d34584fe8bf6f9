/*
 * Wraps one shared SQLite database for the calendar: a nested SQLiteOpenHelper builds seven
 * tables, and small nested classes hold each table's DDL, column names and projection arrays for
 * the query methods. Callers get the single instance through the static open(), which builds the
 * helper and opens a writable handle. Every instance method then works on the static mDb, so open
 * must come before any other call, and after close the handle stays closed until open runs again.
 * The methods serve two key/content caches, the festival and task tables, the MyFestivals entries
 * with repeat cycles, and note groups with their notes.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.pad.common.FirstStartInit;
import cn.ralvitor.ecalendar.pad.config.Preferences;

public class DBManager {

	private static final String DATABASE_NAME = "calendar.db";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open of an existing database
	 * file.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Static so that the helper's onCreate, which has no context of its own, can read the context
	 * passed to the most recent constructor.
	 */
	private static Context mCtx = null;

	/**
	 * These three statics are shared by every caller; open() replaces all of them together when it
	 * rebuilds.
	 */
	private static DatabaseHelper DBHelper = null;
	private static SQLiteDatabase mDb = null;
	private static DBManager NotesDb = null;

	/**
	 * Creates the schema on first open and rebuilds the cache tables on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs inside getWritableDatabase on a new file; after creating the tables it seeds
		 * festivals through FirstStartInit on the same db handle and sets a start-up preference,
		 * so both depend on mCtx already being set.
		 */
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(historyCache.Create_table);
			db.execSQL(WeatherCache.Create_table);
			db.execSQL(Festival.CreateTable);
			db.execSQL(Task.CreateTable);
			db.execSQL(MyFestivals.CreateTable);
			db.execSQL(NoteGroup.CreateTable);
			db.execSQL(NoteContent.CreateTable);
			FirstStartInit firstInit = new FirstStartInit();
			firstInit.ImportFestivals(mCtx, db);
			Preferences preferences = Preferences.getInstance(mCtx);
			preferences.setIsCheckRecoveryWhenStart(true);
			
			
		}

		/**
		 * The two cache tables are created without "if not exists", so they must be dropped before
		 * onCreate runs again or their create statements would fail; the other tables survive with
		 * their rows, while the festival import and the preference write in onCreate run again.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS historyCache");
			db.execSQL("DROP TABLE IF EXISTS WeatherCache");
			onCreate(db);
		}
	}

	/**
	 * The UNIQUE constraint spans both date pairs and the name, so a second insert of the same
	 * five values fails instead of adding a duplicate row.
	 */
	static class Festival {
		public static final String CreateTable = "create table if not exists festival (id integer primary key autoincrement, normalMonth integer default 0, normalDate integer default 0, chinaMonth integer default 0, chinaDate integer default 0, festivalName text not null, festivalType integer default 0, other text,CONSTRAINT temp UNIQUE(normalMonth,normalDate,chinaMonth,chinaDate,festivalName));";
		
		public static final String TableName = "festival";

		public static final String KEY_id = "id";

		public static final String KEY_normalMonth = "normalMonth";

		public static final String KEY_normalDate = "normalDate";

		public static final String KEY_chinaMonth = "chinaMonth";

		public static final String KEY_chinaDate = "chinaDate";

		public static final String KEY_festivalName = "festivalName";

		public static final String KEY_festivalType = "festivalType";

		public static final String KEY_other = "other";

		/**
		 * Projection order for queries on this table; cursor column indices follow this array.
		 */
		public static String[] columns = { KEY_id, KEY_normalMonth,
				KEY_normalDate, KEY_chinaMonth, KEY_chinaDate,
				KEY_festivalName, KEY_festivalType, KEY_other };
		
	}

	/**
	 * Date and time columns fall back to fixed defaults when an insert leaves them out; only
	 * taskContent is required.
	 */
	static class Task {
		public static final String CreateTable = "create table if not exists task (id integer primary key autoincrement, year integer default 2010, month integer default 12, date integer default 12, hour integer default 12, minutes integer default 12, taskContent text not null, other text);";
	
		public static final String TableName = "task";

		public static final String KEY_id = "id";

		public static final String KEY_year = "year";

		public static final String KEY_month = "month";

		public static final String KEY_date = "date";

		public static final String KEY_hour = "hour";

		public static final String KEY_minutes = "minutes";
		
		public static final String KEY_taskContent = "taskContent";

		public static final String KEY_other = "other";

		public static String[] columns = { KEY_id, KEY_year, KEY_month,
				KEY_date, KEY_hour, KEY_minutes, KEY_taskContent, KEY_other };
	}
	
	/**
	 * Holds user entries that carry a date, a calendar flag (normalOrChina 0 or 1) and a repeat
	 * cycle (0 to 3) which the month, future and past queries below branch on; hour and minute
	 * default to 8:00.
	 */
	static class MyFestivals {
		public static final String CreateTable = "create table if not exists MyFestivals (id integer primary key autoincrement, year integer default 0, month integer default 0, date integer default 0, normalOrChina integer default 0, festivalName text not null, festivalType integer default 0, festivalCycle integer default 0,hour integer default 8,minute integer default 0,rawType integer default 0);";
		
		public static final String TableName = "MyFestivals";

		public static final String KEY_id = "id";

		public static final String KEY_year = "year";

		public static final String KEY_month = "month";

		public static final String KEY_date = "date";

		public static final String KEY_normalOrChina = "normalOrChina";
		
		public static final String KEY_festivalName = "festivalName";

		public static final String KEY_festivalType = "festivalType";

		public static final String KEY_festivalCycle = "festivalCycle";
		
		public static final String KEY_Hour = "hour";
		
		public static final String KEY_Minute = "minute";
		
		public static final String KEY_RawType = "rawType";

		/**
		 * Queries here return all eleven columns in this order.
		 */
		public static String[] columns = { KEY_id, KEY_year,
				KEY_month, KEY_date, KEY_normalOrChina, KEY_festivalName,
				KEY_festivalType, KEY_festivalCycle, KEY_Hour, KEY_Minute, KEY_RawType};		
	}

	/**
	 * Key/content rows with a long timestamp; IdKey has no unique constraint, so several rows may
	 * share a key.
	 */
	static class historyCache {
		public static final String Create_table = "create table historyCache(id integer primary key autoincrement, IdKey text not null , content text not null,date long not null );";

		public static final String TableName = "historyCache";

		public static final String KEY_ROWId = "id";

		public static final String KEY_IdKey = "IdKey";

		public static final String KEY_content = "content";

		public static final String KEY_date = "date";
		
		public static final String[] columns = {KEY_ROWId, KEY_IdKey, KEY_content, KEY_date};
		
	}

	/**
	 * Same layout as historyCache; upserts go through insertToWeatherCache.
	 */
	static class WeatherCache {
		public static final String Create_table = "create table WeatherCache(id integer primary key autoincrement, IdKey text not null , content text not null,date long not null );";

		public static final String TableName = "WeatherCache";

		public static final String KEY_ROWId = "id";

		public static final String KEY_IdKey = "IdKey";

		public static final String KEY_content = "content";

		public static final String KEY_date = "date";
		
		public static final String[] columns = {KEY_ROWId, KEY_IdKey, KEY_content, KEY_date};
		
	}
	
	/**
	 * Group names live here and are also copied into each note row, so renames must touch both
	 * tables.
	 */
	static class NoteGroup {
		public static final String CreateTable = "create table if not exists noteGroup (id integer primary key autoincrement, groupName text);";

		public static final String TableName = "noteGroup";

		public static final String KEY_id = "id";

		public static final String KEY_groupName = "groupName";
		
		public static String[] columns = { KEY_id, KEY_groupName };
	}
	
	static class NoteContent {
		/**
		 * A note with no group keeps groupId -1 by default, the same value
		 * deleteOneNoteGroupAndContent assigns when it moves notes out of a deleted group.
		 */
		public static final String CreateTable = "create table if not exists noteContent (id integer primary key autoincrement, noteContent text, groupId integer default -1, groupName text,date long);";

		public static final String TableName = "noteContent";

		public static final String KEY_id = "id";

		public static final String KEY_noteContent = "noteContent";

		public static final String KEY_groupId = "groupId";
		
		public static final String KEY_groupName = "groupName";
		
		public static final String KEY_date = "date";
		
		public static String[] columns = { KEY_id, KEY_noteContent, KEY_groupId, KEY_groupName, KEY_date };
	}
	
	// Private Constructor for DBManager

	private DBManager(Context ctx) {
		// Must be set before the helper is built, because the helper's onCreate reads mCtx during
		// getWritableDatabase.
		DBManager.mCtx = ctx;
		DBHelper = new DatabaseHelper(mCtx);
	}


	// Open the note database. If it cannot be opened, create a new database. If
	// it cannot be created, throw an exception.

	public synchronized static DBManager open(Context ctx) throws SQLException {
		// The first call, and the first after close, builds the helper and opens the database.
		// Other calls ignore ctx and return the same instance.
		if (NotesDb == null || !mDb.isOpen()) {
			NotesDb = new DBManager(ctx);
			// Opening may create or upgrade the file here, running onCreate or onUpgrade
			// synchronously on this thread.
			mDb = DBHelper.getWritableDatabase();
		}
		return NotesDb;
	}

	// Close the note database.
	public void close() {
		// Only the handle is closed; NotesDb stays set, and the next open() sees the closed handle
		// and builds a fresh helper and handle.
		mDb.close();
	}
	// Insert a cache entry.
	public void insertToCache(String IdKey, String content, long date) {
		// Always adds a new row, even when the key already exists.
		ContentValues cv = new ContentValues();
		cv.put(historyCache.KEY_IdKey, IdKey);
		cv.put(historyCache.KEY_content, content);
		cv.put(historyCache.KEY_date, date);
		mDb.insert(historyCache.TableName, null, cv);
	}
	/**
	 * Rewrites content and date of every row whose key matches; when nothing matches, nothing is
	 * inserted and no count is returned.
	 */
	public void updateToCache(String IdKey, String content, long date) {
		ContentValues cv = new ContentValues();
		cv.put(historyCache.KEY_IdKey, IdKey);
		cv.put(historyCache.KEY_content, content);
		cv.put(historyCache.KEY_date, date);
		// LIKE compares the key as a pattern, so % or _ inside IdKey act as wildcards and plain
		// ASCII letters match regardless of case.
		mDb.update(historyCache.TableName, cv, historyCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey});
	}

	// Query the cache entries matching a key.
	public synchronized Cursor getCache(String IdKey) {
		return mDb.query(historyCache.TableName, historyCache.columns,
				historyCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey}, 
				null, null, null);
	}

	// Delete the cache entries matching a key.
	public void deleteCache(String IdKey) {
		mDb.delete(historyCache.TableName, historyCache.KEY_IdKey + " LIKE ? ", 
				new String[]{IdKey});	
	}
	
	/**
	 * Acts as an upsert: the update runs first, and only when it changes zero rows is the same
	 * ContentValues inserted as a new row.
	 */
	public void insertToWeatherCache(String IdKey, String content, long date) {
		ContentValues cv = new ContentValues();
		cv.put(WeatherCache.KEY_IdKey, IdKey);
		cv.put(WeatherCache.KEY_content, content);
		cv.put(WeatherCache.KEY_date, date);
		int result = mDb.update(WeatherCache.TableName, cv, WeatherCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey});
		if(result <= 0){
			mDb.insert(WeatherCache.TableName, null, cv);
		}
	}
	
	/**
	 * Returns the number of rows changed, so 0 tells the caller that no entry exists for this key.
	 */
	public int updateToWeatherCache(String IdKey, String content, long date) {
		ContentValues cv = new ContentValues();
		cv.put(WeatherCache.KEY_IdKey, IdKey);
		cv.put(WeatherCache.KEY_content, content);
		cv.put(WeatherCache.KEY_date, date);
		return mDb.update(WeatherCache.TableName, cv, WeatherCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey});
	}
	
	/**
	 * Leaves content untouched; only the timestamp moves, and IdKey is written back with the value
	 * it was matched on.
	 */
	public int updateToWeatherCacheModifyTime(String IdKey, long date) {
		ContentValues cv = new ContentValues();
		cv.put(WeatherCache.KEY_IdKey, IdKey);
		cv.put(WeatherCache.KEY_date, date);
		return mDb.update(WeatherCache.TableName, cv, WeatherCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey});
	}

	// Query the weather cache entries matching a key.
	public synchronized Cursor getOneWeatherCache(String IdKey) {
		return mDb.query(WeatherCache.TableName, WeatherCache.columns,
				WeatherCache.KEY_IdKey + " LIKE ? ", new String[]{IdKey}, 
				null, null, null);
	}
	

	// Query all weather cache entries with a non-empty key.
	public synchronized Cursor getAllWeatherCache() {
		return mDb.query(WeatherCache.TableName, WeatherCache.columns,
				WeatherCache.KEY_IdKey + " NOT LIKE ? ", new String[]{""}, 
				null, null, null);
	}

	// Delete the weather cache entries matching a key.
	public void deleteOneWeatherCache(String IdKey) {
		mDb.delete(WeatherCache.TableName, WeatherCache.KEY_IdKey + " LIKE ? ", 
				new String[]{IdKey});	
	}

	/**
	 * Only rows whose festivalType equals 5 are returned.
	 */
	public Cursor getAllPersonalFestivals() {
		return mDb.query(Festival.TableName, Festival.columns,
				Festival.KEY_festivalType + "=?", new String[]{String.valueOf(5)},
				null, null, null, null);
	}
	
	/**
	 * Removes every row of the festival table, whatever its festivalType, not only the rows
	 * getAllPersonalFestivals returns.
	 */
	public void deleteAllPersionalFestival(){
		mDb.delete(Festival.TableName, null, null);
	}
	
	/**
	 * Returns every task row in table order, with no filter or sort.
	 */
	public Cursor getAllPersonalTask() {
		return mDb.query(Task.TableName, Task.columns,
				null, null,
				null, null, null, null);
	}
	
	public void deleteAllPersionalTask(){
		mDb.delete(Task.TableName, null, null);
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails, for example when festivalName is null and
	 * breaks its not-null rule.
	 */
	public long insertOneFestivalToMyFestival(int year, int month,
			int date, int normalOrChina, String festivalName, int type, int cycle, int hour, int minute, int rawType) {
		ContentValues cv = new ContentValues();
		cv.put(MyFestivals.KEY_year, year);
		cv.put(MyFestivals.KEY_month, month);
		cv.put(MyFestivals.KEY_date, date);
		cv.put(MyFestivals.KEY_normalOrChina, normalOrChina);
		cv.put(MyFestivals.KEY_festivalName, festivalName);
		cv.put(MyFestivals.KEY_festivalType, type);
		cv.put(MyFestivals.KEY_festivalCycle, cycle);
		cv.put(MyFestivals.KEY_Hour, hour);
		cv.put(MyFestivals.KEY_Minute, minute);
		cv.put(MyFestivals.KEY_RawType, rawType);
		return mDb.insert(MyFestivals.TableName, null, cv);
	}
	
	/**
	 * Overwrites all ten fields of the row with id rowId; a missing id changes nothing and nothing
	 * is reported.
	 */
	public void updateOneFestivalToMyFestaival(int rowId, int year, int month,
			int date, int normalOrChina, String festivalName, int type, int cycle,int hour,int minute,int rawType) {
		ContentValues cv = new ContentValues();
		cv.put(MyFestivals.KEY_year, year);
		cv.put(MyFestivals.KEY_month, month);
		cv.put(MyFestivals.KEY_date, date);
		cv.put(MyFestivals.KEY_normalOrChina, normalOrChina);
		cv.put(MyFestivals.KEY_festivalName, festivalName);
		cv.put(MyFestivals.KEY_festivalType, type);
		cv.put(MyFestivals.KEY_festivalCycle, cycle);
		cv.put(MyFestivals.KEY_Hour, hour);
		cv.put(MyFestivals.KEY_Minute, minute);
		cv.put(MyFestivals.KEY_RawType, rawType);
		mDb.update(MyFestivals.TableName, cv, MyFestivals.KEY_id + "=?", new String[]{String.valueOf(rowId)});
	}
	
	/**
	 * Every entry except those with festivalType 1.
	 */
	public Cursor getAllMyFestival() {
		return mDb.query(MyFestivals.TableName, MyFestivals.columns, MyFestivals.KEY_festivalType + "!=?", new String[]{"1"}, null, null, null);
	}
	
	public Cursor getMyFestivalByType(int type){
		return mDb.query(MyFestivals.TableName, MyFestivals.columns, MyFestivals.KEY_festivalType + "=?", new String[]{String.valueOf(type)}, null, null, null);
	}
	
	/**
	 * For normalOrChina 0: cycle 0 needs year ny and month nm, cycle 1 needs only month nm, and
	 * cycles 2 and 3 always match. For normalOrChina 1: cycle 0 matches either the pair (cy1, cm1)
	 * or (cy2, cm2), cycle 1 matches month cm1 or cm2, and other cycles never match. The nine bind
	 * values follow the placeholders in order; with nm 3, a cycle-1 row in month 3 is returned for
	 * any year.
	 */
	public Cursor getMyFestivalAndTaskByMonth(int ny, int nm, int cy1, int cm1, int cy2, int cm2) {
		return mDb.query(MyFestivals.TableName, MyFestivals.columns,
			"(" + MyFestivals.KEY_normalOrChina + "=0 and ((" + 
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=?) or (" +
			MyFestivals.KEY_festivalCycle + "=1 and " + MyFestivals.KEY_month + "=?) or (" +
			MyFestivals.KEY_festivalCycle + "=2 or " + MyFestivals.KEY_festivalCycle + "=3)))" +
			" or (" +
			MyFestivals.KEY_normalOrChina + "=1 and ((" +
			MyFestivals.KEY_festivalCycle + "=0 and ((" + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=?) or (" + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=?))) or (" +
			MyFestivals.KEY_festivalCycle + "=1 and (" + MyFestivals.KEY_month + "=? or " + MyFestivals.KEY_month + "=?))))",
			new String[]{String.valueOf(ny), String.valueOf(nm), String.valueOf(nm),
				String.valueOf(cy1), String.valueOf(cm1), String.valueOf(cy2), String.valueOf(cm2),
				String.valueOf(cm1), String.valueOf(cm2)},
			null, null, null);
	}
	
	/**
	 * Covers only normalOrChina 0 rows with nonzero rawType. Cycle 0 needs the same year and month
	 * with a day of at least date, cycle 1 the same month from that day on, cycle 2 any month from
	 * that day on, and cycle 3 always matches. With date 15, a cycle-2 row on day 20 is returned
	 * and one on day 10 is not.
	 */
	public Cursor getThisMonthFutrueTask(int year,int month,int date) {
		return mDb.query(MyFestivals.TableName, MyFestivals.columns,
			MyFestivals.KEY_normalOrChina + "=0 and " + 
			MyFestivals.KEY_RawType + "!=0 and" + "((" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=? and " + MyFestivals.KEY_date + ">=?) or (" +
			MyFestivals.KEY_festivalCycle + "=1 and " + MyFestivals.KEY_month + "=? and " + MyFestivals.KEY_date + ">=?) or (" +
			MyFestivals.KEY_festivalCycle + "=2 and " + MyFestivals.KEY_date + ">=?) or (" +
			MyFestivals.KEY_festivalCycle + "=3));",
			new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(date),
				String.valueOf(month), String.valueOf(date), String.valueOf(date)},
			null, null, null);
	}
	
	/**
	 * Covers only one-time entries (cycle 0, normalOrChina 0, nonzero rawType), comparing year,
	 * month, date, hour and minute in turn against the given moment. The last branch uses <= on
	 * minute, so an entry at exactly the given minute already counts as past: at 10:30, rows at
	 * 10:30 and 9:59 match, while 10:31 does not. The fifteen bind values repeat the leading
	 * fields once for each branch.
	 */
	public Cursor getAllPastTask(int year,int month,int date,int hour,int minute) {
		return mDb.query(MyFestivals.TableName, MyFestivals.columns,
			MyFestivals.KEY_normalOrChina + "=0 and " + 
			MyFestivals.KEY_RawType + "!=0 and((" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "<?) or (" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "<?) or (" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=? and " + MyFestivals.KEY_date + "<?)or (" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=? and " + MyFestivals.KEY_date + "=? and " + MyFestivals.KEY_Hour + "< ?) or (" +
			MyFestivals.KEY_festivalCycle + "=0 and " + MyFestivals.KEY_year + "=? and " + MyFestivals.KEY_month + "=? and " + MyFestivals.KEY_date + "=? and " + MyFestivals.KEY_Hour + "=? and " + MyFestivals.KEY_Minute + "<=?))",
			new String[]{String.valueOf(year), String.valueOf(year), String.valueOf(month),
				String.valueOf(year), String.valueOf(month), String.valueOf(date),
				String.valueOf(year), String.valueOf(month), String.valueOf(date), String.valueOf(hour),
				String.valueOf(year), String.valueOf(month), String.valueOf(date), String.valueOf(hour), String.valueOf(minute)},
			null, null, null);
	}
	
	public Cursor getOneFestivalOrTaskById(int rawId) {
		return mDb.query(MyFestivals.TableName, MyFestivals.columns, MyFestivals.KEY_id + "=?", new String[]{String.valueOf(rawId)}, null, null, null);
	}
	
	public void deleteOneMyFestival(int rowId) {
		mDb.delete(MyFestivals.TableName, MyFestivals.KEY_id + "=?", new String[]{String.valueOf(rowId)});
	}

	public int insertOneNoteGroup(String groupName) {
		ContentValues cv = new ContentValues();
		cv.put(NoteGroup.KEY_groupName, groupName);
		// The row id from insert is cast to int; a failed insert gives -1.
		return (int)mDb.insert(NoteGroup.TableName, null, cv);
	}
	
	/**
	 * Uses the same ContentValues for both tables, so the new name is also copied into every note
	 * that references this groupId.
	 */
	public void updateOneNoteGroup(int groupId, String groupName) {
		ContentValues cv = new ContentValues();
		cv.put(NoteGroup.KEY_groupName, groupName);
		mDb.update(NoteGroup.TableName, cv, NoteGroup.KEY_id + "=?", new String[]{String.valueOf(groupId)});
		mDb.update(NoteContent.TableName, cv, NoteContent.KEY_groupId + "=?", new String[]{String.valueOf(groupId)});
	}
	
	/**
	 * Runs as separate statements with no transaction; the group row goes first, and its notes are
	 * then either deleted or moved to groupId -1 under a fixed name.
	 */
	public void deleteOneNoteGroupAndContent(int groupId, boolean isdeleteContent) {
		mDb.delete(NoteGroup.TableName, NoteGroup.KEY_id + "=?", new String[]{String.valueOf(groupId)});   //删除一个分组
		if(isdeleteContent){
			mDb.delete(NoteContent.TableName, NoteContent.KEY_groupId + "=?", new String[]{String.valueOf(groupId)});  //删除一个分组下的备忘录
		} else {
			ContentValues cv = new ContentValues();
			cv.put(NoteContent.KEY_groupId, -1);
			cv.put(NoteContent.KEY_groupName, "其他");
			mDb.update(NoteContent.TableName, cv, NoteContent.KEY_groupId + "=?", new String[]{String.valueOf(groupId)});
		}
	}
	
	/**
	 * Only the group row is removed; its notes keep the old groupId and groupName.
	 */
	public void deleteOneNoteGroup(int groupId) {
		mDb.delete(NoteGroup.TableName, NoteGroup.KEY_id + "=?", new String[]{String.valueOf(groupId)});   //删除一个分组
	}
		
	public Cursor getAllNoteGroup() {
		return mDb.query(NoteGroup.TableName, NoteGroup.columns, null, null, null, null, null);
	}
	
	/**
	 * groupId -2 counts every note regardless of group; any other value counts the notes with that
	 * groupId. The cursor is closed here, and 0 is returned if the query gives no cursor.
	 */
	public int getOneGroupNumbersById(int groupId) {
		Cursor cur;
		if(groupId==-2){
			cur = mDb.query(NoteContent.TableName, NoteContent.columns, null, 
					null, null, null, NoteContent.KEY_date + " desc");
		} else {
			cur = mDb.query(NoteContent.TableName, NoteContent.columns, NoteContent.KEY_groupId
					+ "=?", new String[]{String.valueOf(groupId)}, null, null, NoteContent.KEY_date + " desc");
		}
		int result = 0;
		if (cur != null) {
			result = cur.getCount();
			cur.close();
		}
		return result;
	}
	
	/**
	 * The id is bound as given, so the caller passes its decimal text.
	 */
	public Cursor getOneGroupById(String groupid) {
		return mDb.query(NoteGroup.TableName, NoteGroup.columns, NoteGroup.KEY_id + "=?", 
				new String[]{groupid}, null, null, null);
	}
	
    /**
     * groupId arrives as text; SQLite's integer affinity stores numeric text such as "3" as an
     * integer, so later groupId=? lookups match it. Returns the new row id as int, or -1 on
     * failure.
     */
    public int insertOneNoteContent(String noteContent, String groupId, String groupName, long date) {
    	ContentValues cv = new ContentValues();
		cv.put(NoteContent.KEY_noteContent, noteContent);
		cv.put(NoteContent.KEY_groupId, groupId);
		cv.put(NoteContent.KEY_groupName, groupName);
		cv.put(NoteContent.KEY_date, date);
		return (int)mDb.insert(NoteContent.TableName, null, cv);
	}
    
    /**
     * Replaces all four fields of the note with this id, including its group, so moving a note
     * between groups goes through here.
     */
    public void updateOneNoteContent(int noteContentId, String noteContent, String groupId, String groupName, long date) {
    	ContentValues cv = new ContentValues();
		cv.put(NoteContent.KEY_noteContent, noteContent);
		cv.put(NoteContent.KEY_groupId, groupId);
		cv.put(NoteContent.KEY_groupName, groupName);
		cv.put(NoteContent.KEY_date, date);
		mDb.update(NoteContent.TableName, cv, NoteContent.KEY_id + "=?", new String[]{String.valueOf(noteContentId)});
	}
    
    public void deleteOneNoteContent(int noteContentId) {
    	mDb.delete(NoteContent.TableName, NoteContent.KEY_id + "=?", new String[]{String.valueOf(noteContentId)});   //删除一个备忘录
    }
    
    /**
     * Same -2 rule as getOneGroupNumbersById, newest date first; the caller owns the returned
     * cursor and must close it.
     */
    public Cursor getOneGroupNoteContents(int groupId) {
    	Cursor cur;
    	if (groupId==-2){
    		cur = mDb.query(NoteContent.TableName, NoteContent.columns, null, null, null, null, NoteContent.KEY_date + " desc");
    	} else {
    		cur = mDb.query(NoteContent.TableName, NoteContent.columns, NoteContent.KEY_groupId
				+ "=?", new String[]{String.valueOf(groupId)}, null, null, NoteContent.KEY_date + " desc");
    	}
		return cur;
	}
    
    /**
     * Removes the notes of one group but leaves the group row itself.
     */
    public void deleteOneGroupContents(int groupId) {
    	mDb.delete(NoteContent.TableName, NoteContent.KEY_groupId
				+ "=?", new String[]{String.valueOf(groupId)});
	}
    
    /**
     * Returns at most one row, since id is the primary key.
     */
    public Cursor getOneNoteById(String noteid) {
    	return mDb.query(NoteContent.TableName, NoteContent.columns, NoteContent.KEY_id + "=?", 
				new String[]{noteid}, null, null, null);
    }
    
}
