package com.talbero.payment.emulators;

/** Stand-in for the host framework: TODO. */
public class MaherSwipeCardDeviceServerEmulator {
}
