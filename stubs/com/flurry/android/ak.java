// Stand-in for a Flurry SDK internal that m runs: an ad's name, its id, and the ad agents it
// reports to.
package com.flurry.android;

final class ak {
    String a;
    String b;
    u c;
    u d;
}
