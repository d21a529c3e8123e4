/*
 * Lays out a vertical panel with a fixed header on top and a list of hook views below it that can
 * be shown or hidden. The constructor builds the header, fetches hook views from activity.e, and
 * lays everything out. The hooks list is kept between rebuilds, so toggling can add the same views
 * again without fetching them. Each time the hooks are shown, each hook's a() is passed an f built
 * with byte 3.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class w extends LinearLayout {
  private CatalogActivity activity;
  private View header;
  private boolean shown;
  private List hooks;
  
  public w(CatalogActivity activity, Context context) {
    super(context);
    hooks = new ArrayList();
    shown = true;
    this.activity = activity;
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.TOP);
    header = new s(activity, context);
    header.setId(10002);
    header.setOnClickListener(activity);
    List hookViews = a(context);
    a(hookViews, shown);
  }

  final List a(Context context) {
    List hookIds = new ArrayList();
    // The names run from Flurry_Canvas_Hook_1 to Flurry_Canvas_Hook_3.
    for (int i = 1; i <= 3; i++) {
      hookIds.add("Flurry_Canvas_Hook_" + i);
    }
    
    // hookId stays null when activity.f or its b is null.
    v hook = activity.f == null ? null : activity.f.b;
    Long hookId = hook == null ? null : Long.valueOf(hook.a);

    List hookViews = activity.e
        .a(context, hookIds, hookId, 1, true);
    for (Iterator i = hookViews.iterator(); i.hasNext();) {
      y view = (y) i.next();
      view.setOnClickListener(activity);
    }

    return hookViews;
  }

  final void a() {
    shown = !shown;
    a(null, shown);
  }

  final void a(List jhooks) {
    a(jhooks, shown);
  }

  private void a(List jhooks, boolean show) {
    // Rebuilds from scratch: the header first, then the hooks only when shown.
    removeAllViews();
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, 0, 0);
    addView(header, params);
    
    // A null list keeps the current hooks, which is how a() reuses them when toggling.
    if (jhooks != null) {
      hooks.clear();
      hooks.addAll(jhooks);
    }
    
    if (show) {
      for (Iterator i = hooks.iterator(); i.hasNext();) {
        y hookView = (y) i.next();
        addView(hookView, params);
        // This runs on every rebuild that shows the hooks, so each toggle to visible repeats it.
        hookView.a().a(new f(
            (byte) 3, 
            CatalogActivity.access$7700(activity)));
      }
    }
    
    refreshDrawableState();
  }

  final List b() {
    // Returns the live field, not a copy.
    return hooks;
  }
  
}
