/* Stand-in for the host platform (kd.bos): service that switches off scheduled jobs and schedules. Not the real platform. */
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}
