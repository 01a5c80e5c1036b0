/*
 * Keeps team names, locations and game records in a local SQLite database opened once in the
 * constructor and shared by every method. The add methods for teams and locations trim the name
 * and insert only when an exact lookup finds no row. Games are inserted with caller-supplied teams
 * and score arrays. The get methods return open cursors sorted case-insensitively, and the delete
 * methods remove by id or clear a table.
 */
package com.dortera.keepscore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class KeepScoreDB {

	private static final String DATABASE_NAME = "dbkeepscore.db";
	private static final int DATABASE_VERSION = 1;
	
	private Context		dbContext;
	private SQLiteDatabase db;
	
	private static final String TEAM_TABLE = "Teams";
	private static final String LOC_TABLE  = "Locations";
	private static final String GAME_TABLE = "Games";
	
	/**
	 * onCreate runs only when the database file does not yet exist, and onUpgrade only when
	 * DATABASE_VERSION rises above the stored version.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String new_str;
			new_str = "CREATE TABLE " + TEAM_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT )";
			db.execSQL(new_str);
			new_str = "CREATE TABLE " + LOC_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT )";
			db.execSQL(new_str);
			// The per-game score arrays are stored as plain TEXT; their format is up to the
			// callers of add_game.
			new_str = "CREATE TABLE " + GAME_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "+
							"year INTEGER, month INTEGER, day INTEGER, "+
							"home_team TEXT, away_team TEXT, location TEXT, "+
							"home_score_array TEXT, away_score_array TEXT, " +
							"home_score INTEGER, away_score INTEGER " +
							")";
			db.execSQL(new_str);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Tracker", "Upgrading database, this will drop tables and recreate.");
			// Any version increase drops all three tables, so every team, location and game is
			// lost before onCreate rebuilds them.
			db.execSQL("DROP TABLE IF EXISTS " + TEAM_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + LOC_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + GAME_TABLE);
			onCreate(db);			
		}
	}

	public KeepScoreDB(Context context)
	{
		dbContext = context;
		OpenHelper dbOpenHelper = new OpenHelper(dbContext);
		// Opening writable here can create the file and run onCreate, so the constructor may do
		// disk work.
		db = dbOpenHelper.getWritableDatabase();
	}
	
	//============================================================
	// add methods
	//============================================================
	
	public long add_team(String team_name) {
		// Trimming before the lookup makes " Bears" and "Bears" one team; the result is -1 when
		// the name already exists, and also when the insert fails.
		team_name = team_name.trim();
		long id = -1;
		if(-1 == get_team_id(team_name)) 
		{
			ContentValues newValues = new ContentValues();
			newValues.put("name",team_name);
			id = db.insert(TEAM_TABLE, null, newValues);
		}
		return id;
	}

	public int get_team_id(String team_name) {
		int new_id = -1;
		// The ? binding passes the name as a value, and SQLite's default comparison makes the
		// match exact and case-sensitive; -1 means no row.
		Cursor c = db.rawQuery("SELECT id FROM " + TEAM_TABLE + " WHERE name = ?;", 
								new String[] { team_name });
		if(c != null && c.moveToFirst() == true) {
			new_id = c.getInt(0);
		}
		// Only the id is needed, so the cursor is closed here instead of being returned.
		if (c != null && !c.isClosed()) 
			c.close();
		return new_id;
	}

	public long add_location(String location) {
		long id = -1;
		if(-1 == get_location_id(location.trim())) 
		{
			ContentValues newValues = new ContentValues();
			newValues.put("location",location.trim());
			id = db.insert(LOC_TABLE, null, newValues);
		}
		return id;
	}

	public int get_location_id(String location) {
		int new_id = -1;
		Cursor c = db.rawQuery("SELECT id FROM " + LOC_TABLE + " WHERE location = ?;", 
								new String[] { location });
		if(c != null && c.moveToFirst()) {
			new_id = c.getInt(0);
		}
		if (c != null && !c.isClosed()) 
			c.close();
		return new_id;
	}

	public long add_game(String home_team, String away_team, 
						String home_score_array, String away_score_array) 
	{
		ContentValues newValues = new ContentValues();
		// Every game gets the date 2000-01-01, an empty location and totals of 0; only the teams
		// and score arrays come from the caller.
		newValues.put("year",2000);
		newValues.put("month",1);
		newValues.put("day",1);
		newValues.put("home_team",home_team);
		newValues.put("away_team",away_team);
		newValues.put("location","");
		newValues.put("home_score_array",home_score_array);
		newValues.put("away_score_array",away_score_array);
		newValues.put("home_score",0);
		newValues.put("away_score",0);
		long id = db.insert(GAME_TABLE, null, newValues);
		return id;
	}

	//============================================================
	// delete methods
	//============================================================
	
	public long delete_team( int del_id) {
		// Returns the number of rows removed, which is 0 when no row has that id.
		return db.delete(TEAM_TABLE, "id=?", new String[] { String.valueOf(del_id) });
	}
	public long delete_location(int del_id) {
		return db.delete(LOC_TABLE , "id=?", new String[] { String.valueOf(del_id) });
	}
	public long delete_game(int del_id) {
		return db.delete(GAME_TABLE, "id=?", new String[] { String.valueOf(del_id) });
	}

	public void delete_all_teams() {
		// A null where clause removes every row; the table itself remains.
		db.delete(TEAM_TABLE, null, null);
	}
	public void delete_all_locations() {
		db.delete(LOC_TABLE, null, null);
	}
	public void delete_all_games() {
		db.delete(GAME_TABLE, null, null);
	}

	//============================================================
	// get data
	//============================================================

	public Cursor get_all_teams() {
		// The cursor is returned open, and the caller must close it; COLLATE NOCASE sorts names
		// without regard to letter case.
		return db.rawQuery("SELECT id, name FROM "+ TEAM_TABLE +
					" ORDER BY name COLLATE NOCASE;", null);
	}

	public Cursor get_all_locations() {
		return db.rawQuery("SELECT id, location FROM "+ LOC_TABLE +
				" ORDER BY location COLLATE NOCASE;", null);
	}

	public Cursor get_all_games() {
		// Newest dates come first, but since add_game gives every game the same date, the order
		// falls to the home team name, then the away team name.
		return db.rawQuery("SELECT id, year, month, day, home_team, away_team, location, "+
				"home_score_array, away_score_array, home_score, away_score FROM "+ GAME_TABLE +
				" ORDER BY year DESC, month DESC, day DESC, home_team COLLATE NOCASE, away_team COLLATE NOCASE;", null);
	}

}
