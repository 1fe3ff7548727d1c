package mobile.alfred.com.tricks;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.PagerHomeTabActivity;
import mobile.alfred.com.ui.tricks.TricksActivity;
import unnamed.OperationResult;
import unnamed.Trick;
import unnamed.TrickAction;
import unnamed.TrickCondition2;
import unnamed.TricksFragment;

import static org.robolectric.Shadows.shadowOf;

/** Drives the trick editor as a user does: pages, rows found by their text, dialogs, the next button. */
final class Wiz {

    private Wiz() {
    }

    /** Runs the main looper (and its clock) a little, so posted and delayed work and layout happen. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /** Idles until the condition holds (background tasks run on their own threads); fails after ms. */
    static void until(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(15);
        }
    }

    static int page(TricksActivity a) {
        return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The view of the wizard page now shown. */
    static View pageView(TricksActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        Fragment f = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        adapter.finishUpdate(pager);
        idle();
        return f.getView();
    }

    static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    /** The first text view under root whose text is the given one (case ignored). */
    static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the nearest clickable view holding the text, on the page now shown. */
    static void tap(TricksActivity a, String text) {
        tapIn(layout(pageView(a)), text);
    }

    static void tapIn(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        click(v);
    }

    /** Long-presses the nearest long-clickable view around the text, and picks the menu entry. */
    static void longTapAndPick(View root, String text, String entry) {
        View v = text(root, text);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        idle();
        tapIn(dialog(), entry);
    }

    /** Taps the view, or else the nearest view with a click listener in it or around it. */
    static void click(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof ListView) {
                ListView list = (ListView) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, position);
                idle();
                return;
            }
            View target = listening(at);
            if (target != null) {
                AppRun.tap(target);
                idle();
                return;
            }
        }
        throw new AssertionError("nothing to click at " + v);
    }

    private static View listening(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = listening(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tapId(View root, int id) {
        click(root.findViewById(id));
    }

    /** Taps the row at the adapter position of a list on the shown page. */
    static void row(View page, int listId, int position) {
        RecyclerView list = (RecyclerView) layout(page).findViewById(listId);
        layout(list);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** In the user picker dialog now open, ticks the rows of the given first names and closes it. */
    static void pickUsers(TricksActivity a, String... names) throws Exception {
        final ListView list = (ListView) dialog().findViewById(R.id.listUsers);
        until(() -> list.getAdapter().getCount() > 0, 3000);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(a.options.get(i).getFirstName())) {
                    item(list, i);
                }
            }
        }
        tapId(dialog(), R.id.closeDialog);
    }

    /** Clicks the row at the position of a list view. */
    static void item(ListView list, int position) {
        layout(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    static void next(TricksActivity a) {
        if (a.rightButton.getVisibility() != View.VISIBLE) {
            throw new AssertionError("Next is not shown on page " + page(a));
        }
        AppRun.tap(a.rightButton);
        idle();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : layout(d.getWindow().getDecorView());
    }

    /** A new trick in the editor, the seeded user signed in with location allowed. */
    static TricksActivity editor() throws Exception {
        AppRun.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TricksActivity a = (TricksActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TricksActivity.class));
        idle();
        return a;
    }

    /** From the trick's page, the first condition (or a new OR-group) of the kind with that label. */
    static void newCondition(TricksActivity a, int label) {
        View home = layout(pageView(a));
        // the "or" row below the groups shares its id with each group's "and" card, so the last one
        click(a.trick.getConditions().isEmpty() ? home.findViewById(R.id.newCondition) : last(home, R.id.newOrCondition));
        tap(a, a.getString(label));
    }

    private static View last(View root, int id) {
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = last(((ViewGroup) root).getChildAt(i), id);
                found = v != null ? v : found;
            }
        }
        return found;
    }

    static void newAction(TricksActivity a, int label) {
        tapId(layout(pageView(a)), R.id.newAction);
        tap(a, a.getString(label));
    }

    /** On the address page: types the address, picks it from the suggestions, waits for the map. */
    static void address(TricksActivity a, String address) throws Exception {
        AutoCompleteTextView field = (AutoCompleteTextView) layout(pageView(a)).findViewById(R.id.tvAddress);
        field.setText(address);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        until(() -> a.rightButton.getVisibility() == View.VISIBLE, 5000);
    }

    /** Turns the number picker to the value as a user does, telling its listener. */
    static void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(picker, old, value);
        }
        idle();
        idle();
    }

    /** Confirms the time picker dialog now open with the given time. */
    static void time(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Stores a trick that a tap runs, with the given actions (type, object, method), through the
     * app's own backend client, and signs in again so the home holds it.
     */
    static String seedTrick(String name, String[]... actions) throws Exception {
        AppRun.backend();
        List<TrickCondition2> conditions = new ArrayList<>();
        conditions.add(new TrickCondition2().setConditionType("default").setLocalUuid("tap-" + name).setHomeId("home-demo"));
        List<TrickAction> list = new ArrayList<>();
        for (String[] x : actions) {
            list.add(new TrickAction().setActionType(x[0]).setType(x[1]).setObjectId(x[2]).setMethod(x[3])
                    .setParameters("{}").setLocalUuid(name + list.size()).setHomeId("home-demo"));
        }
        Trick trick = new Trick().setName(name).setHomeId("home-demo").setEnabled(true).setImgUrl("Trick/Wand")
                .setRule("(tap-" + name + ")").setConditions(conditions).setActions(list);
        OperationResult r = Controllers.getGideonController(new EncryptedConfigLoader(RuntimeEnvironment.getApplication()))
                .trickInsert("user-demo", trick).execute();
        AppRun.signIn();
        return new JSONObject((String) r.getOutputObject()).getString("id");
    }

    /** The home screen on its tricks tab, with the card list laid out. */
    static PagerHomeTabActivity tricksTab() throws Exception {
        PagerHomeTabActivity home = (PagerHomeTabActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PagerHomeTabActivity.class));
        home.pager.setCurrentItem(3);
        idle();
        return home;
    }

    /** The card of the trick with that name on the tricks tab. */
    static View card(PagerHomeTabActivity home, String name) {
        RecyclerView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TricksFragment) {
                list = ((TricksFragment) f).tricksRecycler;
            }
        }
        layout(list);
        idle();
        TextView title = text(list, name);
        if (title == null) {
            return null;
        }
        View card = title;
        while (card.getParent() != list) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** The seeded home as the backend keeps it. */
    static JsonObject home() {
        return AppRun.backend().getStore().homesOf("user-demo").get(0);
    }

    /** The stored trick of that name, or null. */
    static JsonObject stored(String name) {
        for (JsonElement t : home().getAsJsonArray("tricks")) {
            if (name.equals(t.getAsJsonObject().get("name").getAsString())) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }
}
