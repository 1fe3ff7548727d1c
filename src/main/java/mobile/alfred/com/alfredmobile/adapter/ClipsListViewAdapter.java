/*
 * Lists a camera's recorded clips as cards, each with a preview frame, date, start time and
 * length, and lets the user play, download or delete a clip. Binding formats the times from the
 * VideoChunk and loads the frame with Picasso. Tapping the card opens VideoChunkPlayerActivity
 * with the clip's stream addresses. The delete button opens a bottom sheet whose entries either
 * ask VideoClipsActivity to delete the clip or start a download. A download first checks the
 * storage-write permission, then shows the link in a dialog, and on confirmation runs a
 * VideoDownloadTask on the adapter's own thread pool.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomProgress;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.TypeFaces;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.ui.dashboard.VideoChunkPlayerActivity;
import mobile.alfred.com.ui.dashboard.VideoClipsActivity;

import unnamed.BottomSheetBuilder;
import unnamed.BottomSheetListener;
import com.squareup.picasso.Callback;
import unnamed.VideoChunk;
import unnamed.VideoDownloadTask;

public class ClipsListViewAdapter extends RecyclerView.Adapter<ClipsListViewAdapter.ClipsViewHolder> {

  private VideoClipsActivity context;
  private List<VideoChunk> items;
  private ThreadPoolExecutor threadPoolExecutor;
  /**
   * When true, binding hides the delete button of each non-null clip, so guests reach neither the
   * delete nor the download entry.
   */
  private boolean isGuest;
  /**
   * Prefix of the file title given to downloaded clips.
   */
  private String cam_name;

  public ClipsListViewAdapter(
      VideoClipsActivity context, List<VideoChunk> items, boolean isGuest, String cam_name) {
    this.items = items;
    this.context = context;
    this.isGuest = isGuest;
    this.cam_name = cam_name;
    // Pool used only for video downloads. Threads above the 60 core ones start only once the
    // 80-slot queue is full. Every thread, core ones included, stops after 10 idle seconds. With
    // more than 160 tasks in flight the pool's default handler rejects new ones.
    int coreThreads = 60;
    int maxThreads = 80;
    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maxThreads);
    threadPoolExecutor =
        new ThreadPoolExecutor(coreThreads, maxThreads, 10, TimeUnit.SECONDS, queue);
    threadPoolExecutor.allowCoreThreadTimeOut(true);
  }

  @Override
  public ClipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.chunk_card_view, parent, false);
    return new ClipsViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(final ClipsViewHolder holder, final int position) {
    String startHourHere = "";
    String durationText = "00:00";
    // A null entry skips all per-clip binding; only the bottom-sheet listener further down is
    // still attached.
    final VideoChunk chunk = items.get(position);
    if (chunk != null) {

      holder.deleteBtn.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              context.confirmDelete(chunk.getId());
            }
          });
      if (isGuest) {
        holder.deleteBtn.setVisibility(View.GONE);
      }
      // Shows the loading spinner and hides the no-preview text until the Picasso callback reports
      // success or error.
      holder.textPreview.setVisibility(View.INVISIBLE);
      holder.progress.setVisibility(View.VISIBLE);
      // Length is the end-hour value times 60, minus 15, floored at 0. For example "2.5" gives
      // 150, then 135, shown as 02:15, while any value up to 0.25 gives 0 and the card reads not
      // available. A non-numeric value throws NumberFormatException.
      double time = Double.parseDouble(chunk.getEndHour()) * 60;
      double duration;
      if (time > 0 && time > 15) {
        duration = time - 15;
      } else {
        duration = 0;
      }

      // The start hour must hold at least two numeric parts separated by a colon, or the index or
      // the parse throws; each part is zero-padded to two digits, so "9:5" becomes "09:05".
      String[] hhmm = chunk.getStartHour().split(":");
      String Hours = hhmm[0];
      String Minutes = hhmm[1];

      int HourInt = Integer.parseInt(Hours);
      int MinutesInt = Integer.parseInt(Minutes);

      if (HourInt < 10) {
        startHourHere = "0" + HourInt;
      } else {
        startHourHere = "" + HourInt;
      }

      if (MinutesInt < 10) {
        startHourHere = startHourHere + ":" + "0" + MinutesInt;
      } else {
        startHourHere = startHourHere + ":" + MinutesInt;
      }

      durationText = getMinTransformed(duration) + ":" + getSecTransformed(duration);

      holder.date.setText(chunk.getDate());
      holder.startTime.setText(" - " + startHourHere);

      if (duration > 0) {
        holder.time.setText(durationText);
      } else {
        holder.time.setText(context.getString(R.string.not_available));
      }

      // Clears the recycled frame and cancels any load still aimed at this ImageView, so a slow
      // earlier request cannot paint another clip's frame here.
      holder.videoPreview.setImageBitmap(null);
      Picasso.with(context).cancelRequest(holder.videoPreview);

      Picasso.with(context)
          .load(chunk.getFrame())
          .into(
              holder.videoPreview,
              new Callback() {
                @Override
                public void onSuccess() {
                  holder.progress.setVisibility(View.INVISIBLE);
                  holder.textPreview.setVisibility(View.INVISIBLE);
                  Log.d("PICASSO", "success " + holder.startTime.getText().toString());
                }

                @Override
                public void onError() {
                  holder.progress.setVisibility(View.INVISIBLE);
                  holder.textPreview.setVisibility(View.VISIBLE);
                  Log.d("PICASSO", "error " + holder.startTime.getText().toString());
                }
              });

      // Reads the clip again at click time and copies its progressive list into an array for the
      // Bundle. It recomputes the length as above and passes it under "duration" in milliseconds,
      // together with "progressive" and the raw "end" value.
      holder.allLayout.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Log.d("ITEM CLICKED", "CLICKED");
              Intent i = new Intent(context, VideoChunkPlayerActivity.class);
              Bundle b = new Bundle();
              VideoChunk item0 = items.get(position);
              ArrayList<String> chunksProgressive = item0.getProgressive();
              String[] progressive = new String[chunksProgressive.size()];
              for (int j = 0; j < chunksProgressive.size(); j++) {
                progressive[j] = chunksProgressive.get(j);
              }
              double time = Double.parseDouble(item0.getEndHour()) * 60;
              double duration;
              if (time > 0 && time > 15) {
                duration = time - 15;
              } else {
                duration = 0;
              }
              b.putInt("duration", (int) duration * 1000);
              b.putStringArray("progressive", progressive);
              b.putString("end", items.get(position).getEndHour());
              i.putExtras(b);
              context.startActivity(i);
            }
          });
    }
    Log.d("FINE", "fine adapter");

    // The button opens a bottom sheet rather than deleting at once: the download entry saves the
    // clip at this position and the delete entry asks the activity to confirm deletion by id.
    holder.deleteBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            new BottomSheetBuilder(context, R.style.AppTheme_BottomSheetDialog)
                .setPeekHeight(0)
                .setBackgroundColor(context.getResources().getColor(R.color.blu_gideon))
                .setMenu(R.menu.bottom_sheet_video_history)
                .setItemClickListener(
                    new BottomSheetListener() {
                      @Override
                      public void onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                          case R.id.download:
                            downloadVideo(position);
                            break;
                          case R.id.delete:
                            context.confirmDelete(chunk.getId());
                            break;
                        }
                      }
                    })
                .createDialog()
                .show();
          }
        });
  }

  /**
   * On Android 6.0 and later the storage-write permission is checked at run time, and without it
   * the user is asked for it instead of getting a download. Earlier versions grant it at install,
   * so they go straight to the dialog. The clip's first progressive address is the download
   * source, so an empty list throws. The file title is cam_name followed by the date, with each
   * slash turned into an underscore.
   */
  private void downloadVideo(int position) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int permissionCheck =
          ActivityCompat.checkSelfPermission(
              context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
        VideoChunk chunk = items.get(position);
        showPopupDownloadUrl(
            // url of the video
            chunk.getProgressive().get(0),
            // title of the file
            cam_name + chunk.getDate().replace("/", "_"));
      } else {
        showPopupRequestPermission();
      }
    } else {
      VideoChunk chunk = items.get(position);
      showPopupDownloadUrl(
          // url of the video
          chunk.getProgressive().get(0),
          // title of the file
          cam_name + chunk.getDate().replace("/", "_"));
    }
  }

  /**
   * Explains why storage access is needed. Cancelling the dialog closes the whole activity. The
   * button asks the system for WRITE_EXTERNAL_STORAGE with request code 200, and the answer goes
   * to the activity's permission-result callback.
   */
  private void showPopupRequestPermission() {
    final Dialog dialog = new Dialog(context);

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    Window window = dialog.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();

    // The 0.7 dim is written into the window's own attributes, which lp then copies, so setting lp
    // back keeps the dim.
    wlp.dimAmount = 0.7f;
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(window.getAttributes());
    window.setAttributes(lp);

    dialog.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            context.finish();
          }
        });

    dialog.setContentView(R.layout.popup_permission_memory);

    CustomTextViewRegular localDeviceTop = dialog.findViewById(R.id.localDeviceTop);
    localDeviceTop.setText(R.string.services_disabled_video);

    CustomButtonSemiBold ok = dialog.findViewById(R.id.updateAccount);
    ok.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Activity.requestPermissions exists from API 23, which holds here because this popup
            // is reached only from the Android 6.0-and-later branch.
            context.requestPermissions(
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                200);
            dialog.dismiss();
          }
        });

    // open popup and show it
    if (!context.isFinishing()) {
      // Skips showing when the activity is already closing, since a dialog needs a live window.
      dialog.show();
    }
  }

  /**
   * Shows the download link in a MaterialDialog: tapping the link copies it to the clipboard, the
   * close button just dismisses, and the download button starts the download.
   */
  private void showPopupDownloadUrl(final String url, final String fileName) {

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View popup = inflater.inflate(R.layout.url_video_popup, null);

    MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
    dialog
        .title(R.string.download_video)
        .titleColor(context.getResources().getColor(R.color.blu_gideon))
        .contentColor(context.getResources().getColor(R.color.blu_gideon))
        .negativeColor(context.getResources().getColor(R.color.grey_gideon))
        .positiveText(R.string.download_video)
        .neutralText(R.string.close)
        .autoDismiss(true)
        .customView(popup, true);

    CustomTextViewRegular downloadURL = popup.findViewById(R.id.url);
    downloadURL.setText(url + "");
    downloadURL.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url + "");
            Toast.makeText(
                    context, context.getResources().getString(R.string.url_copied), Toast.LENGTH_SHORT)
                .show();
          }
        });

    dialog.callback(
        new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            // The progress dialog is passed to the task; cancelling it cancels the task with
            // interruption allowed.
            ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage(
                context.getResources().getString(R.string.url_copied));
            progress.setIndeterminate(true);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setCancelable(true);

            final VideoDownloadTask mydownloadVideoTask =
                new VideoDownloadTask(context, url, fileName, progress);
            // Runs on the adapter's pool, so several downloads can proceed at once up to the
            // pool's limits.
            mydownloadVideoTask.executeOnExecutor(threadPoolExecutor);

            progress.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    mydownloadVideoTask.cancel(true);
                  }
                });
          }
        });

    // The same Open Sans typeface is used for both the dialog's medium and regular text.
    Typeface typeface = TypeFaces.getTypeFace(context, "opensans-regular.ttf");

    dialog.typeface(typeface, typeface);
    dialog.show();
  }

  /**
   * Whole sixties of the length, zero-padded: 135 gives "02", and 6000 gives "100".
   */
  private String getMinTransformed(double dur) {

    int minutes = (int) (dur / 60);
    return (minutes < 10 ? "0" : "") + minutes;
  }

  /**
   * Remainder after whole sixties, zero-padded: 135 gives "15", and 65.9 gives "05" because the
   * cast drops the fraction.
   */
  private String getSecTransformed(double dur) {

    int seconds = (int) (dur % 60);
    return (seconds < 10 ? "0" : "") + seconds;
  }

  /**
   * Holds the card's views, looked up once per inflated card. allLayout is the whole CardView that
   * takes the play tap, and progress and textPreview show the loading and no-preview states over
   * the frame.
   */
  public static class ClipsViewHolder extends RecyclerView.ViewHolder {
    private ImageView videoPreview;
    private CustomTextViewRegular date;
    private CustomTextViewLight startTime;
    private CustomTextViewLight time;
    private ImageView deleteBtn;
    private CardView allLayout;
    private CustomProgress progress;
    private CustomTextViewItalic textPreview;

    public ClipsViewHolder(View itemView) {
      super(itemView);
      videoPreview = (ImageView) itemView.findViewById(R.id.video_preview);
      date = (CustomTextViewRegular) itemView.findViewById(R.id.date);
      startTime = (CustomTextViewLight) itemView.findViewById(R.id.startTime);
      time = (CustomTextViewLight) itemView.findViewById(R.id.time);
      deleteBtn = (ImageView) itemView.findViewById(R.id.deleteBtn);
      allLayout = (CardView) itemView.findViewById(R.id.card_view);
      this.progress = (CustomProgress) itemView.findViewById(R.id.progress);
      this.textPreview = (CustomTextViewItalic) itemView.findViewById(R.id.textPreview);
    }
  }
}
