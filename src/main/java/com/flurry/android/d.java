package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
  private FlurryAgent agent;
  private Context context;
  private boolean forceInit;
  
  d(FlurryAgent agent, Context context, boolean forceInit) {
    this.agent = agent;
    this.context = context;
    this.forceInit = forceInit;
  }

  /**
   * The first call is skipped once agent.u_2 is set. The second always runs with the stored flag.
   */
  public final void run() {
    if (!agent.u_2) {
      FlurryAgent.access$5100(agent, context);
    }
    FlurryAgent.access$7700(agent, context, forceInit);
  }
}
