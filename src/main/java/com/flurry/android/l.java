package com.flurry.android;

final class l implements Runnable {
  private b info;
  
  l(b info) {
    this.info = info;
  }

  /**
   * Passes info.b and info.a, in that order, with no checks.
   */
  public final void run() {
    FlurryAgent.access$8200(info.b, info.a);
  }
}
