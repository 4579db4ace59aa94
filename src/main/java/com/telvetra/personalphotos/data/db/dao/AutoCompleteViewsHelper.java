/*
 * Builds one SQLite view per lowercase Latin letter over the Tags table. Each view holds the tags
 * whose label starts with that letter or has a later word starting with it, limited to the
 * SEARCH_ONLY view types and a total above zero. createViews makes all 26 views and updateView
 * rebuilds one of them. getViewName maps a query's first character to its view, falling back to
 * the whole Tags table.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.telvetra.personalphotos.data.db.model.Tag;

public class AutoCompleteViewsHelper {
	
	private static final String VIEW_PREFIX = "auto_complete_";
	
	private static final String letters = "abcdefghijklmnopqrstuvwxyz";
	
	public static void createViews(SQLiteDatabase database){
		
		for(char letter : letters.toCharArray()){
			
			// SQLite's default LIKE ignores ASCII case, so 'b%' also matches labels starting with
			// 'B', and '% b%' matches any word after a space.
			database.execSQL("CREATE VIEW IF NOT EXISTS " + VIEW_PREFIX+letter + " AS SELECT " + DBConstants.STAR + " FROM " + "Tags"
					+ DBConstants.WHERE + "((Tags.label LIKE '"+letter+"%') OR (Tags.label LIKE '% " +letter+"%'))"
					+ " AND " + "Tags.view_type" + " IN (" + TagsDAO.getViewTypeQuery(Tag.ViewType.SEARCH_ONLY) + ")"+
					" AND "+"Tags.total"+">0" );
		}
		 
	}
	
	public static void updateView(char letter, SQLiteDatabase database){
		// The drop is needed because CREATE VIEW IF NOT EXISTS would otherwise keep the old
		// definition unchanged.
		database.execSQL("DROP VIEW IF EXISTS " + VIEW_PREFIX+letter);
		
		database.execSQL("CREATE VIEW IF NOT EXISTS " + VIEW_PREFIX+letter + " AS SELECT " + DBConstants.STAR + " FROM " + "Tags"
								+ DBConstants.WHERE + "((Tags.label LIKE '"+letter+"%') OR (Tags.label LIKE '% " +letter+"%'))"
								+ " AND " + "Tags.view_type" + " IN (" + TagsDAO.getViewTypeQuery(Tag.ViewType.SEARCH_ONLY) + ")"+
								" AND "+"Tags.total"+">0" );
	}
	
	public static String getViewName(String query){
		
		// The query must be non-empty, or index 0 throws. Lowercasing first means "Beach" gives
		// 'b' and "auto_complete_b", while "élan" falls back to "Tags".
		char letter = query.toLowerCase().toCharArray()[0];
		if(isLatinLetter(letter)){
			return VIEW_PREFIX+letter;
		}else{
			return "Tags";
		}

	}
	
	public static boolean isLatinLetter(char letter){
		return ((letter>='A') && (letter<='Z') ) || ((letter>='a')&&(letter<='z'));
	}

}
