package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class w extends LinearLayout {
  private CatalogActivity d;
  private View a;
  private boolean c;
  private List b;
  
  public w(CatalogActivity activity, Context context) {
    super(context);
    b = new ArrayList();
    c = true;
    this.d = activity;
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.TOP);
    a = new s(activity, context);
    a.setId(10002);
    a.setOnClickListener(activity);
    List hookViews = a(context);
    a(hookViews, c);
  }

  final List a(Context context) {
    List hookIds = new ArrayList();
    // Requests hooks Flurry_Canvas_Hook_1 through Flurry_Canvas_Hook_3.
    for (int i = 1; i <= 3; i++) {
      hookIds.add("Flurry_Canvas_Hook_" + i);
    }
    
    // hookId stays null when d.f or its b is null.
    v hook = d.f == null ? null : d.f.b;
    Long hookId = hook == null ? null : Long.valueOf(hook.a);

    List hookViews = d.e
        .a(context, hookIds, hookId, 1, true);
    for (Iterator i = hookViews.iterator(); i.hasNext();) {
      y view = (y) i.next();
      view.setOnClickListener(d);
    }

    return hookViews;
  }

  final void a() {
    // Flips visibility. Passing null reuses the stored hook list.
    c = !c;
    a(null, c);
  }

  final void a(List jhooks) {
    a(jhooks, c);
  }

  private void a(List jhooks, boolean show) {
    // Rebuilds from scratch: view a first, then the hooks only when shown.
    removeAllViews();
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 0, 0, 0);
    addView(a, params);
    
    // Null keeps the current list. Any non-null list, even empty, replaces it.
    if (jhooks != null) {
      b.clear();
      b.addAll(jhooks);
    }
    
    if (show) {
      for (Iterator i = b.iterator(); i.hasNext();) {
        y hookView = (y) i.next();
        addView(hookView, params);
        hookView.a().a(new f(
            (byte) 3, 
            CatalogActivity.access$7700(d)));
      }
    }
    
    refreshDrawableState();
  }

  final List b() {
    return b;
  }
  
}
