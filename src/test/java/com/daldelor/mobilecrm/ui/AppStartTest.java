package com.daldelor.mobilecrm.ui;

import static com.daldelor.mobilecrm.Screens.launch;
import static com.daldelor.mobilecrm.Screens.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.Screens;
import com.daldelor.mobilecrm.StandIn;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void freshInstallShowsTheIntroScreen() {
        Activity launcher = launch(SplashScreenFragmentContainerActivity.class);
        assertTrue(launcher.findViewById(R.id.textview_login).isShown());
        assertTrue(launcher.findViewById(R.id.viewpagersLayout).isShown());
    }

    @Test
    public void loginOpensHomeWithItsTabsAndTheUsersName() throws Exception {
        Screens.registerCompany("13600000001", "吴十", "secret1");
        Activity home = Screens.login("13600000001", "secret1");
        assertTrue(home instanceof HomeFragmentActivity);
        // The screen's texts are gathered into one string, which is then searched for each tab's
        // label and the user's name.
        String shown = texts(home);
        for (int tab : new int[] {R.string.home_index, R.string.home_customer_manager, R.string.home_discovery, R.string.home_more}) {
            assertTrue(shown, shown.contains(home.getString(tab)));
        }
        assertTrue(shown, shown.contains("吴十"));
    }
}
