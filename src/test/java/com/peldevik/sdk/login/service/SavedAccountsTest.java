/*
 * Covers the two local stores of logins. LoginSession keeps a session list with one record per
 * user, newest save last, and getLastAccount reads the end of that list. AccountStore keeps
 * account records, found and replaced by user name. The first assertion expects no saved session
 * at the start of a test.
 */
package com.peldevik.sdk.login.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** LoginSession's sessions and AccountStore's records. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionsKeepOnePerUserNewestLast() {
        assertNull(LoginSession.getLastAccount(context));
        LoginSession.save(context, new LoginSession.SessionRecord("anna", "p1", 1));
        // Saving anna again replaces her first record and moves her to the end, so ben comes first
        // and the last account has p2.
        LoginSession.save(context, new LoginSession.SessionRecord("ben", "", 11));
        LoginSession.save(context, new LoginSession.SessionRecord("anna", "p2", 1));
        ArrayList<LoginSession.SessionRecord> sessions = LoginSession.getSessions(context, false);
        assertEquals(2, sessions.size());
        assertEquals("ben", sessions.get(0).userName);
        assertEquals("p2", LoginSession.getLastAccount(context).password);
        // Passing true narrows the two sessions down to one.
        assertEquals(1, LoginSession.getSessions(context, true).size());

        // Removal matches by user name alone, since a record with an empty password and type 0
        // still removes anna, which leaves ben as the last account.
        LoginSession.removeSession(context, new LoginSession.SessionRecord("anna", "", 0));
        assertEquals("ben", LoginSession.getLastAccount(context).userName);
    }

    @Test
    public void accountStoreInsertsUpdatesAndDeletes() {
        AccountStore store = AccountStore.getInstance(context);
        AccountStore.AccountRecord record = new AccountStore.AccountRecord();
        record.userName = "anna";
        record.password = "p1";
        // contains is true after the password and status changed, so it matches on the user name;
        // update then overwrites the stored record instead of adding a second one.
        assertFalse(store.contains(record));
        store.insert(record);
        record.password = "p2";
        record.status = 1;
        assertTrue(store.contains(record));
        store.update(record);
        assertEquals(1, store.getAccounts().size());
        assertEquals("p2", store.getAccounts().get(0).password);
        assertEquals(1, store.getAccounts().get(0).status);
        store.deleteAccount("anna");
        assertTrue(store.getAccounts().isEmpty());
    }
}
