/*
 * Shows a grid of music-source cards for the host PagerMusicPlayer activity, which must also
 * implement OnFragmentInteractionListener. Tapping most cards hands off to another installed app
 * by package name through launchApp, which falls back to an app-store page or a download prompt.
 * The local-music card either launches one brand's controller app or records "Local Music" with
 * the activity and switches it to the chooser tab. Which cards appear depends on the current
 * device's brand, read once while the view is built. The pager's menu-visibility calls swap the
 * activity between player and search controls.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.ui.dashboard.PagerMusicPlayer;

public class ChooseMusicFragment extends Fragment {
    /**
     * Held from onAttach until onDetach; the interface declares no methods, so the cast in
     * onAttach only checks the host's type.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Host activity, cast in onCreateView and fetched again in setMenuVisibility, where it can be
     * null while the fragment is detached.
     */
    private PagerMusicPlayer player;
    private CardView spotifyCard;
    private CardView tidalCard;
    private CardView musaicCard;
    private CardView localMusicCard;
    private CardView napsterCard;
    private CardView qualcommCard;
    private CardView audioBoomCard;
    private CardView palcomp3Card;
    private CardView qobuzCard;
    /**
     * Written only by the local-music card, just before it is passed to setMusicSource.
     */
    private String sourceName;

    public ChooseMusicFragment() {
    }

    /**
     * Builds the fragment with an empty argument Bundle; no arguments are read back.
     */
    public static ChooseMusicFragment newInstance() {
        ChooseMusicFragment fragment = new ChooseMusicFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_choose_music, container, false);
        // The cast throws ClassCastException if the host is not a PagerMusicPlayer. Showing player
        // controls here matches what setMenuVisibility(true) does when the page is selected.
        player = (PagerMusicPlayer) getActivity();
        player.showPlayerControls();
        spotifyCard = (CardView) rootView.findViewById(R.id.relativeLayout27);
        musaicCard = (CardView) rootView.findViewById(R.id.musaic);
        napsterCard = (CardView) rootView.findViewById(R.id.napster);
        qualcommCard = (CardView) rootView.findViewById(R.id.qualcomm);
        tidalCard = (CardView) rootView.findViewById(R.id.tidal);
        audioBoomCard = (CardView) rootView.findViewById(R.id.audioBoom);
        qobuzCard = (CardView) rootView.findViewById(R.id.qobuz);
        palcomp3Card = (CardView) rootView.findViewById(R.id.palcomp3);
        localMusicCard = (CardView) rootView.findViewById(R.id.localMusic);

        // The SearchView is found in the activity's layout, not this fragment's. INVISIBLE hides
        // it but keeps its space in the toolbar.
        SearchView searchView = (SearchView) player.findViewById(R.id.searchView);
        searchView.setVisibility(View.INVISIBLE);

        // Each source card passes one fixed package name to launchApp, so what a tap does depends
        // only on whether that package is installed and launchable.
        musaicCard.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              launchApp("com.musaic.musaiccontrol");
                                          }
                                      }
        );
        napsterCard.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               launchApp("com.rhapsody.napster");
                                           }
                                       }
        );

        qualcommCard.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                launchApp("com.qualcomm.qce.allplay.radio");
                                            }
                                        }
        );
        audioBoomCard.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 launchApp("com.audioboom");
                                             }
                                         }
        );
        qobuzCard.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             launchApp("com.qobuz.music");
                                         }
                                     }
        );
        palcomp3Card.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                launchApp("com.studiosol.palcomp3");
                                            }
                                        }
        );
        tidalCard.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             launchApp("com.aspiro.tidal");
                                         }
                                     }
        );
        spotifyCard.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               launchApp("com.spotify.music");
                                           }
                                       }
        );
        localMusicCard.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // The API is compared ignoring case. For this API,
                                                  // local music is handed to the device's controller
                                                  // app. Otherwise the source name is stored through
                                                  // setMusicSource and the in-app chooser tab is
                                                  // shown. getDevice() and getBrand() must be non-null
                                                  // when the card is tapped.
                                                  if (player.getDevice().getBrand().equalsIgnoreCase("Sonos")) {
                                                      launchApp("com.sonos.acr");
                                                  } else {
                                                      sourceName = "Local Music";
                                                      player.setMusicSource(sourceName);
                                                      player.showChooseTab();
                                                  }
                                              }
                                          }
        );

        // The brand is read while the view is built, so getDevice() must already be non-null here,
        // not just when a card is tapped. A brand equal to this literal in any letter case keeps
        // all nine cards. Any other brand hides these seven, which leaves only the first streaming
        // card and the local-music card.
        if (!player.getDevice().getBrand().equalsIgnoreCase("Musaic")) {
            musaicCard.setVisibility(View.GONE);
            napsterCard.setVisibility(View.GONE);
            qualcommCard.setVisibility(View.GONE);
            tidalCard.setVisibility(View.GONE);
            audioBoomCard.setVisibility(View.GONE);
            qobuzCard.setVisibility(View.GONE);
            palcomp3Card.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Opens the app for packageName when Utils.appInstalledOrNot reports it present. If the
     * installed package has no launch intent, this opens its store page instead. If it is not
     * installed, a dialog offers to download it.
     */
    private void launchApp(final String packageName) {
        if (Utils.appInstalledOrNot(player, packageName)) {
            Intent launchIntent = player.getPackageManager().getLaunchIntentForPackage(packageName);

            // getLaunchIntentForPackage returns null when the package has no launcher entry, even
            // though it is installed.
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                // The market: scheme is tried first. ActivityNotFoundException means no app
                // handles it, so the same listing is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        } else {
            // The positive button only closes the dialog. The neutral button repeats the store
            // fallback used above. getResources() on the fragment needs it to be attached, which
            // holds while its cards can be tapped.
            new MaterialDialog.Builder(player)
                    .title("Oops!")
                    .content(player.getResources().getString(R.string.app_not_installed))
                    .titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon))
                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.ok))
                    .neutralText(getResources().getString(R.string.download_app))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Fails fast with a message naming the activity if the host does not implement the listener,
     * rather than failing later.
     */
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
        // Clearing the reference keeps the detached fragment from holding on to the activity.
        listener = null;
    }

    /**
     * The pager calls this when the page becomes current or stops being current. That can happen
     * while the fragment is detached, so the activity is fetched again and null-checked. The
     * visible page gets player controls and the hidden one gets search controls.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        player = (PagerMusicPlayer) getActivity();
        if (visible) {
            if (player != null) {
                player.showPlayerControls();
            }
        } else {
            if (player != null)
                player.showSearchControls();
        }
    }

    /**
     * Has no methods; implementing it only marks an activity as a valid host.
     */
    public interface OnFragmentInteractionListener {
    }
}
