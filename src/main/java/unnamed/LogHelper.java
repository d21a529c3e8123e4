package unnamed;

/** The SDK's log under the name some classes use. */
class LogHelper extends Log2 {
}
