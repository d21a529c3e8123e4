/*
 * Tracks BroadcastReceivers registered through the app context so each is registered at most once
 * and can be unregistered in bulk. All methods lock on the single instance. The set holds only
 * receivers whose registration call returned without error.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;

import java.util.HashSet;
import java.util.Set;

public enum ReceiverRegistry {
    INSTANCE;
    private final String tag = LogHelper.tagFor(ReceiverRegistry.class);
    private Set<BroadcastReceiver> receivers = new HashSet<>();

    private synchronized boolean isRegistered(BroadcastReceiver receiver) {
        boolean contains = this.receivers.contains(receiver);
        LogHelper.LOG.tag(this.tag).message(10150).flag(contains).log();
        return contains;
    }

    /**
     * A receiver already in the set is ignored; a failed registerReceiver is logged and leaves the
     * set unchanged, so a later call can retry.
     */
    public final synchronized void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (!this.isRegistered(receiver)) {
            Boolean registrationSucceeded = false;

            try {
                try {
                    ContextInitializer.INSTANCE.getContext().registerReceiver(receiver, intentFilter);
                    registrationSucceeded = true;
                } catch (Exception e) {
                    String errorMessage = String.format("registeredReceiver() failed (%s)", e.getMessage());
                    LogHelper.LOG.tag(this.tag).text(errorMessage).log();
                }
            } finally {
                if (registrationSucceeded) {
                    this.receivers.add(receiver);
                }

            }

        }
    }

    /**
     * The receiver leaves the set even if the platform call throws.
     */
    public final synchronized void unregister(BroadcastReceiver broadcastReceiver) {
        if (this.isRegistered(broadcastReceiver)) {
            try {
                ContextInitializer.INSTANCE.getContext().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                LogHelper.LOG.tag(this.tag).message(10151).value(e.getMessage()).log();
            } finally {
                this.receivers.remove(broadcastReceiver);
            }

        }
    }

    /**
     * The loop stops at the first exception, so later receivers are not unregistered with the
     * context, yet the set is cleared in every case.
     */
    public final synchronized void unregisterAll() {
        if (this.receivers.size() != 0) {
            try {
                for (BroadcastReceiver receiver : this.receivers) {
                    ContextInitializer.INSTANCE.getContext().unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                LogHelper.LOG.tag(this.tag).message(10152).value(e.getMessage()).log();
            } finally {
                this.receivers.clear();
            }

        }
    }

}
