/*
 * SQLite helper for a database named recipient_cache at schema version 1, shared as one instance
 * built lazily from the application context with double-checked locking on a volatile field.
 * onCreate and onUpgrade hand table creation and each version step to RecipientCacheTableUpgrade.
 * clearDatabase closes the connection and deletes the file, so a later open creates the table
 * again through onCreate.
 */
package recipient.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.Evernote;
import com.evernote.provider.dbupgrade.RecipientCacheTableUpgrade;

import java.io.File;

import logging2.TagLogger;

public class RecipientCacheHelper extends SQLiteOpenHelper
{
	
	protected static final TagLogger log = TagLogger.forTag( RecipientCacheHelper.class.getSimpleName() );	

	protected static final String[] CACHE_COLUMNS = new String[] {
		"source" //$NON-NLS-1$
		, "external_id" //$NON-NLS-1$
		, "formatted_name" //$NON-NLS-1$
		, "extra" //$NON-NLS-1$
		, "photo_url" //$NON-NLS-1$
	};
	
	
	private static volatile RecipientCacheHelper sInstance = null;
	
	public static RecipientCacheHelper getInstance()
	{
		if ( sInstance == null )
		{
			synchronized (RecipientCacheHelper.class)
			{
				if ( sInstance == null )
					sInstance = new RecipientCacheHelper( Evernote.getAppContext() );
			}			
		}
		
		
		return( sInstance );		
	}
	
	
	private RecipientCacheHelper( Context context )
	{
		super( context, "recipient_cache", null, 1 );
	}	
	
	/**
	 * Returns false only when opening or setting the version throws; whether the file delete
	 * succeeds is not checked.
	 */
	public synchronized boolean clearDatabase()
	{
		boolean res = true;
		
		SQLiteDatabase db = null;
		
		try
		{
			db = getWritableDatabase();
			// Setting version 0 means that, even if the file were to survive, the next open would
			// see version 0 and run onCreate.
			db.setVersion( 0 );
		} catch (Exception ex)
		{
			res = false;
			
			log.error( "clear()::exception", ex );
		} finally {
			String dbFile = null;
			
			if ( db != null )
			{
				dbFile = db.getPath();
				
				db.close();				
			}
			
			// dbFile stays null when the open failed, and then nothing is deleted.
			if ( dbFile != null )
			{
				File f = new File( dbFile );
				
				if ( f.exists() )
					f.delete();
			}
		}
		
		return( res );
	}	
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		RecipientCacheTableUpgrade.createTable( db );
	}

	
	/**
	 * Example: going from version 1 to 3 calls upgrade with 2 and then 3.
	 */
	@Override	
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// apply each version step after the old version, up to the new one
		for ( ++oldVersion; oldVersion <= newVersion; oldVersion++ )
			RecipientCacheTableUpgrade.upgrade( db, oldVersion );
	}	
	
}
