/*
 * Keeps a local SQLite copy of video categories and videos. addCategory and addVideo fill it by
 * inserting rows or updating existing ones, and the reader methods turn each row back into a
 * CategoryClass or VideoClass. Dates go in as DATE_FORMAT text through getDateText and come back
 * through getDateTime, and a missing date is held as the text "null". A DB must be constructed
 * before any call, because the static open() uses the activity the constructor stores.
 * createDatabaseAndTable should run before the first read or write so that both tables exist. The
 * two updateVideo overloads set the viewed and favorite flags that the recent and favorite queries
 * filter on.
 */
package com.drasafen.psl.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;

import com.drasafen.psl.HomeActivity;
import com.drasafen.psl.objectclasses.CategoryClass;
import com.drasafen.psl.objectclasses.VideoClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every public method opens the shared static connection and closes it before returning; calls
 * that overlap share it. Readers return null, not an empty list, when no row matches.
 */
public class DB {
	/**
	 * Valid only while openCount is above zero; after the last close() it refers to a closed
	 * database, so code elsewhere that reads it must hold its own open() and close() pair around
	 * the use.
	 */
	public static SQLiteDatabase sqLiteDatabase;
	/** How many calls have the handle open. */
	private static int openCount;
	/**
	 * Static, so each new DB replaces the activity that every instance's open() uses to reach the
	 * database file.
	 */
	static Activity dbActivity;
	/**
	 * Last date parsed by getDateTime; null when the last text given was "null" or did not parse.
	 */
	Date date;

	public DB (Activity _activity)
	{
		// Stored in the static field because open() and close() are static and have no instance to
		// read it from.
		dbActivity=_activity;
	}

	
	private static final String DATABASE_NAME = "PSL_2.db";
	private static final String CATEGORY_TABLE = "category";
	private static final String VIDEO_TABLE = "video";
	/** Dates are stored as this text, in local time, and getDateTime reads them back. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/* Create Table Queries*/
	
	private static final String CREATE_CATEGORY_TABLE = 
			"CREATE TABLE IF NOT EXISTS "+CATEGORY_TABLE +
			"  (categoryId integer NOT NULL PRIMARY KEY, categoryTitle text NOT NULL, categoryIconurl text, categoryLastupdated DATETIME)";
	
	
	/**
	 * videoFavorited is text while isVideoLastviewed is an integer. Queries compare both with the
	 * literal 1, which still matches a stored '1' in the text column because SQLite applies the
	 * column's text affinity to the bare literal. Both date columns hold DATE_FORMAT text or the
	 * text "null".
	 */
	private static final String CREATE_VIDEO_TABLE = 
			"CREATE TABLE IF NOT EXISTS "+VIDEO_TABLE +
			"(videoId integer NOT NULL PRIMARY KEY, videoTitleEn text,videoTitleUr text,videoFavorited text,videoLastviewed DATETIME,videoLastupdated DATETIME,videoVimeoreference text,fkCategoryId integer NOT NULL,isVideoLastviewed integer NOT NULL,videoDownloadUrl text,videoThumbnail text)";
	
	
	/**
	 * Can run on every start: IF NOT EXISTS leaves existing tables and their rows untouched, so
	 * calling it twice changes nothing.
	 */
	public void createDatabaseAndTable(){
		
			open();
			try{
			sqLiteDatabase.execSQL(CREATE_CATEGORY_TABLE);
			sqLiteDatabase.execSQL(CREATE_VIDEO_TABLE);		
			}catch (Exception e){
				e.printStackTrace();
				System.out.println("db err "+ e.getMessage());
			}
			
			close();
			
	}
	
	
	
