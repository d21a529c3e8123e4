package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. An entry is begun on LOG, takes its parts in order and is written to
 * android.util.Log by log() or send(). The messages are numeric ids and are logged as they are.
 */
public class LogHelper {

    public static final Entry LOG = new Entry();

    public static String tag(Class<?> type) {
        return type.getSimpleName();
    }

    public static String tagFor(Class<?> type) {
        return tag(type);
    }

    public static String getTag(Class<?> type) {
        return tag(type);
    }

    public static String tagOf(Class<?> type) {
        return tag(type);
    }

    public static String forClass(Class<?> type) {
        return tag(type);
    }

    public static String getTag(Object object) {
        return tag(object.getClass());
    }

    /** The log needs no context. */
    public static void setContext(Context context) {
    }

    public static final class Entry {
        private String tag = "AST";
        private int priority = Log.DEBUG;
        private final StringBuilder text = new StringBuilder();
        private Throwable thrown;

        /** LOG itself stays empty: each call on it begins a new entry. */
        private Entry begin() {
            return this == LOG ? new Entry() : this;
        }

        private Entry part(Object part) {
            Entry entry = begin();
            if (part instanceof Throwable) {
                entry.thrown = (Throwable) part;
            }
            entry.text.append(entry.text.length() == 0 ? "" : " ").append(part);
            return entry;
        }

        public Entry tag(String tag) {
            Entry entry = begin();
            entry.tag = tag;
            return entry;
        }

        public Entry entry(String tag) { return tag(tag); }
        public Entry forTag(String tag) { return tag(tag); }

        /** Begun on LOG, the argument is the tag; later it is a part. Either way the entry is an error. */
        public Entry error(Object tagOrPart) {
            Entry entry = this == LOG ? tag(String.valueOf(tagOrPart)) : part(tagOrPart);
            entry.priority = Log.ERROR;
            return entry;
        }

        public Entry event(Object part) { return part(part); }
        public Entry append(Object part) { return part(part); }
        public Entry appendValue(Object part) { return part(part); }
        public Entry message(Object part) { return part(part); }
        public Entry value(Object part) { return part(part); }
        public Entry exception(Object part) { return part(part); }
        public Entry cause(Object part) { return part(part); }
        public Entry code(Object part) { return part(part); }
        public Entry add(Object part) { return part(part); }
        public Entry put(Object part) { return part(part); }
        public Entry flag(Object part) { return part(part); }
        public Entry text(Object part) { return part(part); }
        public Entry status(Object part) { return part(part); }
        public Entry result(Object part) { return part(part); }
        public Entry url(Object part) { return part(part); }
        public Entry detail(Object part) { return part(part); }
        public Entry number(Object part) { return part(part); }
        public Entry errorCode(Object part) { return part(part); }
        public Entry confirmation(Object part) { return part(part); }

        public void log() {
            Log.println(priority, tag, thrown == null ? text.toString()
                    : text + "\n" + Log.getStackTraceString(thrown));
        }

        public void send() {
            log();
        }
    }
}
