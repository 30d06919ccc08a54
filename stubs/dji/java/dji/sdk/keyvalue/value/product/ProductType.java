// STAND-IN for the DJI Mobile SDK v5 (product types), NOT the real SDK: a few of its constants.
package dji.sdk.keyvalue.value.product;

public enum ProductType {
    UNRECOGNIZED,
    M350_RTK,
    DJI_MATRICE_4_SERIES,
    DJI_MATRICE_4D_SERIES,
    DJI_MATRICE_400,
    UNKNOWN,
}
