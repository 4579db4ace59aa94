/*
 * Keeps one process-wide SQLite helper for the Main.db database and hands out the table DAOs it
 * owns. The private constructor builds every DAO with this helper, and the static getters reach
 * them through the lazily created singleton, so the Context of the first call is the one the
 * helper keeps. Schema work is delegated: onCreate and onUpgrade call each DAO's createTable or
 * doUpgrade on the database the framework passes in. removeDeletedMediaFromDB combines several
 * DAOs to purge media together with their faces, person links, cover photos and transfer rows. Two
 * further methods empty the tables in place without dropping them.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.telvetra.personalphotos.common.IManager;
import com.telvetra.personalphotos.data.db.contracts.PictureMetaContract;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IManager so a start/stop lifecycle can drive it; only stopServices does any work.
 */
public class DataManager extends SQLiteOpenHelper implements IManager
{

    /**
     * Created on first use by getInstance and kept for the rest of the process; stopServices
     * closes the database but leaves this reference set.
     */
    private static DataManager sInstance;

    private TagsDAO            tagsDAO;

    /**
     * Like every static DAO getter here, this creates the singleton on first use, so any of them
     * can be the call that fixes the helper's Context.
     */
    public static EventMediaRelationDao getEventMediaRelationDAO ( Context pContext )
    {
        return getInstance( pContext ).eventMediaRelationDAO;
    }

    public static MediaDAO getMediaDAO ( Context pContext )
    {
        return getInstance( pContext ).mediaDAO;
    }

    private MediaDAO mediaDAO;

    private PicDAO   picDAO;

    private VideoDAO videoDAO;

    public static PictureTransferableDAO getPictureTransferableDAO ( Context pContext )
    {
        return getInstance( pContext ).pictureTransferableDAO;
    }

    private TaggedPicsDAO               taggedPicsDAO;

    private CategoriesDAO               categoriesDAO;

    private PicsMetaDAO                 picsMetaDAO;

    private RecentSearchesDAO           recentSearchDAO;

    private RecentResponsesDAO          responsesDAO;

    private PersonalizedQuickLinksDAO   personalizedQuickLinksDAO;

    private TimelineDAO                 timelineDAO;

    private NearDuplicateDao            nearDuplicateDAO;

    private MatchSourcesDAO             matchSourcesDAO;

    private EventsDAO                   eventsDAO;

    private EventMediaRelationDao       eventMediaRelationDAO;

    private FacesDAO                    facesDAO;

    private FacePictureDAO              facePictureDAO;

    private PersonDAO                   personDAO;

    private PersonPhotoDAO              personPhotoDAO;

    private PictureTransferableDAO	pictureTransferableDAO;

