/*
 * Shows the play queue of the music device that the hosting PagerMusicPlayer activity is
 * controlling, and starts playback when a row is tapped. onCreateView builds a per-view thread
 * pool, the list and its adapter, shows a progress message, and starts a queue-fetch task chosen
 * by the device brand. Queue contents come in through setQueue, which takes SongItem lists, or
 * setMusaicQueue, which converts MusaicSong lists. Both refill the shared songs list and switch to
 * the empty-queue message when nothing arrives. Both need onCreateView to have run first, because
 * they use songs, adapter and player, which it sets; onDestroyView shuts the pool down.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.PlayerQueueListAdapter;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicGetQueueTask;
import mobile.alfred.com.alfredmobile.localapi.musaic.MusaicSong;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosGetQueueTask;
import mobile.alfred.com.alfredmobile.localapi.sonos.SonosPlayQueueTask;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class ChooseQueueFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public interface OnQueueInteractionListener {
    }
    /**
     * Backing list that the adapter wraps. The setters clear and refill it in place, so the
     * adapter keeps seeing the same object and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<SongItem> songs;
    private String argument1;
    private String argument2;
    /**
     * Hosting activity. It is cast in onCreateView and again in setMenuVisibility, and stays null
     * until one of them runs.
     */
    private PagerMusicPlayer player;
    private OnQueueInteractionListener listener;
    /**
     * One pool per created view, used for both the fetch and the play tasks, and shut down in
     * onDestroyView.
     */
    private ThreadPoolExecutor queueExecutor;
    private PlayerQueueListAdapter adapter;

    public ChooseQueueFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_queue_player, container, false);
        // The cast throws ClassCastException if the hosting activity is not a PagerMusicPlayer.
        player = (PagerMusicPlayer) getActivity();
        player.showTitle(getResources().getString(R.string.queue));
        // The search view belongs to the activity's layout, not this fragment's, and is hidden
        // while this page is built; nothing here shows it again.
        SearchView searchView=(SearchView)player.findViewById(R.id.searchView);
        searchView.setVisibility(View.INVISIBLE);

        // A fresh list on every view creation, so each new adapter starts empty.
        songs = new ArrayList<SongItem>();

        // New tasks start threads until 60 exist, then wait in this 80-slot queue. Threads 61 to
        // 80 start only once the queue is full. A task arriving with 80 running and 80 queued is
        // rejected. Idle threads, core ones included, end after 10 seconds.
        LinkedBlockingQueue<Runnable> queueExecutor = new LinkedBlockingQueue<Runnable>(80);
        this.queueExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queueExecutor);
        this.queueExecutor.allowCoreThreadTimeOut(true);
        ListView listView = (ListView) rootView.findViewById(R.id.queueListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set selected song
                if (player.getPlayerFragment() != null) {
                    // Position indexes songs directly, which holds because the adapter below is
                    // built on this same list.
                    player.getPlayerFragment().showSongInfo(songs.get(position));
                }
                // Only "Sonos" starts playback. For any other brand a tap only updates the song
                // info, and a null brand makes the String switch throw NullPointerException.
                switch (player.getDevice().getBrand()){
                    case "Sonos" :
                        // The qualified field is needed here because the local LinkedBlockingQueue
                        // named queueExecutor shadows it inside this anonymous class.
                        new SonosPlayQueueTask(player,
                                player.getDevice().getIp(),
                                player.getDevice().getPort(),
                                position, player.getSonosUid()).executeOnExecutor
                                (ChooseQueueFragment.this.queueExecutor);
                        break;
                }
            }
        });
        // The adapter also gets the device address and port along with the songs list.
        adapter = new PlayerQueueListAdapter(player, android.R.layout.simple_list_item_1, songs,
                player.getDevice().getIp(), player.getDevice().getPort());
        listView.setAdapter(adapter);
        Log.d("CREO", "ora");
        player.showProgress("Wait a moment..");
        // "Musaic" fetches with the IP only; any other brand starts no fetch and the list stays
        // empty.
        switch (player.getDevice().getBrand()){
            case "Sonos" :
                new SonosGetQueueTask(player,
                        player.getDevice().getIp(),
                        player.getDevice().getPort()).executeOnExecutor
                            (this.queueExecutor);
                break;
            case "Musaic" :
                new MusaicGetQueueTask(player, player.getDevice().getIp()).executeOnExecutor
                        (this.queueExecutor);
                break;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onCreateView finished assigning the pool.
        // shutdown lets queued tasks finish but refuses new ones.
        if (this.queueExecutor != null) {
            this.queueExecutor.shutdown();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the empty OnQueueInteractionListener; otherwise
            // onAttach fails with a ClassCastException carrying the activity's name.
            listener = (OnQueueInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A null list and an empty list both hide layoutQueue and show noSongQueueText, while a
     * non-empty one leaves both views as they are. For example, three songs leave songs holding
     * those three with visibility unchanged, and an empty list leaves songs empty with the message
     * shown.
     */
    public void setQueue(ArrayList<SongItem> queue) {
        songs.clear();
        if (queue != null) {
            songs.addAll(queue);
            if (queue.size() == 0) {
                // These views are looked up in the activity, not in this fragment's root view.
                LinearLayout layoutQueue = (LinearLayout) player.findViewById(R.id.layoutQueue);
                layoutQueue.setVisibility(View.GONE);
                RelativeLayout noSongText = (RelativeLayout) player.findViewById(R.id.noSongQueueText);
                noSongText.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout layoutQueue = (LinearLayout) player.findViewById(R.id.layoutQueue);
            layoutQueue.setVisibility(View.GONE);
            RelativeLayout noSongText = (RelativeLayout) player.findViewById(R.id.noSongQueueText);
            noSongText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Maps each MusaicSong into a SongItem: url becomes uri, the artwork URL is parsed into the
     * formatted Uri, and artist becomes author; order is kept, so positions still match the device
     * queue.
     */
    public void setMusaicQueue(ArrayList<MusaicSong> musaicTracks) {
        songs.clear();
        if (musaicTracks != null) {
            for(MusaicSong musaicSong:musaicTracks){
                SongItem sd = new SongItem();
                sd.setDuration(musaicSong.getDuration());
                sd.setAlbum(musaicSong.getAlbum());
                sd.setUri(musaicSong.getUrl());
                sd.setFormattedUri(Uri.parse(musaicSong.getArtwork_url()));
                sd.setAuthor(musaicSong.getArtist());
                sd.setSongTitle(musaicSong.getTitle());
                songs.add(sd);
            }

            if (musaicTracks.size() == 0) {
                LinearLayout layoutQueue = (LinearLayout) player.findViewById(R.id.layoutQueue);
                layoutQueue.setVisibility(View.GONE);
                RelativeLayout noSongText = (RelativeLayout) player.findViewById(R.id.noSongQueueText);
                noSongText.setVisibility(View.VISIBLE);
            }
        } else {
                LinearLayout layoutQueue = (LinearLayout) player.findViewById(R.id.layoutQueue);
                layoutQueue.setVisibility(View.GONE);
                RelativeLayout noSongText = (RelativeLayout) player.findViewById(R.id.noSongQueueText);
                noSongText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Pager adapters use menu visibility to mark the current page, so this resets the toolbar
     * title each time the queue page becomes current.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible == true) {
            player = (PagerMusicPlayer) getActivity();
            // getActivity returns null while the fragment is detached, so the title is only set
            // when attached.
            if (player != null) {
                player.showTitle(getResources().getString(R.string.queue));
            }
        }
    }
}
