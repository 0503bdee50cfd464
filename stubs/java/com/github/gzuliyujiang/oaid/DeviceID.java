// Stand-in for the device's OAID service (the oaid library, not served here): this device gives an
// OAID only when DeviceIdentifier.oaid is set.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return DeviceIdentifier.oaid != null;
    }
}
