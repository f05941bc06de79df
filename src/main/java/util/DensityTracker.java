/*
 * Detects display changes between calls by keeping its own copy of the configuration and the last
 * density seen; each call folds the current configuration into that copy.
 */
package util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class DensityTracker {
    final Configuration configuration = new Configuration();
    int densityDpi;

    /**
     * Checks whether the configuration changed.
     */
    public boolean isConfigChanged(Resources resources) {
        int deltas = configuration.updateFrom(resources.getConfiguration());
        boolean densityChanged = densityDpi != resources.getDisplayMetrics().densityDpi;

        // The stored density starts at 0, so the first call reports a change whenever the device
        // has a non-zero density.
        if (densityChanged || (deltas & 0x304) != 0) {
            densityDpi = resources.getDisplayMetrics().densityDpi;
            return true;
        }
        return false;
    }
}
