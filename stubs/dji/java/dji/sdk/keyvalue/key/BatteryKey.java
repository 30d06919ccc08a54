// STAND-IN for the DJI Mobile SDK v5 (battery keys), NOT the real SDK: only the keys the app reads,
// declared here rather than inherited from DJIBatteryKey. %d is the battery bay.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.Date;
import java.util.ArrayList;
import java.util.List;

public class BatteryKey {
    public static final DJIKeyInfo<String> KeySerialNumber = new DJIKeyInfo<>("battery.%d.serial", s -> s);
    public static final DJIKeyInfo<Integer> KeyNumberOfDischarges =
            new DJIKeyInfo<>("battery.%d.cycles", Integer::valueOf);
    public static final DJIKeyInfo<Integer> KeyFullChargeCapacity =
            new DJIKeyInfo<>("battery.%d.fullChargeMah", Integer::valueOf);
    public static final DJIKeyInfo<Double> KeyBatteryTemperature =
            new DJIKeyInfo<>("battery.%d.temperatureC", Double::valueOf);
    public static final DJIKeyInfo<Integer> KeyChargeRemainingInPercent =
            new DJIKeyInfo<>("battery.%d.chargePct", Integer::valueOf);
    public static final DJIKeyInfo<Date> KeyBatteryManufacturedDate = new DJIKeyInfo<>("battery.%d.manufactured", s -> {
        String[] ymd = s.split("-");
        return new Date(Integer.valueOf(ymd[0]), Integer.valueOf(ymd[1]), Integer.valueOf(ymd[2]));
    });
    public static final DJIKeyInfo<Long> KeyBatteryHighVoltageStorageTime =
            new DJIKeyInfo<>("battery.%d.highVoltageSec", Long::valueOf);
    public static final DJIKeyInfo<List<Integer>> KeyCellVoltages = new DJIKeyInfo<>("battery.%d.cellsMv", s -> {
        List<Integer> millivolts = new ArrayList<>();
        for (String cell : s.split(",")) millivolts.add(Integer.valueOf(cell.trim()));
        return millivolts;
    });
}
