package com.talbero.payment.emulators;

/** Stand-in for the host framework's test emulator of a card-swipe device server; there is no device here, so running it does nothing. */
public class MaherSwipeCardDeviceServerEmulator implements Runnable {

  public void run() {
  }
}
