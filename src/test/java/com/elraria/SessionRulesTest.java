/*
 * Tests SessionManager rules that home and account deletion depend on, run against the stub
 * server. A created but uncompleted session is not logged in, and launching home then finishes it,
 * starts onboarding and clears the token; once completed, home stays open and the token is kept.
 * Deleting the account removes the user on the server and resets the main preferences to defaults,
 * while the FCM token, skip-onboarding flag and branch queue survive. The phone popup is due at
 * most once a day, keyed on a date in "ElrariaPref".
 */
package com.elraria;

import android.app.Activity;
import android.content.Context;

import com.elraria.elraria.SessionManager;
import com.elraria.elraria.WGMainActivity;
import com.elraria.elraria.WGOnboardingActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SessionManager's rules, as home and account deletion rely on them. */
public class SessionRulesTest extends AppTestBase {

    private final SessionManager session() {
        return SessionManager.getInstance();
    }

    @Test
    public void loginOnlyAfterCompleteLoginSession() {
        session().createLoginSession("jon", "seed-token-jon", 0);
        assertFalse(session().isLoggedIn());
        // Home with a session not yet completed: the main file is wiped and onboarding shown.
        Activity home = launch(WGMainActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(WGOnboardingActivity.class.getName(), nextStarted());
        assertNull(session().getToken());

        // The session is created again because the first launch wiped it, as the null token just
        // checked shows.
        session().createLoginSession("jon", "seed-token-jon", 0);
        session().completeLoginSession();
        assertTrue(session().isLoggedIn());
        home = launch(WGMainActivity.class);
        assertFalse(home.isFinishing());
        assertEquals("seed-token-jon", session().getToken());
    }

    @Test
    public void deleteWipesMainFileButKeepsConstantOne() {
        signIn("priya", 1);
        session().setUserPhoneNumber("+15555550103");
        SessionManager.setUniversityName("Bayview");
        SessionManager.saveFCMToken("fcm-1");
        SessionManager.raiseFlagSkipOnboarding(true);
        // The queue holds one id: the later one wins.
        SessionManager.addToBranchQueue("104");
        SessionManager.addToBranchQueue("105");

        session().deleteAccount(app);
        // settle lets the delete request reach the stub server before the server-side lookup; the
        // server is read under its own lock.
        settle();
        synchronized (server) {
            assertNull(server.userByUsername("priya"));
        }
        assertEquals(WGOnboardingActivity.class.getName(), nextStarted());
        assertFalse(session().isLoggedIn());
        assertNull(session().getToken());
        assertEquals("", SessionManager.getUsername());
        assertEquals(-1, SessionManager.getGender());
        assertFalse(session().hasPhoneNumber());
        // "UNIVERSITY" is the default read back once the main file is cleared, in place of
        // "Bayview".
        assertEquals("UNIVERSITY", SessionManager.getUniversityName());
        assertTrue(session().isFirstTimeUser());

        assertEquals("fcm-1", SessionManager.getFCMToken(app));
        assertTrue(SessionManager.skipOnboardingFlagStatus());
        // Read and clear.
        assertEquals("105", SessionManager.getBrancQueue());
        assertNull(SessionManager.getBrancQueue());
    }

    @Test
    public void phonePopupAtMostOnceADay() {
        signIn("jon", 0);
        // Shown yesterday: due again today.
        String yesterday = new SimpleDateFormat("yyyy/MM/dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // commit writes synchronously, so the backdated date, 86,400,000 ms before now in
        // yyyy/MM/dd, is stored before the check runs.
        app.getSharedPreferences("ElrariaPref", Context.MODE_PRIVATE).edit()
                .putString("LAST_LAUNCH_DATE", yesterday).commit();
        assertTrue(session().showPhoneVerificationPopup());
        // The first call records today, so a second call the same day gives false.
        assertFalse(session().showPhoneVerificationPopup());

        // The date lives in the main file: a wipe makes it due again.
        session().deleteAccount(app);
        settle();
        assertTrue(session().showPhoneVerificationPopup());
    }
}
