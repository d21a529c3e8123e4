package com.google.zxing;

/**
 * A point found while decoding, as SMFResultPointCallback receives it. The readers report none.
 */
public final class SMFResultPoint {
}
