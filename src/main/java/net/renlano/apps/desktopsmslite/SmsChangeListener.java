/*
 * Callback that SmsMmsContentObserver invokes, with no details, after each change it is notified
 * of.
 */
package net.renlano.apps.desktopsmslite;

public interface SmsChangeListener {
    void onSmsChanged();
}