	/**
	 * Records a view: it sets isVideoLastviewed to 1 and stores lastViewed as given.
	 * getRecentlyViewedVideos sorts this text in descending order, which follows time only when
	 * the caller passes DATE_FORMAT text, because that form is fixed-width with the most
	 * significant field first. It returns true even when no row has this videoId, and false only
	 * if the statement throws; the handle is closed either way.
	 */
	public boolean updateVideo(String lastViewed, int videoId)
	{
		open();
		try
		{
			// videoId is an int, so concatenating it cannot change the statement's shape.
			// lastViewed is bound instead, and String.valueOf turns a null into the text "null",
			// the same marker getDateText writes for a missing date.
			sqLiteDatabase.execSQL("UPDATE "+ VIDEO_TABLE +" set isVideoLastviewed = 1, videoLastviewed = ? WHERE  videoId = "+videoId,
					new Object[]{String.valueOf(lastViewed)});
			close();
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			close();
			return false;
		}
	}
	
	
	/**
	 * Stores one synced video and returns true when the insert or update ran. Any exception is
	 * printed, the handle is closed, and false is returned.
	 */
	public boolean addVideo(VideoClass _video)
	{
		 open();
		try
		{
			// This branch, taken when HomeActivity.firstSyncDate == "" holds, inserts without
			// looking for an existing row. A videoId already present then violates the primary
			// key, the exception is caught, and the method returns false. The other branch selects
			// by id first and then inserts or updates.
			if(HomeActivity.firstSyncDate == "")
			{
				// Every new row starts with isVideoLastviewed at 0, whatever the object holds.
				// Text fields pass through String.valueOf, so a null title or URL is stored as the
				// text "null", just as getDateText stores a missing date.
				sqLiteDatabase.execSQL("insert into "+ VIDEO_TABLE +" (videoId, videoTitleEn, videoTitleUr, videoFavorited, videoLastviewed, videoLastupdated, videoVimeoreference, fkCategoryId, isVideoLastviewed, videoDownloadUrl, videoThumbnail ) " +
					 	   "values ( ?,?,?,?,?,?,?,?,'0',?,?)",
					 	   new Object[]{String.valueOf(_video.videoId),String.valueOf(_video.videoTitleEn),String.valueOf(_video.videoTitleUr),String.valueOf(_video.videoFavorited)
					 	   ,getDateText(_video.videoLastviewed),getDateText(_video.videoLastupdated)
					 	   ,String.valueOf(_video.videoVimeoreference),String.valueOf(_video.fkCategoryId),String.valueOf(_video.videoDownloadUrl),String.valueOf(_video.videoThumbnail)});
				System.out.println("CCC3 " );
				close();
			}
			else
			{
				// Only getCount() is read. The cursor is closed in both branches before the next
				// statement runs on the same handle.
				Cursor videoIdc2 = sqLiteDatabase.rawQuery( "SELECT * FROM video where videoId= "+_video.videoId, null );
			
			
			if(videoIdc2.getCount() == 0)
			{
				videoIdc2.close();
				sqLiteDatabase.execSQL("insert into "+ VIDEO_TABLE +" (videoId, videoTitleEn, videoTitleUr, videoFavorited, videoLastviewed, videoLastupdated, videoVimeoreference, fkCategoryId, isVideoLastviewed, videoDownloadUrl, videoThumbnail ) " +
									 	   "values ( ?,?,?,?,?,?,?,?,'0',?,?)",
									 	   new Object[]{String.valueOf(_video.videoId),String.valueOf(_video.videoTitleEn),String.valueOf(_video.videoTitleUr),String.valueOf(_video.videoFavorited)
									 	   ,getDateText(_video.videoLastviewed),getDateText(_video.videoLastupdated)
									 	   ,String.valueOf(_video.videoVimeoreference),String.valueOf(_video.fkCategoryId),String.valueOf(_video.videoDownloadUrl),String.valueOf(_video.videoThumbnail)});
				System.out.println("CCC4 " );
				close();
			}else
			{
				videoIdc2.close();
				
				// An existing row gets new titles, download URL, thumbnail and category.
				// videoFavorited, videoLastviewed, isVideoLastviewed, videoLastupdated and
				// videoVimeoreference keep their stored values, so a re-sync keeps the local
				// favorite and viewing state. The quoted videoId still matches the integer key
				// because SQLite converts the text to the column's integer affinity.
				sqLiteDatabase.execSQL("UPDATE "+ VIDEO_TABLE +" set videoTitleEn = ? , videoTitleUr = ? , videoDownloadUrl = ? , videoThumbnail = ? , fkCategoryId = "
										+_video.fkCategoryId+" WHERE  videoId = '"+_video.videoId+"'",
										new Object[]{String.valueOf(_video.videoTitleEn),String.valueOf(_video.videoTitleUr),String.valueOf(_video.videoDownloadUrl),String.valueOf(_video.videoThumbnail)});
				System.out.println("CCC5 " );
				close();
			}
			}
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
			close();
			return false;
		}
		
		
		
	}
	
