/*
 * On the first readObject call, reads the whole Reader into a string and parses every X.509
 * certificate in it at once, then hands them out one per call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Iterator;

/**
 * Reads the certificates of a PEM bundle one by one.
 */
final class PemCertificateReader {

    private final Reader reader;
    private Iterator<? extends Certificate> certificates;

    PemCertificateReader(Reader reader) {
        this.reader = reader;
    }

    /** The next certificate, or null after the last. */
    Object readObject() throws IOException, CertificateException {
        // A null iterator marks the first call; later calls never read from the reader again.
        if (certificates == null) {
            StringWriter pem = new StringWriter();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                pem.write(buffer, 0, n);
            }
            // Parse errors in any certificate surface as a CertificateException from this first
            // call.
            certificates = CertificateFactory.getInstance("X.509").generateCertificates(
                    new ByteArrayInputStream(pem.toString().getBytes(Charset.forName("US-ASCII")))).iterator();
        }
        // Once the certificates are exhausted, every further call gives null.
        return certificates.hasNext() ? certificates.next() : null;
    }

    void close() throws IOException {
        reader.close();
    }
}
