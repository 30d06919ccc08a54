// STAND-IN for the DJI Mobile SDK v5 (SDK manager interface), NOT the real SDK.
package dji.v5.manager.interfaces;

import android.content.Context;

public interface ISDKManager {
    void init(Context context, SDKManagerCallback callback);

    void registerApp();

    boolean isRegistered();
}
