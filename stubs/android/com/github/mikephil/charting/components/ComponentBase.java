// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the library isn't served here).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
