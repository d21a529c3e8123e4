package com.google.zxing.common;

/**
 * An encoded code's modules, as SMFWriter returns them. Nothing in the app writes codes.
 */
public final class BitMatrix {
}
