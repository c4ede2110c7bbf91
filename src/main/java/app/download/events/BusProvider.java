package app.download.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one Bus shared by the whole app. Any thread may register, unregister and post; events
 * are always delivered on the main thread, because subscribers touch views.
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    /**
     * Posts from the main thread are delivered at once; posts from other threads are handed to a
     * Handler on the main looper and delivered when it runs them.
     */
    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            Looper mainLooper = Looper.getMainLooper();
            if (Looper.myLooper() == mainLooper) {
                super.post(event);
            } else {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
