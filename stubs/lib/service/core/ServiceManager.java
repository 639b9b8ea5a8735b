package lib.service.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside service core: it starts nothing, each init writes one log line.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i("ServiceManager", "init " + context.getPackageName());
    }
}
