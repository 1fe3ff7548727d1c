package mobile.alfred.com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** With a stored user who has one home, the launcher loads that home and lands on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartSignedInTest {

    @Test
    public void launcherWithStoredUserLandsOnHome() throws Exception {
        AppRun.signIn();
        Activity last = AppRun.follow(AppRun.launch(), 3000);
        assertEquals("mobile.alfred.com.ui.PagerHomeTabActivity", last.getClass().getName());
    }
}
