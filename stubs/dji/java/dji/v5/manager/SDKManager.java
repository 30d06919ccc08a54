// STAND-IN for the DJI Mobile SDK v5 (SDK manager: init and App Key registration), NOT the real SDK.
// init reports START_TO_INITIALIZE, INITIALIZE_COMPLETE and a connected product on the main looper;
// registration is a licence check, so no App Key ever passes here: registerApp always fails.
package dji.v5.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.interfaces.ISDKManager;
import dji.v5.manager.interfaces.SDKManagerCallback;

public class SDKManager implements ISDKManager {
    private static final SDKManager INSTANCE = new SDKManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private SDKManagerCallback callback;

    private SDKManager() {}

    public static ISDKManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context, SDKManagerCallback cb) {
        callback = cb;
        main.post(() -> cb.onInitProcess(DJISDKInitEvent.START_TO_INITIALIZE, 100));
        main.post(() -> cb.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100));
        main.post(() -> cb.onProductConnect(0));
    }

    @Override
    public void registerApp() {
        SDKManagerCallback cb = callback;
        if (cb == null) return;
        main.post(() -> cb.onRegisterFailure(new StandInError("REGISTRATION_REFUSED",
                "App Key registration refused by the DJI SDK stand-in: it is a licence check and no key passes here")));
    }

    @Override
    public boolean isRegistered() {
        return false;
    }
}
