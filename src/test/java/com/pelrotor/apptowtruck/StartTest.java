/*
 * Robolectric tests that check which screen the app opens on, depending on whether a logged-in
 * flag is stored in the "MainActivity" shared preferences. Each test creates an App, looks up the
 * fragment in a container and checks a few views on its activity, then closes the App.
 */
package com.pelrotor.apptowtruck;

import android.content.Context;
import android.view.View;

import com.pelrotor.apptowtruck.Orders.HomeScreenFragment;
import com.pelrotor.apptowtruck.Others.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensLoginWhenNoUserIsLoggedIn() throws Exception {
        App app = new App();
        // No preference is written in this test, so the flag is absent and the login fragment is
        // expected.
        assertTrue(app.act.getSupportFragmentManager().findFragmentById(R.id.loginFragmentContainer) instanceof LoginFragment);
        assertEquals(View.VISIBLE, app.act.findViewById(R.id.loginFragmentContainer).getVisibility());
        assertNotNull(app.act.findViewById(R.id.loginSubmitBtn));
        app.close();
    }


    @Test
    public void opensHomeWhenAUserIsLoggedIn() throws Exception {
        // The flag must be stored before the App is created, so that startup can read it. commit()
        // writes it synchronously rather than in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("SettingsUserLogged", true).commit();
        App app = new App();
        assertTrue(app.act.getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer) instanceof HomeScreenFragment);
        assertEquals(View.VISIBLE, app.act.findViewById(R.id.homeSwitchToOnlineBtn).getVisibility());
        assertNotNull(app.act.findViewById(R.id.homeCallUsBtn));
        app.close();
    }
}
