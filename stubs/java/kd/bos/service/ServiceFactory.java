/* Stand-in for the host platform (kd.bos): looks up platform services by interface (only the schedule manager here). Not the real platform. */
package kd.bos.service;

import kd.bos.host.Scheduler;
import kd.bos.schedule.api.ScheduleManager;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static Object getService(Class<?> serviceClass) {
        if (serviceClass == ScheduleManager.class) {
            return Scheduler.getManager();
        }
        throw new IllegalArgumentException("no such service: " + (serviceClass == null ? null : serviceClass.getName()));
    }
}
