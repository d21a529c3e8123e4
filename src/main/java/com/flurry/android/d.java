package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
  private FlurryAgent c;
  private Context a;
  private boolean b;
  
  d(FlurryAgent agent, Context context, boolean forceInit) {
    this.c = agent;
    this.a = context;
    this.b = forceInit;
  }

  /**
   * The first call is skipped once c.u_2 is set. The second always runs with the stored flag.
   */
  public final void run() {
    if (!c.u_2) {
      FlurryAgent.access$5100(c, a);
    }
    FlurryAgent.access$7700(c, a, b);
  }
}
