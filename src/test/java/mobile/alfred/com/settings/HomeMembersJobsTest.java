/*
 * Drives the app's member, invitation, linked-account and local-hub screens under Robolectric, and
 * checks each outcome both on screen and in the backend data read back through the Accounts
 * helpers. Each test builds its users and homes with homeWithMembers or Accounts, signs in, starts
 * a screen with AppRun, clicks views and dialog buttons, and then waits with waitFor or nextDialog
 * for the asynchronous result. ShadowDialog.getLatestDialog is read right after the click that
 * opens each dialog, so those steps must stay in order. Started screens are picked up with
 * getNextStartedActivity or AppRun.nextScreen, and results from sign-in screens are handed back by
 * hand with receiveResult.
 */
package mobile.alfred.com.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mobile.alfred.com.AppRun;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.dashboard.locksettings.AddNewGuestActivity;
import mobile.alfred.com.ui.installation.GeenyAuthActivity;
import mobile.alfred.com.ui.intro.GeenyWelcomeActivity;
import mobile.alfred.com.ui.installation.LocalHubInstallationActivity;
import mobile.alfred.com.ui.settings.ChangeAdminRole;
import mobile.alfred.com.ui.settings.ConnectedAccountsActivity;
import mobile.alfred.com.ui.settings.HomeSettingsActivity;
import mobile.alfred.com.ui.settings.ShareTheKeysActivity;
import unnamed.LinkedAccount;
import unnamed.TokenUtils;

import static mobile.alfred.com.settings.Accounts.nextDialog;
import static mobile.alfred.com.settings.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home members, invitations, linked accounts and the local hub. */
@RunWith(RobolectricTestRunner.class)
public class HomeMembersJobsTest {

    static {
        // Spinners tell their listener after laying out the chosen row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Password given to every user these tests create, and typed again wherever a screen asks for
     * it.
     */
    private static final String PSW = "secret12";

    /** A new admin with a home of its own and the given members; returns {admin e-mail, home id}. */
    private static String[] homeWithMembers(String admin, String... members) throws Exception {
        // Each member is created as a new user and added with the role "Flatmate"; the admin signs
        // in last, with the new home as current, so screens started afterwards act as the admin.
        String email = Accounts.newUser(admin, PSW);
        String homeId = Accounts.newHome(email, admin + "'s home");
        for (String m : members) {
            Accounts.addMember(homeId, Accounts.newUser(m, PSW), "Flatmate");
        }
        // Signing in after the members are added means the container loaded here already holds the
        // full member list.
        Accounts.signIn(email, PSW, homeId);
        return new String[]{email, homeId};
    }

    /** The row of the member with this first name in a users list, bound by its adapter. */
    private static View rowOf(ListView list, String firstName) {
        // Walks the adapter rather than the list's children, so it works even when the list was
        // never laid out; the row is built fresh with a null convertView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (firstName.equals(((unnamed.User) list.getAdapter().getItem(i)).getFirstName())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // An unknown name fails the test here instead of returning null and failing later on a
        // null view.
        throw new AssertionError(firstName + " not listed");
    }

    /**
     * Same scan as rowOf, but returns the member's e-mail, or null when no row has that first
     * name.
     */
    private static String emailOf(ListView list, String firstName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            unnamed.User u = (unnamed.User) list.getAdapter().getItem(i);
            if (firstName.equals(u.getFirstName())) {
                return u.getEmail();
            }
        }
        return null;
    }

