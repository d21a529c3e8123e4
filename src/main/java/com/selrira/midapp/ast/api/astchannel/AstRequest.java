/*
 * Describes one outgoing HTTP request: URL, body bytes, header lines in "name: value" form,
 * timeout and method. Values are gathered in the nested Builder. build() first rejects null
 * fields, then copies them into a new request and checks that copy: the URL must parse and use
 * https, no header line may start with a cookie header name, and GET must have an empty body. Each
 * failed check logs its own event code under the class tag before throwing.
 */
package com.selrira.midapp.ast.api.astchannel;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.spongycastle.util.Arrays;

import unnamed.LogHelper;

public class AstRequest {

    private static final String TAG = LogHelper.getTag(AstRequest.class);

    private final String url;
    private final byte[] sendData;
    private final List<String> header;
    private final int timeout;
    private final AstHttpMethod httpMethod;

    /**
     * Called only from build() after its null checks, so url, header and transferData are non-null
     * here. The header list and body array are copied, so later changes to the builder's list or
     * array do not reach this request.
     */
    private AstRequest(Builder builder) {
        this.url = new String(builder.url);
        this.timeout = builder.timeout;
        this.httpMethod = builder.httpMethod;

        header = new LinkedList<String>();
        for(String hf : builder.header){
            this.header.add(new String(hf));
        }

        sendData = new byte[builder.transferData.length];
        System.arraycopy(builder.transferData, 0, this.sendData, 0, builder.transferData.length);


    }

    public static class Builder {

        private final String url;
        private int timeout = 0;
        /**
         * Defaults to an empty body, which passes the GET check in build().
         */
        private byte[] transferData = new byte[0];
        private List<String> header = new LinkedList<String>();
        private AstHttpMethod httpMethod = AstHttpMethod.GET;

        /**
         * Constructor to create by scratch
         *
         * @param url URL to send the request
         */
        public Builder(String url) {
            this.url = url;
        }

        /**
         * Seeds a builder from an existing request so single fields can be replaced. The builder
         * holds the request's own list and array, but build() copies them again.
         */
        public Builder(AstRequest astRequest) {
            if (astRequest == null) {
                LogHelper.LOG.tag(TAG).event(10000).log();
                throw new NullPointerException("AstRequest must not be null");
            }

            this.url = astRequest.getUrl();
            this.transferData = astRequest.getSendData();
            this.timeout = astRequest.getTimeout();
            this.header = astRequest.getHeader();
            this.httpMethod = astRequest.getHttpMethod();
        }

        public Builder httpMethod(AstHttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public Builder transferData(byte[] transferData) {
            this.transferData = transferData;
            return this;
        }

        public Builder header(List<String> headers) {
            this.header = headers;
            return this;
        }

        /**
         * Turns each entry into one line; for example, "Accept" -> "text/html" becomes "Accept:
         * text/html", in the map's iteration order. A null map leaves header null, which build()
         * rejects.
         */
        public Builder headerMap(Map<String, String> headers) {
            if (headers == null) {
                this.header = null;
            } else {
                this.header = new LinkedList<String>();
                for (Map.Entry<String, String> en : headers.entrySet()) {
                    this.header.add(en.getKey() + ": " + en.getValue());
                }
            }
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public AstRequest build() {
            // consistence
            if (url == null) {
                LogHelper.LOG.tag(TAG).event(10001).log();
                throw new NullPointerException("URL must not be null");
            }
            if (header == null) {
                LogHelper.LOG.tag(TAG).event(10002).log();
                throw new NullPointerException("header must not be null");
            }
            if (httpMethod == null) {
                LogHelper.LOG.tag(TAG).event(10003).log();
                throw new NullPointerException("httpMethod must not be null");
            }
            if (transferData == null) {
                LogHelper.LOG.tag(TAG).event(10004).log();
                throw new NullPointerException("sendData must not be null");
            }

            // The checks below run on the built copy, so the values validated are exactly those
            // the returned request holds.
            AstRequest data = new AstRequest(this);

            // parameter valid?
            try {
                // Text the URL class cannot parse, such as one with no scheme, raises
                // MalformedURLException and is reported as InvalidParameterException.
                URL urlTest = new URL(data.getUrl());

                if (!urlTest.getProtocol().equals("https")) {
                    LogHelper.LOG.tag(TAG).event(10005).log();
                    throw new InvalidParameterException("URL protocol must be https");
                }
            } catch (MalformedURLException e) {
                LogHelper.LOG.tag(TAG).event(10006).log();
                throw new InvalidParameterException("Malformed URL");
            }

            // check for cookie header
            for (String header : data.getHeader()) {
                // Matches a prefix of each whole line, so both "Cookie: a=1" and "Set-Cookie: a=1"
                // are refused.
                if (header.startsWith("Set-Cookie") || header.startsWith("Cookie")
                        || header.startsWith("Set-Cookie2")) {
                    LogHelper.LOG.tag(TAG).event(10007).log();
                    throw new InvalidParameterException("No cookie header allowed");
                }
            }

            // httpMethod / sendData consistency
            if (data.httpMethod == AstHttpMethod.GET && data.getSendData().length != 0) {
                // Reached only for GET with a non-empty body; any other method accepts any body.
                LogHelper.LOG.tag(TAG).event(10008).log();
                throw new InvalidParameterException("GET does not allow to post data");
            }

            return data;
        }

    }

    public List<String> getHeader() {
        return header;
    }

    /**
     * Splits each line at its first colon and trims the value but not the name; for example,
     * "Host: a:443" gives "Host" -> "a:443". A later line with the same name overwrites an earlier
     * one. A line with no colon makes indexOf return -1, so substring throws
     * StringIndexOutOfBoundsException.
     */
    public Map<String, String> getHeaderMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (String hf : header) {
            // Header fields consist of "name: value"
            String key = hf.substring(0, hf.indexOf(':', 0));
            String value = hf.substring(hf.indexOf(':', 0) + 1, hf.length()).trim();
            map.put(key, value);
        }
        return map;
    }

    public AstHttpMethod getHttpMethod() {
        return httpMethod;
    }

    public byte[] getSendData() {
        return sendData;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object another) {
        // Compares bodies by content and header lists element by element in order, so the same
        // headers in a different order make two requests unequal.
        if (another instanceof AstRequest) {
            AstRequest anotherRequest = (AstRequest) another;
            return this.url.equals(anotherRequest.url)
                    && Arrays.areEqual(this.sendData, anotherRequest.sendData)
                    && this.header.equals(anotherRequest.header)
                    && this.timeout == anotherRequest.timeout
                    && this.httpMethod == anotherRequest.httpMethod;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, hashing the array by content, so equal requests
        // get equal hashes.
        int result = 17;
        result = 31 * result + this.url.hashCode();
        result = 31 * result + Arrays.hashCode(this.sendData);
        result = 31 * result + this.timeout;
        result = 31 * result + this.header.hashCode();
        result = 31 * result + this.httpMethod.hashCode();

        return result;
    }

}
