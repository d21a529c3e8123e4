/*
 * Acts as the TLS trust manager for downloads: a server is accepted only if its leaf certificate
 * passes SslCertificateUtils.verifyHostCertificate against the trusted certificate bytes read from
 * ConfigStorage for the host set through setServerHost. The host must be set before the handshake
 * reaches checkServerTrusted, and the last leaf certificate seen is kept for later reading. Client
 * authentication is always refused.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks the server certificate against the stored trusted certificates.
 */
public class PinnedTrustManager implements X509TrustManager {
    private static final String TAG = LogHelper.getTag(PinnedTrustManager.class);
    /**
     * Leaf certificate of the most recent chain passed to checkServerTrusted; null until a
     * handshake has reached it.
     */
    private X509Certificate serverCertificate;
    private String serverHost;

    protected final synchronized String getServerHost() {
        return serverHost;
    }

    protected final synchronized void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    protected final X509Certificate getServerCertificate() {
        return serverCertificate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        LogHelper.LOG.forTag(TAG).message(10554).value(authType).message(10555).log();
        throw new CertificateException("client authentication not supprted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        LogHelper.LOG.forTag(TAG).message(10556).value(serverHost).log();
        // A missing or empty chain fails with an unchecked exception rather than
        // CertificateException, and only chain[0], the leaf, is ever checked.
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("null or zero-length certificate chain");
        }
        // Stored before verification, so it holds the leaf even when that leaf is then rejected.
        this.serverCertificate = chain[0];

        byte[] trustedCertificates;
        try {
            trustedCertificates = ConfigStorage.INSTANCE.readTrustedCerts();
        } catch (IOException e) {
            throw new IllegalArgumentException("null or zero-length certificate chain");
        }
        if (!SslCertificateUtils.verifyHostCertificate(serverHost, chain[0], trustedCertificates)) {
            LogHelper.LOG.forTag(TAG).message(10557).value(chain[0].toString()).log();
            throw new CertificateException("not a trusted certificate");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        LogHelper.LOG.forTag(TAG).message(10558).log();
        // Advertises no acceptable issuers; acceptance rests entirely on the pinned check above.
        return new X509Certificate[0];
    }

}
