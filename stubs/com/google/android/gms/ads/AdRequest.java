// Stand-in for Play services' ads AdRequest: keeps the targeting it is built with, readable by
// getters. No request is ever sent.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> testDevices;
    private final int gender;
    private final Date birthday;
    private final Location location;

    private AdRequest(Builder builder) {
        testDevices = new LinkedHashSet<>(builder.testDevices);
        gender = builder.gender;
        birthday = builder.birthday;
        location = builder.location;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public int getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<>();
        private int gender;
        private Date birthday;
        private Location location;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /** Each request takes a copy, so later changes to the builder don't reach it. */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
