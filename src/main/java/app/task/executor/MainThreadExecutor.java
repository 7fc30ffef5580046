/*
 * Executor that runs each submitted Runnable later on the Android main thread by posting it to a
 * main-looper Handler.
 */
package app.task.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    /**
     * The handler is bound to the main looper when the executor is built, so execute can be called
     * from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable r) {
        handler.post(r);
    }
}
