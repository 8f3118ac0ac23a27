/* Stand-in for the host platform (kd.bos): reads task records from the stand-in scheduler. Not the real platform. */
package kd.bos.servicehelper.schedule;

import kd.bos.host.Scheduler;
import kd.bos.schedule.api.TaskInfo;

public final class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    /** The task with this id, or null when there is none. */
    public static TaskInfo queryTask(String taskId) {
        return Scheduler.queryTask(taskId);
    }
}
