// STAND-IN for the DJI Mobile SDK v5 (network status listener), NOT the real SDK.
package dji.v5.network;

public interface IDJINetworkStatusListener {
    void isNetworkAvailable(boolean isAvailable);
}
