/*
 * Shows the recent conversation messages of one speaker device in a reversed vertical list, with
 * pull-to-refresh, a reload button and temporary buttons to jump to either end. onCreate binds the
 * views with Butter Knife, creates a thread pool, reads the extras, finds the device by id, starts
 * a load and then sets up the adapter and listeners. Each load runs GetLastConversationMessageTask
 * on that pool. showMessages fills the list from a list of entries, while showError and
 * showOopsError offer a retry that loads again or a close that ends the activity.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.MessagesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.comparators.MessagesComparator;
import mobile.alfred.com.ui.settings.AlexaSettingsActivity;

import unnamed.ConversationEntry;
import unnamed.SmartDevice;
import unnamed.GetLastConversationMessageTask;

public class DashboardSpeakerActivity extends AppCompatActivity {

    private DashboardSpeakerActivity activity;
    private Container container;
    /**
     * Butter Knife fills these annotated fields inside ButterKnife.bind, so they are null until
     * that call in onCreate.
     */
    @BindView(R.id.fab_volume_up)
    ImageView fastUp;
    @BindView(R.id.fab_volume_down)
    ImageView fastDown;
    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    @BindView(R.id.swipe_container)
    public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.deviceNameView)
    CustomTextViewRegular nameView;
    @BindView(R.id.roomView)
    CustomTextViewRegular roomView;
    @BindView(R.id.customNameView)
    CustomTextViewBold customNameView;
    @BindView(R.id.backArrow)
    ImageView backArrow;
    @BindView(R.id.reloadData)
    ImageView reloadData;
    @BindView(R.id.synchronizing)
    CustomTextViewLightItalic synchronizing;
    @BindView(R.id.messages)
    RecyclerView messages;
    @BindView(R.id.noDevices)
    RelativeLayout noDevices;
    /**
     * Set from the device_id extra and used by findDevice to pick device out of the container.
     */
    private String deviceId;
    private SmartDevice device;
    /**
     * Pool for the message loading tasks, created once per activity in onCreate.
     */
    private ThreadPoolExecutor executor;
    /**
     * Backing list shared with the adapter; showMessages replaces its content in place so the
     * adapter keeps working on the same instance.
     */
    private ArrayList<ConversationEntry> messageItems;
    private MessagesAdapter adapter;
    /**
     * handler and hideButtonsTask keep the last scheduled hide of the jump buttons so a later
     * fling can cancel it.
     */
    private Handler handler;
    private Runnable hideButtonsTask;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_alexa);

        ButterKnife.bind(this);

        // With 60 core threads and an 80-slot queue, each new task gets its own thread until 60
        // run; threads beyond 60 start only when the queue is full, and a task arriving with 80
        // threads busy and 80 queued is rejected by the default policy.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        // Lets even core threads end after 10 idle seconds, so an idle screen keeps no pool
        // threads alive.
        executor.allowCoreThreadTimeOut(true);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();

        readIntentExtras();
        // findDevice needs deviceId from readIntentExtras, and loadMessages and setupListeners
        // both read device, so this order matters; an id not found in the container leaves device
        // null.
        findDevice();
        loadMessages();

        // setupListeners also creates messageItems and adapter, which showMessages works on.
        setupListeners();


    }

    private void setupListeners() {
        messageItems = new ArrayList<>();
        // The adapter receives the same list instance that showMessages later refills, plus the
        // device brand.
        adapter = new MessagesAdapter(this, messageItems,
                device.getBrand());

        messages.setHasFixedSize(true);

        // vertical RecyclerView

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout puts position 0 at the bottom, so fastDown scrolls to the start of the
        // list at the bottom and fastUp toward the end at the top.
        layoutManager.setReverseLayout(true);

        messages.setLayoutManager(layoutManager);

        messages.setAdapter(adapter);
        // The list stays hidden behind the synchronizing hint until showMessages reveals it.
        messages.setVisibility(View.GONE);
        synchronizing.setVisibility(View.VISIBLE);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull hides the jump buttons before reloading, and loadMessages then disables
                // further swipes.
                fastDown.setVisibility(View.GONE);
                fastUp.setVisibility(View.GONE);
                loadMessages();
            }
        });

        reloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronizing.setVisibility(View.VISIBLE);
                loadMessages();
            }
        });

        // Held, the options icon of an Alexa speaker opens its settings (the home it answers for).
        reloadData.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For any other brand the long press returns false, so the press is not consumed.
                if (!device.getBrand().equals("Amazon")) {
                    return false;
                }
                Intent intent = new Intent(activity, AlexaSettingsActivity.class);
                // The settings screen gets the device id and its room id under the id_device and
                // id_room keys.
                intent.putExtra("id_device", device.getId());
                intent.putExtra("id_room", device.getRoomId());
                startActivity(intent);
                return true;
            }
        });
        // Clears the clickable flag, which showMessages and hideSynchronizing set again.
        reloadData.setClickable(false);

        messages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a fling reacts: if the last fully visible position is beyond 2, both jump
                // buttons appear and a hide is scheduled 2 seconds later, replacing any pending
                // one; otherwise they hide at once.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() > 2) {
                        if (hideButtonsTask != null && handler != null)
                            handler.removeCallbacks(hideButtonsTask);
                        fastDown.setVisibility(View.VISIBLE);
                        fastUp.setVisibility(View.VISIBLE);
                        // A new Handler is made on each fling; the previous pending hide was
                        // removed just above, so only the newest hide runs.
                        handler = new Handler();
                        hideButtonsTask = new Runnable() {
                            @Override
                            public void run() {
                                fastDown.setVisibility(View.GONE);
                                fastUp.setVisibility(View.GONE);
                            }
                        };
                        handler.postDelayed(hideButtonsTask, 2000L);

                    } else {
                        fastDown.setVisibility(View.GONE);
                        fastUp.setVisibility(View.GONE);
                    }
                }
            }
        });

        fastUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the list size as the target position so the scroll goes to the far end of
                // the list.
                messages.smoothScrollToPosition(messageItems.size());
                fastDown.setVisibility(View.GONE);
                fastUp.setVisibility(View.GONE);

            }
        });

        fastDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messages.smoothScrollToPosition(0);
                fastDown.setVisibility(View.GONE);
                fastUp.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Legge gli extras passati in Intent.
     */
    private void readIntentExtras() {

        Intent i = getIntent();
        String deviceName = i.getExtras().getString("device_name");
        String deviceCustomName = i.getExtras().getString("device_custom_name");
        String roomId = i.getExtras().getString("device_room_id");
        deviceId = i.getExtras().getString("device_id");


        customNameView.setText(deviceCustomName);
        nameView.setText(deviceName);
        // The room id is used without a null check here, so this screen needs device_room_id
        // naming a room the container knows.
        String roomName = container.getRoomById(roomId).getName();
        roomView.setText(roomName);
    }

    public void loadMessages() {
        // Disables pull-to-refresh while this load is started, so a swipe cannot start a second
        // one through onRefresh.
        swipeRefreshLayout.setEnabled(false);
        // The task gets this activity, the value 1 and the device, and runs on the pool instead of
        // AsyncTask's default serial executor, so several loads can run at once.
        new GetLastConversationMessageTask(this, 1, device).executeOnExecutor(executor);

    }

    public void findDevice() {
        // Case-insensitive id match where the first hit wins; no match leaves device null, and
        // setupListeners and loadMessages both need it.
        for (SmartDevice scannedDevice : container.getDevices()) {
            if (scannedDevice.getId().equalsIgnoreCase(deviceId)) {
                this.device = scannedDevice;
                break;
            }
        }
    }

    public void hideSynchronizing() {
        synchronizing.setVisibility(View.GONE);
        reloadData.setClickable(true);
    }

    public void showMessages(List<ConversationEntry> messageList) {
        reloadData.setClickable(true);
        synchronizing.setVisibility(View.GONE);

        Log.d("messageList", "" + messageList);
        messageItems.clear();
        messageItems.addAll(messageList);
        // Sorting happens on the shared list after copying, so the argument's order does not
        // matter and the list appears in MessagesComparator order.
        Collections.sort(messageItems, new MessagesComparator());

        adapter.notifyDataSetChanged();

        // An empty result swaps the list for the noDevices panel; for example zero entries hide
        // the RecyclerView and show that panel.
        if (messageList.size() == 0) {
            messages.setVisibility(View.GONE);
            noDevices.setVisibility(View.VISIBLE);
        } else {
            messages.setVisibility(View.VISIBLE);
            noDevices.setVisibility(View.GONE);
        }
    }

    /**
     * Retry shows the synchronizing hint and loads again, while the close button or cancelling the
     * dialog finishes the activity.
     */
    public void showError(String error_message) {
        new MaterialDialog.Builder(activity)
                .content(error_message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.error))
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                })

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        synchronizing.setVisibility(View.VISIBLE);
                        loadMessages();


                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        activity.finish();


                    }
                })
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))
                .positiveText(activity.getResources().getString(R.string.retry))
                .negativeText(activity.getResources().getString(R.string.close))

                .show();
    }

    /**
     * Same retry, close and cancel behavior as showError, differing only in the oops title.
     */
    public void showOopsError(String error) {

        new MaterialDialog.Builder(activity)
                .content(error)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .title(activity.getResources().getString(R.string.oops))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .negativeColor(activity.getResources().getColor(R.color.grey_gideon))

                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }

                })

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        synchronizing.setVisibility(View.VISIBLE);

                        loadMessages();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        activity.finish();


                    }
                })
                .positiveText(activity.getResources().getString(R.string.retry))
                .negativeText(activity.getResources().getString(R.string.close))

                .show();
    }

}
