/*
 * Shows a Sonos device's music search results and the user's own music inside the PagerMusicPlayer
 * activity, using one list of DeviceInfo rows whose id string tells playItem what each row stands
 * for. Each row keeps a display name in status and an image URL in name, and clicks match rows
 * back to library objects by that pair. A click either refills the list from the search result,
 * starts a background lookup on this fragment's thread pool, or opens a dialog that plays the item
 * or adds it to the Sonos queue. Before a drill-down the current rows are copied to previousItems
 * so restorePreviousItems can go back one level. Clicks and searches first compare the Spotify
 * token expiry with the clock, and when it has passed they ask the activity for a refresh instead
 * of acting.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.MusicServiceListViewAdapter;
import mobile.alfred.com.alfredmobile.adapter.MusicUserSongsListViewAdapter;
import mobile.alfred.com.alfredmobile.adapter.SonosDialogListAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosAddSongToQueue;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

/**
 * Must be hosted by a PagerMusicPlayer that also implements OnFragmentInteractionListener:
 * onCreateView casts getActivity() to the first and onAttach to the second, and either cast throws
 * ClassCastException otherwise.
 */
public class SonosSearchFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDetach; nothing else in this class reads it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built in onCreateView and shut down in onDestroy; every lookup and queue task started here
     * runs on it, so clearing taskQueue drops the ones that have not started yet.
     */
    private Executor executor;
    private SearchView searchView;
    private MusicServiceListViewAdapter adapter;
    /**
     * Backing list of adapter: it is cleared and refilled in place, never reassigned, which keeps
     * the adapter bound to the same object, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<DeviceInfo> items;
    private PagerMusicPlayer player;
    private ListView songListView;
    private MusicUserSongsListViewAdapter userSongsAdapter;
    /**
     * Holds either the text of a search submitted while the token was expired, or the "@#@" prefix
     * plus a category label, and is handed out through getLastQuery.
     */
    private String lastQuery;
    /**
     * Work queue of the pool, bounded at 80; playItem and openCategory clear it before starting
     * new work so older lookups that have not begun are discarded.
     */
    private BlockingQueue<Runnable> taskQueue;
    private User user;
    /**
     * The three fixed rows of userSongListView; openCategory switches on these exact strings, so a
     * label changed here must be changed there too.
     */
    private ArrayList<String> menuLabels;
    private ListView userSongListView;
    /**
     * Item the open play dialog acts on; each showPlayDialog call overwrites it and the dialog's
     * click handler reads it.
     */
    private SongItem mediaItem;
    /**
     * Tracks last given to showArtistTracks; buildMediaItem searches them when a track_artist row
     * is clicked.
     */
    private ArrayList<Track> artistTracks;
    /**
     * Tracks last given to showAlbumTracks; buildMediaItem searches them for track_album rows.
     */
    private ArrayList<Track> albumTracks;
    private ArrayList<Track> playlistTracks;
    /**
     * Snapshot of player.getMusicSearchResult(), taken again in loadRootItems and on each playItem
     * click.
     */
    private MusicSearchResult library;
    /**
     * Album chosen in playItem's album case; showAlbumTracks uses its image URL and the album play
     * dialog its name, URI and image.
     */
    private SpotifyAlbum selectedAlbum;
    private ArrayList<Track> trackList;
    private ArrayList<Playlist> playlists;
    /**
     * Set by the playlist and playlist_saved cases; showPlaylistTracks and the playlist play
     * dialog read it.
     */
    private Playlist selectedPlaylist;
    private ProgressDialog progressDialog;
    /**
     * Copy of items taken just before a drill-down; restorePreviousItems puts it back and sets it
     * to null, so only one level back is kept.
     */
    private ArrayList<DeviceInfo> previousItems;
    /**
     * Position of the last clicked row in songListView; the dialog's Play option uses it to find
     * that row's view.
     */
    private int selectedIndex;


    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment SonosSearchFragment.
     */
    public static SonosSearchFragment newInstance() {
        SonosSearchFragment fragment = new SonosSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SonosSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment take part in the options menu so onCreateOptionsMenu adds the search
        // action; invalidating asks the activity to rebuild its menu now.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_search_music, container, false);
        // Every later call to the activity goes through this field, and the cast throws
        // ClassCastException under any other host.
        player = (PagerMusicPlayer) getActivity();

        player.showTitle("Sonos");
        // Bounded so the pool can grow past its core size, and kept in a field so other methods
        // can clear pending work.
        taskQueue = new LinkedBlockingQueue<>(80);
        // The pool starts up to 60 threads before anything is queued, then queues up to 80 tasks,
        // then grows to 80 threads. With 80 running and 80 waiting, the 161st task is rejected by
        // ThreadPoolExecutor's default policy with RejectedExecutionException. Idle threads,
        // core ones included, end after 10 seconds.
        ThreadPoolExecutor pool=new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, taskQueue);
        pool.allowCoreThreadTimeOut(true);
        executor=pool;
        songListView= v.findViewById(R.id.song_listView);
        userSongListView= v.findViewById(R.id.usersong_listView);
        items=new ArrayList<DeviceInfo>();

        menuLabels = new ArrayList<String>();
        menuLabels.add("Your playlists");
        menuLabels.add("Your songs");
        menuLabels.add("Queue list");

        // The user id from the app container is passed to every lookup task started here.
        user=((GideonApplication)getActivity().getApplication()).getContainer().getUser();
        // Runs before the adapter is built so the first display already holds the root rows; it
        // needs player, set above.
        loadRootItems();
        // The adapter receives the items list itself, so later in-place changes show after
        // notifyDataSetChanged.
        adapter=new MusicServiceListViewAdapter(player,android.R.layout.simple_list_item_1,items);
        userSongsAdapter=new MusicUserSongsListViewAdapter(player,android.R.layout.simple_list_item_1,menuLabels);
        songListView.setAdapter(adapter);
        userSongListView.setAdapter(userSongsAdapter);

        songListView.setFastScrollEnabled(true);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Stored before playItem so the dialog's Play option can later find this row.
                selectedIndex = position;

                playItem(position);
            }
        });

        userSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                long date = System.currentTimeMillis();
                Date d = new Date(date);

                // The expiry string is parsed as a number of epoch milliseconds and compared with
                // currentTimeMillis below; a non-numeric value throws NumberFormatException out of
                // this handler.
                long dateToken = Long.parseLong(player.getSpotifyAccount().getExpires());

                Date dToken = new Date(dateToken);



                String category = menuLabels.get(position);



                Log.d("SPOTIFY DATE",d+" "+dToken+" "+player.getSpotifyAccount().getExpires());

                // Set before the expiry check, so getLastQuery returns the category on both paths;
                // the "@#@" prefix tells it apart from typed search text stored by
                // onQueryTextSubmit.
                lastQuery = "@#@"+category;
                // the Spotify token has expired: refresh it before opening the category
                if (date >= Long.parseLong(player.getSpotifyAccount().getExpires())) {

                    // With an expired token the category is not opened here; only the refresh is
                    // requested, with the same code that onQueryTextSubmit passes.
                    player.updateSpotify(1338);
                } else {
                    openCategory(category);
                }
            }
        });


        // The search box belongs to the activity layout rather than this fragment's view, so its
        // text, collapse state and focus are reset each time the view is built.
        searchView = player.findViewById(R.id.searchView);

        searchView.setVisibility(View.VISIBLE);
        searchView.setQuery("",false);
        if(!searchView.isIconified())  searchView.setIconified(true);
        searchView.clearFocus();


        // The inner text field and icons are found by support library ids so the text and hint can
        // be drawn white and both icons replaced.
        SearchView.SearchAutoComplete searchText = searchView.findViewById(android.support.design.R.id.search_src_text);
        searchText.setTextColor(Color.parseColor("#ffffff"));
        searchText.setHintTextColor(Color.parseColor("#ffffff"));

        ImageView searchIcon = searchView.findViewById(android.support.design.R.id.search_mag_icon);
        ImageView closeIcon = searchView.findViewById(android.support.design.R.id.search_close_btn);
        searchIcon.setImageResource(R.drawable.search);
        closeIcon.setImageResource(R.drawable.ic_close);


        // The font tag in Html.fromHtml gives the hint its light gray color.
        searchView.setQueryHint(Html.fromHtml("<font color = #F1F1F1>" + getResources().getString(R.string.search) + "</font>"));

        return  v;
    }

    /**
     * Opens one of the three menuLabels entries; any other string matches no case and does
     * nothing. The two lookups show a progress message and start a task with the user, music
     * source and device ids, while the queue list is shown by the activity.
     */
    public void openCategory(String category){


        // Removes lookups still waiting in the queue; tasks already running are not stopped.
        taskQueue.clear();

        switch (category){
            case "Your playlists":
                player.showProgress(getResources().getString(R.string.wait_a_moment));
                // Only the playlists lookup also passes the Spotify account's additional id.
                new UserPlaylistsTask(player, user.getId(),player.getMusicSource(),player.getDevice().getId(),player.getSpotifyAccount().getAdditionalId()).executeOnExecutor(executor);

                break;
            case "Your songs":
                player.showProgress(getResources().getString(R.string.wait_a_moment));

                new GetSavedTracksTask(player,user.getId(),player.getMusicSource(),player.getDevice().getId()).executeOnExecutor(executor);
                break;

            case "Queue list":
                player.showQueuePage();
                break;

        }
    }

    /**
     * Acts on the row at position in items by its id string: track rows open the play dialog,
     * album, artist and playlist rows start a lookup for their tracks, and show_ rows list a whole
     * section of library. Rows with id "special" or any other unlisted id match no case and do
     * nothing.
     */
    public void playItem(int position){

        long date = System.currentTimeMillis();

        long dateToken = Long.parseLong(player.getSpotifyAccount().getExpires());

        Log.d("SPOTIFY DATE"," "+date+" "+player.getSpotifyAccount().getExpires());

        // the Spotify token has expired: refresh it before playing
        if (date >= Long.parseLong(player.getSpotifyAccount().getExpires())) {

            // When expired, the click only requests a refresh, with a code different from the
            // category and search paths, and the row is not acted on.
            player.updateSpotify(1337);
        } else {

            // The position must index items; one out of range throws IndexOutOfBoundsException.
            DeviceInfo item = items.get(position);
            final Container container = ((GideonApplication) getActivity().getApplication()).getContainer();

            // Read again on every click so the cases below use the activity's current search
            // result.
            library = player.getMusicSearchResult();
            if(library != null) Log.d("RI ISCRIVO", "oclick " + library.getPlaylists());
            else Log.d("RI ISCRIVO", "oclick null ");


            final User user = container.getUser();
            // Discards lookups queued by earlier clicks that have not started yet.
            taskQueue.clear();

            switch (item.getId())
            {
                case "track":
                    // Rows with id track are matched by name and image URL against the search
                    // result's tracks.
                    showPlayDialog(item,library.getTracks(),"track");
                    break;
                case "all_track_album":
                    // The album kind builds the dialog item from selectedAlbum, so albumTracks is
                    // not searched here.
                    showPlayDialog(item, albumTracks, "album");
                    break;
                case "track_album":
                    //add the track only
                    showPlayDialog(item,albumTracks,"track");
                    break;
                case "album":
                    //get the album
                    previousItems = new ArrayList(items);

                    List<SpotifyAlbum> albums = library.getAlbums();

                    selectedAlbum = null;

                    if(albums != null) {

                        // Rows are matched back to library objects by name plus image URL. If
                        // several match, the last one wins; if none match, selectedAlbum stays
                        // null and no task is started.
                        for (SpotifyAlbum a : albums) {

                            if (item.getStatus().equals(a.getName()) && TextUtils.equals(item.getName(), a.getImageUrl())) {
                                selectedAlbum = a;
                            }
                        }


                        taskQueue.clear();
                        if (selectedAlbum != null) {
                            player.showProgress(player.getResources().getString(R.string.wait_a_moment));
                            new AlbumTracksTask(player, player.getMusicSource(), player.getDevice().getId(), user.getId(), selectedAlbum).executeOnExecutor(executor);
                        }
                    } else {
                        Log.e("SearchMusic", "albums null");
                    }
                    break;
                case "artist":
                    previousItems = new ArrayList(items);
                    List<SpotifyArtist> artists = library.getArtists();
                    SpotifyArtist currentArtist = null;
                    // A null artists list throws in the loop; the catch logs it and the click then
                    // does nothing.
                    try {

                        // Same rule as the album case: name plus image URL, last match wins, and
                        // no match starts no task.
                        for(SpotifyArtist a : artists){
                            if(item.getStatus().equals(a.getName()) && TextUtils.equals(item.getName(), a.getImageUrl())) currentArtist = a;
                        }
                        taskQueue.clear();
                        if(currentArtist != null) {
                            player.showProgress(player.getResources().getString(R.string.wait_a_moment));
                            new ArtistTracksTask(player,user.getId(),currentArtist.getArtistId(),player.getMusicSource(),player.getDevice().getId()).executeOnExecutor(executor);
                        }
                    }
                    catch(Exception e){
                        Log.e("Exception Sonos",""+e.getMessage());
                    }
                    break;


                case "playlist":
                    previousItems = new ArrayList(items);
                    List<Playlist> playlists = library.getPlaylists();
                    if(playlists != null) {
                        selectedPlaylist = null;


                        for(Playlist p : playlists){

                            if(item.getStatus().equals(p.getName()) && TextUtils.equals(item.getName(), p.getImageUrl()))  selectedPlaylist = p;
                        }


                        taskQueue.clear();
                        if(selectedPlaylist != null) {
                            player.showProgress(player.getResources().getString(R.string.wait_a_moment));
                            // The playlist lookup needs both the owner and the playlist id of the
                            // matched playlist.
                            new PlaylistTracksTask(player,player.getMusicSource(),player.getDevice().getId(),user.getId(),selectedPlaylist.getOwner(),selectedPlaylist.getPlaylistId()).executeOnExecutor(executor);
                        }
                    }
                    else Log.e("SearchMusicService","playlist null");
                    break;
                case "playlist_saved":
                    // Rows from showPlaylists carry the owner in kind and the playlist id in
                    // label, so the lookup below uses them directly; this loop only sets
                    // selectedPlaylist by name, last match winning, and items is not saved to
                    // previousItems here.
                    for(Playlist p : library.getPlaylists()){
                        if(p.getName().equals(item.getStatus())) selectedPlaylist = p;
                    }
                    new PlaylistTracksTask(player,player.getMusicSource(),player.getDevice().getId(),container.getUser().getId(),item.getKind(),item.getLabel()).executeOnExecutor(executor);
                    break;
                case "show_tracks":
                    previousItems = new ArrayList(items);
                    List<Track> tracks = library.getTracks();
                    // Replaces the rows with one per search result track, each with id track so a
                    // click goes to the track case.
                    items.clear();
                    for(Track t : tracks){
                        DeviceInfo i = new DeviceInfo();
                        i.setStatus(t.getName());
                        i.setId("track");
                        i.setName(t.getAlbumImgUrl());
                        items.add(i);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "show_playlist":
                    previousItems = new ArrayList(items);
                    List<Playlist> playlistsList = library.getPlaylists();
                    // Lists every playlist of the search result with id playlist, so a click
                    // starts that playlist's lookup.
                    items.clear();
                    for(Playlist p : playlistsList){
                        DeviceInfo i = new DeviceInfo();
                        i.setStatus(p.getName());
                        i.setId("playlist");
                        i.setName(p.getImageUrl());
                        items.add(i);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "show_albums":
                    previousItems = new ArrayList(items);
                    List<SpotifyAlbum> albumsList = library.getAlbums();
                    // Lists every album with id album, so a click starts the album lookup.
                    items.clear();
                    for(SpotifyAlbum a : albumsList){
                        DeviceInfo i = new DeviceInfo();
                        i.setStatus(a.getName());
                        i.setId("album");
                        i.setName(a.getImageUrl());
                        items.add(i);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "show_artists":
                    previousItems = new ArrayList(items);
                    List<SpotifyArtist> artistsList = library.getArtists();
                    // Lists every artist with id artist, so a click starts the artist lookup.
                    items.clear();
                    for(SpotifyArtist a : artistsList){
                        DeviceInfo i = new DeviceInfo();
                        i.setStatus(a.getName());
                        i.setId("artist");
                        i.setName(a.getImageUrl());
                        items.add(i);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case "all_track_playlist":
                    // The playlist kind plays selectedPlaylist as a whole; the list passed in is
                    // not read for that kind.
                    showPlayDialog(item, playlistTracks, "playlist");
                    break;
                case "track_playlist":
                    showPlayDialog(item, playlistTracks, "track");
                    break;
                case "track_artist":
                    // Matches the row against the tracks last shown for an artist.
                    showPlayDialog(item,artistTracks,"track");
                    break;

            }


        }

    }

    /**
     * Builds mediaItem for the given kind and shows a dialog with its art, title and author above
     * a list of actions. The track kind matches one track from listToCheck, while playlist and
     * album take selectedPlaylist or selectedAlbum whole and leave out Play, so only queueing is
     * offered. A null kind counts as track; any other kind leaves mediaItem from the previous
     * call.
     */
    private void showPlayDialog(final DeviceInfo item, List<Track> listToCheck, String kind) {
        boolean single = true;

        if(kind == null) kind = "track";

        switch(kind){
            case "track":
                // buildMediaItem returns an empty SongItem when no track matches, so the dialog
                // then shows no title or author.
                mediaItem = buildMediaItem(item,listToCheck);
                break;
            case "playlist":
                    mediaItem = new SongItem();
                    mediaItem.setSongTitle(selectedPlaylist.getName());
                    mediaItem.setUri(selectedPlaylist.getUri());
                    // The image URL becomes the item's formatted URI, which the art code below
                    // loads.
                    mediaItem.setFormattedUri(Uri.parse(selectedPlaylist.getImageUrl()));
                single = false;
                break;
            case "album":
                mediaItem = new SongItem();
                mediaItem.setSongTitle(selectedAlbum.getName());
                mediaItem.setUri(selectedAlbum.getUri());
                mediaItem.setFormattedUri(Uri.parse(selectedAlbum.getImageUrl()));
                single = false;
                break;
        }

        Log.d("aaaaa", "" + kind);

        LayoutInflater inflater = LayoutInflater.from(player);
        // Inflated with no parent because the AlertDialog takes the view through setView at the
        // end.
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.play_sonos_dialog, null);
        ListView lv = (ListView) v.findViewById(R.id.listViewSonosDialog);

        final CustomTextViewRegular titleView = (CustomTextViewRegular) v.findViewById(android.support.v4.R.id.title);
        final ImageView icon = (ImageView) v.findViewById(R.id.iconDialog);

        // Art is chosen in order: a bitmap on the item, then the image URI loaded by Picasso with
        // a placeholder, then the placeholder drawable alone.
        Bitmap mediaBitmap = mediaItem.getAlbumArt();

        if (mediaBitmap == null) {
            if (mediaItem.getFormattedUri() != null) {
                Log.d("TAGPRINT", "URL IMMAGINE " + mediaItem.getFormattedUri().toString());
                // Concatenation turns the Uri into its string; a track without image URL reaches
                // here as Uri.parse("") from buildMediaItem, so the path is empty and the
                // placeholder is used.
                String mImagePath = "" + mediaItem.getFormattedUri(); //path to your music item
                if (!mImagePath.equals("")) {
                    Picasso.with(getContext()).load(mImagePath).placeholder(R.drawable.music_nophotosx).into(icon);
                } else {
                    icon.setImageResource(R.drawable.music_nophotosx);
                }
            } else {
                icon.setImageResource(R.drawable.music_nophotosx);
            }
        } else {
            icon.setImageBitmap(mediaBitmap);
        }

        final CustomTextViewRegular artistView = (CustomTextViewRegular) v.findViewById(R.id.artist);

        titleView.setText(mediaItem.getSongTitle());


        artistView.setText(mediaItem.getAuthor());
        // Example: a track gives Play, Add to queue and Replace queue; an album or playlist gives
        // only the last two, so the click handler reads the option text rather than trusting a
        // fixed index.
        final ArrayList options = new ArrayList<String>();
        if(single) options.add("Play");
        options.add("Add to queue");
        options.add("Replace queue");

        lv.setAdapter(new SonosDialogListAdapter(player, android.R.layout.simple_list_item_1, options));
        final AlertDialog d = new AlertDialog.Builder(player).create();

        // Tells SonosAddSongToQueue what mediaItem holds: "spotify_track", "spotify_album" or
        // "spotify_playlist".
        final String source = "spotify_" + kind;


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String option = (String) options.get(position);
                Log.d("itemclick",option.toLowerCase().replace(" ", "") + " ");

                // Labels are lowercased and their spaces removed to match the case labels, so "Add
                // to queue" becomes "addtoqueue".
                switch(option.toLowerCase().replace(" ", "")){
                    case "play":
                        // The item is handed to the activity and its player fragment, then the
                        // clicked row's play button is switched to the pause image.
                        player.setPendingPlayable(mediaItem);

                        player.getPlayerFragment().playSelectedSong(mediaItem, "spotify");


                        // Looks up the row clicked in songListView through selectedIndex, which
                        // may give a detached view when that row has scrolled away.
                        View v = getChildViewAt(selectedIndex,songListView);

                        CustomTextViewRegular k = (CustomTextViewRegular)v.findViewById(R.id.titleView);


                        if(v != null ){

                            ImageButton playButton = (ImageButton)v.findViewById(R.id.playButton);
                            if(playButton != null) playButton.setBackgroundResource(R.drawable.media_list_pause);

                        }

                        break;
                    case "addtoqueue":
                        Log.d("entrato","addtoqueue ");

                        player.showProgress(getResources().getString(R.string.wait_a_moment));
                        // The only difference from Replace queue below is the boolean argument,
                        // false here and true there.
                        new SonosAddSongToQueue(player,player.getDevice().getIp(),player.getDevice().getPort(),mediaItem,source,false,
                                player.getHome().getId()).executeOnExecutor(executor);
                        break;
                    case "replacequeue":
                        player.showProgress(getResources().getString(R.string.wait_a_moment));
                        new SonosAddSongToQueue(player,player.getDevice().getIp(),player.getDevice().getPort(),mediaItem,source,true,
                                player.getHome().getId()).executeOnExecutor(executor);
                        break;
                }
                // Closes the dialog after any option.
                d.dismiss();
            }
        });

        d.setView(v);
        d.show();

    }

    /**
     * Returns the view for adapter position f: the on-screen child when f is visible, otherwise a
     * new view from the adapter that is not attached to the list, so changes to it do not appear.
     * Example: first visible 8 with 5 children, position 14 gives wantedChild 6, past the end, so
     * the adapter builds a detached view. Any exception gives null.
     */
    public View getChildViewAt(int f, ListView listViewLinks){

        Log.d("QUESTAPOS"," "+f);

        try {
            int wantedPosition = f;
            int firstPosition = listViewLinks.getFirstVisiblePosition();
            int wantedChild = wantedPosition - firstPosition;
            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
            // So that means your view is child #2 in the ViewGroup:
            if (wantedChild < 0 || wantedChild >= listViewLinks.getChildCount()) {
                return listViewLinks.getAdapter().getView(f, null, listViewLinks);
            } else {
                return listViewLinks.getChildAt(wantedChild);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Finds the last track whose name equals the row's status and whose album image URL equals the
     * row's name, and copies its image, album, artist and duration into a new SongItem with a
     * Sonos URI. Null image URLs on both sides are first replaced by "" and written back into the
     * row and track objects, so items without images still match by name. With no match or an
     * empty list it returns a new empty SongItem rather than null.
     */
    private SongItem buildMediaItem(DeviceInfo item, List<Track> tracks) {
        SongItem mediaItem = null;
        Track playTrack = null;

        for(Track t : tracks){
            if (item.getName() == null) item.setName("");
            if (t.getAlbumImgUrl() == null) t.setAlbumImgUrl("");
            if(item.getStatus().equals(t.getName()) && item.getName().equals(t.getAlbumImgUrl())) playTrack = t;
        }

        if(playTrack != null) {

            if (playTrack.getAlbumImgUrl() == null) playTrack.setAlbumImgUrl("");

            Log.d("CURRENT ALBUM URL ", playTrack.getAlbumImgUrl());

            mediaItem = new SongItem();
            mediaItem.setFormattedUri(Uri.parse(playTrack.getAlbumImgUrl()));
            mediaItem.setAlbum(playTrack.getAlbumName());
            mediaItem.setAuthor(playTrack.getArtistName());
            // The title comes from the row, which by the match above equals the track name.
            mediaItem.setSongTitle(item.getStatus());
            // The Sonos URI is the Spotify id with fixed suffix parameters, and the ampersand is
            // written as the entity "&amp;". Example: id "abc" gives
            // "x-sonos-spotify:abc?sid=9&amp;flags=32".
            mediaItem.setUri("x-sonos-spotify:" + playTrack.getUri() + "?sid=9&amp;flags=32");

            Log.d("DURATION MS", ""+playTrack.getDurationMs());

            mediaItem.setDuration(playTrack.getDurationMs());

            Log.d("URL ",mediaItem.getUri());



        }
        else{
            mediaItem = new SongItem();
        }
        return mediaItem;
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The cast is rethrown with a message naming the host when it does not implement the
            // listener.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets running and queued tasks finish but rejects new ones, so a task started
        // afterwards on executor throws RejectedExecutionException.
        if(executor instanceof ThreadPoolExecutor) ((ThreadPoolExecutor) executor).shutdown();
    }

    /**
     * The rows are rebuilt from player.getMusicSearchResult(). searchResult is only logged.
     */
    public void showSearchResults(MusicSearchResult searchResult) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
        catch(Exception e) { };

        // Switches from the user-menu list to the results list.
        songListView.setVisibility(View.VISIBLE);
        userSongListView.setVisibility(View.GONE);

        // Cleared first because loadRootItems only appends.
        items.clear();

        Log.d("TAGPRINT","AAA "+searchResult);
        Log.d("TAGPRINT","GET RESULT "+player.getMusicSearchResult());


        loadRootItems();
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds the root screen from player.getMusicSearchResult(). Each section gets a "special" header, up to
     * three entries sorted by name, then a "Show all" row when there are three or more. Example: 5
     * albums give the header, 3 album rows and "Show all albums", 5 rows in all. Nothing is added
     * when the queue is null.
     */
    private void loadRootItems() {


        // Also stored in the field so playItem sees the same snapshot until its next click.
        library = player.getMusicSearchResult();

        if(library != null) Log.d("RI ISCRIVO", "load " + library.getPlaylists());
        else Log.d("RI ISCRIVO", "load null ");

        if(library!=null) {

            DeviceInfo playlistInfo = new DeviceInfo();
            playlistInfo.setStatus("Playlists");
            playlistInfo.setId("special");
            playlistInfo.setName("");

            // Playlists are copied into a new list before sorting, so library's own playlist list
            // keeps its order; the albums, artists and tracks below are sorted in place in the
            // lists library returned.
            ArrayList<Playlist> playlists = new ArrayList<>();

            if( library.getPlaylists() != null) playlists.addAll( library.getPlaylists());

            if(playlists == null) playlists = new ArrayList<>();
            else items.add(playlistInfo);

            // String.compareTo is case-sensitive, so "Zed" sorts before "abc"; a playlist with a
            // null name throws NullPointerException during the sort.
            Collections.sort(playlists, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((Playlist)o1,(Playlist)o2);
                }

                public int compareByName(Playlist p1, Playlist p2){
                    return p1.getName().compareTo(p2.getName());
                }
            });

            // Adds at most three rows, fewer when the section holds fewer items.
            for(int i=0;i<3;i++){

                if(playlists.size()>i) {
                    Playlist p = playlists.get(i);
                    DeviceInfo pi = new DeviceInfo();
                    pi.setStatus(p.getName());
                    pi.setId("playlist");
                    pi.setName(p.getImageUrl());
                    items.add(pi);
                }
            }

            // size > 2 means three or more; example: exactly 3 playlists give the header, 3 rows
            // and a Show all row.
            if(playlists.size()>2) {
                DeviceInfo item = new DeviceInfo();
                item.setStatus("Show all playlists");
                item.setId("show_playlist");
                item.setName("");
                items.add(item);
            }

            DeviceInfo albumInfo = new DeviceInfo();
            albumInfo.setStatus("Albums");
            albumInfo.setId("special");
            albumInfo.setName("");

            List<SpotifyAlbum> albums = library.getAlbums();

            // A null list gets no header and becomes empty, so the rest of the album section adds
            // nothing.
            if(albums == null) albums = new ArrayList<>();
            else items.add(albumInfo);

            Collections.sort(albums, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((SpotifyAlbum)o1,(SpotifyAlbum)o2);
                }

                public int compareByName(SpotifyAlbum a1, SpotifyAlbum a2){
                    return a1.getName().compareTo(a2.getName());
                }
            });

            for(int i=0;i<3;i++){
                if(albums.size()>i) {
                    SpotifyAlbum a = albums.get(i);
                    DeviceInfo ai = new DeviceInfo();
                    ai.setStatus(a.getName());
                    ai.setId("album");
                    ai.setName(a.getImageUrl());
                    items.add(ai);
                }
            }

            if(albums.size()>2) {
                DeviceInfo item = new DeviceInfo();
                item.setStatus("Show all albums");
                item.setId("show_albums");
                item.setName("");
                items.add(item);
            }

            DeviceInfo artistInfo = new DeviceInfo();
            artistInfo.setStatus("Artists");
            artistInfo.setId("special");
            artistInfo.setName("");

            List<SpotifyArtist> artists = library.getArtists();

            // Same null handling as albums: no header and no rows.
            if(artists == null) artists = new ArrayList<>();
            else items.add(artistInfo);

            Collections.sort(artists, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((SpotifyArtist)o1,(SpotifyArtist)o2);
                }

                public int compareByName(SpotifyArtist a1, SpotifyArtist a2){
                    return a1.getName().compareTo(a2.getName());
                }
            });

            for(int i = 0; i < 3; i++){

                if(artists.size()>i) {
                    SpotifyArtist a = artists.get(i);
                    DeviceInfo ai = new DeviceInfo();
                    ai.setStatus(a.getName());
                    ai.setId("artist");
                    ai.setName(a.getImageUrl());
                    items.add(ai);
                }
            }

            if(artists.size()>2) {
                DeviceInfo item = new DeviceInfo();
                item.setStatus("Show all artists");
                item.setId("show_artists");
                item.setName("");
                items.add(item);
            }

            DeviceInfo trackInfo = new DeviceInfo();
            trackInfo.setStatus("Tracks");
            trackInfo.setId("special");
            trackInfo.setName("");

            List<Track> tracks = library.getTracks();

            if(tracks == null) tracks = new ArrayList<>();
            else items.add(trackInfo);

            Collections.sort(tracks, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((Track)o1,(Track)o2);
                }

                public int compareByName(Track t1, Track t2){
                    return t1.getName().compareTo(t2.getName());
                }
            });

            for(int i = 0; i < 3; i++){


                if (tracks.size() > i) {


                    Track t = tracks.get(i);
                    DeviceInfo ti = new DeviceInfo();

                    ti.setStatus(t.getName());
                    ti.setId("track");
                    // The album image URL is the second half of the key that buildMediaItem later
                    // matches on.
                    ti.setName(t.getAlbumImgUrl());

                    items.add(ti);
                }
            }


            if(tracks.size()>2) {
                DeviceInfo item = new DeviceInfo();
                item.setStatus("Show all tracks");
                item.setId("show_tracks");
                item.setName("");
                items.add(item);
            }





        }
    }

    /**
     * Replaces the rows with the artist's tracks, each with id track_artist, and keeps the list
     * for buildMediaItem; a null list just empties the view.
     */
    public void showArtistTracks(ArrayList<Track> tracks) {

        items.clear();
        artistTracks = tracks;

        if(tracks != null) {

            for (Track t : tracks) {
                DeviceInfo ti = new DeviceInfo();

                ti.setStatus(t.getName());
                ti.setId("track_artist");
                ti.setName(t.getAlbumImgUrl());

                items.add(ti);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the rows with an album's tracks and, when there is at least one, puts an "All the
     * tracks" row at index 0 that takes selectedAlbum's image, so the album case must have set it.
     * Example: 4 tracks give 5 rows, the first with id all_track_album. The list must not be null,
     * since the loop reads it directly.
     */
    public void showAlbumTracks(ArrayList<Track> tracks) {

        Log.d("ALBUMS TRACKS",""+tracks);
        items.clear();

        albumTracks = tracks;

        for (Track t : tracks) {
            DeviceInfo ti = new DeviceInfo();

            ti.setStatus(t.getName());
            ti.setId("track_album");
            ti.setName(t.getAlbumImgUrl());
            items.add(ti);
        }

        if(tracks.size()>0) {
            DeviceInfo item = new DeviceInfo();
            item.setStatus("All the tracks");
            item.setId("all_track_album");
            item.setName(selectedAlbum.getImageUrl());
            items.add(0, item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows also carry the artist in url and the album in value for the adapter; a click on one
     * goes to the track case, which matches against library's tracks, not trackList.
     */
    public void showTracks(ArrayList<Track> tracks) {
        items.clear();
        // Reads the search result again only for the log, and throws if the activity holds none.
        Log.d("NEL FRAGMENT",""+player.getMusicSearchResult().getTracks());
        songListView.setVisibility(View.VISIBLE);
        userSongListView.setVisibility(View.GONE);

        trackList = tracks;
        if(tracks != null) {
            for (Track t : tracks) {
                DeviceInfo ti = new DeviceInfo();
                ti.setStatus(t.getName());
                ti.setId("track");
                ti.setName(t.getAlbumImgUrl());
                ti.setUrl(t.getArtistName());
                ti.setValue(t.getAlbumName());
                items.add(ti);
            }
        }
        try {
            if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
        }
        catch(Exception e) { };
        adapter.notifyDataSetChanged();
    }

    /**
     * Each row stores the owner in kind and the playlist id in label, so the playlist_saved click
     * can start a lookup without the playlist object.
     */
    public void showPlaylists(ArrayList<Playlist> playlists) {
        items.clear();
        songListView.setVisibility(View.VISIBLE);
        userSongListView.setVisibility(View.GONE);

        this.playlists = playlists;
        if(playlists != null) {
            for (Playlist p : playlists) {
                DeviceInfo pi = new DeviceInfo();
                pi.setStatus(p.getName());
                pi.setId("playlist_saved");
                pi.setName(p.getImageUrl());
                pi.setKind(p.getOwner());
                pi.setLabel(p.getPlaylistId());
                items.add(pi);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows use id track, so a click is matched in playItem against library's tracks; the leading
     * "All the tracks" row takes selectedPlaylist's image, set by the playlist or playlist_saved
     * case.
     */
    public void showPlaylistTracks(ArrayList<Track> tracks) {
        items.clear();
        songListView.setVisibility(View.VISIBLE);
        userSongListView.setVisibility(View.GONE);

        if(tracks != null) {

            for (Track t : tracks) {
                DeviceInfo ti = new DeviceInfo();
                ti.setStatus(t.getName());
                ti.setId("track");
                ti.setName(t.getAlbumImgUrl());
                items.add(ti);
            }

            if(tracks.size()>0) {
                DeviceInfo item = new DeviceInfo();
                item.setStatus("All the tracks");
                item.setId("all_track_playlist");
                item.setName(selectedPlaylist.getImageUrl());
                items.add(0, item);
            }
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * Adds a Search item whose action view is the activity's SearchView, which onCreateView
     * assigns, and wires its open, close and submit listeners.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchView.setQueryHint(Html.fromHtml("<font color = #F1F1F1>" + getResources().getString(R.string.search) + "</font>"));
        MenuItem search = menu.add("Search");
        search.setIcon(R.drawable.search);
        search.setActionView(searchView);
        // Shown in the bar when there is room and collapsible back to an icon.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the activity's name while the box is open; onClose below shows it again.
                player.setNameVisibility(View.INVISIBLE);
                Log.d("SEARCHVIEW", "click");
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                player.setNameVisibility(View.VISIBLE);
                player.showTitle("Sonos");
                Log.d("SEARCHVIEW", "close");
                // false lets the SearchView carry out its normal close.
                return false;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                long date = System.currentTimeMillis();

                long dateToken = Long.parseLong(player.getSpotifyAccount().getExpires());

                Log.d("SPOTIFY DATE"," "+date+" "+player.getSpotifyAccount().getExpires());
                // the Spotify token has expired: refresh it before searching
                if (date >= Long.parseLong(player.getSpotifyAccount().getExpires())) {

                    // Stored only on the expired path, so the text can be read through
                    // getLastQuery once the refresh is done.
                    lastQuery = query;
                    player.updateSpotify(1338);
                } else {
                    search(query);
                }

                // Hides the soft keyboard from whichever view has focus after a submit.
                View aView = player.getCurrentFocus();
                if (aView != null) {
                    InputMethodManager imm = (InputMethodManager)player.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
                }
                // false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // true marks each change as handled, so typing starts no search; only submit does.
                return true;
            }
        });

    }

    /**
     * Collapses the sliding panel if there is one, shows progress and starts a search task on
     * executor; unlike playItem and openCategory it does not clear taskQueue first.
     */
    public void search(String query) {
        if(player.getSlidingPanel()!=null) player.getSlidingPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        player.showProgress(getResources().getString(R.string.wait_a_moment));
        final Container container = ((GideonApplication) getActivity().getApplication()).getContainer();
        searchView.clearFocus();
        new SearchMusicTask(player, container.getUser().getId(), query,player.getMusicSource(),player.getDevice().getId()).executeOnExecutor(executor);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only while the fragment is visible, when onCreateView has run and searchView is
        // set: it shows the box and hides the activity spinner when this page becomes the user's,
        // and hides the box otherwise.
        if (this.isVisible()) {
            if (isVisibleToUser) {
                player.getSpinner().setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Puts back the rows saved before the last drill-down and clears the saved copy. The try block
     * only logs, and swallows a missing library or search result.
     */
    public void restorePreviousItems() {

        try {

            Log.d("PREVIOUS", "eccolo");
            Log.d("PREVIOUS", "" + library);
            Log.d("PREVIOUS", "" + library.getPlaylists());
            Log.d("PREVIOUS", "" + player.getMusicSearchResult());
            Log.d("PREVIOUS", "" + player.getMusicSearchResult().getPlaylists());
        }catch(Exception e ){
            Log.e("error",""+e.getMessage());
        }
        items.clear();
        items.addAll(previousItems);
        adapter.notifyDataSetChanged();
        previousItems = null;
    }

    /**
     * Non-null only between a drill-down and the next restore, so a caller can tell whether a step
     * back is available.
     */
    public ArrayList<DeviceInfo> getPreviousItems() {
        return previousItems;
    }

    public ListView getUserSongsListView(){
        return userSongListView;
    }
    public ListView getSongListView(){
        return songListView;
    }

    public String getLastQuery(){
        return lastQuery;
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        // Reassigns player from getActivity() and checks it for null, since this callback may
        // arrive while the fragment is not attached. When shown it sets the title, hides the
        // search box and, if the box is expanded, hides the activity's name.
        Log.d("SONO IN", "setMenuVisibility");

        super.setMenuVisibility(visible);

        if(visible) {
            player = (PagerMusicPlayer) getActivity();
            if (player != null) {
                player.showTitle("Sonos");
                SearchView searchBox = (SearchView) player.findViewById(R.id.searchView);
                searchBox.setVisibility(View.INVISIBLE);

                if(!searchBox.isIconified()) player.setNameVisibility(View.INVISIBLE);
            }
        }

    }
    /**
     * Empty type the host activity must implement; onAttach checks it.
     */
    public interface OnFragmentInteractionListener {

    }
}
