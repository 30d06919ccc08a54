// STAND-IN for the DJI Mobile SDK v5 (SDK init events), NOT the real SDK.
package dji.v5.common.register;

public enum DJISDKInitEvent {
    START_TO_INITIALIZE,
    INITIALIZE_COMPLETE,
}
