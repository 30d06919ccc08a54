// STAND-IN for the DJI Mobile SDK v5 (callbacks), NOT the real SDK.
package dji.v5.common.callback;

import dji.v5.common.error.IDJIError;

public class CommonCallbacks {
    public interface CompletionCallbackWithParam<T> {
        void onSuccess(T value);

        void onFailure(IDJIError error);
    }
}
