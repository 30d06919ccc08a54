// STAND-IN for the DJI Mobile SDK v5 (product keys), NOT the real SDK: only the keys the app reads,
// declared here rather than inherited from DJIProductKey.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.product.ProductType;

public class ProductKey {
    public static final DJIKeyInfo<ProductType> KeyProductType = new DJIKeyInfo<>("productType", ProductType::valueOf);
    public static final DJIKeyInfo<String> KeyFirmwareVersion = new DJIKeyInfo<>("productFirmware", s -> s);
}
