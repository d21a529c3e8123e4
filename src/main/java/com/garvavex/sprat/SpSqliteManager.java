/*
 * Wraps one SQLite database behind integer cursor keys handed to native callers.
 * getNewCursorKey__N registers a key, executeQuery__N stores a cursor under it, next__N and the
 * getColumn methods read it, and closeCursor__N discards it. All keys share one database handle
 * and one transaction: the first begin starts it and the last commit ends it. A close requested
 * while that key is committing is recorded and carried out when the commit finishes. Failures are
 * logged or swallowed and reported as false, empty text or zero.
 */
package com.garvavex.sprat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SpSqliteManager
{
	
	private SpratAndroidActivity sprat;
	private SQLiteDatabase database;
	private String database_file_path;
	private boolean addition_database;
	private boolean error;
	
	/**
	 * Maps each key to its per-key state. Keys are Integers from getNewCursorKey__N, and lookups
	 * with an int box to the same Integer.
	 */
	private HashMap<Object,ConnectionObjects> cursors = new HashMap<Object,ConnectionObjects>();
	private int key_counter = 0;
	
	/**
	 * Keys as decimal strings: commiting_keys marks commits in progress, and closing_keys holds
	 * closes deferred until those commits end.
	 */
	private Vector<String> commiting_keys = new Vector<String>();
	private Vector<String> closing_keys = new Vector<String>();
	
	private class ConnectionObjects
	{
		/**
		 * Null until the first executeQuery__N on this key.
		 */
		Cursor cursor;
		/**
		 * True between this key's begin and commit; the flags of all keys decide when the shared
		 * transaction starts and ends.
		 */
		boolean transactionStarted;
	}
	
	/**
	 * With no path, the bundled asset database.sqlite is copied to app-private storage only if no
	 * copy exists yet, and it is not opened here, so open() must be called. With a path, the
	 * database is opened at once and is closed again whenever any cursor is closed. A failed copy
	 * sets error and removes the partial copy.
	 */
	public SpSqliteManager(SpratAndroidActivity sprat,String db_path)
	{
		this.sprat=sprat;
		if(db_path==null)
		{
			// getFileStreamPath points into the same private files directory that openFileOutput
			// writes, so the existence check and the copy target agree.
			File database_file = sprat.getFileStreamPath("database.sqlite");
			
			if(!database_file.exists())
			{
				InputStream myInput = null;
				FileOutputStream fOut = null;
				try
				{
					myInput = sprat.getAssets().open("database.sqlite");
					fOut = sprat.openFileOutput("database.sqlite", Context.MODE_PRIVATE);
					byte[] buffer = new byte[1024];
					int r = myInput.read(buffer);
					// read returns -1 at end of stream, which ends the loop.
					while(r>0)
					{
						fOut.write(buffer,0,r);
						r = myInput.read(buffer);
					}
					myInput.close();
					fOut.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					error=true;
					database_file.delete();
				}
				finally
				{
					// Closes the streams when an exception skipped the closes in the try block.
					try
					{
						if(myInput!=null)
							myInput.close();
					}
					catch(Exception e)
					{
					}
					try
					{
						if(fOut!=null)
							fOut.close();
					}
					catch(Exception e)
					{
					}
				}
			}
			
			// The path is set even when the copy failed, and open() is not called in this branch.
			database_file_path = database_file.toString();
			addition_database=false;
		}
		else
		{
			database_file_path = db_path;
			addition_database=true;
			open();
		}
		
		
	}
	
	public void closeCursor__N(int sqlCursorIndex)
	{
		String access_key = String.valueOf(sqlCursorIndex);
		
		// While this key is committing, the close is deferred; commitTransaction__N calls this
		// again when it finishes.
		if(!commiting_keys.contains(access_key))
		{
			if(cursors.containsKey(sqlCursorIndex))
			{
				Cursor closeCursor = cursors.get(sqlCursorIndex).cursor;
				cursors.remove(sqlCursorIndex);
				
				try
				{
					closeCursor.close();
				}
				catch(Exception e)
				{
				}
			}
			
			if(addition_database)
			{
				try
				{
					database.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			closing_keys.removeElement(access_key);
		}
		else
		{
			closing_keys.add(access_key);
		}
	}
	
	
	public int getNewCursorKey__N()
	{
		// Keys count up from 0 and are never reused; the new entry has no cursor until a query
		// runs.
		int sqlcursor = key_counter++;
		ConnectionObjects nconnection = new ConnectionObjects();
		cursors.put(sqlcursor,nconnection);
		return sqlcursor;
	}
	
	
	public void open()
	{
		try
		{
			// Reopens only when there is no handle or it was closed, as happens after
			// closeCursor__N on an extra database.
			if(database==null || !database.isOpen())
					database = SQLiteDatabase.openDatabase(database_file_path, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	public void close()
	{
		if(database!=null)
			database.close();
	}
	
	
	public boolean executeQuery__N(int sqlCursorIndex,String executequery)
	{
		boolean success=false;
		if(cursors.containsKey(sqlCursorIndex) && database!=null)
		{
			try
			{
				Cursor query_cursor = database.rawQuery(executequery, null);
				ConnectionObjects nconnection = cursors.get(sqlCursorIndex);
				// The key's previous cursor is closed and replaced. The new cursor starts before
				// the first row, so next__N must be called before reading columns.
				if(nconnection.cursor!=null)
					nconnection.cursor.close();
				nconnection.cursor=query_cursor;
				success=true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}
	
	
	public boolean executeUpdate__N(int sqlCursorIndex,String executequery)
	{
		boolean success=false;
		// The key must be registered, but its cursor is neither used nor changed.
		if(cursors.containsKey(sqlCursorIndex) && database!=null)
		{
			try
			{
				database.execSQL(executequery);
				success=true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}
	
	
	public boolean next__N(int sqlCursorIndex)
	{
		boolean next_result=false;

		if(cursors.containsKey(sqlCursorIndex))
		{
			Cursor cursor = cursors.get(sqlCursorIndex).cursor;
			if(cursor!=null)
			{
				next_result= cursor.moveToNext();
			}
		}
		return next_result;
	}
	

	public String getColumn__N(int sqlCursorIndex,String column_name)
	{
		String ret_value="";
		if(cursors.containsKey(sqlCursorIndex))
		{
			Cursor cursor = cursors.get(sqlCursorIndex).cursor;
			if(cursor!=null)
			{
				int column_index = cursor.getColumnIndex(column_name);
				// getColumnIndex gives -1 for an unknown name. That case, a missing cursor and a
				// SQL NULL all yield an empty string.
				if(column_index==-1 || column_index>=cursor.getColumnCount())
				{
					Log.e("SpSqlite.getCol","column name doesnt exist:" + column_name);
				}
				else
				{
					ret_value = cursor.getString(column_index);
					if(ret_value == null)
						ret_value="";
				}
			}
		}
		return ret_value;
	}
	
	
	public String getColumn__N(int sqlCursorIndex,int column_index)
	{
		String ret_value="";
		if(cursors.containsKey(sqlCursorIndex))
		{
			Cursor cursor = cursors.get(sqlCursorIndex).cursor;
			if(cursor!=null)
			{
				// An index at or past the column count is logged and gives ""; with 3 columns,
				// index 3 gives "".
				if(column_index>=cursor.getColumnCount())
				{
					Log.e("SpSqlite.getCol","column index overflow");
				}
				else
				{
					ret_value = cursor.getString(column_index);
					if(ret_value == null)
						ret_value="";
				}
			}
		}
		return ret_value;
	}
	
	
	public int getColumnCount__N(int sqlCursorIndex)
	{
		int col_count=0;
		if(cursors.containsKey(sqlCursorIndex))
		{
			Cursor cursor = cursors.get(sqlCursorIndex).cursor;
			if(cursor!=null)
			{
				col_count = cursor.getColumnCount();
			}
		}
		return col_count;
	}
	
	
	public int getIntegerForColumnIndex__N(int sqlCursorIndex,int column_index)
	{
		int ret_value=0;
		if(cursors.containsKey(sqlCursorIndex))
		{
			Cursor cursor = cursors.get(sqlCursorIndex).cursor;
			if(cursor!=null)
			{
				// Any read error gives 0, as does a missing cursor or an unknown key.
				try
				{
					ret_value = cursor.getInt(column_index);
				}
				catch(Exception e)
				{
					
				}
				
			}
		}
		return ret_value;
	}
	
	
	public boolean commitTransaction__N(int sqlCursorIndex)
	{
		if(!cursors.containsKey(sqlCursorIndex))
			return false;
		String access_key = String.valueOf(sqlCursorIndex);
		// Marks the commit as in progress so a close for this key waits until the end of this
		// method.
		commiting_keys.add(access_key);
	
		boolean success=false;
		if(database!=null && database.isOpen())
		{
			// For example, if keys 0 and 1 both begin, only key 0's begin opens the transaction.
			// Committing 0 sees 1 still flagged and only clears its own flag; committing 1 then
			// marks the transaction successful and ends it.
			boolean stopTransaction=true;
			ConnectionObjects commitConnectionObjects = cursors.get(sqlCursorIndex);
			
			// Only end the shared transaction when no other connection still uses it.
			Iterator<ConnectionObjects> con_itr = cursors.values().iterator();
			while(con_itr.hasNext())
			{
				ConnectionObjects conobj = con_itr.next();
				if(conobj!=commitConnectionObjects && conobj.transactionStarted==true)
				{
					stopTransaction=false;
					break;
				}
			}
			
			if(stopTransaction)
			{
				database.setTransactionSuccessful();
				database.endTransaction();
			}
			// The flag is cleared whether or not the shared transaction ended here.
			commitConnectionObjects.transactionStarted=false;
			success=true;
			commiting_keys.removeElement(access_key);
			
			if(closing_keys.contains(access_key))
			{
				closeCursor__N(sqlCursorIndex);
			}
		}
		else
		{
			// With no open database nothing is committed and false is returned, but a pending
			// close still runs.
			commiting_keys.removeElement(access_key);
			
			if(closing_keys.contains(access_key))
			{
				closeCursor__N(sqlCursorIndex);
			}
		}
		return success;
		
	}
	
	
	public boolean beginTransaction__N(int sqlCursorIndex)
	{
		boolean success=false;
		if(!cursors.containsKey(sqlCursorIndex))
			return false;
		if(database!=null)
		{
			boolean startTransaction=true;
			
			Iterator<ConnectionObjects> con_itr = cursors.values().iterator();
			while(con_itr.hasNext())
			{
				ConnectionObjects conobj = con_itr.next();
				if(conobj.transactionStarted==true)
				{
					startTransaction=false;
					break;
				}
			}
			// Only the first key to begin opens a real transaction; later keys just set their
			// flag.
			if(startTransaction)
			{
				database.beginTransaction();
			}
			ConnectionObjects beginConnectionObjects = cursors.get(sqlCursorIndex);
			beginConnectionObjects.transactionStarted=true;
			success=true;
		}
		return success;
	}
	
	
	public boolean tableExists__N(int sqlCursorIndex,String tablename)
	{
		boolean success=false;
		if(database!=null)
		{
			Cursor cursor = null;
			try
			{
				// The where 0 clause matches no rows, so the query only tests that the table can
				// be read; any error gives false.
				cursor = database.rawQuery("select * from " + tablename + " where 0" ,null);
				success=true;
			}
			catch(Exception e)
			{
				success=false;
			}
			finally
			{
				try
				{
					cursor.close();
				}
				catch(Exception e)
				{
					
				}
			}
		}
		return success;
	}
	
	
}
