// Stand-in for Play services analytics' HitBuilders: each builder makes the map of protocol
// parameters ("&t" the hit type, then one key per setter) that Tracker.send keeps.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    @SuppressWarnings("unchecked")
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(String type) {
            params.put("&t", type);
        }

        public T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        /** Keeps each utm_ parameter of the url's query under its own name. */
        public T setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            // Every query parameter is kept under its raw name, utm_ or not, whereas the library
            // turns utm_source, utm_medium and the like into protocol keys such as &cs and &cm.
            for (String name : uri.getQueryParameterNames()) {
                set(name, uri.getQueryParameter(name));
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String v) { return set("&ec", v); }
        public EventBuilder setAction(String v) { return set("&ea", v); }
        public EventBuilder setLabel(String v) { return set("&el", v); }
        public EventBuilder setValue(long v) { return set("&ev", String.valueOf(v)); }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() { super("social"); }
        public SocialBuilder setNetwork(String v) { return set("&sn", v); }
        public SocialBuilder setAction(String v) { return set("&sa", v); }
        public SocialBuilder setTarget(String v) { return set("&st", v); }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() { super("timing"); }
        public TimingBuilder setCategory(String v) { return set("&utc", v); }
        public TimingBuilder setValue(long v) { return set("&utt", String.valueOf(v)); }
        public TimingBuilder setVariable(String v) { return set("&utv", v); }
        public TimingBuilder setLabel(String v) { return set("&utl", v); }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() { super("transaction"); }
        public TransactionBuilder setTransactionId(String v) { return set("&ti", v); }
        public TransactionBuilder setAffiliation(String v) { return set("&ta", v); }
        public TransactionBuilder setRevenue(double v) { return set("&tr", String.valueOf(v)); }
        public TransactionBuilder setTax(double v) { return set("&tt", String.valueOf(v)); }
        public TransactionBuilder setShipping(double v) { return set("&ts", String.valueOf(v)); }
        public TransactionBuilder setCurrencyCode(String v) { return set("&cu", v); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() { super("item"); }
        public ItemBuilder setTransactionId(String v) { return set("&ti", v); }
        public ItemBuilder setName(String v) { return set("&in", v); }
        public ItemBuilder setSku(String v) { return set("&ic", v); }
        public ItemBuilder setCategory(String v) { return set("&iv", v); }
        public ItemBuilder setPrice(double v) { return set("&ip", String.valueOf(v)); }
        public ItemBuilder setQuantity(long v) { return set("&iq", String.valueOf(v)); }
        public ItemBuilder setCurrencyCode(String v) { return set("&cu", v); }
    }
}
