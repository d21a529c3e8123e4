/*
 * Implements AstChannel as an HTTP channel bound to the thread that constructed it. transfer
 * passes the URL, body, timeout, method and headers to SdkInterface calls keyed by that thread id.
 * It then maps the native status to an AstTransferStatus and returns a ReceivedResponse with
 * whatever content and headers the native side holds. transferLock lets release detect a running
 * transfer. Once release or closeConnection clears the volatile connected flag, every later
 * transfer returns CONN_CLOSED. Cookies live in Android's process-wide CookieManager, and trusted
 * certificates are loaded lazily on the first real transfer.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.astchannel.AstHttpMethod;
import com.selrira.midapp.ast.api.astchannel.AstRequest;
import com.selrira.midapp.ast.api.astchannel.AstResponse;
import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;
import com.selrira.midapp.ast.sdk.sdkapi.ContextInitializer;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TransferChannel implements AstChannel {
    private static final String TAG = LogHelper.tag(TransferChannel.class);
    /**
     * Static, so the setting covers every channel in the process; true until setCookieSupport
     * changes it.
     */
    private static boolean cookieSupport = true;
    /**
     * Held for the whole of transfer; release uses tryLock on it to tell whether a transfer is in
     * progress.
     */
    private ReentrantLock transferLock = new ReentrantLock();

    /**
     * release has no thread check and may clear this from another thread; volatile makes that
     * visible to the checks in transfer.
     */
    private volatile Boolean connected = true;
    /**
     * Set only after nb_11 returns 0, so a failed load is tried again on the next transfer.
     */
    private boolean trustedCertsLoaded;
    /**
     * Every native call is keyed by this id, and transfer and closeConnection compare it with the
     * calling thread.
     */
    private long threadId;
    /**
     * Map supplied by the caller; closeConnection removes this channel's entry while synchronized
     * on the map itself.
     */
    private HashMap<Long, AstChannel> connections;

    /**
     * One static SdkInterface serves all channels and the static cookie methods.
     */
    private static SdkInterface sdk = new SdkInterface();

    public TransferChannel(HashMap<Long, AstChannel> connections) {
        super();
        // The constructing thread becomes the owner; transfer or closeConnection from any other
        // thread returns WRONG_THREAD.
        threadId = Thread.currentThread().getId();

        this.connections = connections;
        trustedCertsLoaded = false;

        connected = true;
    }

    /**
     * Sends the current static setting to nb_13 again, then wipes all stored cookies, which blocks
     * for at least 200 ms (see clearCookies).
     */
    public static void reapplyCookieSetting() {
        sdk.nb_13(cookieSupport);
        clearCookies();
    }

    @SuppressWarnings("ConstantConditions")
    private static void storeCookies(AstRequest request, List<String> resp) {
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(ContextInitializer.INSTANCE.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        for (String head : resp) {
            if (head.startsWith("Set-Cookie:")) {
                // Cut "Set-Cookie" off
                String cookie;
                cookie = head.substring(11).trim();
                LogHelper.LOG.entry(TAG).code(10016).log();
                cookieManager.setCookie(request.getUrl(), cookie);
            }
        }
        cookieSyncManager.sync();
    }

    /**
     * Method that enables/disables automatic cookie handling.
     * <p />
     * Cookie support is ENABLED by default!
     * <p />
     * Note that cookies are stored globally in the application and <b>cannot</b> be bound
     * to a connection.
     *
     * @param enabled Set to {@code true} if cookies should be sent automagically with the http requests.
     */
    public static void setCookieSupport(boolean enabled) {
        // Make sure we enter a clean state
        reapplyCookieSetting();
        // Now set desired cookie support
        TransferChannel.cookieSupport =  enabled;
        // The field is updated before nb_13, so a later reapplyCookieSetting sends this same value
        // again.
        sdk.nb_13(enabled);

    }

    /**
     * Blocks the caller. It runs one sync and a 200 ms pause, then repeats removeAllCookie, sync
     * and a 100 ms pause until hasCookies is false. That takes at least 200 ms, with no upper
     * bound. An interrupt only cuts one pause short and is logged; the loop continues.
     */
    public static void clearCookies() {
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(ContextInitializer.INSTANCE.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieSyncManager.sync();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            LogHelper.LOG.entry(TAG).code(10017).log();
        }
        while (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogHelper.LOG.entry(TAG).code(10018).log();
            }
        }
    }

    /**
     * Closes the channel from any thread. If the lock is taken, it calls nb_6a, the same call
     * cancelTransfer makes, and the finally block of transfer then calls nb_6b once it sees
     * connected is false. If the lock is free, nb_6b runs while the lock is held, so it cannot
     * overlap a transfer's native calls.
     */
    public final void release() {
        connected = false;

        if (!transferLock.tryLock())
            sdk.nb_6a(threadId);
        else {
            sdk.nb_6b(threadId);
            transferLock.unlock();
        }
    }

    @Override
    public void cancelTransfer() {
        // Neither checks the thread nor touches connected or the lock, so the channel stays usable
        // after a cancel.
        sdk.nb_6a(threadId);
    }

    @Override
    public AstTransferStatus closeConnection() {
        AstTransferStatus result;

        if (Thread.currentThread().getId() != threadId) {
            LogHelper.LOG.entry(TAG).text(AstTransferStatus.WRONG_THREAD.name()).code(10009).value(threadId).log();
            result = AstTransferStatus.WRONG_THREAD;
        } else {
            // connected is cleared first so any later transfer returns CONN_CLOSED; then the
            // native side is closed and the entry leaves the shared map.
            connected = false;
            sdk.nb_6b(threadId);
            synchronized (connections) {
                connections.remove(threadId);
            }
            result = AstTransferStatus.OK;
        }

        return result;
    }

    public final boolean isConnected() {
        return connected;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public AstResponse transfer(AstRequest request) {
        ReceivedResponse result;
        LogHelper.LOG.entry(TAG).code(10010).log();
        // Locked before any check so release sees the transfer. Each branch unlocks exactly once:
        // early branches inline, the main branch in the inner finally.
        transferLock.lock();

        ReceivedResponseBuilder builder = new ReceivedResponseBuilder();
        if (!connected) {
            LogHelper.LOG.entry(TAG).status(AstTransferStatus.CONN_CLOSED).code(10011).value(threadId).log();
            // Error code 2 matches the native status 2 that the switch below also maps to
            // CONN_CLOSED.
            result = builder.status(AstTransferStatus.CONN_CLOSED).httpStatus(-1).errorCode(2).build();
            transferLock.unlock();
        } else if (Thread.currentThread().getId() != threadId) {
            LogHelper.LOG.entry(TAG).status(AstTransferStatus.WRONG_THREAD).code(10012).value(threadId).log();
            result = builder.status(AstTransferStatus.WRONG_THREAD).httpStatus(-1).build();
            transferLock.unlock();
            // If release ran while this thread held the lock, its tryLock failed and it skipped
            // nb_6b, so the close is finished here after unlocking.
            if (!connected)
                sdk.nb_6b(threadId);
        } else if (request == null) {
            LogHelper.LOG.entry(TAG).status(AstTransferStatus.INVALID_PARAMETER).code(10013).log();
            result = builder.status(AstTransferStatus.INVALID_PARAMETER).httpStatus(-1).build();
            transferLock.unlock();
            if (!connected)
                sdk.nb_6b(threadId);
        } else {
            try {
                // Runs until a load succeeds. nb_11 returning 15 becomes INTERNAL_ERROR, and any
                // other non-zero value becomes INVALID_PARAMETER, each with the raw value as error
                // code and HTTP status -1. A read IOException becomes INVALID_PARAMETER with
                // TRUSTED_CERTS_PEM_READ_ERROR's code.
                if (!trustedCertsLoaded) {
                    int status;

                    byte[] bytes;
                    try {
                        bytes = ConfigStorage.INSTANCE.readTrustedCerts();
                    } catch (IOException ignored) {
                        LogHelper.LOG.entry(TAG)
                                .text(ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR.toString())
                                .log();
                        throw new TransferException(AstTransferStatus.INVALID_PARAMETER,
                                                           ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR.code);
                    }

                    status = sdk.nb_11(threadId, bytes);
                    LogHelper.LOG.entry(TAG).code(10027).result(status).log();

                    if (status == 15) {
                        throw new TransferException(AstTransferStatus.INTERNAL_ERROR, status);
                    } else if (status != 0) {
                        throw new TransferException(AstTransferStatus.INVALID_PARAMETER, status);
                    }
                    trustedCertsLoaded = true;
                }

                String[] header;

                boolean isPost = (request.getHttpMethod() == AstHttpMethod.POST);
                // This list is edited in place with Iterator.remove and add, which throw
                // UnsupportedOperationException on a fixed-size or read-only list.
                List<String> headers = request.getHeader();

                if (cookieSupport) {
                    CookieSyncManager cookieSyncManager = CookieSyncManager
                            .createInstance(ContextInitializer.INSTANCE.getContext());
                    CookieManager cookieManager = CookieManager.getInstance();

                    // Syncing first makes cookies stored by earlier responses visible. Any Cookie:
                    // headers in the request are then replaced by the single stored value, or only
                    // removed when getCookie returns null.
                    cookieSyncManager.sync();

                    String fetchedCookies = cookieManager.getCookie(request.getUrl());
                    // If we already have cookies set in the header remove first and use the value stored
                    for (Iterator<String> it = headers.iterator(); it.hasNext(); )
                        if (it.next().startsWith("Cookie:"))
                            it.remove();

                    if (fetchedCookies != null) {
                        String cookieHeader;
                        cookieHeader = "Cookie: " + fetchedCookies;
                        LogHelper.LOG.entry(TAG)
                                .code(10019).url(request.getUrl())
                                .log();
                        headers.add(cookieHeader);
                    }
                }

                header = headers.toArray(new String[headers.size()]);

                // The URL is passed hex-encoded; isPost is true only for POST, so every other
                // method is sent as false.
                int status = sdk.nb_3a(threadId, HexConverter.convertToHex(request.getUrl()),
                        request.getSendData(), request.getTimeout(), isPost, header);

                // Status 0 is success and falls through to the finally block. Values above 1000
                // carry an HTTP status: 1404 gives HTTP_STATUS with error code 1404 and HTTP
                // status 404. 1000 itself and any other unlisted value give INTERNAL_ERROR with
                // HTTP status -1.
                switch (status) {
                    case 151:
                    case 158:
                    case 159:
                    case 160:
                    case 183:
                        LogHelper.LOG.entry(TAG).code(10020).result(status).log();
                        throw new TransferException(AstTransferStatus.SSL_ERROR, status);
                    case 128:
                        LogHelper.LOG.entry(TAG).code(10021).result(status).log();
                        throw new TransferException(AstTransferStatus.CONN_TIMEOUT, status);
                    case 106:
                        LogHelper.LOG.entry(TAG).code(10022).result(status).log();
                        throw new TransferException(AstTransferStatus.CONN_FAILED, status);
                    case 142:
                        LogHelper.LOG.entry(TAG).code(10023).result(status).log();
                        throw new TransferException(AstTransferStatus.CONN_ABORTED, status);
                    case 2:
                        LogHelper.LOG.entry(TAG).code(10024).result(status).log();
                        throw new TransferException(AstTransferStatus.CONN_CLOSED, status);
                    case 0:
                        break;
                    default:
                        if (status > 1000) {
                            LogHelper.LOG.entry(TAG).code(10025).result(status).log();
                            throw new TransferException(AstTransferStatus.HTTP_STATUS,
                                                               status, status - 1000);
                        }
                        LogHelper.LOG.entry(TAG).code(10026).result(status).log();
                        throw new TransferException(AstTransferStatus.INTERNAL_ERROR,
                                                           status);
                }
            } catch (TransferException e) {
                // The builder keeps the status, raw error code and HTTP status (the detail, -1
                // unless HTTP_STATUS), and the build after the finally block returns them.
                builder.status(e.status).errorCode(e.code).httpStatus(e.detail).build();
            } finally {
                // Runs after success and after failure, so an HTTP error response still carries
                // its body and headers. Other exceptions still propagate after it. Cookies are
                // stored only while cookie support is on and the channel has not been released
                // meanwhile.
                try {
                    byte[] content = sdk.nb_4(threadId);
                    if (content != null)
                        builder.content(content);

                    List<String> headers = Arrays.asList(sdk.nb_12(threadId));
                    builder.headers(headers);

                    if (cookieSupport && connected)
                        storeCookies(request, headers);
                } finally {
                    // Unlocks even if reading the content or headers throws, then completes a
                    // close that release requested during the transfer.
                    transferLock.unlock();
                    if (!connected)
                        sdk.nb_6b(threadId);
                }
            }

            result = builder.build();
            LogHelper.LOG.entry(TAG).code(10014).text(result.toString()).log();

            LogHelper.LOG.entry(TAG).code(10015).log();
        }

        return result;
    }

    /**
     * Inner class used only as internal control flow in transfer. code holds the raw native or
     * config error code, and detail the HTTP status from a status above 1000, or -1.
     */
    final class TransferException extends Exception {
        AstTransferStatus status;
        int code;
        int detail;

        public TransferException(AstTransferStatus status, int code, int detail) {
            this.status = status;
            this.code = code;
            this.detail = detail;
        }

        public TransferException(AstTransferStatus status, int code) {
            this.status = status;
            this.code = code;
            this.detail = -1;
        }
    }
}
