/*
 * Stores received messages and contacts in a local SQLite database through a private
 * SQLiteOpenHelper subclass. That subclass creates both tables on first open and drops and
 * recreates them when the schema version rises. Each public method asks the helper for a readable
 * or writable database, keeps the returned handle in a shared field, then runs its insert, query,
 * update or delete. Query methods return live Cursors for the caller to read and close.
 */
package school.cis.tcpa.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import school.cis.tcpa.lib.CONST;

//Database
public class CISDBHelper {
	/**
	 * Holds the handle from the most recent call; every method overwrites it first, so no method
	 * depends on a handle left by another.
	 */
	private  SQLiteDatabase database; 
	private  CISDBManager openHelper = null;	

	public CISDBHelper(Context context) {
		openHelper = new CISDBManager(context);
	}
	
	/**
	 * Deletes every row from both tables but keeps the tables and their schema, so later inserts
	 * work without recreating anything.
	 */
	public void removeAll() {
		database = openHelper.getWritableDatabase();
		database.delete("messages", null, null);
		database.delete("contacts", null, null);
	}
	
	//Insert data in table...........
	//***********************Messages........
	public void insertDataToMessages(int mid,String subject,String content,String sender_id,String sender_name,String date,String isread){
		database = openHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("mid", mid);
		cv.put("subject",subject);
		cv.put("content",content);		
		cv.put("sender_id", sender_id);
		cv.put("sender_name",sender_name);
		cv.put("datetime",date);	
		cv.put("isread",isread);		
		// AUTOINCREMENT fills _id, while mid keeps the sender's identifier; mid is not unique, so
		// inserting the same message twice stores two rows.
		database.insert("messages", null, cv);
	}	
	
	//**************************Contacts
	public void insertDataToContacts(String uid,String name,String member){
		database = openHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("name",name);
		cv.put("member",member);
		database.insert("contacts", null, cv);
	}
	
	//*******************Get,Set,Delete Message
	//Get data from table...
	public Cursor getAllData(String table_name){
		database = openHelper.getReadableDatabase();
		return database.rawQuery("SELECT * FROM "+table_name, null);
	}
	
	//get data by id...........................
	public Cursor getAllDataByIdDESC(String table_name){
		database = openHelper.getReadableDatabase();
		// Newest rows come first because _id grows with each insert.
		return database.rawQuery("SELECT * FROM "+table_name+" ORDER BY _id DESC", null);
	}
	
	//****************Get Message
	public Cursor getNotReadDataFromMessage(){
		database = openHelper.getReadableDatabase();
		// isread has TEXT affinity, so SQLite compares the literal 0 as the text "0"; a row counts
		// as unread only when isread was stored as "0".
		return database.rawQuery("SELECT * FROM messages WHERE isread = 0", null);
	}
	
	//Set Message isread = 1
	public int setMessageRead(String mid){
		database = openHelper.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("isread", "1");
		// Returns how many rows changed: zero when no message has that mid, and more than one if
		// the mid was inserted more than once.
		return database.update("messages", args,"mid=?", new String[] { mid });
	}
	
	//Delete Message
	public void deleteMessage(String mid){
		database = openHelper.getWritableDatabase();
		database.delete("messages", "mid=?", new String[] { mid });
	}
	
	//*************Create db
	private class CISDBManager extends SQLiteOpenHelper{
		
		//Create table messages
		private static final String create_table_messages = "CREATE TABLE messages " +
				""+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"mid INTEGER not null," +
				"subject TEXT not null,"+
				"content TEXT not null,"+
				"sender_id TEXT not null,"+
				"sender_name TEXT not null,"+				
				"datetime TEXT not null,"+
				"isread TEXT not null)";
		
		private static final String create_table_contacts = "CREATE TABLE contacts " +
				""+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"uid TEXT not null,"+
				"name TEXT not null,"+
				"member TEXT not null)";		
		
		public CISDBManager(Context context) {
			super(context, CONST.db.name, null, CONST.db.version);// ชื่อของ database(.db) version ของdatabase
		}

		@Override
		public void onCreate(SQLiteDatabase db) {						
			db.execSQL(create_table_messages);
			db.execSQL(create_table_contacts);			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// A version increase discards all stored messages and contacts, then rebuilds both
			// tables empty.
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS contacts");			
			onCreate(db);
		}
	}
}