    private DataManager(final Context pContext)
    {
        // Database file Main.db at schema version 25; on first open SQLiteOpenHelper compares this
        // number with the stored version to choose onCreate or onUpgrade, so a schema change only
        // reaches existing installs when this number is raised.
        super( pContext , "Main.db" , null , 25 );
        // setWriteAheadLoggingEnabled exists only from API 16, so older devices keep the default
        // journal mode.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            setWriteAheadLoggingEnabled( true );
        }
        // Every DAO is assigned here, before any database access, because onCreate and onUpgrade
        // call into them when the helper first opens the file.
        tagsDAO = new TagsDAO( this );
        mediaDAO = new MediaDAO( this );
        picDAO = new PicDAO( this );
        videoDAO = new VideoDAO( this );
        taggedPicsDAO = new TaggedPicsDAO( this );
        categoriesDAO = new CategoriesDAO( this );
        picsMetaDAO = new PicsMetaDAO( this );
        recentSearchDAO = new RecentSearchesDAO( this );
        responsesDAO = new RecentResponsesDAO( this );
        personalizedQuickLinksDAO = new PersonalizedQuickLinksDAO( this );
        timelineDAO = new TimelineDAO( this );
        nearDuplicateDAO = new NearDuplicateDao( this );
        matchSourcesDAO = new MatchSourcesDAO( this );
        eventsDAO = new EventsDAO( this );
        eventMediaRelationDAO = new EventMediaRelationDao( this );
        facesDAO = new FacesDAO( this );
        facePictureDAO = new FacePictureDAO( this );
        personDAO = new PersonDAO( this );
        personPhotoDAO = new PersonPhotoDAO( this );
        pictureTransferableDAO = new PictureTransferableDAO( this );
    }

    public static EventsDAO getEventsDAO ( Context pContext )
    {
        return getInstance( pContext ).eventsDAO;
    }

    public static FacePictureDAO getFacePictureDAO ( Context pContext )
    {
        return getInstance( pContext ).facePictureDAO;
    }

    public static FacesDAO getFacesDAO ( Context pContext )
    {
        return getInstance( pContext ).facesDAO;
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers over the same file; later
     * calls ignore their Context and return the existing instance.
     */
    public static synchronized DataManager getInstance ( final Context pContext )
    {
        if ( null == sInstance )
        {
            sInstance = new DataManager( pContext );
        }
        return sInstance;
    }

    public static MatchSourcesDAO getMatchSourcesDAO ( Context context )
    {
        return getInstance( context ).matchSourcesDAO;
    }

    public static PicsMetaDAO getMetaDAO ( final Context pContext )
    {
        return getInstance( pContext ).picsMetaDAO;
    }

    public static NearDuplicateDao getNearDuplicateDao ( Context context )
    {
        return getInstance( context ).nearDuplicateDAO;
    }

    public static PersonDAO getPersonDAO ( Context pContext )
    {
        return getInstance( pContext ).personDAO;
    }

    public static PersonPhotoDAO getPersonPhotoDAO ( Context pContext )
    {
        return getInstance( pContext ).personPhotoDAO;
    }

    public static PersonalizedQuickLinksDAO getPersonalizedQuickLinksDAO ( final Context pContext )
    {
        return getInstance( pContext ).personalizedQuickLinksDAO;
    }

    public static PicDAO getPicDAO ( final Context pContext )
    {
        return getInstance( pContext ).picDAO;
    }

    public static RecentSearchesDAO getRecentSearchDAO ( final Context pContext )
    {
        return getInstance( pContext ).recentSearchDAO;
    }

    public static TaggedPicsDAO getTaggedPicsDAO ( final Context pContext )
    {
        return getInstance( pContext ).taggedPicsDAO;
    }

    public static TagsDAO getTagsDAO ( final Context pContext )
    {
        return getInstance( pContext ).tagsDAO;
    }

    public static TimelineDAO getTimelineDAO ( final Context pContext )
    {
        return getInstance( pContext ).timelineDAO;
    }

    public static VideoDAO getVideoDAO ( final Context pContext )
    {
        return getInstance( pContext ).videoDAO;
    }

    /**
     * The version 1 schema is not migrated: its three tables are dropped with their data and the
     * whole current schema is created in their place.
     */
    private void handleV1Upgrade ( final SQLiteDatabase pDb )
    {
        pDb.execSQL( "DROP TABLE IF EXISTS Albums" );
        pDb.execSQL( "DROP TABLE IF EXISTS Pictures" );
        pDb.execSQL( "DROP TABLE IF EXISTS Albums_Pictures" );
        onCreate( pDb );
    }

    /**
     * Class-level lock: two cleanups cannot interleave their face, person and cover-photo updates.
     * Every entry in the list is treated as deleted and purged.
     */
    public static synchronized HashMap< String , Long > removeDeletedMediaFromDB ( Context context,
            List< DisplayableMedia > mediaToPurge )
    {
        // The result is whatever MediaDAO.removeDeletedMedia returns for the full list; the face,
        // person and transfer cleanup below all runs before that final call.
        MediaDAO mediaDAO = DataManager.getMediaDAO( context );
        PersonDAO personDAO = getPersonDAO( context );
        PersonPhotoDAO personPhotoDAO = getPersonPhotoDAO( context );
        FacesDAO facesDAO = getFacesDAO( context );

        List< DisplayableMedia > deletedMedias = new ArrayList<>();
        // Works in chunks of 50, so 120 items give batches of 50, 50 and 20; the empty-person
        // sweep and the transfer-row delete run once after each batch.
        List< List< DisplayableMedia > > partitions = Lists.partition( mediaToPurge , 50 );
        for ( List< DisplayableMedia > partition : partitions )
        {
            List< Long > listOfDeletedMediaIDs = new ArrayList<>();
            for ( DisplayableMedia media : partition )
            {
                long mediaId = media.getMediaId();
                // Faces and persons are read before removeAllByMediaId below, because the cover
                // check needs the face files of this media.
                List< Face > listOfFacesFromMediaId = DataManager.getFacesDAO( context ).selectAllByMediaId( mediaId );
                List< Person > listOfPersons = DataManager.getPersonDAO( context ).selectAllForMediaId( mediaId );
                List< String > stringsOfFacesUri = new ArrayList<>();
                for ( Face f : listOfFacesFromMediaId )
                {
                    // Face URIs become absolute paths under the app's files directory so they can
                    // be compared with the stored cover photo path.
                    stringsOfFacesUri.add( context.getFileStreamPath( f.getUri() ).getPath() );
                }
                for ( Person p : listOfPersons )
                {
                    // Only a person whose cover is one of this media's face files needs a new
                    // cover.
                    if ( stringsOfFacesUri.contains( p.getCoverPhoto() ) )
                    {
                        List< PersonPhoto > listOfPersonPhotos = personPhotoDAO.selectByPersonId( p.getPersonId() );
                        String path = null;
                        // Picks the first linked photo whose face path differs from the current
                        // cover. If every path matches, path ends on the last one; if there are no
                        // linked photos it stays null; updateCoverPhoto receives that value.
                        for ( PersonPhoto pp : listOfPersonPhotos )
                        {
                            path = context.getFileStreamPath( facesDAO.getByFId( pp.getFaceId() ).getUri() ).getPath();
                            if ( !path.equals( p.getCoverPhoto() ) )
                            {
                                break;
                            }
                        }
                        personDAO.updateCoverPhoto( p.getPersonId() , path );
                    }
                }
                // Face and person-photo rows are removed only after the new cover is chosen; the
                // Media row itself waits for removeDeletedMedia at the end.
                DataManager.getFacesDAO( context ).removeAllByMediaId( mediaId );
                personPhotoDAO.removeAllByMediaId( mediaId );
                deletedMedias.add( media );
                listOfDeletedMediaIDs.add( mediaId );
            }
            // Any person in the list returned for view type 0 whose photo list is now empty is
            // removed.
            List< Person > all_persons = personDAO.selectAllWithPhotosByViewType( 0 , null , null );
            for ( Person p : all_persons )
            {
                if ( p.getPersonPhotoList().isEmpty() )
                {
                    personDAO.remove( p.getPersonId() );
                }
            }
            // Transfer rows for the whole batch go in one call, using the ids collected in this
            // batch.
            DataManager.getPictureTransferableDAO(context).removeByMediaId(listOfDeletedMediaIDs);
        }
        return mediaDAO.removeDeletedMedia( deletedMedias , context );
    }

    /**
     * Deletes rows from the listed tables in this order through the helper's writable database and
     * keeps their schema. There is no catch here, so an exception reaches the caller.
     */
    public void deleteAllItemsFromTables(SQLiteDatabase database) {
        this.getWritableDatabase().delete("TagdPics", null, null);
        this.getWritableDatabase().delete("Cat", null, null);
        this.getWritableDatabase().delete(PictureMetaContract.TABLE_NAME, null, null);
        this.getWritableDatabase().delete("Tags", null, null);
        this.getWritableDatabase().delete("Pics", null, null);
        this.getWritableDatabase().delete("Videos", null, null);
        this.getWritableDatabase().delete("Near_Duplicate", null, null);
        this.getWritableDatabase().delete("Events", null, null);
        this.getWritableDatabase().delete("T_TIMELINE", null, null);
        this.getWritableDatabase().delete("Media", null, null);
        this.getWritableDatabase().delete("Searches", null, null);
        this.getWritableDatabase().delete("personalized_quick_links", null, null);
        this.getWritableDatabase().delete("faces", null, null);
        this.getWritableDatabase().delete("facepicture", null, null);
        this.getWritableDatabase().delete("Person", null, null);
        this.getWritableDatabase().delete("person_photo", null, null);
        this.getWritableDatabase().delete("picture_transferable", null, null);
    }

    @Override
    public void onCreate ( final SQLiteDatabase pDb )
    {
        // SQLiteOpenHelper runs onCreate inside its own transaction, so a failing createTable
        // leaves no partial schema behind.
        pictureTransferableDAO.createTable(pDb);
        tagsDAO.createTable( pDb );
        mediaDAO.createTable( pDb );
        picDAO.createTable( pDb );
        videoDAO.createTable( pDb );
        taggedPicsDAO.createTable( pDb );
        categoriesDAO.createTable( pDb );
        picsMetaDAO.createTable( pDb );
        recentSearchDAO.createTable( pDb );
        responsesDAO.createTable( pDb );
        personalizedQuickLinksDAO.createTable( pDb );
        timelineDAO.createTable( pDb );
        nearDuplicateDAO.createTable( pDb );
        matchSourcesDAO.createTable( pDb );
        eventsDAO.createTable( pDb );
        eventMediaRelationDAO.createTable( pDb );
        facesDAO.createTable( pDb );
        facePictureDAO.createTable( pDb );
        personDAO.createTable( pDb );
        personPhotoDAO.createTable( pDb );
    }

    @Override
    public void onOpen ( SQLiteDatabase db )
    {
        super.onOpen( db );

        // foreign key constraints are disabled by default: enable them
        if ( !db.isReadOnly() )
        {
            // Runs only on writable connections; foreign key enforcement in SQLite is set per
            // connection, so it has to be turned on each time a database is opened.
            db.execSQL( "PRAGMA foreign_keys=ON;" );
        }
    }

    @Override
    public void onUpgrade ( final SQLiteDatabase pDb , final int pOldVersion , final int pNewVersion )
    {
        // A version 1 database is rebuilt from scratch and the per-DAO steps are skipped, because
        // onCreate already produces the current schema.
        if ( 1 == pOldVersion )
        {
            handleV1Upgrade( pDb );
            return;
        }
        // For any other old version, both version numbers go to each DAO, which decides which
        // steps apply; EventMediaRelationDao, for example, creates its table only when the old
        // version is below 24.
        pictureTransferableDAO.doUpgrade(pDb , pOldVersion , pNewVersion);
        tagsDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        mediaDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        picDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        videoDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        taggedPicsDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        categoriesDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        picsMetaDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        recentSearchDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        responsesDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        personalizedQuickLinksDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        timelineDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        nearDuplicateDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        matchSourcesDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        eventMediaRelationDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        eventsDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        facesDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        facePictureDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        personDAO.doUpgrade( pDb , pOldVersion , pNewVersion );
        personPhotoDAO.doUpgrade( pDb , pOldVersion , pNewVersion );

    }

    /**
     * Clears the same tables as deleteAllItemsFromTables plus MatchSources. A failure is printed
     * and swallowed, so the tables after the failing one keep their rows.
     */
    public void removeAllItems ()
    {
        try
        {
            getWritableDatabase().delete( "TagdPics" , null , null );
            getWritableDatabase().delete( "Cat" , null , null );
            getWritableDatabase().delete( PictureMetaContract.TABLE_NAME , null , null );
            getWritableDatabase().delete( "Tags" , null , null );
            getWritableDatabase().delete( "Pics" , null , null );
            getWritableDatabase().delete( "Videos" , null , null );
            getWritableDatabase().delete( "T_TIMELINE" , null , null );
            getWritableDatabase().delete( "Media" , null , null );
            getWritableDatabase().delete( "Searches" , null , null );
            getWritableDatabase().delete( "personalized_quick_links" , null , null );
            getWritableDatabase().delete( "Near_Duplicate" , null , null );
            getWritableDatabase().delete( "MatchSources" , null , null );
            getWritableDatabase().delete( "Events" , null , null );
            getWritableDatabase().delete( "faces" , null , null );
            getWritableDatabase().delete( "facepicture" , null , null );
            getWritableDatabase().delete( "Person" , null , null );
            getWritableDatabase().delete( "person_photo" , null , null );
            getWritableDatabase().delete( "picture_transferable" , null , null );

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void startServices ( final Context pContext )
    {
    }

    @Override
    public void stopServices ( final Context pContext )
    {
        // Closes the helper's database while the singleton stays, so later getters still return
        // this same instance.
        close();
    }
}
