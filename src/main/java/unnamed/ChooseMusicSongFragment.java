/*
 * Lists every audio track from the device's external media store and lets the user browse by song,
 * artist or album through a spinner owned by the host PagerMusicPlayer. loadSongs fills tracks
 * once while the view is built. setCategory and the list's click handler then rewrite
 * displayedItems in place, which is the same list the adapter shows, and notify the adapter.
 * Tapping an artist or album narrows the list to that group's song titles and sets filtered.
 * Tapping a song opens showTrackDialog, which can play it or queue it on the current device
 * through tasks run on this fragment's thread pool.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.MusicIndexableAdapter;
import mobile.alfred.com.alfredmobile.adapter.SonosDialogListAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.IndexableListView;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicAddSongToQueue;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosAddSongToQueue;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ChooseMusicSongFragment.OnFragmentInteractionListener} interface.
 * Use the {@link ChooseMusicSongFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseMusicSongFragment extends Fragment {
    /**
     * Held from onAttach until onDetach; the interface declares no methods, so only the host's
     * type is checked.
     */
    private OnFragmentInteractionListener listener;
    private IndexableListView songListView;
    private PagerMusicPlayer player;
    /**
     * Thread pool built in onCreateView and used only for the queueing tasks started from the
     * track dialog.
     */
    private Executor executor;
    /**
     * Every loaded track, in the order loadSongs returns them (title, ignoring case). Unfiltered
     * list positions index straight into this list.
     */
    private ArrayList<SongItem> tracks;
    private Spinner filterSpinner;
    private MusicIndexableAdapter adapter;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged shows the new contents.
     */
    private ArrayList<String> displayedItems;
    /**
     * True once an artist or album has been opened. From then on, list positions no longer line up
     * with tracks, and taps look songs up by title instead. setCategory resets it.
     */
    private boolean filtered = false;
    private List<Object[]> rows = new ArrayList<>();
    private HashMap<String, Integer> positionMap = new HashMap<>();

    public ChooseMusicSongFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChooseMusicSongFragment.
     */
    public static ChooseMusicSongFragment newInstance() {
        ChooseMusicSongFragment fragment = new ChooseMusicSongFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes onCreateOptionsMenu run for this fragment, and invalidating asks
        // the activity to rebuild its menu so the spinner item gets added.
        getArguments();
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_music_song, container, false);
        songListView = (IndexableListView) rootView.findViewById(R.id.song_listView);
        player = (PagerMusicPlayer) getActivity();
        SearchView searchView = (SearchView) player.findViewById(R.id.searchView);
        searchView.setVisibility(View.INVISIBLE);
        player.showTitle("Music Player");
        tracks = new ArrayList<>();
        // The media query runs on the calling thread, so view creation waits for the whole library
        // to load.
        ArrayList<SongItem> items = loadSongs();

        if (items != null) {
            tracks.addAll(items);
        }

        // The spinner belongs to the activity. Its current selection decides what a tap on an
        // unfiltered row means.
        filterSpinner = player.getSpinner();
        displayedItems = new ArrayList<>();
        // The first 60 tasks get core threads and the next 80 wait in the queue. Only when the
        // queue is full do threads 61 to 80 start. The 161st concurrent task is rejected with
        // RejectedExecutionException. All threads, core ones included, end after 10 idle seconds.
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, blockingQueue);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // This first fill with titles is replaced by the setCategory call at the end of this
        // method.
        for (SongItem s : tracks) {
            displayedItems.add(s.getSongTitle());
        }

        // The adapter wraps displayedItems itself, so every later change to that list reaches it
        // through notifyDataSetChanged.
        adapter = new MusicIndexableAdapter(player, R.layout.simple_list_item_custom, displayedItems);
        songListView.setAdapter(adapter);
        songListView.setFastScrollEnabled(true);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongItem track = new SongItem();
                // In a filtered list, rows are song titles. The loop keeps the last track whose
                // title matches, so of two tracks with the same title, the later one in tracks is
                // shown.
                if (filtered) {
                    for (SongItem s : tracks) {
                        if (s.getSongTitle().equals(displayedItems.get(position))) {
                            track = s;
                        }
                    }
                    showTrackDialog(track);
                } else {
                    // Unfiltered lists have exactly one entry per track in tracks order, whatever
                    // the category, so the row position picks the track directly. Album art is
                    // loaded up front only on this path.
                    track = tracks.get(position);
                    track.setAlbumArt(loadBitmap(track.getFormattedUri()));
                    String selectedValue = filterSpinner.getSelectedItem().toString();

                    // The spinner text is lowercased, so "Songs" matches "songs". A category with
                    // no case here changes nothing, apart from the album art already set.
                    switch (selectedValue.toLowerCase()) {
                        case "songs":
                            showTrackDialog(track);
                            break;
                        // Example: tapping the third row in Artists view takes tracks.get(2),
                        // reads its author, and replaces the rows with the titles of every track
                        // by that author. The next tap then goes down the filtered branch.
                        case "artists":
                            filtered = true;
                            String author = track.getAuthor();
                            displayedItems.clear();
                            for (SongItem s : tracks) {
                                if (s.getAuthor().equals(author)) {
                                    displayedItems.add(s.getSongTitle());
                                }
                            }
                            break;
                        case "albums":
                            filtered = true;
                            String album = track.getAlbum();
                            displayedItems.clear();
                            for (SongItem s : tracks) {
                                if (s.getAlbum().equals(album)) {
                                    displayedItems.add(s.getSongTitle());
                                }
                            }
                            break;
                    }
                }
                // Runs after every branch, including the one that only opens a dialog.
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter must exist before this call, since setCategory notifies it. The category is
        // the chooser option at the spinner's selected index.
        setCategory(player.getChooserOptions().get(filterSpinner.getSelectedItemPosition()));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The spinner comes from onCreateView, so this relies on the view having been created
        // first. It is added as the action view of a menu item and shown when there is room.
        filterSpinner.setId(R.id.id_spinner);
        menu.add("Spinner").setActionView(filterSpinner).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Resets filtered and writes one row per track, so Artists and Albums lists repeat a name once
     * per track. That keeps each row position equal to its index in tracks. The names are matched
     * exactly and case-sensitively, and an option with no case leaves the list empty.
     */
    public void setCategory(String option) {
        displayedItems.clear();
        filtered = false;
        switch (option) {
            case "Songs":
                for (SongItem s : tracks) {
                    displayedItems.add(s.getSongTitle());
                }
                break;
            case "Artists":
                for (SongItem s : tracks) {
                    displayedItems.add(s.getAuthor());
                }
                break;
            case "Albums":
                for (SongItem s : tracks) {
                    displayedItems.add(s.getAlbum());
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void showTrackDialog(final SongItem track) {
        LayoutInflater inflater = LayoutInflater.from(player);
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.play_sonos_dialog, null);
        final ListView listViewDialog = (ListView) dialogView.findViewById(R.id.listViewSonosDialog);
        CustomTextViewRegular title = (CustomTextViewRegular) dialogView.findViewById(android.support.v4.R.id.title);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.iconDialog);
        // Art is chosen in this order: a bitmap already set on the track, then Picasso loading the
        // art URI with a placeholder, then the placeholder alone.
        Bitmap bitmap = track.getAlbumArt();
        if (bitmap == null) {
            String albumArt = track.getFormattedUri() + "";
            if (!albumArt.equals("")) {
                Picasso.with(player).load(track.getFormattedUri()).placeholder(R.drawable.music_nophotosx).into(icon);
            } else {
                icon.setImageResource(R.drawable.music_nophotosx);
            }
        } else {
            icon.setImageBitmap(bitmap);
        }
        CustomTextViewRegular artist = (CustomTextViewRegular) dialogView.findViewById(R.id.artist);
        title.setText(track.getSongTitle());
        artist.setText(track.getAuthor());
        // The row order here fixes which position maps to which action in the click handler below.
        final ArrayList<String> options = new ArrayList<>();
        options.add("Play");
        options.add("Add to queue");
        options.add("Replace queue");
        listViewDialog.setAdapter(new SonosDialogListAdapter(player, android.R.layout.simple_list_item_1, options));
        // The dialog is created before the row listener so the listener can dismiss it, and
        // setView is called before show.
        final AlertDialog optionsDialog = new AlertDialog.Builder(player).create();
        listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String choice = options.get(position);
                Context context = player.getApplicationContext();
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // The phone's current Wi-Fi IPv4 address as dotted text, used to build a URL for a
                // local file.
                String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                String uri = (track.getUri() != null && track.getUri().startsWith("http://")) ? track.getUri()
                        : "http://" + ip + ":" + PagerMusicPlayer.sonosPort + track.getUri();

                // Lowercasing and removing spaces turns "Add to queue" into "addtoqueue" and
                // "Replace queue" into "replacequeue".
                switch (choice.toLowerCase().replace(" ", "")) {
                    case "play":
                        // Playing clears the current track and sets this one as pending before
                        // switching to the player, without rewriting its URI.
                        Log.d("ChooseMusic", track + " nome: " + track.getSongTitle());
                        player.setCurrentTrack(null);
                        player.setPendingPlayable(track);
                        player.gotoPlayer(track);
                        break;
                    case "addtoqueue":
                        track.setUri(uri);
                        Log.d("ADDQUEUESONG", "" + track);
                        String waitMessage = player.getResources().getString(R.string.wait_a_moment);
                        player.showProgress(waitMessage);
                        String deviceBrand = player.getDevice().getBrand();

                        // The brand is matched exactly and case-sensitively. Each branch dismisses
                        // the dialog and returns, so the dismiss at the end of the handler is
                        // never reached from here. Any other brand only closes the dialog,
                        // although the progress indicator has already been shown.
                        switch (deviceBrand) {
                            case "Sonos":
                                new SonosAddSongToQueue(player, player.getDevice().getIp(), player.getDevice().getPort(), track, "local", false, player.getHome().getId()).executeOnExecutor(executor);
                                optionsDialog.dismiss();
                                return;
                            case "Musaic":
                                new MusaicAddSongToQueue(player, player.getDevice().getIp(), track.getUri(), track).executeOnExecutor(executor);
                                optionsDialog.dismiss();
                                return;
                            default:
                                optionsDialog.dismiss();
                                return;
                        }
                    case "replacequeue":
                        track.setUri(uri);
                        waitMessage = player.getResources().getString(R.string.wait_a_moment);
                        player.showProgress(waitMessage);
                        // Whatever the device brand, this starts the same queue task used for the
                        // first brand, with its boolean argument true instead of false.
                        new SonosAddSongToQueue(player, player.getDevice().getIp(), player.getDevice().getPort(), track, "local", true, player.getHome().getId()).executeOnExecutor(executor);
                        break;
                }
                optionsDialog.dismiss();
            }
        });

        optionsDialog.setView(dialogView);
        optionsDialog.show();
    }

    /**
     * Queries five columns and reads them back by index in projection order: 0 title, 1 artist, 2
     * file path, 3 album ID, 4 album. Rows are sorted by title, ignoring case. Calling
     * loadInBackground directly runs the query synchronously.
     */
    private ArrayList<SongItem> loadSongs() {
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        CursorLoader cl = new CursorLoader(getActivity(), uri, new String[]{
                android.provider.MediaStore.Audio.Media.TITLE,
                android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.ALBUM_ID,
                android.provider.MediaStore.Audio.Media.ALBUM
        }, null, null, "LOWER(title) ASC");
        Cursor c = cl.loadInBackground();
        int count = c.getCount();
        ArrayList<SongItem> tracks = new ArrayList<>();
        // With no rows, moveToFirst is false and an empty list is returned.
        if (c.moveToFirst()) {
            do {
                SongItem item = new SongItem();
                String songTitle = c.getString(0);
                String artist = c.getString(1);
                String album = c.getString(4);
                item.setSongTitle(songTitle);
                item.setAuthor(artist);
                item.setAlbum(album);

                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri trackArtWorkUri;
                String albumId = c.getString(3);

                // Art URIs are built only for a non-empty album ID, by appending it to the
                // album-art content URI. A non-numeric ID would make Long.parseLong throw
                // NumberFormatException.
                if (albumId != null && !albumId.equals("")) {
                    trackArtWorkUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));
                    item.setFormattedUri(trackArtWorkUri);
                }

                // The stored path is turned into an http URL by the track dialog before queueing.
                String mSongPath = c.getString(2);
                item.setUri(mSongPath);
                tracks.add(item);
            } while (c.moveToNext());
        }

        c.close();
        return tracks;
    }

    /**
     * Decodes the album-art image behind the URI. Any exception is caught and printed, so the
     * caller gets null, and showTrackDialog then falls back to Picasso or the placeholder.
     */
    public Bitmap loadBitmap(Uri formatted_uri) {
        System.gc();
        Bitmap bitmap = null;
        try {
            bitmap = android.provider.MediaStore.Images.Media.getBitmap(player.getContentResolver(), formatted_uri);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The activity's spinner is shown only while this page is visible to the user. The isVisible()
     * guard skips calls made before the view exists, when player is still unset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            if (!isVisibleToUser) {
                player.getSpinner().setVisibility(View.GONE);
            } else {
                player.getSpinner().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets the host ask whether the list is showing one artist's or album's songs rather than a
     * full category.
     */
    public boolean isFiltered() {
        return filtered;
    }

    /**
     * Has no methods; implementing it only marks an activity as a valid host.
     */
    public interface OnFragmentInteractionListener {
    }
}
