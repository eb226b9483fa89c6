/*
 * Builds SELECT statements, runs SQL against an SQLite database opened through OfflineDBHelper,
 * and maps identifiers and values through BaseController.text and Aloha on the way in and back on
 * the way out. The query, execute and insert methods call connectToSqlite, which replaces the
 * shared db field, and call close() before returning, so no connection is kept between calls.
 * Identifiers wrapped in backticks are rewritten by encryptSQL into "_"-prefixed names. insert
 * encodes non-numeric values with Aloha, and queryObject and fetchArray decode column names and
 * values into JSON.
 */
package com.quavodor.modules.offline.vendor.mnoffline.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.offline.services.OfflineDBHelper;
import com.quavodor.modules.offline.vendor.mnoffline.Logger;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.controller.BaseController;
import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database {

    /**
     * Only the two-argument sql reads this, adding a LIMIT clause when it is above zero; the other
     * builders take their limit as a parameter.
     */
    private int limit = 0;
    public OfflineDBHelper offlineDBHelper;
    /**
     * Shared handle, reassigned by each connectToSqlite call and closed by close(); methods that
     * run SQL depend on it being the one they just opened.
     */
    public SQLiteDatabase db;
    /**
     * Gates the Logger output of queries in execute and executeUpdate.
     */
    private boolean SQL_LOG_ENABLED = true;
    /**
     * When null, connectToSqlite builds OfflineDBHelper with its default constructor instead of
     * passing this value.
     */
    private String dbUrl = null;

    public Database (String dbUrl){
        this.dbUrl = dbUrl;
    }

    /**
     * Puts the separator only between elements, e.g. ("," , {"a","b","c"}) gives "a,b,c"; an empty
     * array gives "".
     */
    public String join(String glueWith, String[] array) {
        int array_length = array.length;
        String joined_string = "";
        for (int i = 0; i < array_length; i++) {
            joined_string += array[i];
            if (i < (array_length - 1)) {
                joined_string += glueWith;
            }
        }
        return joined_string;
    }
    
    /**
     * Wraps each name in backticks unless it already starts with one, changing the caller's array
     * in place; an empty name makes charAt(0) throw. The backticks are what encryptSQL later looks
     * for.
     */
    private String[] sanatizeFieldName(String[] argFields){
    	if(argFields != null){
        	for (int i = 0 ; i < argFields.length ; i++) {
				if ( argFields[i].charAt( 0 ) != '`'){
					argFields[i] = "`" + argFields[i]  + "`";
				}
			}
    	}
    	return argFields;
    }
    public String sql(String tableName) {
        return sql(tableName, null);
    }
    /**
     * For example sql("users", {"id"}) gives SELECT `id` FROM `users`; null fields select every
     * column.
     */
    public String sql(String tableName, String[] fields) {
    	if ( tableName.charAt( 0 ) != '`'){
    		tableName = "`" + tableName + "`";
    	}
    	
    	/* Sanatizing all the field name */
    	fields = sanatizeFieldName( fields );
        String sql = "";
        if (fields != null) {
            sql = "SELECT " + join(",", fields)
                    + " FROM " + tableName;
        } else {
            sql = "SELECT * FROM " + tableName;
        }
        if (limit > 0) {
            sql += " LIMIT " + limit;
        }
        return sql;
    }

    /**
     * The where text is appended without a null check, so a null condition becomes the literal
     * WHERE null; no LIMIT is added here.
     */
    public String sql(String table, String fields[], String where) {
    	if ( table.charAt( 0 ) != '`'){
    		table = "`" + table + "`";
    	}
    	/* Sanatizing all the field name */
    	fields = sanatizeFieldName( fields );
        String sql = "";
        if (fields != null) {
            sql = "SELECT " + join(",", fields)
                    + " FROM " + table;
        } else {
            sql = "SELECT * FROM " + table;
        }
        sql += " WHERE " + where;
        return sql;
    }

    public String sql(
            String tableName, String[] fields, String whereCondition, int limit) {
        return sql(tableName, fields, whereCondition, limit, 0);
    }

    /**
     * Uses SQLite's "LIMIT offset,count" form: limit 20 with offset 40 gives " LIMIT 40,20",
     * offset 0 gives " LIMIT 0,20". A limit of zero or less, or a negative offset, adds no LIMIT
     * at all.
     */
    public String sql(String tableName, String[] fields, String whereCondition, int limit, int offset) {
    	if ( tableName.charAt( 0 ) != '`'){
    		tableName = "`" + tableName + "`";
    	}
    	
    	/* Sanatizing all the field name */
    	fields = sanatizeFieldName( fields );
        String sql = "";
        if (fields != null) {
            sql = "SELECT " + join(",", fields) + " FROM " + tableName;
        } else {
            sql = "SELECT * FROM " + tableName;
        }
        if (whereCondition != null) {
            sql += " WHERE " + whereCondition;
        }
        if (offset > 0 && limit > 0) {
            sql += " LIMIT " + offset + "," + limit;
        }
        if (offset == 0 && limit > 0){
            sql += " LIMIT " + offset + "," + limit;
        }
        return sql;

    }

    /**
     * Logs the query before and after encryptSQL rewrites its backticked names. Any error from
     * execSQL is logged and swallowed, so callers cannot tell a failed statement from a successful
     * one; the connection is closed in both cases.
     */
    public void execute( String query ) throws SQLException, JSONException {
        connectToSqlite();
        if ( SQL_LOG_ENABLED )
        Logger.info( query );
        query = encryptSQL( query );
        if ( SQL_LOG_ENABLED )
        Logger.info( query );
        try {
            db.execSQL( query );
        } catch(Exception ex){
        	Logger.info("SQL: " + query);
        	ex.printStackTrace();
        }
        close();
    }

    /**
     * On success the count comes from getRowsAffected, which also closes the connection; on
     * failure the connection is closed here and 0 is returned, the same value as a statement that
     * changed no rows.
     */
    public int executeUpdate( String query ) throws SQLException, JSONException {
        connectToSqlite();
        if ( SQL_LOG_ENABLED )
            Logger.info( query );
        query = encryptSQL( query );
        try {
            db.execSQL( query );
            return getRowsAffected();
        } catch(Exception ex){
        	Logger.info("SQL: " + query);
        	ex.printStackTrace();
        	close();
        	return 0;
        }
    }

    
    /**
     * SQLite's changes() counts rows touched by the last INSERT, UPDATE or DELETE on the same
     * connection, so this must run on the handle that executed the statement and before it is
     * closed; a freshly opened connection reports 0. Errors are swallowed and also yield 0.
     */
    public int getRowsAffected(){
        int affectedRowCount = 0;
        Cursor cur = null;
        if ( db == null || !db.isOpen() )
            connectToSqlite();
        try {
            cur = db.rawQuery("SELECT changes() AS affected_row_count", null);

            if(cur != null && cur.getCount() > 0 && cur.moveToFirst()){
            	affectedRowCount = (int) cur.getLong(cur.getColumnIndex("affected_row_count"));
                Log.d("LOG", "affectedRowCount = " + affectedRowCount);
            }
        } catch(Exception e)  {            
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        close();
    return affectedRowCount;
    }
    /**
     * rows is JSON array text whose elements are objects mapping column names to values.
     */
    public void insert( String tableName, String rows ) throws SQLException, JSONException
    {
    	JSONArray array = new JSONArray( rows );
    	this.insert( tableName, array );
    }
	/**
	 * True for anything Double.parseDouble accepts, including "1e3", "NaN", "Infinity" and
	 * surrounding spaces. This test decides which values insert leaves unencoded and which values
	 * the read methods leave undecoded.
	 */
	public boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	
	public SQLiteDatabase connectToSqlite(){
		return this.connectToSqlite("w");
	}
	
    /**
     * "r" in any letter case opens a readable database; every other mode opens a writable one. A
     * new helper is built on each call. If anything throws, the message is printed and db keeps
     * its previous value, which may be null or already closed.
     */
    public SQLiteDatabase connectToSqlite( String mode ) {
        try {
        	if(this.dbUrl != null){
        		offlineDBHelper = new OfflineDBHelper(QuavodorApplication.getInstance(), this.dbUrl);
        		
        	}else{
        		offlineDBHelper = new OfflineDBHelper(QuavodorApplication.getInstance());
        		
        	}
            if(mode.equalsIgnoreCase("r")) {
            	db = offlineDBHelper.getReadableDatabase();
            }else {
            	db = offlineDBHelper.getWritableDatabase();
            }
            
            
            Logger.info("Connected to SQLite.");
        }catch( Exception exception ) {
            System.out.println(exception.getMessage());
        }
        return db;
    } 
    
    /**
     * Rows are sent in INSERT OR IGNORE statements of up to 50 rows, so 120 rows give two full
     * statements in the loop and a final 20-row statement after it. The column list is taken from
     * the last row processed, so every row must have the same keys in the same order. The SQL is
     * built with already transformed names and is not passed through encryptSQL.
     */
    public void insert( String tableName, JSONArray rows ) throws SQLException, JSONException {
    	this.connectToSqlite();
        // Only a backticked table name is rewritten; a bare name is used as given.
        String encryptedTableName = encryptSQL( tableName );
        String values = "";
        String query;
        int total_inserts = 0;
        String[] fields = null;
        for ( int row_index = 0 ; row_index < rows.length() ; row_index++ ) {
            JSONObject json_row = rows.getJSONObject( row_index );
            Iterator<String> fieldKeys = json_row.keys();
            fields = new String[json_row.length()];
            String[] field_values = new String[json_row.length()];
            int field_index = 0;
            while ( fieldKeys.hasNext() ){
                String key = fieldKeys.next();
                // Every value is turned into its string form, so a JSON null becomes the text
                // "null" and a nested object becomes its JSON text.
                String field_value = json_row.get( key ).toString() ;
                if(!isNumeric(field_value)){
                	field_value = new Aloha().encryptToBase64(field_value);
                }
                // Doubling single quotes keeps each value inside its '...' literal.
                field_value = field_value.replace( "'", "''" ) ;
                fields[field_index] = encryptedFieldName( key );
                field_values[field_index] = field_value;
                field_index++;
            }
            fields = join( "," , fields ).split( "," );
            // Each row becomes ('v1','v2'), followed by a comma that the substring call removes
            // from the last row before executing.
            values += "('" + join( "','", field_values ) + "'),";
            total_inserts++;
            if ( total_inserts == 50 ) {
                query  = "INSERT OR IGNORE INTO " +encryptedTableName + "(" + join( ",", fields ) + ") VALUES" + values;
                query = query.substring( 0, query.length()-1 );
                query=query.replace( "\"null\"", "null" );
                try {
                    db.execSQL( query );
                } catch(Exception ex){
                    Logger.info("============================================================================");
                    Logger.info("Query: " + query);
                    Logger.info("Error: " + ex.getMessage());
                    this.close();
                    // Closes the connection and stops the import; batches already executed stay in
                    // the table because no transaction wraps them.
                    throw new SQLException( ex.getMessage() );
                }
                values = "";
                total_inserts = 0;
            }
        }

        // Flushes the rows left after the last full batch of 50.
        if(values.length()>0){
            query  = "INSERT OR IGNORE INTO " +encryptedTableName + "(" + join( ",", fields ) + ") VALUES" + values;
            query = query.substring( 0, query.length()-1 );
            query=query.replace( "\"null\"", "null" );
            try {
                db.execSQL( query );
            } catch(RuntimeException ex){
                this.close();
                throw ex;
            }
        }
        this.close();
    }

    /**
     * Applies the same transformation encryptSQL gives a backticked name, so columns written here
     * match names in rewritten queries.
     */
    private String encryptedFieldName( String key ) {
        String encrypted = "_" + BaseController.text( key );
        encrypted = encrypted.replace( "=", "f_f" ).replace( "+", "p_p" );
        return "`" + encrypted + "`";
    }
	
	
	
   
	/**
	 * The non-greedy pattern matches each backtick-quoted span separately, and every occurrence of
	 * that name is replaced by "_" plus BaseController.text output, with "=" changed to "f_f" and
	 * "+" to "p_p". The matcher scans the original text, so earlier replacements do not change
	 * which spans are found.
	 */
	public String encryptSQL( String query ) {
		Pattern regex = Pattern.compile( "`.*?`" );
		Matcher regexMatcher = regex.matcher( query );
		while( regexMatcher.find() ) {
			String toBeEncrypt = regexMatcher.group().replace( "`", "" );
			String encrypted = "_" + BaseController.text( toBeEncrypt );
			encrypted = encrypted.replace( "=", "f_f" ).replace( "+", "p_p" );
			query = query.replace( "`" + toBeEncrypt + "`", "`" + encrypted + "`" );
		}
		return query;
	}
	
    /**
     * Only names starting with "_" are decoded: the f_f and p_p substitutions are reversed, the
     * underscore is dropped, and the rest goes to Aloha.decryptFromBase64 with Quavodor.KEY. Other
     * names are returned unchanged; an empty name makes charAt(0) throw.
     */
    public String colNameDecrypt(String colName) {
        if (colName.charAt(0) == '_'){
        	String encryptedText = colName.replace( "f_f", "=" ).replace( "p_p", "+" );
        	encryptedText=encryptedText.substring(1);
            colName = new Aloha(Quavodor.KEY).decryptFromBase64(encryptedText);
        }
        return colName;
    }
    
    /**
     * The query mentions sqlite_master, so queryObject runs it without rewriting. Each decoded
     * name is backticked so it can be passed to the sql builders. Returns null if the query fails
     * before the array is created.
     */
    public String[] getTables(){
    	String[] tables = null;
    	try {
	    	JSONArray table_list_array = queryObject("SELECT name FROM sqlite_master WHERE type ='table' AND name NOT LIKE 'sqlite_%';");
	    	int len = table_list_array.length();
	    	tables = new String[len];
	    	for ( int i = 0 ; i < len ; i++ ) {
	    		tables[i] = "`" + colNameDecrypt(table_list_array.getJSONObject( i ).getString( "name" )) + "`";
	    	}
    	} catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return tables;
    }
    
    /**
     * Each row becomes a JSONObject keyed by decoded column names, with every value stored as a
     * string and SQL NULL as the text "null". Queries containing last_insert_rowid or
     * sqlite_master are run without rewriting.
     */
    public JSONArray queryObject( String query ) throws SQLException, JSONException {
        this.connectToSqlite("r");
    	String queryThis = query;
    	if ( !queryThis.contains("last_insert_rowid") && !queryThis.contains( "sqlite_master" ) ) {
		queryThis = this.encryptSQL( queryThis );
	}
        JSONArray array = new JSONArray();
        Cursor results = db.rawQuery( queryThis, null );
        
        while (results.moveToNext()) {
                JSONObject object = new JSONObject();
                for ( int i = 0 ; i < results.getColumnCount() ; i++ ) {
                    String colName = results.getColumnName( i );
                    int fieldType = results.getType( i );
                    switch ( fieldType ) {
                        case ( Cursor.FIELD_TYPE_NULL ):
                            object.put(colNameDecrypt( colName ), "null" );
                            break;
                        case ( Cursor.FIELD_TYPE_STRING ):
							try {
								if ( results.getString(i) == null ) {
										object.put( this.colNameDecrypt( colName ), "null" );
								} else {
									// The bytes are re-read with the platform charset; Base64 text
									// is ASCII and passes through unchanged, while characters
									// outside windows-1252 become "?".
									String decryptedText = new String( results.getString(i).getBytes("windows-1252"));
									// Matches timestamps shaped as four digits, dash, two digits,
									// dash, two digits, a space, and two-digit hours, minutes and
									// seconds; such values are returned without decoding.
									Pattern p = Pattern.compile( "\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}" );
									Matcher m = p.matcher( decryptedText );
									
									// Mirrors insert: numeric text, timestamps, the text "null"
									// and results of queries mentioning "sqlite" are not passed to
									// Aloha.
									if ( !this.isNumeric(decryptedText) && !queryThis.contains("sqlite") && !m.matches() && !(decryptedText.equalsIgnoreCase( "null" )) ) {
										decryptedText = new Aloha().decryptFromBase64( decryptedText );
									}
									object.put(colNameDecrypt( colName ), decryptedText );
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}	
                            break;
                        case ( Cursor.FIELD_TYPE_FLOAT ):
                            // String.valueOf formats the double, so a stored 3 in a REAL column
                            // becomes "3.0".
                            object.put(this.colNameDecrypt( colName ), String.valueOf(results.getDouble(i)) );
                            break;
                        // Read with getInt rather than getLong, so only the 32-bit int range is
                        // returned as stored.
                        case ( Cursor.FIELD_TYPE_INTEGER ):
                            if ( String.valueOf(results.getInt(i)) == null ) {
                                object.put( this.colNameDecrypt( colName ), "null" );
                            } else {
                                object.put(this.colNameDecrypt( colName ), String.valueOf(results.getInt(i)) );
                            }
                            break;
                    }
                }
                array.put( object );
        }
        results.close();
        this.close();
        return array;
    }

		/**
		 * Checks for a backtick anywhere, while sql checks only the first character; names that
		 * already contain one are left as given.
		 */
		public JSONArray fetchObject( String tableName ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}
			return queryObject( sql( tableName, null ) );
		}

		public JSONArray fetchObject( String tableName, String[] fields ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}
			return queryObject( sql( tableName,fields ) );
		}

		public JSONArray fetchObject( String tableName, String[] fields, String whereCondition ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}
			return queryObject( sql( tableName, fields, whereCondition ) );
		}

		/**
		 * Delegates with offset 0, which yields "LIMIT 0,limit" when limit is positive.
		 */
		public JSONArray fetchObject( String tableName, String[] fields, String whereCondition, int limit ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}
			return this.queryObject( this.sql( tableName, fields, whereCondition, limit, 0 ) );
		}

		public JSONArray fetchObject( String tableName, String[] fields, String whereCondition, int limit, int offset ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}
			return this.queryObject( this.sql( tableName, fields, whereCondition, limit, offset ) );
		}
		
		/**
		 * Returns an array whose first element lists the requested field names and whose later
		 * elements are rows of string values. fields must not be null. Values are decoded like
		 * queryObject's, but without the windows-1252 step or the "sqlite" query check.
		 */
		public JSONArray fetchArray( String tableName, String[] fields ) throws SQLException, JSONException {
			if ( ! tableName.contains( "`" ) ) {
				tableName = "`" + tableName + "`";
			}		
			connectToSqlite();
			JSONArray array = new JSONArray();
			JSONArray columnsArray = new JSONArray();
			// The header is copied before sql backticks the fields array in place, so it keeps the
			// names as the caller passed them.
			for ( String colField: fields ) {
				columnsArray.put( colField );
			}
			array.put( columnsArray );
			String queryThis = sql( tableName, fields );
			if ( !queryThis.contains("last_insert_rowid") && !queryThis.contains( "sqlite_master" ) ) {
				queryThis = this.encryptSQL( queryThis );
			}
			Logger.info(queryThis);
			Cursor results = db.rawQuery( queryThis, null );
			while (results.moveToNext()) {
				JSONArray tempArray = new JSONArray();
				int nmbrOfCols = results.getColumnCount();
				for ( int i = 0 ; i < nmbrOfCols ; i++ ) {
                        String colName = results.getColumnName( i );
                        int fieldType = results.getType( i );
                        switch ( fieldType ) {
                            case ( Cursor.FIELD_TYPE_NULL ):
                            	tempArray.put( "null" );
                                break;
                            case ( Cursor.FIELD_TYPE_STRING ):
                            	String text = results.getString(i);
                            	if ( text != null && !this.isNumeric(text) && !text.equalsIgnoreCase( "null" ) && !text.matches( "\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}" ) ) {
                            		text = new Aloha().decryptFromBase64( text );
                            	}
                            	tempArray.put( text );
                                break;
                            case ( Cursor.FIELD_TYPE_FLOAT ):
                                tempArray.put( String.valueOf(results.getDouble(i)) );
                                break;
                            case ( Cursor.FIELD_TYPE_INTEGER ):
                                tempArray.put( String.valueOf(results.getInt(i)) );
                                break;
                        }
				}
				array.put( tempArray );
			}
			results.close();
			this.close();
			return array;
		}		
		
		
		
		public void log(String messege){
			Logger.info(messege);
		}
		public void log(int messege){
			Logger.info(messege);
		}
        /**
         * Expects an array of arrays, such as fetchArray's result, and logs each row with a tab
         * after every value.
         */
        public void printArray( JSONArray array ) throws SQLException, JSONException {
            for ( int i = 0 ; i < array.length() ; i++ ) {
                JSONArray subArray = array.getJSONArray( i );
                String buffer = "";
                for ( int j = 0 ; j < subArray.length() ; j++ ) {
                    buffer += subArray.get( j ) + "\t";
                }
                Logger.info( buffer );
            }
        }
		
        /**
         * Applies the "_" prefix and the f_f and p_p substitutions that colNameDecrypt reverses;
         * the result is not backticked.
         */
        public String colTableName( String columnName ) {
	    	String encrypted = "_" + new Aloha( Quavodor.KEY ).encryptToBase64( columnName );
	    	encrypted = encrypted.replace( "=", "f_f" ).replace( "+", "p_p" );
	    	return encrypted;
	    }		
        
    /**
     * Exceptions, including a null db before any connection, are printed rather than thrown.
     */
    public void close(){
        try
        {
        	db.close();
        }
        catch ( Exception ex ){
            ex.printStackTrace();
        }
    }
}
