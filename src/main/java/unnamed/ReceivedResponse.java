/*
 * Holds one finished transfer's status, HTTP code, internal error, header lines and body, copied
 * out of a ReceivedResponseBuilder once at construction and not changed afterward. Cookie headers
 * are dropped and line breaks stripped on the way in, and the header map is rebuilt from the
 * filtered list on each call. equals and hashCode compare the same five fields, so the two stay
 * consistent.
 */
package unnamed;

import com.selrira.midapp.ast.api.astchannel.AstResponse;
import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.spongycastle.util.Arrays;

public final class ReceivedResponse implements AstResponse {

    /**
     * The received HTTP status code.
     */
    private final int httpCode;

    /**
     * The internal error code while receiving data.
     */
    private final int      internalError;

    /**
     * The received data.
     */
    private final byte[] receivedData;
    
    /**
     * The headers received, excluding any cookie entries.
     */
    private final List<String> receivedHeaders;

    /**
     * The result of a request.
     */
    private final AstTransferStatus transferStatus;

    /**
     * Constructor.
     *
     * @param transferStatus the builder holding the received values.
     */
    ReceivedResponse(final ReceivedResponseBuilder transferStatus) {
        this.transferStatus = transferStatus.status;
        this.httpCode = transferStatus.httpCode;
        this.internalError = transferStatus.internalError;
        this.receivedHeaders = new LinkedList<>();
        // The prefix match is case-sensitive, so "Cookie-Policy: x" is dropped too while
        // "set-cookie: x" is kept.
        for (String header : transferStatus.headers) {
            if (header.startsWith("Set-Cookie") ||
                    header.startsWith("Cookie") ||
                    header.startsWith("Set-Cookie2")) {
                continue;
            }
            // CR and LF are removed anywhere in the line, so "A: b\r\n" is stored as "A: b".
            this.receivedHeaders.add(new String(header).replaceAll("[\n\r]",""));
        }
        // Copying means later changes to the builder's array do not reach this response; an empty
        // array gives an empty copy.
        this.receivedData = new byte[transferStatus.data.length];
        System.arraycopy(transferStatus.data, 0, this.receivedData, 0, transferStatus.data.length);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof ReceivedResponse) {
            ReceivedResponse other = (ReceivedResponse) obj;
            ret = transferStatus.equals(other.transferStatus) && Arrays.areEqual(receivedData, other.receivedData) &&
                  receivedHeaders.equals(other.receivedHeaders)   && httpCode == other.httpCode       &&
                  internalError == other.internalError;
        }
        return ret;
    }

    @Override
    public final int getHttpCode() {
        return httpCode;
    }

    @Override
    public final int getInternalError() {
        return internalError;
    }

    @Override
    public final byte[] getReceivedData() {
        // Returns the stored array itself, so a caller writing into it changes what equals and
        // hashCode see.
        return this.receivedData;
    }

    @Override
    public final List<String> getReceivedHeader() {
        return this.receivedHeaders;
    }

    @Override
    public final Map<String, String> getReceivedHeaderMap() {
        Map<String, String> headerMap = new HashMap<String, String>();
        for (String header : this.receivedHeaders) {
            // Lines without a colon are skipped; the key is cut before the first colon and left
            // untrimmed, the value after it is trimmed, so "Content-Type: text/html" maps to
            // "text/html", and a repeated key keeps its last value.
            if (header.indexOf(':', 0) != -1) {
                headerMap.put(header.substring(0, header.indexOf(':', 0)),
                              header.substring(header.indexOf(':', 0)+1, header.length()).trim());
            }
        }

        return headerMap;
    }

    @Override
    public final AstTransferStatus getStatus() {
        return this.transferStatus;
    }

    @Override
    public final int hashCode() {
        final int hashMagic = 31;
        // Uses the same five fields as equals, so equal responses get equal hashes.
        int result = 17;
        result = hashMagic * result + transferStatus.hashCode();
        result = hashMagic * result + Arrays.hashCode(receivedData);
        result = hashMagic * result + receivedHeaders.hashCode();
        result = hashMagic * result + httpCode;
        result = hashMagic * result + internalError;
        return result;
    }

    @Override
    public final String toString() {
        // Only the body length is shown, e.g. "12 bytes." plus a newline, never the content.
        return getReceivedData().length + " bytes.\n";
    }
}
