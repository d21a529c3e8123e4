package com.flurry.android;

final class m implements Runnable {
  private ak b;
  private String a;
  
  m(ak request, String url) {
    this.b = request;
    this.a = url;
  }

  public final void run() {
    // A null url takes the failure path, which logs and reports a message naming b.a.
    if (a != null) {
      u.access$7800(b.d, b.b, a);
      b.c.a(
          new f((byte) 8, 
              b.d.j()));
    } else {
      String message = "Unable to launch in app market: " + 
          b.a;
      ah.d(u.a, message);
      b.d.e(message);
    }
  }
}
