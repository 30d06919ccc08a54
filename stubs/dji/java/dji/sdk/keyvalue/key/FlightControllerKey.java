// STAND-IN for the DJI Mobile SDK v5 (flight controller keys), NOT the real SDK: only the keys the
// app reads, declared here rather than inherited from DJIFlightControllerKey.
package dji.sdk.keyvalue.key;

public class FlightControllerKey {
    public static final DJIKeyInfo<Boolean> KeyConnection = new DJIKeyInfo<>("connected", Boolean::valueOf);
    public static final DJIKeyInfo<String> KeySerialNumber = new DJIKeyInfo<>("serial", s -> s);
    public static final DJIKeyInfo<String> KeyFirmwareVersion = new DJIKeyInfo<>("firmware", s -> s);
    public static final DJIKeyInfo<Double> KeyAircraftTotalFlightDuration =
            new DJIKeyInfo<>("totalFlightDurationSec", Double::valueOf);
    public static final DJIKeyInfo<Double> KeyAircraftTotalFlightDistance =
            new DJIKeyInfo<>("totalFlightDistanceM", Double::valueOf);
    public static final DJIKeyInfo<Integer> KeyAircraftTotalFlightTimes =
            new DJIKeyInfo<>("totalFlightCount", Integer::valueOf);
}
