// STAND-IN for the DJI Mobile SDK v5 (network manager), NOT the real SDK: it only keeps the
// listeners and never reports a network change.
package dji.v5.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DJINetworkManager {
    private static final DJINetworkManager INSTANCE = new DJINetworkManager();
    private final List<IDJINetworkStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static DJINetworkManager getInstance() {
        return INSTANCE;
    }

    public void addNetworkStatusListener(IDJINetworkStatusListener listener) {
        listeners.add(listener);
    }
}
