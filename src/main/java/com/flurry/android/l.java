package com.flurry.android;

final class l implements Runnable {
  private b a;
  
  l(b info) {
    this.a = info;
  }

  /**
   * Passes a.b and a.a, in that order, with no checks.
   */
  public final void run() {
    FlurryAgent.access$8200(a.b, a.a);
  }
}
