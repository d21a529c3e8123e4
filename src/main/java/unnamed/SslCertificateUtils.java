package unnamed;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.util.Xml;
import android.webkit.WebView;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Utility functions to handle received SSL certificates from a {@link WebView}.
 */
public class SslCertificateUtils {
    private static final String tag = LogHelper.tagOf(SslCertificateUtils.class);

    private static X509Certificate extractX509Certificate(SslCertificate sslCert) {
        X509Certificate x509 = null;
        try {
            Field field = sslCert.getClass().getDeclaredField("mX509Certificate");
            field.setAccessible(true);
            x509 = (X509Certificate) field.get(sslCert);
            LogHelper.LOG.forTag(tag).code(10608).message(x509.getIssuerDN().getName()).log();
        } catch (Exception e) {
            LogHelper.LOG.forTag(tag).code(10609).message(e.toString()).log();
        }
        return x509;
    }

    static X509Certificate getWebViewCertificate(WebView view) {
        X509Certificate cert;
        try {
            Field field = view.getClass().getDeclaredField("mCertificate");
            field.setAccessible(true);
            SslCertificate sslCert = (SslCertificate) field.get(view);
            LogHelper.LOG.forTag(tag).code(10606).message(sslCert.toString()).log();
            if (null != sslCert) {
                cert = extractX509Certificate(sslCert);
            } else {
                cert = null;
            }
        } catch (Exception e) {
            cert = null;
            LogHelper.LOG.forTag(tag).code(10607).log();
        }
        return cert;
    }

    /**
     * Check a received ssl error. Only "not yet valid" (without the matching error flag) and
     * "untrusted" errors are examined further: the presented certificate is verified against the
     * trusted certificates; if it cannot be extracted, its subject and issuer are looked up
     * in the given key store for logging only and the error is rejected.
     *
     * @param sslError    the received {@link SslError}.
     * @param keyStore    the key store with trusted certificates, may be null.
     * @param requestUrl  the URL requested by the callee.
     * @return            false if the presented certificate was accepted, true otherwise.
     */
    static boolean checkSslError(SslError sslError, KeyStore keyStore, String requestUrl) {
        try {
            boolean rejected = false;
            int primaryError = sslError.getPrimaryError();
            LogHelper.LOG.forTag(tag).code(10597).value(primaryError).log();
            switch (primaryError) {
                case -1:   // fall through
                case SslError.SSL_NOTYETVALID:
                    if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
                        LogHelper.LOG.forTag(tag).code(10598).log();
                        return true;
                    }
                    LogHelper.LOG.forTag(tag).code(10599).log();
                    break;
                case SslError.SSL_UNTRUSTED:
                    break;
                default:
                    return true;
            }
            // extract certificate from connection
            X509Certificate presentedCertificate = extractX509Certificate(sslError.getCertificate());
            if (null != presentedCertificate) {
                // verify presented certificate against trusted certificates
                LogHelper.LOG.forTag(tag).code(10600).log();
                if (!verifyHostCertificate(requestUrl, presentedCertificate, ConfigStorage.INSTANCE.readTrustedCerts())) {
                    rejected = true;
                }
                return rejected;
            }
            LogHelper.LOG.forTag(tag).code(10601).log();
            switch (Build.VERSION.SDK_INT) {
                case 11: // fall through
                case 12: // fall through
                case 13:
                    LogHelper.LOG.forTag(tag).code(10602).log();
                    return true;
                default:
                    if (null != keyStore) {
                        SslCertificate sslCertificate = sslError.getCertificate();
                        SslCertificate.DName issuer = sslCertificate.getIssuedBy();
                        SslCertificate.DName subject = sslCertificate.getIssuedTo();

                        LogHelper.LOG.forTag(tag).code(10603).flag(keyStore.isCertificateEntry(subject.getDName())).log();
                        LogHelper.LOG.forTag(tag).code(10604).flag(keyStore.isCertificateEntry(issuer.getDName())).log();
                        if (keyStore.isCertificateEntry(subject.getDName()) &&
                            keyStore.isCertificateEntry(issuer.getDName())) {
                            return true;
                        }
                    }
                    LogHelper.LOG.forTag(tag).code(10605).log();
                    return true;
            }
        } catch (Exception e) {
            LogHelper.LOG.forTag(tag).cause(e).log();
        }
        return true;
    }

    /**
     * Verify the presented certificate for the host of the given URL.
     *
     * @param urlString               the URL whose host is checked.
     * @param presentedCertificate    the presented certificate.
     * @param trustedCertificates     the trusted certificates.
     * @return                        true if verification successful.
     */
    public static boolean verifyHostCertificate(String urlString, X509Certificate presentedCertificate, byte[] trustedCertificates) {
        SdkInterface sdk = new SdkInterface();
        byte[] host;
        try {
            URL url = new URL(urlString);
            byte[] bytes = url.getHost().getBytes(Xml.Encoding.ISO_8859_1.toString());
            host = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, host, 0, bytes.length);
            host[host.length - 1] = '\0';
        } catch (MalformedURLException mue) {
            LogHelper.LOG.forTag(tag).code(10610).cause(mue).log();
            return false;
        } catch (UnsupportedEncodingException uee) {
            LogHelper.LOG.forTag(tag).code(10611).cause(uee).log();
            return false;
        }
        byte [] presented = null;
        // encode the presented certificate, if any
        if (null != presentedCertificate) {
            try {
                presented = presentedCertificate.getEncoded();
            } catch (CertificateEncodingException cee) {
                LogHelper.LOG.forTag(tag).code(10612).cause(cee).log();
                return false;
            }
        }
        int result = sdk.nb_9(host, presented, trustedCertificates);
        if (result == 1) {
            LogHelper.LOG.forTag(tag).code(10613).value(result).code(10614).log();
        } else  {
            LogHelper.LOG.forTag(tag).code(10615).value(result).code(10616).log();
        }
        return result == 1;
    }

}