    /**
     * Share the keys lists the home's members; in the home's users tab the admin makes one
     * member a guest and removes another, and the backend keeps both changes.
     */
    @Test
    public void memberRoleChangedAndMemberRemoved() throws Exception {
        // Two members plus the admin, so the home has three users.
        String[] home = homeWithMembers("Mia", "Otto", "Pia");
        Activity keys = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShareTheKeysActivity.class));
        final ListView members = (ListView) keys.findViewById(R.id.list);
        // Three rows are expected: the admin and the two members added by homeWithMembers.
        assertTrue(waitFor(() -> members.getAdapter().getCount() == 3, 5000));

        Activity detail = Accounts.openHomeDetail(home[1]);
        ListView users = (ListView) detail.findViewById(R.id.listView);
        // E-mails are read before any change, because the second member's row disappears once
        // removed and the backend check at the end still needs the address.
        String otto = emailOf(users, "Otto");
        String pia = emailOf(users, "Pia");
        // The decline button on a member row opens the role dialog; its guest option is clicked on
        // the dialog shown last.
        rowOf(users, "Otto").findViewById(R.id.decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.guest).performClick();
        // Row 0 is not checked, and the guest may sit at position 1 or 2, so the test does not
        // depend on how the two members are ordered.
        assertTrue(waitFor(() -> "Guest".equals(((unnamed.User) users.getAdapter().getItem(1)).getRole())
                || "Guest".equals(((unnamed.User) users.getAdapter().getItem(2)).getRole()), 5000));
        // The backend is read again to show the role change was saved, not only shown in the list.
        assertEquals("Guest", Accounts.roleIn(home[0], home[1], otto));

        // The accept button on a row starts removal; the positive button of the confirmation
        // dialog confirms it.
        rowOf(users, "Pia").findViewById(R.id.accept).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A successful removal moves the app on to the home settings screen, awaited for up to 5
        // seconds.
        Intent next = AppRun.nextScreen(detail, 5000);
        assertEquals(HomeSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The removed member has no role in the home any more, and the home keeps 2 users: 3 minus
        // the one removed.
        assertNull(Accounts.roleIn(home[0], home[1], pia));
        assertEquals(2, Accounts.homeOf(home[0], home[1]).getUsers().size());
    }

    /**
     * Handing the admin role over asks for the password: a wrong one is refused with the
     * backend's message and changes nothing; the right one makes the member admin and the old
     * admin a flatmate.
     */
    @Test
    public void adminHandedOverOnlyWithThePassword() throws Exception {
        // One member only, so the admin role can go to that member alone.
        String[] home = homeWithMembers("Ugo", "Vera");
        Activity detail = Accounts.openHomeDetail(home[1]);
        ListView users = (ListView) detail.findViewById(R.id.listView);
        String vera = emailOf(users, "Vera");
        rowOf(users, "Vera").findViewById(R.id.decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.admin).performClick();
        // Picking admin in the role dialog starts ChangeAdminRole, which the test starts itself
        // from the recorded intent.
        Intent toChange = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChangeAdminRole.class.getName(), toChange.getComponent().getClassName());
        Activity change = AppRun.start(toChange);
        Accounts.clickText(change, change.getString(R.string.flatmate));
        // Two rounds on the same screen: first a wrong password, then the right one, each through
        // a fresh password dialog.
        for (String password : new String[]{"wrong-one", PSW}) {
            Accounts.clickText(change, change.getString(R.string.confirm));
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.password)).setText(password);
            ask.findViewById(R.id.confirm).performClick();
            // Only the wrong password waits for the error dialog; the right one falls through to
            // the screen change checked after the loop.
            if (password.equals("wrong-one")) {
                // nextDialog waits for a dialog other than the password one, here the backend's
                // refusal with the oops title.
                MaterialDialog refused = (MaterialDialog) nextDialog(ask, 5000);
                assertEquals(change.getString(R.string.oops), refused.getTitleView().getText().toString());
                // After the refusal the old admin, whose e-mail is home[0], is still admin.
                assertEquals("admin", Accounts.roleIn(home[0], home[1], home[0]));
            }
        }
        // The right password ends on the home settings screen; roles are then read from the
        // backend.
        assertEquals(HomeSettingsActivity.class.getName(), AppRun.nextScreen(change, 5000).getComponent().getClassName());
        assertEquals("admin", Accounts.roleIn(home[0], home[1], vera));
        assertEquals("Flatmate", Accounts.roleIn(home[0], home[1], home[0]));
        // The home's admin id is also moved to the new admin's user id.
        assertEquals(Accounts.userOf(vera).getId(), Accounts.homeOf(home[0], home[1]).getAdminId());
    }

    /** Invites from the admin's Share the keys screen, through AddNewGuestActivity. */
    private static void invite(String email, int role) throws Exception {
        // The signed-in user's keys screen opens AddNewGuestActivity from its add button, and the
        // test starts it from the recorded intent.
        Activity keys = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShareTheKeysActivity.class));
        AppRun.tap(keys.findViewById(R.id.addGuest));
        // The role spinner's position selects the role, so callers pass a position, not a name.
        Activity add = AppRun.start(shadowOf(keys).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.email)).setText(email);
        ((Spinner) add.findViewById(R.id.spinnerRole)).setSelection(role);
        send(add);
    }

    /** Sends the invitation filled in on AddNewGuestActivity, confirms it, and checks that it was sent. */
    private static void send(Activity add) throws Exception {
        // A waitFor whose condition holds at once, with a 100 ms limit, before the send button is
        // clicked.
        waitFor(() -> true, 100);
        // Sending shows a confirmation dialog; its positive button sends, and the next dialog must
        // carry the success title.
        add.findViewById(R.id.sendInvitation).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog sent = (MaterialDialog) nextDialog(confirm, 5000);
        assertEquals(add.getString(R.string.success), sent.getTitleView().getText().toString());
    }

    /**
     * An invitation sent by the admin reaches the invitee's Share the keys badge and inbox;
     * one invitee accepts and joins the home with the role given, another declines, and the admin
     * sees the declined one among the sent invitations.
     */
    @Test
    public void invitationSentSeenAcceptedAndDeclined() throws Exception {
        // The admin's home starts with no members; both invitees get homes of their own, so each
        // can sign in to a home.
        String[] home = homeWithMembers("Rita");
        String sam = Accounts.newUser("Sam", PSW);
        String samHome = Accounts.newHome(sam, "Sam's home");
        String tea = Accounts.newUser("Tea", PSW);
        String teaHome = Accounts.newHome(tea, "Tea's home");
        invite(sam, 1);
        // The admin signs in again before the second invitation is sent from the keys screen.
        Accounts.signIn(home[0], PSW, home[1]);
        invite(tea, 2);

        // Each row holds the invitee's e-mail, their own home id, and whether they accept or
        // decline.
        for (String[] invitee : new String[][]{{sam, samHome, "accept"}, {tea, teaHome, "decline"}}) {
            Accounts.signIn(invitee[0], PSW, invitee[1]);
            final ShareTheKeysActivity keys = (ShareTheKeysActivity) AppRun.start(
                    new Intent(RuntimeEnvironment.getApplication(), ShareTheKeysActivity.class));
            final View badge = keys.getSupportActionBar().getCustomView().findViewById(R.id.notifications);
            // The badge in the action bar shows once the pending invitation is loaded; this waits
            // up to 5 seconds for it.
            assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
            keys.getSupportActionBar().getCustomView().findViewById(R.id.notificationRL).performClick();
            Activity inbox = AppRun.start(shadowOf(keys).getNextStartedActivity());
            // Idling the main looper for 300 ms lets the inbox load its lists before they are
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ListView incoming = (ListView) inbox.findViewById(R.id.swipeRefreshLayout).findViewById(R.id.listView);
            // Each invitee has one incoming invitation, the one sent above.
            assertEquals(1, incoming.getAdapter().getCount());
            View row = incoming.getAdapter().getView(0, null, incoming);
            row.findViewById(invitee[2].equals("accept") ? R.id.accept : R.id.decline).performClick();
            // The answer is done once the latest dialog is no longer a progress dialog or no
            // longer shows.
            assertTrue(waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                    || !ShadowDialog.getLatestDialog().isShowing(), 5000));
        }
        // The accepted invitee joins with the role picked at position 1; the one who declined has
        // no role.
        assertEquals("Flatmate", Accounts.roleIn(home[0], home[1], sam));
        assertNull(Accounts.roleIn(home[0], home[1], tea));

        Accounts.signIn(home[0], PSW, home[1]);
        ShareTheKeysActivity keys = (ShareTheKeysActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShareTheKeysActivity.class));
        // A 300 ms waitFor after starting the keys screen, before its inbox button is clicked.
        waitFor(() -> true, 300);
        keys.getSupportActionBar().getCustomView().findViewById(R.id.notificationRL).performClick();
        Activity inbox = AppRun.start(shadowOf(keys).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView outgoing = (ListView) inbox.findViewById(R.id.swipeRefreshLayoutOutgoing).findViewById(R.id.listView);
        // The admin's sent list holds one invitation after one was accepted and one declined.
        assertEquals(1, outgoing.getAdapter().getCount());
    }

    /** An address typed with a trailing space, as keyboards add one, is invited. */
    @Test
    public void invitationWithTrailingSpaceSent() throws Exception {
        homeWithMembers("Ada");
        // The space is appended after the user is created, so only the typed address carries it;
        // role position 2 is used.
        invite(Accounts.newUser("Bea", PSW) + " ", 2);
    }

    /** Of the admin's two homes with the same name, the invitation goes to the one picked in the homes spinner. */
    @Test
    public void invitationGoesToThePickedOfTwoSameNamedHomes() throws Exception {
        // Two homes with the same name, so only the spinner position can tell them apart.
        String zia = Accounts.newUser("Zia", PSW);
        Accounts.newHome(zia, "Twin");
        Accounts.newHome(zia, "Twin");
        // Signing in with no home id gives a container whose user lists both homes.
        Container container = Accounts.signIn(zia, PSW, null);
        java.util.List<unnamed.Home> homes = container.getUser().getHomes();
        // The last entry of the user's home list is picked.
        int picked = homes.size() - 1;
        Activity add = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AddNewGuestActivity.class)
                .putExtra("provenienza", "invitationsActivity"));
        ((Spinner) add.findViewById(R.id.spinnerHomes)).setSelection(picked);
        ((Spinner) add.findViewById(R.id.spinnerRole)).setSelection(2);
        String ivo = Accounts.newUser("Ivo", PSW);
        ((EditText) add.findViewById(R.id.email)).setText(ivo);
        send(add);
        String invitedTo = null;
        // The backend store is read under its own lock while the loop runs over its invitations.
        synchronized (AppRun.backend().getStore()) {
            for (com.google.gson.JsonObject inv : AppRun.backend().getStore().invitations) {
                // Keeps the home id of the last invitation made to this invitee, or the value so
                // far when the address differs.
                invitedTo = ivo.equals(inv.get("user_email").getAsString()) ? inv.get("home_id").getAsString() : invitedTo;
            }
        }
        assertEquals(homes.get(picked).getId(), invitedTo);
    }

    /**
     * A linked account with just a brand and a user name, which the calls below add to a home.
     */
    private static LinkedAccount account(String brand, String username) {
        return new LinkedAccount().setBrand(brand).setAccountUsername(username);
    }

    /**
     * The home's linked accounts are listed (IFTTT left out); one is removed and the home
     * comes back without it; the Geeny account is changed through the Geeny sign-in: the old one is
     * removed and the new one, with the sign-in's token, is stored in the backend and the Container.
     */
    @Test
    public void linkedAccountRemovedAndGeenyChangedThroughSignIn() throws Exception {
        // One home with three linked accounts; the connected-accounts screen lists two of them.
        String[] home = homeWithMembers("Lia");
        Accounts.addAccount(home[0], home[1], account("Philips", "lia-hue"));
        Accounts.addAccount(home[0], home[1], account("Geeny", "lia-geeny"));
        Accounts.addAccount(home[0], home[1], account("IFTTT", "lia-ifttt"));
        // The container is kept so its current home can be checked for the new token at the end.
        final Container container = Accounts.signIn(home[0], PSW, home[1]);
        ConnectedAccountsActivity accounts = (ConnectedAccountsActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), ConnectedAccountsActivity.class));
        final ListView list = (ListView) accounts.findViewById(R.id.setting_accounts_listView);
        // Three accounts are stored but two are listed, since one brand is left out.
        assertEquals(2, list.getAdapter().getCount());
        // The two rows' order is not fixed, so the row with the first brand is found by reading
        // row 0.
        int philips = ((LinkedAccount) list.getAdapter().getItem(0)).getBrand().equals("Philips") ? 0 : 1;
        ((android.view.ViewGroup) list.getAdapter().getView(philips, null, list)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing one of the two listed accounts leaves one row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // The backend keeps 2 of the 3 accounts: the left-out one and the one not removed.
        assertEquals(2, Accounts.homeOf(home[0], home[1]).getAccounts().size());

        ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Child 0 of the remaining row starts the change; after confirming, the auth screen is
        // started.
        Intent signIn = AppRun.nextScreen(accounts, 5000);
        assertEquals(GeenyAuthActivity.class.getName(), signIn.getComponent().getClassName());
        Activity geeny = AppRun.start(signIn);
        WebView web = (WebView) geeny.findViewById(R.id.auth_webview);
        // Feeding the web view a redirect with a code parameter makes the auth screen finish with
        // that code.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=standin-code");
        assertTrue(geeny.isFinishing());
        // By now the old account of that brand is gone from the backend, so only the left-out
        // account remains.
        assertEquals(1, Accounts.homeOf(home[0], home[1]).getAccounts().size());
        // The auth screen's result is delivered to the accounts screen by hand; only then is the
        // new account stored.
        shadowOf(accounts).receiveResult(signIn, shadowOf(geeny).getResultCode(), shadowOf(geeny).getResultIntent());
        // The code from the redirect becomes the stored token, first in the container's current
        // home, then in the backend.
        assertTrue(waitFor(() -> "standin-code".equals(geenyToken(container.getCurrentHome().getAccounts())), 5000));
        assertEquals("standin-code", geenyToken(Accounts.homeOf(home[0], home[1]).getAccounts()));
    }

    /** Try Geeny from the side menu after the home was deleted elsewhere: the server's refusal is shown. */
    @Test
    public void geenyTriedForADeletedHomeShowsTheRefusal() throws Exception {
        // The admin is signed in to the new home, whose id and the container's salt are used next.
        String[] home = homeWithMembers("Ugo");
        Container container = ((mobile.alfred.com.GideonApplication) RuntimeEnvironment.getApplication()).getContainer();
        // The home is removed through the backend API directly, with the password hashed with the
        // container's salt, so the app still holds it as current.
        Accounts.gideon().homeRemove(home[1], TokenUtils.md5Of(PSW, container.getSalt()), container.getUser().getId()).execute();
        GeenyWelcomeActivity welcome = (GeenyWelcomeActivity) AppRun.start(
                new Intent(RuntimeEnvironment.getApplication(), GeenyWelcomeActivity.class).putExtra("from", "drawer"));
        welcome.findViewById(R.id.proceedWithGeenySignup).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button of the confirm dialog starts the auth screen, awaited with
        // AppRun.nextScreen.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Intent signIn = AppRun.nextScreen(welcome, 5000);
        Activity geeny = AppRun.start(signIn);
        WebView web = (WebView) geeny.findViewById(R.id.auth_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://com.example.app?code=ugo-code");
        // With the home gone, the result delivered here leads to a refusal, shown in a new dialog
        // with the oops title.
        shadowOf(welcome).receiveResult(signIn, shadowOf(geeny).getResultCode(), shadowOf(geeny).getResultIntent());
        MaterialDialog error = (MaterialDialog) nextDialog(ask, 5000);
        assertEquals(welcome.getString(R.string.oops), error.getTitleView().getText().toString());
    }

    /**
     * Token of the first account with that brand, or null when the list has none.
     */
    private static String geenyToken(java.util.List<LinkedAccount> accounts) {
        for (LinkedAccount a : accounts) {
            if ("Geeny".equals(a.getBrand())) {
                return a.getToken();
            }
        }
        return null;
    }

    /**
     * From a Fibaro dashboard, the local hub settings show the stored hub, look the public
     * address up, and save the hub's address and credentials with UpdateAccountTask.
     */
    @Test
    public void fibaroHubAddressAndCredentialsSaved() throws Exception {
        String[] home = homeWithMembers("Nico");
        // The hub account is added with a local IP, a user name and a password; its id is kept to
        // find it again after the save.
        String hubId = Accounts.addAccount(home[0], home[1], account("Fibaro", "admin").setAccountPsw("admin").setLocalIp("192.0.2.10"));
        Accounts.signIn(home[0], PSW, home[1]);
        Intent fromDashboard = new Intent(RuntimeEnvironment.getApplication(), LocalHubInstallationActivity.class);
        // This extra opens the hub screen in its settings mode, filled from the stored hub.
        fromDashboard.putExtra("isFromSettings", true);
        final Activity hub = AppRun.start(fromDashboard);
        assertEquals("192.0.2.10", ((EditText) hub.findViewById(R.id.localIP)).getText().toString());
        final EditText remoteIp = (EditText) hub.findViewById(R.id.remoteIP);
        Accounts.clickText(hub, "Refresh the remote IP");
        // The remote IP lookup fills in the loopback address in this test setup; it is awaited for
        // up to 5 seconds.
        assertTrue(waitFor(() -> remoteIp.getText().toString().equals("127.0.0.1"), 5000));
        ((EditText) hub.findViewById(R.id.localIP)).setText("127.0.0.1");
        ((EditText) hub.findViewById(R.id.username)).setText("hcadmin");
        ((EditText) hub.findViewById(R.id.password)).setText("hcpass");
        ((EditText) hub.findViewById(R.id.remotePort)).setText("8102");
        // Install saves the edited fields; the screen finishes and shows the updated toast.
        hub.findViewById(R.id.installHub).performClick();
        assertTrue(waitFor(hub::isFinishing, 5000));
        assertEquals(hub.getString(R.string.fibaro_updated), ShadowToast.getTextOfLatestToast());

        LinkedAccount saved = null;
        for (LinkedAccount a : Accounts.homeOf(home[0], home[1]).getAccounts()) {
            // Keeps the account whose id matches the hub added above.
            saved = a.getId().equals(hubId) ? a : saved;
        }
        assertEquals("127.0.0.1", saved.getLocalIp());
        assertEquals("hcadmin", saved.getAccountUsername());
        assertEquals("hcpass", saved.getAccountPsw());
        // The remote IP saved is the one looked up, not one typed by the test.
        assertEquals("127.0.0.1", saved.getRemoteIp());
        assertEquals("8102", saved.getRemotePort());
    }
}
