/*
 * Shows a list of conversation entries loaded page by page in the background, and lets the user
 * send a new query by typing it or by speaking it. Loading and sending run as tasks on one
 * executor created in onCreate, and their results come back through the public methods
 * onMessagesLoaded, onMessageSent and onMessageSendFailed. Each of these edits the shared messages
 * list, re-sorts it with MessagesComparator and notifies the adapter. The field pageToLoad is
 * raised by swipe refresh, lowered when a page comes back empty, and set back to 1 by sending or
 * reloading. The flag inputEmpty decides both the mic/send icon state and whether the button
 * records speech or sends text.
 */
package mobile.alfred.com.ui.chat;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.MessagesAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.comparators.MessagesComparator;
import mobile.alfred.com.ui.settings.VoiceControlGuideActivity;

import unnamed.AnswerMessageTask;
import unnamed.ConversationEntry;
import unnamed.LastMessagesTask;

public class ChatMessagesActivity extends AppCompatActivity {
    /**
     * Page number passed to the next LastMessagesTask; starts at 1 and stays in step with
     * refreshes through onMessagesLoaded.
     */
    private int pageToLoad = 1;
    private ChatMessagesActivity activity;
    public SwipeRefreshLayout refreshLayout;
    private CustomTextViewLightItalic synchronizingText;
    private RecyclerView messagesView;
    private ArrayList<ConversationEntry> messages;
    private MessagesAdapter messagesAdapter;
    private ThreadPoolExecutor executor;
    private ProgressDialog progressDialog;
    private String userId;
    /**
     * Placeholder entry shown while a send is in progress; onMessageSent removes it by this
     * reference.
     */
    private ConversationEntry pendingMessage;
    private CustomEditTextRegular inputText;
    private ImageView micButton;
    private TransitionDrawable micSendDrawable;
    /**
     * True while the input holds only whitespace or nothing; kept in step by the TextWatcher and
     * reset after each send.
     */
    private boolean inputEmpty = true;
    private RelativeLayout noDevicesLayout;
    private ImageView fastUpButton;
    private ImageView fastDownButton;
    /**
     * Handler and runnable that hide the fast-scroll buttons after a delay; kept in fields so a
     * new fling can cancel the pending hide.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);
        initActionBar();
        activity = this;
        synchronizingText = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        synchronizingText.setVisibility(View.VISIBLE);
        int DEFAULT_POOL_SIZE = 60;
        int MAXIMUM_POOL_SIZE = 80;
        LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>(MAXIMUM_POOL_SIZE);
        // The pool starts a new thread for each task until 60 exist, then queues up to 80 tasks,
        // then grows to 80 threads. Past that, execution is rejected with
        // RejectedExecutionException. Any thread ends after 10 idle seconds.
        executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,MAXIMUM_POOL_SIZE, 10, TimeUnit.SECONDS, blockingQueue);
        executor.allowCoreThreadTimeOut(true);
        // The user id is read once here and reused for every load and send task started by this
        // screen.
        userId = ((GideonApplication) activity.getApplication()).getContainer().getUser().getId();
        // The dialog is shown before the first page is requested; dismissProgress is public so it
        // can be closed from outside this class.
        showProgress(getString(R.string.wait_a_moment));
        new LastMessagesTask(activity, pageToLoad, userId, false, false).executeOnExecutor(executor);
        fastUpButton = (ImageView) findViewById(R.id.fastUp);
        fastDownButton = (ImageView) findViewById(R.id.fastDown);
        messages = new ArrayList<>();
        messagesAdapter = new MessagesAdapter(activity, messages);
        messagesView = (RecyclerView) findViewById(R.id.messages);
        messagesView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // With a reversed layout, adapter position 0 is drawn at the bottom, so scrolling to 0
        // means scrolling to the bottom edge of the list.
        layoutManager.setReverseLayout(true);
        messagesView.setLayoutManager(layoutManager);
        messagesView.setAdapter(messagesAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for the next page; if that page comes back empty,
                // onMessagesLoaded lowers the counter so the same page is asked for again next
                // time.
                pageToLoad++;
                new LastMessagesTask(activity, pageToLoad, userId, false, true).executeOnExecutor(executor);
            }
        });
        initInputViews();


        messagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    Utils.hideKeyboard(activity);
                }
                // Only a fling (settling) can show the fast-scroll buttons; dragging just hides
                // the keyboard.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    // A hide still pending from an earlier fling is cancelled first, so it cannot
                    // hide the buttons this fling shows.
                    if(hideRunnable !=null && hideHandler != null) {
                        hideHandler.removeCallbacks(hideRunnable);
                    }
                    if(messages.size()>5) {

                        // With more than 5 messages, the buttons appear when the topmost fully
                        // visible position is above 2. For example, with 10 messages and position
                        // 4 at the top, both buttons show and then disappear after 2000 ms.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() > 2) {
                            fastDownButton.setVisibility(View.VISIBLE);
                            fastUpButton.setVisibility(View.VISIBLE);

                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    fastDownButton.setVisibility(View.GONE);
                                    fastUpButton.setVisibility(View.GONE);
                                }
                            };
                            hideHandler.postDelayed(hideRunnable, 2000);
                        } else {
                            fastDownButton.setVisibility(View.GONE);
                            fastUpButton.setVisibility(View.GONE);
                        }
                    } else {
                        fastDownButton.setVisibility(View.GONE);
                        fastUpButton.setVisibility(View.GONE);
                    }

                }

            }
        });

        fastUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the list size scrolls toward the far end of the list, which the reversed
                // layout places at the top.
                messagesView.smoothScrollToPosition(messages.size());
                fastDownButton.setVisibility(View.GONE);
                fastUpButton.setVisibility(View.GONE);
            }
        });
        fastDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the bottom row in the reversed layout.
                messagesView.smoothScrollToPosition(0);
                fastDownButton.setVisibility(View.GONE);
                fastUpButton.setVisibility(View.GONE);
            }
        });
    }

    private void initInputViews() {
        noDevicesLayout = (RelativeLayout) findViewById(R.id.noDevices);
        CustomTextViewRegular askMe = (CustomTextViewRegular) findViewById(R.id.view9);
        askMe.setText(getResources().getString(R.string.ask_me_something_first));
        micButton = (ImageView) findViewById(R.id.imageView46);
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrRecordVoice();
            }
        });
        inputText = (CustomEditTextRegular) findViewById(R.id.email);
        // Layer 0 is the mic icon and layer 1 the send icon; startTransition fades toward send and
        // reverseTransition fades back.
        micSendDrawable = new TransitionDrawable(new Drawable[]{getResources().getDrawable(R.drawable.chat_micoff), getResources().getDrawable(R.drawable.chat_send)});
        micButton.setImageDrawable(micSendDrawable);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A transition runs only when emptiness flips, so typing more letters does not
                // restart it. Typing "a" into an empty field starts the 200 ms fade to send;
                // clearing it, or leaving only spaces, fades back to the mic.
                if (s.toString().trim().length() == 0) {
                    if (!inputEmpty) {
                        micSendDrawable.reverseTransition(200);
                    }
                    inputEmpty = true;
                } else {
                    if (inputEmpty) {
                        micSendDrawable.startTransition(200);
                    }
                    inputEmpty = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_chat);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        ImageView backButton = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(activity);
                ChatMessagesActivity.this.finish();
            }
        });
        ImageView helpButton = (ImageView) mActionBar.getCustomView().findViewById(R.id.help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VoiceControlGuideActivity.class);
                startActivity(intent);
            }
        });
        ImageView removeAllButton = (ImageView) mActionBar.getCustomView().findViewById(R.id.imageView28);
        // Clears the list on screen, shows the synchronizing text and requests page 1 again with
        // the fourth task argument set to true.
        removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messages.clear();
                messagesAdapter.notifyDataSetChanged();
                synchronizingText.setVisibility(View.VISIBLE);
                pageToLoad = 1;
                new LastMessagesTask(activity, pageToLoad, userId, true, false).executeOnExecutor(executor);
                fastDownButton.setVisibility(View.GONE);
                fastUpButton.setVisibility(View.GONE);
            }
        });
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);

        title.setText(R.string.messages);
    }

    public void showProgress(String title) {
        // A new dialog is made on each call and replaces the field, so dismissProgress only closes
        // the one most recently shown.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(title);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();
    }

    public void dismissProgress() {
        // Any exception thrown while dismissing is ignored, for example when the dialog's window
        // is already gone.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Merges a loaded page into the list. The list is cleared first when clear is true, and the
     * result is sorted before the adapter is notified.
     */
    public void onMessagesLoaded(List<ConversationEntry> res, boolean clear, boolean scroll) {
        int oldSize = messages.size();
        synchronizingText.setVisibility(View.GONE);
        Log.d("getAllMessagesCompleted", "pageToLoad " + pageToLoad + " clear? " + clear + " SIZE " + messages.size() + " res.size " + res.size());
        // An empty page undoes the raise made by the refresh. For example, if pageToLoad is 3 and
        // nothing comes back, it becomes 2, and the next pull asks for 3 again.
        if (res.size() == 0) {
            pageToLoad--;
        }
        if (clear) {
            messages.clear();
        }
        messages.addAll(res);
        Log.d("getAllMessagesCompleted", "pageToLoad " + pageToLoad + " clear? " + clear + " SIZE " + messages.size());
        Collections.sort(messages, new MessagesComparator());
        // oldSize is the count before the merge, so the scroll goes to the position just past the
        // entries that were there before. When no scroll happens, the hint text shows whether the
        // page came back empty.
        if (scroll && res.size() > 0) {
            messagesView.smoothScrollToPosition(oldSize);
        } else {
            if (res.size() == 0) {
                inputText.setHint(R.string.type_a_message_or);
            } else {
                inputText.setHint(R.string.type_a_message);
            }
        }
        messagesAdapter.notifyDataSetChanged();
        // An empty list swaps the message view for the noDevices layout; any non-empty list swaps
        // them back.
        if (messages.size() == 0) {
            messagesView.setVisibility(View.GONE);
            noDevicesLayout.setVisibility(View.VISIBLE);
        } else {
            messagesView.setVisibility(View.VISIBLE);
            noDevicesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 matches the startActivityForResult call in sendOrRecordVoice; the mic
        // drawable is restored here because recording swapped in a different one.
        if (requestCode == 12) {
            micButton.setImageDrawable(micSendDrawable);
            if (data != null && data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Log.d("matches", "" + matches);
                // Setting the text fires onTextChanged, which clears inputEmpty before
                // performClick runs, so the click sends the recognized text instead of recording
                // again.
                inputText.setText(matches.get(0));
                inputText.requestLayout();
                micButton.performClick();
                inputEmpty = false;
            }
        }
    }

    public void sendOrRecordVoice() {
        fastDownButton.setVisibility(View.GONE);
        fastUpButton.setVisibility(View.GONE);
        // With an empty input the button starts speech recognition; otherwise it sends the typed
        // text.
        if (inputEmpty) {
            TransitionDrawable micRecDrawable = new TransitionDrawable(new Drawable[]{getResources().getDrawable(R.drawable.chat_micrec), getResources().getDrawable(R.drawable.chat_send)});
            micButton.setImageDrawable(micRecDrawable);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The other-language prompt is chosen whenever the default locale's display language
            // is not "english", compared without regard to case.
            if (!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help_other_lang));
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.how_can_i_help));
            }
            // If no activity can handle speech recognition, the app's store page is opened with
            // the market scheme, and the web store page is used when that scheme has no handler
            // either.
            try {
                activity.startActivityForResult(intent, 12);
            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "mobile.alfred.com.alfredmobile")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "mobile.alfred.com.alfredmobile")));
                }
            }
        } else {
            noDevicesLayout.setVisibility(View.GONE);
            messagesView.setVisibility(View.VISIBLE);
            // A placeholder entry marked as sending, with the query text and "..." as the answer,
            // appears at once while AnswerMessageTask runs.
            pendingMessage = new ConversationEntry();
            pendingMessage.setType(getResources().getString(R.string.sending));
            pendingMessage.setTitle(getResources().getString(R.string.sending) + "...");
            pendingMessage.setTimestamp(Long.valueOf(System.currentTimeMillis()));
            pendingMessage.setQuery(inputText.getText().toString());
            pendingMessage.setAnswer("...");
            pendingMessage.setConversationId("");
            pendingMessage.setDescription(null);
            pendingMessage.setId("");
            messages.add(pendingMessage);
            Collections.sort(messages, new MessagesComparator());
            Log.d("aaaaaaaa", "listmesssss " + messages);
            messagesAdapter.notifyDataSetChanged();
            // Scrolls to position 0, the bottom of the reversed list.
            messagesView.smoothScrollToPosition(0);
            // The button and the input stay disabled until onMessageSent or onMessageSendFailed
            // enables them again, so only one send runs at a time.
            micButton.setEnabled(false);
            pageToLoad = 1;
            // The text is read and trimmed before it is cleared on the next line; swapping these
            // two lines would send an empty query.
            new AnswerMessageTask(activity, inputText.getText().toString().trim(), userId).executeOnExecutor(executor);
            inputText.setText("");
            // resetTransition shows the mic icon at once, without a fade, in step with inputEmpty
            // being set to true.
            micSendDrawable.resetTransition();
            inputEmpty = true;
            inputText.setEnabled(false);
        }
    }

    /**
     * Swaps the placeholder for the entry that was sent, re-sorts, scrolls to the bottom and
     * enables input again.
     */
    public void onMessageSent(ConversationEntry conversationEntry) {
        inputText.setHint(R.string.type_a_message);
        messages.remove(pendingMessage);
        messages.add(conversationEntry);
        Collections.sort(messages, new MessagesComparator());
        messagesAdapter.notifyDataSetChanged();
        inputText.setEnabled(true);
        pageToLoad = 1;
        messagesView.smoothScrollToPosition(0);
        micButton.setEnabled(true);
        inputText.setText("");
        micSendDrawable.resetTransition();
    }

    /**
     * The placeholder is not removed here; instead page 1 is requested again, with the fourth task
     * argument set to true as in the reload button's handler, and the error is shown as a long
     * toast.
     */
    public void onMessageSendFailed(String errorMessage) {
        inputText.setEnabled(true);
        pageToLoad = 1;
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        new LastMessagesTask(this, pageToLoad, userId, true, false).executeOnExecutor(executor);
        inputText.setText("");
        micSendDrawable.resetTransition();
        micButton.setEnabled(true);
    }
}
