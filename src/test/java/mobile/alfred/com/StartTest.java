package mobile.alfred.com;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The launcher from the manifest, with no stored user, ends on the intro slides. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutUserGoesToIntro() throws Exception {
        Activity splash = AppRun.launch();
        assertEquals("mobile.alfred.com.ui.intro.SplashActivity", splash.getClass().getName());
        Intent next = AppRun.nextScreen(splash, 10000);
        assertEquals("mobile.alfred.com.ui.intro.PagerIntro", next.getComponent().getClassName());
    }
}
