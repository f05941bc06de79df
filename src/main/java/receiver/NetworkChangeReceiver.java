/*
 * Checks the shared network monitor, taken from the registry with the application context, on each
 * connectivity broadcast and tells its listeners whether the device is online or offline.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.manager.NetworkStateMonitor;
import app.manager.ManagerRegistry;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        NetworkStateMonitor networkStateMonitor = ManagerRegistry.getInstance().getNetworkMonitor(context.getApplicationContext());

        // Online calls notifyListeners and offline calls notifyListenersOffline; a single
        // broadcast never calls both.
        if(networkStateMonitor.isOnline())
         {
             networkStateMonitor.notifyListeners();
         }
        else
         {
             networkStateMonitor.notifyListenersOffline();
         }
    }
}
