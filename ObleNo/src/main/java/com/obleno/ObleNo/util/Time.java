package com.obleno.ObleNo.util;

import java.util.Date;

public final class Time {
    static public int periodInSeconds = 60 * 15;

    // Get the epoch time in seconds
    static public int now() {
        return (int) (new Date().getTime() / 1000);
    }

    static public int lastInterval(int curTime) {
        return (curTime / periodInSeconds) * periodInSeconds;
    }

    static public int nearestInterval(int time) {
        final int last = lastInterval(time);
        final int next = lastInterval(time + periodInSeconds);
        return (next - time) < (time - last) ? next : last;
    }

    // Get a date string from the epoch time
    static public String toString(int time) {
        return new Date((long) time * 1000).toString();
    }
}
