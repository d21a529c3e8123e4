package com.flurry.android;

final class m implements Runnable {
  private ak request;
  private String url;
  
  m(ak request, String url) {
    this.request = request;
    this.url = url;
  }

  public final void run() {
    // A null url takes the failure path, which logs and reports a message naming request.a.
    if (url != null) {
      u.access$7800(request.d, request.b, url);
      request.c.a(
          new f((byte) 8, 
              request.d.j()));
    } else {
      String message = "Unable to launch in app market: " + 
          request.a;
      ah.d(u.a, message);
      request.d.e(message);
    }
  }
}
