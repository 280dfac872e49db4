/*
 * Gives the Robolectric tests ways to advance the paused main looper in real time, to reach
 * private and static fields by reflection, and to pick items in the latest list dialog. It also
 * reads the captured log per tag and obtains an unused port.
 */
package com.bratador.streamingplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Helpers of the tests: waiting for the main thread, the app's private state and the log.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline because background threads, such as player connections, run
        // in real time, while the looper only moves when idled.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so that queued main-thread work, posted callbacks included,
            // has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met in 10 s");
            }
            // Pauses 20 ms per round to give the other threads time between polls.
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for the given real time.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Picks an item of the channel dialog that is showing, as a touch would.
     */
    public static void pickChannel(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling first lets the dialog's list lay out; findViewHolderForAdapterPosition returns
        // null for a row without a view holder, so the index must be a laid-out row.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself and not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver is what Field.set takes for a static field.
        field.set(null, value);
    }

    public static List<String> logs(String tag) {
        // Returns only the message texts, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * A local port that nothing listens on.
     */
    public static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port; the socket closes on return, so nothing
        // listens on the port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
