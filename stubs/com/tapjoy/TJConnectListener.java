// Stand-in for the Tapjoy SDK's connect listener (com.tapjoy.TJConnectListener).
package com.tapjoy;

public abstract class TJConnectListener {
    public void onConnectSuccess() {
    }
}
