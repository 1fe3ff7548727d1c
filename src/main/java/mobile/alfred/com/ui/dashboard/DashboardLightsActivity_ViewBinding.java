/*
 * Binds the lights screen's views: the constructor finds each of the 32 views by id under the
 * given root, casts it to the declared type and assigns it to the matching field of
 * DashboardLightsActivity, and unbind sets all of those fields back to null. The layout ids and
 * the field names often differ, so a renamed id or a changed view type in the layout must be
 * matched here and in the activity's annotations.
 */
package mobile.alfred.com.ui.dashboard;

import android.support.annotation.CallSuper;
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

import butterknife.internal.Utils;

public class DashboardLightsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind call.
   */
  private DashboardLightsActivity target;

  @UiThread
  public DashboardLightsActivity_ViewBinding(DashboardLightsActivity target, View source) {
    this.target = target;

    // layoutSeekbar is found by the id layoutSeek, not by its field name.
    target.layoutSeekbar = Utils.findRequiredViewAsType(source, R.id.layoutSeek, "field 'layoutSeekbar'", LinearLayout.class);
    target.colorDegree = Utils.findRequiredViewAsType(source, R.id.colorDegree, "field 'colorDegree'", CustomTextViewRegular.class);
    target.localEnabled = Utils.findRequiredViewAsType(source, R.id.localEnabled, "field 'localEnabled'", LinearLayout.class);
    target.enableLocalAccessBtn = Utils.findRequiredViewAsType(source, R.id.enableLocalAccessBtn, "field 'enableLocalAccessBtn'", CustomButtonSemiBold.class);
    target.kelvinValue = Utils.findRequiredViewAsType(source, R.id.kelvinValue, "field 'kelvinValue'", CustomTextViewRegular.class);
    // smartManagement is an ImageView, not a button type.
    target.smartManagement = Utils.findRequiredViewAsType(source, R.id.smartManagement, "field 'smartManagement'", ImageView.class);
    target.layoutSvBar = Utils.findRequiredViewAsType(source, R.id.layoutSvBar, "field 'layoutSvBar'", LinearLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.deviceNameView, "field 'nameView'", CustomTextViewRegular.class);
    target.customNameView = Utils.findRequiredViewAsType(source, R.id.customNameView, "field 'customNameView'", CustomTextViewBold.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.roomView, "field 'roomView'", CustomTextViewRegular.class);
    // The field svBarColor maps to the id svBar.
    target.svBarColor = Utils.findRequiredViewAsType(source, R.id.svBar, "field 'svBarColor'", SVBar.class);
    // colorMode maps to the id colorText, not to a mode id.
    target.colorMode = Utils.findRequiredViewAsType(source, R.id.colorText, "field 'colorMode'", CustomTextViewSemiBold.class);
    // onOffBtn maps to the id onBtn and is typed as a text view, not a button.
    target.onOffBtn = Utils.findRequiredViewAsType(source, R.id.onBtn, "field 'onOffBtn'", CustomTextViewRegular.class);
    target.whiteMode = Utils.findRequiredViewAsType(source, R.id.whiteMode, "field 'whiteMode'", CustomTextViewSemiBold.class);
    // seekBar maps to the id seekBar1.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar'", SeekBar.class);
    target.brightnessPerc = Utils.findRequiredViewAsType(source, R.id.brightnessPerc, "field 'brightnessPerc'", CustomTextViewRegular.class);
    // The back arrow uses the id imageView27, the same id the home alarm screen binds for its back
    // arrow.
    target.arrowBack = Utils.findRequiredViewAsType(source, R.id.imageView27, "field 'arrowBack'", ImageView.class);
    target.blinkBtn = Utils.findRequiredViewAsType(source, R.id.blinkBtn, "field 'blinkBtn'", CustomTextViewSemiBold.class);
    // rainbowBtn maps to the id rainbowOnBtn.
    target.rainbowBtn = Utils.findRequiredViewAsType(source, R.id.rainbowOnBtn, "field 'rainbowBtn'", CustomTextViewSemiBold.class);
    // The four picker fields map to ids prefixed with edit_ and each is cast to its own picker
    // class, so swapping one picker type in the layout fails the cast here.
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.edit_color_picker, "field 'colorPicker'", ColorPicker.class);
    target.colorPickerDarker = Utils.findRequiredViewAsType(source, R.id.edit_color_picker_darker, "field 'colorPickerDarker'", ColorPickerDarker.class);
    target.whitePicker = Utils.findRequiredViewAsType(source, R.id.edit_white_picker, "field 'whitePicker'", WhitePicker.class);
    target.whitePickerDarker = Utils.findRequiredViewAsType(source, R.id.edit_white_picker_darker, "field 'whitePickerDarker'", WhitePickerDarker.class);
    // From the synchronizing label to the swipe layout, the ids match the field names.
    target.synchronizing = Utils.findRequiredViewAsType(source, R.id.synchronizing, "field 'synchronizing'", CustomTextViewLightItalic.class);
    target.tempOnOff = Utils.findRequiredViewAsType(source, R.id.tempOnOff, "field 'tempOnOff'", LinearLayout.class);
    target.tempOnBtn = Utils.findRequiredViewAsType(source, R.id.tempOnBtn, "field 'tempOnBtn'", CustomTextViewSemiBold.class);
    target.tempOffBtn = Utils.findRequiredViewAsType(source, R.id.tempOffBtn, "field 'tempOffBtn'", CustomTextViewSemiBold.class);
    // mainLayout here is a LinearLayout, while the home alarm screen binds a RelativeLayout under
    // a different id.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.layoutDeviceOffline = Utils.findRequiredViewAsType(source, R.id.layoutDeviceOffline, "field 'layoutDeviceOffline'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // lightOn and lightOff map to the ids light_on and light_off and are cast to the custom radio
    // button type.
    target.lightOn = Utils.findRequiredViewAsType(source, R.id.light_on, "field 'lightOn'", CustomRadioButtonRegular.class);
    target.lightOff = Utils.findRequiredViewAsType(source, R.id.light_off, "field 'lightOff'", CustomRadioButtonRegular.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardLightsActivity target = this.target;
    // A second call throws IllegalStateException, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to the views; using any of
    // them after unbind throws a NullPointerException.
    target.layoutSeekbar = null;
    target.colorDegree = null;
    target.localEnabled = null;
    target.enableLocalAccessBtn = null;
    target.kelvinValue = null;
    target.smartManagement = null;
    target.layoutSvBar = null;
    target.nameView = null;
    target.customNameView = null;
    target.roomView = null;
    target.svBarColor = null;
    target.colorMode = null;
    target.onOffBtn = null;
    target.whiteMode = null;
    target.seekBar = null;
    target.brightnessPerc = null;
    target.arrowBack = null;
    target.blinkBtn = null;
    target.rainbowBtn = null;
    target.colorPicker = null;
    target.colorPickerDarker = null;
    target.whitePicker = null;
    target.whitePickerDarker = null;
    target.synchronizing = null;
    target.tempOnOff = null;
    target.tempOnBtn = null;
    target.tempOffBtn = null;
    target.mainLayout = null;
    target.layoutDeviceOffline = null;
    target.swipeRefreshLayout = null;
    target.lightOn = null;
    target.lightOff = null;
  }
}
