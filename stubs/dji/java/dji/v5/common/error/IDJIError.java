// STAND-IN for the DJI Mobile SDK v5 (SDK errors), NOT the real SDK.
package dji.v5.common.error;

public interface IDJIError {
    String errorCode();

    String description();

    String toString();
}
