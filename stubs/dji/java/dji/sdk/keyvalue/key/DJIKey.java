// STAND-IN for the DJI Mobile SDK v5 (keys), NOT the real SDK. toString() is the simulated aircraft's
// property name, e.g. battery.1.cycles.
package dji.sdk.keyvalue.key;

import java.util.Locale;

public class DJIKey<T> {
    private final DJIKeyInfo<T> keyInfo;
    private final int componentIndex;

    DJIKey(DJIKeyInfo<T> keyInfo, int componentIndex) {
        this.keyInfo = keyInfo;
        this.componentIndex = componentIndex;
    }

    public DJIKeyInfo<T> getKeyInfo() {
        return keyInfo;
    }

    public int getComponentIndex() {
        return componentIndex;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, keyInfo.getIdentifier(), componentIndex);
    }
}
