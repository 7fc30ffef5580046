/*
 * Content observer that logs each change notification with its URI and forwards it to an optional
 * SmsChangeListener on the handler's thread.
 */
package net.renlano.apps.desktopsmslite;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class SmsMmsContentObserver extends ContentObserver {
    private final SmsChangeListener listener;
    private final String tag;

    public SmsMmsContentObserver(String tag, Handler handler, SmsChangeListener listener) {
        // Callbacks run on this handler's thread; a null handler makes them run on a binder thread
        // instead.
        super(handler);
        this.listener = listener;
        this.tag = tag;
        Log.v(tag,"SmsMmsContentObserver created.");
    }


    @Override
    public void onChange(boolean selfChange) {
        // Only calls the superclass; the change handling lives in the two-argument overload, which
        // the platform calls with the changed URI.
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        Log.d(tag, String.format("onChange (uri: %s)", uri.toString()));

        // The listener is optional; when it is null the change is only logged.
        if (listener != null) {
            listener.onSmsChanged();
        }
    }
}
