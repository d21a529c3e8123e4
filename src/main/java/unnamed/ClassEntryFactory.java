package unnamed;

/**
 * Rows of the class tables handed to the core: a class's JNI name and the class.
 */
public final class ClassEntryFactory {

    /** Whether the core library is there; the SDK stays inert without it. */
    public static boolean nativeLibraryLoaded = SdkBootstrap.initialize();

    public static Object[] create(Class<?> type) {
        return new Object[] { type.getName().replace('.', '/'), type };
    }

    public static Object[] entryOf(Class<?> type) {
        return create(type);
    }
}
