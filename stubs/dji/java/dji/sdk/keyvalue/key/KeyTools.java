// STAND-IN for the DJI Mobile SDK v5 (key factory), NOT the real SDK.
package dji.sdk.keyvalue.key;

public class KeyTools {
    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> keyInfo) {
        return new DJIKey<>(keyInfo, 0);
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> keyInfo, int componentIndex) {
        return new DJIKey<>(keyInfo, componentIndex);
    }
}
