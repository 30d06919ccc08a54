// STAND-IN for the DJI Mobile SDK v5 (key manager: reading key values), NOT the real SDK.
// Answers each key synchronously from a simulated aircraft: the Java properties file named by the
// system property munin.aircraft, read anew on each call. A missing file or value (or one that does
// not parse) answers onFailure; while connected=false every key but `connected` does, as an
// unplugged aircraft gives no values. Property names (N is the battery bay, 0 or 1):
//   serial, productType (a ProductType name), firmware, productFirmware, connected (true/false),
//   totalFlightDurationSec (Double), totalFlightDistanceM (Double), totalFlightCount (Integer),
//   battery.N.serial, battery.N.cycles, battery.N.fullChargeMah, battery.N.temperatureC (Double),
//   battery.N.chargePct, battery.N.manufactured (yyyy-MM-dd), battery.N.highVoltageSec (Long),
//   battery.N.cellsMv (comma separated mV, e.g. 3850,3862,3871,3849)
// Example: stubs/dji/aircraft.properties.
package dji.v5.manager;

import dji.sdk.keyvalue.key.DJIKey;
import dji.v5.common.callback.CommonCallbacks;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class KeyManager {
    private static final KeyManager INSTANCE = new KeyManager();

    private KeyManager() {}

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public <R> void getValue(DJIKey<R> key, CommonCallbacks.CompletionCallbackWithParam<R> callback) {
        String file = System.getProperty("munin.aircraft");
        R value = null;
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                Properties aircraft = new Properties();
                aircraft.load(in);
                String raw = aircraft.getProperty(key.toString());
                // An unplugged aircraft (connected=false) answers its connection key alone.
                boolean unplugged = "false".equals(aircraft.getProperty("connected", "").trim());
                if (raw != null && (!unplugged || key.toString().equals("connected"))) {
                    value = key.getKeyInfo().parse(raw.trim());
                }
            } catch (IOException | RuntimeException ignored) {
                // No file, or a value that does not parse: answered as no value below.
            }
        }
        if (value == null) {
            callback.onFailure(new StandInError("NO_VALUE",
                    "No value for " + key + " in the simulated aircraft (munin.aircraft=" + file + ")"));
        } else {
            callback.onSuccess(value);
        }
    }
}
