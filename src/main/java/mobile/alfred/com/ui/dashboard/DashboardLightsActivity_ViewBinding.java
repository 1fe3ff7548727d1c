package mobile.alfred.com.ui.dashboard;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.custom.CutomRadioButton.CustomRadioButtonRegular;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.ColorPickerDarker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.SVBar;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePicker;
import mobile.alfred.com.alfredmobile.custom.colorpicker.lights.WhitePickerDarker;

import unnamed.ViewFinder;

/**
 * Assigns each bound field of the lights screen to its view. Field names often differ from their
 * ids, so a renamed id must be updated here. For example: layoutSeekbar from layoutSeek, colorMode
 * from colorText, onOffBtn from onBtn, seekBar from seekBar1, rainbowBtn from rainbowOnBtn,
 * arrowBack from imageView27, colorPicker from edit_color_picker.
 */
public class DashboardLightsActivity_ViewBinding implements Unbinder {
  private DashboardLightsActivity target;

  /**
   * Runs on the UI thread. Every lookup is required, so each id must exist in the layout with the
   * stated type.
   */
  @UiThread
  public DashboardLightsActivity_ViewBinding(DashboardLightsActivity target, View source) {
    this.target = target;

    target.layoutSeekbar = ViewFinder.findRequiredViewAsType(source, R.id.layoutSeek, "field 'layoutSeekbar'", LinearLayout.class);
    target.colorDegree = ViewFinder.findRequiredViewAsType(source, R.id.colorDegree, "field 'colorDegree'", CustomTextViewRegular.class);
    target.localEnabled = ViewFinder.findRequiredViewAsType(source, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
    target.enableLocalAccessBtn = ViewFinder.findRequiredViewAsType(source, R.id.enableLocalAccessBtn, "field 'enableLocalAccessBtn'", CustomButtonSemiBold.class);
    target.kelvinValue = ViewFinder.findRequiredViewAsType(source, R.id.kelvinValue, "field 'kelvinValue'", CustomTextViewRegular.class);
    target.smartManagement = ViewFinder.findRequiredViewAsType(source, R.id.smartManagement, "field 'smartManagement'", ImageView.class);
    target.layoutSvBar = ViewFinder.findRequiredViewAsType(source, R.id.layoutSvBar, "field 'layoutSvBar'", LinearLayout.class);
    target.nameView = ViewFinder.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.customNameView = ViewFinder.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.roomView = ViewFinder.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    target.svBarColor = ViewFinder.findRequiredViewAsType(source, R.id.svBar, "field 'svBarColor'", SVBar.class);
    target.colorMode = ViewFinder.findRequiredViewAsType(source, R.id.colorText, "field 'colorMode'", CustomTextViewSemiBold.class);
    // onOffBtn is bound as a CustomTextViewRegular, not a button. The layout view behind
    // R.id.onBtn must be that type.
    target.onOffBtn = ViewFinder.findRequiredViewAsType(source, R.id.onBtn, "field 'onOffBtn'", CustomTextViewRegular.class);
    target.whiteMode = ViewFinder.findRequiredViewAsType(source, R.id.whiteMode, "field 'whiteMode'", CustomTextViewSemiBold.class);
    target.seekBar = ViewFinder.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar'", SeekBar.class);
    target.brightnessPerc = ViewFinder.findRequiredViewAsType(source, R.id.brightnessPerc, "field 'brightnessPerc'", CustomTextViewRegular.class);
    // The back arrow uses R.id.imageView27, the same id the alarm screen binds as backArrow.
    target.arrowBack = ViewFinder.findRequiredViewAsType(source, R.id.imageView27, "field 'arrowBack'", ImageView.class);
    target.blinkBtn = ViewFinder.findRequiredViewAsType(source, R.id.blinkBtn, "field 'blinkBtn'", CustomTextViewSemiBold.class);
    target.rainbowBtn = ViewFinder.findRequiredViewAsType(source, R.id.rainbowOnBtn, "field 'rainbowBtn'", CustomTextViewSemiBold.class);
    // The normal and darker colour and white pickers are four separate views, each with its own id
    // and class. Swapping them in the layout breaks the type check.
    target.colorPicker = ViewFinder.findRequiredViewAsType(source, R.id.edit_color_picker, "field 'colorPicker'", ColorPicker.class);
    target.colorPickerDarker = ViewFinder.findRequiredViewAsType(source, R.id.edit_color_picker_darker, "field 'colorPickerDarker'", ColorPickerDarker.class);
    target.whitePicker = ViewFinder.findRequiredViewAsType(source, R.id.edit_white_picker, "field 'whitePicker'", WhitePicker.class);
    target.whitePickerDarker = ViewFinder.findRequiredViewAsType(source, R.id.edit_white_picker_darker, "field 'whitePickerDarker'", WhitePickerDarker.class);
    target.synchronizing = ViewFinder.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.tempOnOff = ViewFinder.findRequiredViewAsType(source, R.id.tempOnOff, "field 'tempOnOff'", LinearLayout.class);
    target.tempOnBtn = ViewFinder.findRequiredViewAsType(source, R.id.tempOnBtn, "field 'tempOnBtn'", CustomTextViewSemiBold.class);
    target.tempOffBtn = ViewFinder.findRequiredViewAsType(source, R.id.tempOffBtn, "field 'tempOffBtn'", CustomTextViewSemiBold.class);
    // mainLayout is a LinearLayout with id R.id.mainLayout on this screen. The alarm screen binds
    // a RelativeLayout under another id, so the two bindings are not interchangeable.
    target.mainLayout = ViewFinder.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.layoutDeviceOffline = ViewFinder.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.swipeRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // lightOn and lightOff are radio buttons bound from light_on and light_off, separate from
    // onOffBtn.
    target.lightOn = ViewFinder.findRequiredViewAsType(source, R.id.light_on, "field 'lightOn'", CustomRadioButtonRegular.class);
    target.lightOff = ViewFinder.findRequiredViewAsType(source, R.id.light_off, "field 'lightOff'", CustomRadioButtonRegular.class);
  }
}
