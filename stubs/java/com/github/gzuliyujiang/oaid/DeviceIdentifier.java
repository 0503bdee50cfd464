// Stand-in for the device's OAID service (see DeviceID).
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceIdentifier {
    /** The device's OAID; null on a device without one. */
    public static String oaid;

    public static String getOAID(Context context) {
        return oaid == null ? "" : oaid;
    }
}
