/*
 * Callback for a boolean value change, receiving the sender and the new value.
 */
package net.renlano.apps.desktopsmslite.ui;

public interface OnValueChangedListener {
    void onValueChanged(Object sender, boolean value);
}
