/*
 * Supplies request serial numbers from the shared counter Constant.sn.
 */
package com.gizwits.gizwifisdk.api;

/**
 * Helpers shared by the SDK's classes.
 */
class Utils {

    /**
     * The serial number of a new request; each call gives the next one.
     */
    static synchronized int getSn() {
        // Pre-increment under the class lock gives each caller of this method a distinct value;
        // past Integer.MAX_VALUE it wraps negative.
        return ++Constant.sn;
    }
}
