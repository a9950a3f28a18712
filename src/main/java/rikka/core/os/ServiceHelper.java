/*
 * Static wrapper that looks up a system service by class through a ForegroundIntentService.
 */
package rikka.core.os;

import rikka.core.app.ForegroundIntentService;

public final class ServiceHelper {

    public static Object getSystemService(ForegroundIntentService service, Class<?> serviceClass) {
       return service.getSystemService(serviceClass);
    }
}
