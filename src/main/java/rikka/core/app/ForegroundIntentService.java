package rikka.core.app;

import android.app.IntentService;

/**
 * An IntentService that runs in the foreground; ServiceHelper looks system services up through it.
 */
public abstract class ForegroundIntentService extends IntentService {
    public ForegroundIntentService(String name) {
        super(name);
    }
}
