/*
 * Runs each helper of the utility library under Robolectric and checks its visible behaviour: map
 * eviction order, weak handler delivery, weak set membership and snapshot iteration, phone number
 * extraction, preference saving, thread naming and daemon status, and pooled task execution with
 * its debug timing log. The tests share no state except the log settings, which the last test sets
 * itself.
 */
package com.bytedance.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.collection.WeakSet;
import com.bytedance.common.utility.phone.PhoneNumberUtil;
import com.bytedance.common.utility.prefs.EditorCompat;
import com.bytedance.common.utility.thread.NamedThreadFactory;
import com.bytedance.common.utility.thread.PooledTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilityLibraryTest {

    @Test
    public void maxSizeMapEvictsTheLeastRecentlyUsedEntryOrInInsertionOrder() {
        // With the third argument true, reading "a" makes it the most recently used, so putting
        // "c" past the limit of 2 evicts "b" instead.
        MaxSizeLinkedHashMap<String, Integer> map = new MaxSizeLinkedHashMap<>(2, 4, true);
        map.put("a", 1);
        map.put("b", 2);
        map.get("a");
        map.put("c", 3);
        assertEquals(2, map.size());
        assertTrue(map.containsKey("a"));
        assertFalse(map.containsKey("b"));

        // Without that flag the same reads leave insertion order in place, so "a", the first put,
        // is the one evicted.
        MaxSizeLinkedHashMap<String, Integer> inserted = new MaxSizeLinkedHashMap<>(2, 4);
        inserted.put("a", 1);
        inserted.put("b", 2);
        inserted.get("a");
        inserted.put("c", 3);
        assertFalse(inserted.containsKey("a"));
        assertTrue(inserted.containsKey("b"));
    }

    @Test
    public void weakHandlerDeliversToItsListener() {
        AtomicReference<Integer> received = new AtomicReference<>();
        WeakHandler.MessageListener listener = msg -> received.set(msg.what);
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), listener);
        // The message carries what = 7; idling the main looper runs it, and the listener copies 7
        // into received.
        handler.sendMessage(Message.obtain(handler, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(7), received.get());
    }

    @Test
    public void weakSetHoldsAddedItemsAndIteratesASnapshot() {
        WeakSet<String> set = new WeakSet<>();
        // A new String gives an object of its own rather than the shared literal, so assertSame
        // can check that the set hands back this exact instance.
        String item = new String("item");
        assertTrue(set.add(item));
        // Adding the same instance a second time returns false, so the set holds it once.
        assertFalse(set.add(item));
        Iterator<String> iterator = set.iterator();
        assertSame(item, iterator.next());
        // Removing through the iterator leaves the set's size at 1, which shows the iterator walks
        // a copy rather than the set itself.
        iterator.remove();
        assertEquals(1, set.size());
        assertTrue(set.remove(item));
        assertTrue(set.isEmpty());
    }

    @Test
    public void extractPhoneNumberFormatsAValidLineAndRejectsOthers() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "+86 131-2345-6789" comes back as "13123456789": the country prefix and the dashes and
        // spaces are dropped.
        shadowOf(manager).setLine1Number("+86 131-2345-6789");
        assertEquals("13123456789", PhoneNumberUtil.extractPhoneNumber(manager));
        // A number that doesn't pass the check yields an empty string, not null.
        shadowOf(manager).setLine1Number("555-0100");
        assertEquals("", PhoneNumberUtil.extractPhoneNumber(manager));
    }

    @Test
    public void editorCompatSavesTheEdit() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("utility", Context.MODE_PRIVATE);
        EditorCompat.save(prefs.edit().putString("key", "value"));
        assertEquals("value", prefs.getString("key", null));
    }

    @Test
    public void namedThreadFactoryNamesThreadsAndSetsTheirDaemonStatus() throws Exception {
        // Names are the prefix, a dash and a counter from 1, so the second thread is "pool-2".
        NamedThreadFactory daemons = new NamedThreadFactory("pool", true);
        Thread first = daemons.newThread(() -> { });
        assertEquals("pool-1", first.getName());
        assertEquals("pool-2", daemons.newThread(() -> { }).getName());
        assertTrue(first.isDaemon());

        AtomicReference<Thread> made = new AtomicReference<>();
        // Thread normally inherits daemon status from the thread that creates it; building on a
        // daemon thread shows that the false flag still yields a non-daemon thread.
        Thread daemonCreator = new Thread(() -> made.set(new NamedThreadFactory("user", false).newThread(() -> { })));
        daemonCreator.setDaemon(true);
        daemonCreator.start();
        daemonCreator.join();
        assertFalse(made.get().isDaemon());
    }

    @Test
    public void pooledTaskRunsOnAPoolThreadWithAndWithoutDebugLogging() throws Exception {
        // Runs the task once with the tag's level at INFO, then at DEBUG, and both runs must land
        // on a "ThreadPlus-fixed-" pool thread within 5 s.
        for (boolean debug : new boolean[] {false, true}) {
            ShadowLog.setLoggable(Logger.TAG, debug ? Log.DEBUG : Log.INFO);
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<String> thread = new AtomicReference<>();
            new PooledTask(() -> {
                thread.set(Thread.currentThread().getName());
                done.countDown();
            }, "task", true).execute();
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertTrue(thread.get().startsWith("ThreadPlus-fixed-"));
        }
        // The timing log can be written after the task counts the latch down, so the test polls
        // the log for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag(Logger.TAG).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Exactly one entry: only the DEBUG run logs a line containing " took ".
        assertEquals(1, ShadowLog.getLogsForTag(Logger.TAG).size());
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).get(0).msg.contains(" took "));
    }
}
