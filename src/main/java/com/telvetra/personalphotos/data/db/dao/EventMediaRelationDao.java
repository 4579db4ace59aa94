/*
 * Records which media belong to which event as event_id/media_id pairs in EventMediaRelation and
 * answers lookups in both directions. Reads join these pairs with the Media and Pics tables and
 * pass the cursor to MediaDAO for conversion. onImageDeleted ties the pieces together: it drops
 * one media's pair, reloads the event's remaining pictures through getMediaForEvent, and then
 * repoints, converts or deletes the event's T_TIMELINE row, reaching EventsDAO through the
 * DataManager singleton.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.common.events.EventRemovedEntirly;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventMediaRelationDao extends SqliteDAO
{
    public EventMediaRelationDao ( DataManager dataManager )
    {
        super( dataManager );
    }

    /**
     * Deletes only this one pair; any other event holding the same media keeps its row.
     */
    private void removeMediaFromEvent ( long mediaId , long eventId )
    {
        String selection = "media_id" + " =" + " ? "
                + " AND " + "event_id" + " ="
                + " ? ";

        getWritableDatabase().delete( getTableName() , selection ,
                new String[] { String.valueOf( mediaId ) , String.valueOf( eventId ) } );
    }

    /**
     * Single-row counterpart of bulkInsert; values are put by column name, so the argument order
     * does not depend on the table's column order.
     */
    public void insert ( long eventId , long mediaId )
    {

        ContentValues values = new ContentValues();
        values.put( "event_id" , eventId );
        values.put( "media_id" , mediaId );

        getWritableDatabase().insert( "EventMediaRelation" , null , values );
    }

    public void bulkInsert ( SQLiteDatabase db , List< Tuple< Long , Long > > entries )
    {

        // A null db falls back to the helper's own writable database.
        if ( db == null )
        {
            db = getWritableDatabase();
        }

        // Values are bound by position, so each tuple's first element goes into the first column,
        // event_id, and the second into media_id, following createTable's column order.
        SQLiteStatement statement = db.compileStatement(
                "INSERT OR IGNORE INTO " + "EventMediaRelation" + " VALUES (?,?)" );
        // All inserts share one non-exclusive transaction; if any step throws,
        // setTransactionSuccessful is never reached and the whole batch is rolled back.
        db.beginTransactionNonExclusive();
        try
        {
        for ( Tuple< Long , Long > media : entries )
        {

            statement.bindLong( 1 , media.getFirst() );
            statement.bindLong( 2 , media.getSecond() );
            final long id = statement.executeInsert();
            if ( id != -1 ) // -1 means the pair was ignored as a duplicate
            {
                Logger.d( "EventMediaFlow" , "inserted event id media id pair" );
            }
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        }
        finally
        {
            // endTransaction commits or rolls back depending on the success flag, and the compiled
            // statement is released on both paths.
            db.endTransaction();
            statement.close();
        }

    }

    @Override
    protected void createTable ( SQLiteDatabase dataBase )
    {
        // The UNIQUE(media_id, event_id) ON CONFLICT IGNORE constraint turns a repeated pair into
        // a no-op.
        dataBase.execSQL( "CREATE TABLE IF NOT EXISTS " + getTableName() + " ("
                + "event_id" + " INTEGER" + ","
                + "media_id" + " INTEGER" + "," + " UNIQUE" + "("
                + "media_id" + "," + "event_id"
                + ") ON CONFLICT IGNORE" + " );" + " FOREIGN KEY" + "(" + "media_id" + ") REFERENCES "
                + "Media" + "(" + "media_id" + ");" + " FOREIGN KEY" + "("
                + "media_id" + ") REFERENCES " + "Events" + "("
                + "media_id" + ");" + "CREATE_UNIQUE_INDEX " + "idx_event_id"
                + " ON " + "EventMediaRelation" + "(event_id,media_id);" );
    }

    @Override
    protected void doUpgrade ( SQLiteDatabase dataBase , int oldVer , int newVer )
    {
        // Builds the table for any database older than version 24, for example an upgrade from 23
        // to 25; IF NOT EXISTS makes a repeat call harmless.
        if ( oldVer < 24 )
        {
            createTable( dataBase );
        }
    }

    public List< Long > getDistinctMediaIdsListForAllEvents ()
    {
        List< Long > ids = new ArrayList<>();
        // DISTINCT collapses media that sit in several events, so each id appears once.
        String query = "SELECT " + "DISTINCT(" + "media_id" + ")"
                + " FROM " + getTableName();

        Cursor cursor = getReadableDatabase().rawQuery( query , null );
        if ( cursor != null )
        {
            cursor.moveToFirst();
            while ( !cursor.isAfterLast() )
            {
                ids.add( cursor.getLong( 0 ) );
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ids;
    }

    public long getEventIdByMediaId ( long mediaId )
    {
        // If the media is in several events, only the first row the query returns is used.
        String query = "SELECT event_id FROM EventMediaRelation WHERE media_id =" + mediaId;

        Cursor mediaCurser = null;
        mediaCurser = getReadableDatabase().rawQuery( query , null );
        // -1 means the media belongs to no event; onImageDeleted checks for this value.
        long ret_value = -1l;
        if ( mediaCurser != null )
        {
            // moveToNext from the initial position lands on the first row; isAfterLast is true
            // only when there are no rows.
            mediaCurser.moveToNext();

            if ( !mediaCurser.isAfterLast() )
            {
                ret_value = mediaCurser.getLong( 0 );
            }
            mediaCurser.close();
        }

        return ret_value;
    }

    public List< DisplayableMedia > getMediaForEvent ( long eventId , String mediaSources , String fileTypes )
    {
        // a null filter is treated as no filter
        boolean hasSources = mediaSources != null && !mediaSources.isEmpty();
        boolean hasFileTypes = fileTypes != null && !fileTypes.isEmpty();
        StringBuilder sb = new StringBuilder();
        // Inner joins keep only media that have both a Media row and a Pics row.
        sb.append( "SELECT " ).append( " * " ).append( " FROM " ).append( getTableName() ).append( " INNER JOIN " )
                .append( "Media" ).append( " ON " ).append( getTableName() ).append( "." )
                .append( "media_id" ).append( " =" ).append( "Media" )
                .append( "." ).append( "media_id" ).append( " INNER JOIN " )
                .append( "Pics" ).append( " ON " ).append( "Media" ).append( "." )
                .append( "media_id" ).append( " =" ).append( "Pics" )
                .append( "." ).append( "media_id" ).append( " WHERE " )
                .append( "event_id" ).append( " =" ).append( eventId );
        // Both lists are pasted verbatim into IN clauses, so each must already be a
        // comma-separated SQL list. For example, sources "1,2" and types "3" give AND
        // (Media.source IN (1,2) OR Media.file_type IN (3)), which matches media passing either
        // filter.
        if ( hasSources || hasFileTypes )
        {
            StringBuilder filterClause = new StringBuilder();
            filterClause.append( " AND " ).append( " (" );
            if ( hasSources )
            {
                filterClause.append( "Media" ).append( "." ).append( "source" )
                        .append( " IN " ).append( "(" ).append( mediaSources ).append( ")" );
            }
            if ( hasFileTypes )
            {
                if ( hasSources )
                {
                    filterClause.append( " OR " );
                }
                filterClause.append( "Media" ).append( "." ).append( "file_type" )
                        .append( " IN " ).append( "(" ).append( fileTypes ).append( ")" );
            }
            filterClause.append( ")" );
            sb.append( filterClause.toString() );
        }
        // Newest first by created_at; onImageDeleted relies on index 0 being the newest remaining
        // image.
        sb.append( " ORDER BY " ).append( "Media" ).append( "." )
                .append( "created_at" ).append( " DESC " );
        String query = sb.toString();

        Cursor cr = getReadableDatabase().rawQuery( query , null );

        List< DisplayableMedia > mediaList = MediaDAO.populateMediaCursor( cr );
        return mediaList;
    }

    @Override
    public String getTableName ()
    {
        return "EventMediaRelation";
    }

    public boolean onImageDeleted ( Context context , long mediaId )
    {
        final long eventId = getEventIdByMediaId( mediaId );
        //not part of any event
        if ( eventId == -1 )
        {
            return false;
        }
        EventsDAO eventsDAO = DataManager.getEventsDAO( context );
        Event event = eventsDAO.getEventById( eventId );
        // The pair is removed before the reload, so the refreshed image list already leaves out
        // the deleted media.
        removeMediaFromEvent( mediaId , eventId );
        if ( event != null )
        {
            List< DisplayableMedia > images_list = getMediaForEvent( eventId , null , null );
            event.setImages( images_list );
        }
        // If the event is missing or has no images left, the else branch deletes its timeline
        // entry instead.
        if ( event != null && event.getImages() != null && event.getImages().size() != 0 )
        {
            // When the deleted media was the cover, the event's T_TIMELINE row is pointed at the
            // newest remaining image.
            long eventCv = eventsDAO.getCoverIdByEventId( eventId );
            // image was cover image update timeline cover image

            if ( eventCv == mediaId )
            {
                ContentValues values = new ContentValues();
                values.put( "media_id" , event.getImages().get( 0 ).getMediaId() );
                String whereClause = "type" + "=" + MediaItemType.EVENT.ordinal()
                        + " AND " + "external_id" + "=" + eventId;
                getWritableDatabase().update( "T_TIMELINE" , values , whereClause , null );

            }
            // With one image left the row no longer stands for an event: its type becomes IMAGE
            // and external_id becomes -1, and a sticky EventRemovedEntirly also reaches
            // subscribers that register later. For example, deleting the cover of a two-image
            // event first sets media_id to the remaining image, then converts the row.
            if ( event.getImages().size() == 1 )
            {

                ContentValues values = new ContentValues();
                values.put( "type" , MediaItemType.IMAGE.ordinal() );
                values.put( "external_id" , -1 );
                String whereClause = "type" + "=" + MediaItemType.EVENT.ordinal()
                        + " AND " + "external_id" + "=" + eventId;
                getWritableDatabase().update( "T_TIMELINE" , values , whereClause , null );

                EventBus.getDefault().postSticky( new EventRemovedEntirly() );
            }

        }
        else
        {
            String whereClause = "type" + "=" + MediaItemType.EVENT.ordinal() + " AND "
                    + "external_id" + "=" + eventId;
            getWritableDatabase().delete( "T_TIMELINE" , whereClause , null );
        }
        // True whenever the media belonged to an event, whichever timeline branch ran.
        return true;
    }

    /**
     * Removes every pair for the event in one delete; media rows and timeline entries are left as
     * they are.
     */
    public void removeEventMedias ( int eventId )
    {
        StringBuilder where = new StringBuilder();
        where.append( "event_id" ).append( " = ? " );
        getWritableDatabase().delete( getTableName() , where.toString() , new String[] { String.valueOf( eventId ) } );

    }
}