	/**
	 * Searches English titles using value as the whole LIKE pattern, so the caller supplies any %
	 * or _ wildcards. For example, value "cat%" matches a title "Cats", since SQLite's LIKE
	 * ignores ASCII case by default, while "cat" alone matches only a title that is exactly "cat"
	 * in any case.
	 */
	public ArrayList<VideoClass> getAllVideos2(String value)
	{
		open();
		Cursor vc = sqLiteDatabase.rawQuery( "SELECT * FROM "+ VIDEO_TABLE +" where videoTitleEn like ?", new String[]{String.valueOf(value)} );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		if (vc .moveToFirst()) {
				
				do{
					VideoClass _video = new VideoClass();
					// Integer columns are read as text and parsed, so an id of 42 comes back as
					// "42" and then 42.
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					
				
					// Rows written by addVideo hold the text "null" for a missing date. The check
					// leaves such a field at VideoClass's default instead of calling getDateTime.
					if(!vc.getString(vc.getColumnIndex("videoLastviewed")).contains("null"))
					{
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					}
				
					if(!vc.getString(vc.getColumnIndex("videoLastupdated")).contains("null"))
					{
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					}
					
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
				}while(vc.moveToNext());
			
				// The cursor is closed before close() so that it never outlives the database
				// handle it reads from.
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	
	public ArrayList<VideoClass> getAllVideos()
	{
		open();
		// There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
		Cursor vc = sqLiteDatabase.rawQuery( "SELECT * FROM "+ VIDEO_TABLE, null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		if (vc .moveToFirst()) {
				
				do{
					VideoClass _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					
				
					if(!vc.getString(vc.getColumnIndex("videoLastviewed")).contains("null"))
					{
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					}
				
					if(!vc.getString(vc.getColumnIndex("videoLastupdated")).contains("null"))
					{
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					}
					
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	public ArrayList<VideoClass> getVideos(int categoryId)
	{
		open();
		// Lists one category's videos in ascending videoId, the same order getPreNexVideos uses to
		// find a video's neighbours.
		Cursor vc = sqLiteDatabase.rawQuery( "SELECT * FROM "+ VIDEO_TABLE +" where fkCategoryId="+categoryId+" ORDER BY videoId", null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		if (vc .moveToFirst()) {
				
				do{
					VideoClass _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					// No "null" check here; getDateTime gives null for a row with no stored date.
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
               
					System.out.println("video "+_video.videoId+" "+_video.videoTitleEn+" "+_video.videoTitleUr+" "+_video.videoFavorited+" "+_video.videoLastviewed+" "+_video.videoLastupdated+" "+_video.videoVimeoreference+" "+_video.fkCategoryId+" "+_video.videoDownloadUrl);
					
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	
	/**
	 * Returns up to three viewed videos: the one with the next higher id, the given one if it was
	 * viewed, and the one with the next lower id. With viewed ids 3, 7 and 12 and videoId 7, the
	 * result is 3, 7, 12. With videoId 12 the "next" subquery finds nothing and IFNULL turns it
	 * into 0, so the result is 7, 12.
	 */
	public ArrayList<VideoClass> getRecentPreNexVideos(int videoId)
	{
		open();
		// next, current and previous recently viewed video around videoId
		String sqlQuery ="SELECT * FROM "+ VIDEO_TABLE +" where (videoId = IFNULL((select min(videoId) from "+ VIDEO_TABLE +" where videoId > "+videoId+" and isVideoLastviewed = 1),0) or videoId = IFNULL((select videoId from "+ VIDEO_TABLE +" where videoId = "+videoId+" and isVideoLastviewed = 1),0) "
				+ "or "
				+ "videoId = IFNULL((select max(videoId) from "+ VIDEO_TABLE +" where videoId < "+videoId+" and isVideoLastviewed = 1),0)) and isVideoLastviewed = 1 order by videoId ASC,videoLastviewed DESC";
		System.out.println("sqll "+sqlQuery);
		// Rows come back ordered by id, so a missing neighbour shifts positions in the list.
		// Comparing each row's videoId with the argument, not its index, tells previous, current
		// and next apart.
		Cursor vc = sqLiteDatabase.rawQuery( sqlQuery, null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		VideoClass _video ;
		if (vc .moveToFirst()) {
				
				do{
					 _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
					
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	

	/**
	 * Runs the same three-way neighbour search as getRecentPreNexVideos, but over videos whose
	 * videoFavorited is 1. With favorites 2, 5 and 9 and videoId 4, which is not a favorite, the
	 * middle subquery yields 0 and the result is 2 and 5.
	 */
	public ArrayList<VideoClass> getFavPreNexVideos(int videoId)
	{
		open();
		// next, current and previous favorite video around videoId
		String sqlQuery ="SELECT * FROM "+ VIDEO_TABLE +" where (videoId = IFNULL((select min(videoId) from "+ VIDEO_TABLE +" where videoId > "+videoId+" and videoFavorited = 1),0) or videoId = IFNULL((select videoId from "+ VIDEO_TABLE +" where videoId = "+videoId+" and videoFavorited = 1),0) "
				+ "or "
				+ "videoId = IFNULL((select max(videoId) from "+ VIDEO_TABLE +" where videoId < "+videoId+" and videoFavorited = 1),0)) and videoFavorited = 1 order by videoId";
		System.out.println("sqll "+sqlQuery);
		Cursor vc = sqLiteDatabase.rawQuery( sqlQuery, null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		VideoClass _video ;
		if (vc .moveToFirst()) {
				
				do{
					 _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
					System.out.println("Videoidzzz "+_video.videoId);
					System.out.println("video "+videoId+" "+_video.videoId+" "+_video.videoTitleEn+" "+_video.videoTitleUr+" "+_video.videoFavorited+" "+_video.videoLastviewed+" "+_video.videoLastupdated+" "+_video.videoVimeoreference+" "+_video.fkCategoryId+" "+_video.isVideoLastviewed+" "+_video.videoDownloadUrl);
					
					
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	/**
	 * Finds neighbours inside one category: the previous and next videoId among rows of
	 * categoryId, plus the video itself when it belongs there. With ids 10, 11 and 15 in the
	 * category, videoId 11 gives 10, 11, 15, and videoId 10 gives 10, 11.
	 */
	public ArrayList<VideoClass> getPreNexVideos(int categoryId,int videoId)
	{
		open();
		// next, current and previous video of the category around videoId
		String sqlQuery ="SELECT * FROM "+ VIDEO_TABLE +" where (videoId = IFNULL((select min(videoId) from "+ VIDEO_TABLE +" where videoId > "+videoId+" and fkCategoryId = "+categoryId+"),0) or videoId = IFNULL((select videoId from "+ VIDEO_TABLE +" where videoId = "+videoId+" and fkCategoryId = "+categoryId+"),0) "
				+ "or  "
				+ "videoId = IFNULL((select max(videoId) from "+ VIDEO_TABLE +" where videoId < "+videoId+" and fkCategoryId = "+categoryId+"),0)) and fkCategoryId = "+categoryId+" ORDER BY videoId";
		
		System.out.println("sqlQuery "+sqlQuery);
		Cursor vc = sqLiteDatabase.rawQuery( sqlQuery, null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		VideoClass _video ;
		if (vc .moveToFirst()) {
				
				do{
					 _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
					System.out.println(""+_video.videoId+" "+_video.videoTitleEn+" "+_video.videoTitleUr+" "+_video.videoFavorited+" "+_video.videoLastviewed+" "+_video.videoLastupdated+" "+_video.videoVimeoreference+" "+_video.fkCategoryId+" "+_video.isVideoLastviewed);
				
	
					
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	
	/**
	 * A video enters this list only through updateVideo(String, int). Rows inserted by addVideo
	 * start unviewed, and addVideo's update leaves the flag alone.
	 */
	public ArrayList<VideoClass> getRecentlyViewedVideos()
	{
		open();
		// limit 0,20 means offset 0 and at most 20 rows: the 20 most recently viewed videos, listed
		// in videoId order as getRecentPreNexVideos steps through them.
		Cursor vc = sqLiteDatabase.rawQuery( "SELECT * FROM (SELECT * FROM "+ VIDEO_TABLE +" where isVideoLastviewed = 1 ORDER BY videoLastviewed DESC limit 0,20) ORDER BY videoId ASC", null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		if (vc .moveToFirst()) {
				
				do{
					VideoClass _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					
				
					// Every row here has isVideoLastviewed 1, but the date can still be the text
					// "null" if a view was recorded with a null lastViewed, so the check stays.
					if(!vc.getString(vc.getColumnIndex("videoLastviewed")).contains("null"))
					{
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					}
				
					if(!vc.getString(vc.getColumnIndex("videoLastupdated")).contains("null"))
					{
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					}
					
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	
	
	
	/**
	 * Lists favorites in id order. Only rows set through updateVideo(int), or inserted with
	 * videoFavorited already "1", match, and no method in this class sets the flag back.
	 */
	public ArrayList<VideoClass> getFavoriteVideos()
	{
		open();
		Cursor vc = sqLiteDatabase.rawQuery( "SELECT * FROM "+ VIDEO_TABLE +" where videoFavorited=1 order by videoId", null );
		ArrayList<VideoClass> _videos = new ArrayList<VideoClass>(); 
		if (vc .moveToFirst()) {
				
				do{
					VideoClass _video = new VideoClass();
					_video.videoId=Integer.parseInt(vc.getString(vc.getColumnIndex("videoId")));
					_video.videoTitleEn=vc.getString(vc.getColumnIndex("videoTitleEn"));
					_video.videoTitleUr=vc.getString(vc.getColumnIndex("videoTitleUr"));
					_video.videoFavorited=vc.getString(vc.getColumnIndex("videoFavorited"));
					
				
					if(!vc.getString(vc.getColumnIndex("videoLastviewed")).contains("null"))
					{
					_video.videoLastviewed = getDateTime(vc.getString(vc.getColumnIndex("videoLastviewed")));
					}
				
					if(!vc.getString(vc.getColumnIndex("videoLastupdated")).contains("null"))
					{
					_video.videoLastupdated = getDateTime(vc.getString(vc.getColumnIndex("videoLastupdated")));
					}
					
					_video.videoVimeoreference=vc.getString(vc.getColumnIndex("videoVimeoreference"));
					_video.fkCategoryId=Integer.parseInt(vc.getString(vc.getColumnIndex("fkCategoryId")));
					_video.isVideoLastviewed=Integer.parseInt(vc.getString(vc.getColumnIndex("isVideoLastviewed")));
					_video.videoDownloadUrl=vc.getString(vc.getColumnIndex("videoDownloadUrl"));
					_video.videoThumbnail=vc.getString(vc.getColumnIndex("videoThumbnail"));
					_videos.add(_video);
				}while(vc.moveToNext());
			
				vc.close();
				close();
			return _videos;	
		}
		vc.close();
		close();
			return null;
		
	}
	
	/**
	 * Marks a favorite by writing the text '1', which getFavoriteVideos and getFavPreNexVideos
	 * match with videoFavorited = 1. It returns true even when no row has this videoId; only an
	 * SQLException leads to false.
	 */
	public boolean updateVideo(int videoId){
		open();
		try{
			sqLiteDatabase.execSQL("update "+VIDEO_TABLE+" set videoFavorited = '1' where videoId = "+videoId);
			close();
			return true;
		}catch (SQLException e){
			close();
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * Adds a category by title only. categoryId is left out, so SQLite fills the INTEGER PRIMARY
	 * KEY with a new rowid, normally one above the current largest: with ids 1 to 4 present, the
	 * new row gets 5. The icon URL becomes a single space, and the update time is the current
	 * moment from getTimeStamp.
	 */
	public boolean addCategory(String title){
		open();
		try{
		sqLiteDatabase.execSQL("insert into "+CATEGORY_TABLE+" (categoryTitle, categoryIconurl, categoryLastupdated ) values ( ?,' ',?)",
				new Object[]{String.valueOf(title), getTimeStamp()});
		
		close();
		return true;
		}catch (Exception e){
		// On failure the trace is printed and control falls through to the shared close() below,
		// so the count drops exactly once on either path.
		e.printStackTrace();
		}
		close();
		return false;
	}
	
	/**
	 * Has the same insert-or-update shape as addVideo, and a duplicate id on the first branch
	 * again returns false. Unlike the video update, an existing category has every data column
	 * replaced, including categoryLastupdated.
	 */
	public boolean addCategory(CategoryClass _categoryClass)
	{
		 open();
			try
			{
				if(HomeActivity.firstSyncDate == "")
				{
					sqLiteDatabase.execSQL("insert into "+CATEGORY_TABLE+" (categoryId, categoryTitle, categoryIconurl, categoryLastupdated ) " +
							 "values ( ?,?,?,?)",
							 new Object[]{String.valueOf(_categoryClass.categoryId),String.valueOf(_categoryClass.categoryTitle),String.valueOf(_categoryClass.categoryIconurl),getDateText(_categoryClass.categoryLastupdated)});
					System.out.println("CCC " );
					close();
				}
				else
				{
				Cursor categorytitle2 = sqLiteDatabase.rawQuery( "SELECT * FROM "+ CATEGORY_TABLE +" where categoryId= "+_categoryClass.categoryId, null );
				
			
				if(categorytitle2.getCount() == 0)
				{
					categorytitle2.close();
					 System.out.println("CCC1 " );
					sqLiteDatabase.execSQL("insert into "+CATEGORY_TABLE+" (categoryId, categoryTitle, categoryIconurl, categoryLastupdated ) " +
							 "values ( ?,?,?,?)",
							 new Object[]{String.valueOf(_categoryClass.categoryId),String.valueOf(_categoryClass.categoryTitle),String.valueOf(_categoryClass.categoryIconurl),getDateText(_categoryClass.categoryLastupdated)});
					close();
				}else
				{
					categorytitle2.close();
					 System.out.println("CCC2 " );
				sqLiteDatabase.execSQL("UPDATE "+ CATEGORY_TABLE +" set categoryTitle = ? , categoryIconurl = ? , categoryLastupdated = ? WHERE  categoryId = "+_categoryClass.categoryId,
										new Object[]{String.valueOf(_categoryClass.categoryTitle),String.valueOf(_categoryClass.categoryIconurl),getDateText(_categoryClass.categoryLastupdated)});
				close();
				}

				}
				return true;
			}catch(Exception e)
			{
				e.printStackTrace();
				close();
				return false;
			}
			
			
			
		}
	
	public ArrayList<CategoryClass> getCategories()
	{
		open();
		// Sorts by title with SQLite's default binary collation, which compares byte values, so
		// uppercase comes before lowercase: "Zoo" is listed before "apple".
		Cursor cc = sqLiteDatabase.rawQuery( "SELECT * FROM "+ CATEGORY_TABLE +" ORDER BY categoryTitle", null );
		ArrayList<CategoryClass> _categories = new ArrayList<CategoryClass>(); 
		if (cc .moveToFirst()) {
				
				do{
					CategoryClass _category = new CategoryClass();
					_category.categoryId=Integer.parseInt(cc.getString(cc.getColumnIndex("categoryId")));
					_category.categoryTitle=cc.getString(cc.getColumnIndex("categoryTitle"));
					_category.categoryIconurl=cc.getString(cc.getColumnIndex("categoryIconurl"));
					// A stored "null" date is skipped here, leaving categoryLastupdated at
					// CategoryClass's default.
					if(!cc.getString(cc.getColumnIndex("categoryLastupdated")).contains("null"))
					{
					_category.categoryLastupdated = getDateTime(cc.getString(cc.getColumnIndex("categoryLastupdated")));
					}
					_categories.add(_category);
					System.out.println("title "+_category.categoryId+" "+_category.categoryTitle+" "+_category.categoryIconurl+" "+_category.categoryLastupdated+" "+cc.getString(cc.getColumnIndex("categoryLastupdated")));
				}while(cc.moveToNext());
			
				cc.close();
				close();
			return _categories;	
		}
		cc.close();
		close();
			return null;
		
	}
	
	
	/* Parses a stored date; null when the text is "null" or fails to parse */
	
	 private Date getDateTime(String stringDate) {
		 
		 System.out.println("stringDate "+stringDate);
	     // A new formatter on each call means concurrent calls never share one, which matters
	     // because SimpleDateFormat keeps internal state while it parses.
	     SimpleDateFormat dateFormat = new SimpleDateFormat(
	             DATE_FORMAT);
	     // Reset first, so that "null" text or a failed parse returns null instead of the date
	     // left by the previous call.
	     date = null;
	     // Any text containing "null" anywhere counts as missing, not only the exact word.
	     if(!stringDate.contains("null"))
			{
		     try {
				// Parses in the default time zone and is lenient by default, so an out-of-range
				// field rolls over (month 13 becomes January of the next year). Trailing text
				// after a full match is ignored rather than rejected.
				date = dateFormat.parse(stringDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			} 
			}
	        return date;
	    }
	
	private String getTimeStamp(){

		// Formats the current local time as stored, e.g. "2024-03-15 14:05:09".
		return getDateText(new Date());
	}
	
	/* Formats a date as stored; a missing date is stored as the text "null", like other fields */
	private String getDateText(Date date){
		// The pattern is zero-padded and fixed-width, with the year first, so stored texts sort in
		// the same order as the times they hold.
		return date == null ? "null" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}
	
	
	
	/*      OPEN DATABASE     */
	
	public static synchronized void open(){
		// MODE_PRIVATE opens the file privately and creates it when it is missing. Calls that
		// overlap, such as the sync and the title loading on another thread, share the open handle.
		if (openCount++ == 0)
		sqLiteDatabase = dbActivity.openOrCreateDatabase(DATABASE_NAME, Activity.MODE_PRIVATE, null);
	}
	
	/*     CLOSE DATABASE     */
	
	public static synchronized void close(){
		// The last of the overlapping calls closes the handle.
		if (--openCount == 0)
		sqLiteDatabase.close();
	}
	

}
