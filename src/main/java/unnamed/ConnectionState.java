package unnamed;

/**
 * Starts UNINITIALIZED. initialize moves it to UNCONNECTED, connect to CONNECTED, and errors to
 * FINAL_STATE.
 */
public enum ConnectionState {
    UNINITIALIZED,           // Initial state
    UNCONNECTED,
    PAIRING,
    CONNECTING,              // is connecting
    CONNECTED,               // is in communication with remote
    FINAL_STATE
}
