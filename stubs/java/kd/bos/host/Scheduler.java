/* Stand-in for the host platform (kd.bos): an in-memory scheduler holding jobs, schedules and tasks, which runs a job's task class on demand. Not the real platform. */
package kd.bos.host;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Keeps jobs, schedules and task records in static insertion-ordered maps guarded by the class
 * lock, shared by every caller and emptied only by reset. addSchedule needs its job added first.
 * runJob records the task under the lock, then creates the job's class by reflection and runs it
 * outside the lock in the caller's thread, so a failing execute still leaves its task recorded.
 * Disabling only sets a flag the isEnabled queries report.
 */
public final class Scheduler implements ScheduleManager {

    private static final Scheduler INSTANCE = new Scheduler();

    private static final class Job {
        final String className;
        final Map<String, Object> params;
        boolean enabled = true;

        Job(String className, Map<String, Object> params) {
            this.className = className;
            this.params = params;
        }
    }

    private static final class Schedule {
        final String jobId;
        boolean enabled = true;

        Schedule(String jobId) {
            this.jobId = jobId;
        }
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();
    private static final Map<String, Schedule> SCHEDULES = new LinkedHashMap<>();
    private static final Map<String, TaskInfo> TASKS = new LinkedHashMap<>();
    private static long taskCounter;

    private Scheduler() {
    }

    /** The scheduler as the ScheduleManager service. */
    public static ScheduleManager getManager() {
        return INSTANCE;
    }

    public static synchronized void addJob(String jobId, String taskClassName, Map<String, Object> params) {
        JOBS.put(jobId, new Job(taskClassName, params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params)));
    }

    public static synchronized void addSchedule(String scheduleId, String jobId) {
        if (!JOBS.containsKey(jobId)) {
            throw new IllegalArgumentException("unknown job " + jobId);
        }
        SCHEDULES.put(scheduleId, new Schedule(jobId));
    }

    /**
     * Records a new task for the job (with the first schedule of that job, or null when it has none),
     * creates the job's task class, and runs it with the current context and a copy of the job's
     * parameters. Exceptions from execute propagate. Returns the task id.
     */
    public static String runJob(String jobId) {
        String taskId;
        Job job;
        Map<String, Object> params;
        synchronized (Scheduler.class) {
            job = JOBS.get(jobId);
            if (job == null) {
                throw new IllegalArgumentException("unknown job " + jobId);
            }
            String scheduleId = null;
            for (Map.Entry<String, Schedule> e : SCHEDULES.entrySet()) {
                if (e.getValue().jobId.equals(jobId)) {
                    scheduleId = e.getKey();
                    break;
                }
            }
            taskId = "task-" + (++taskCounter);
            TASKS.put(taskId, new TaskInfo(taskId, jobId, scheduleId));
            params = new LinkedHashMap<>(job.params);
        }
        AbstractTask task = newTask(job.className);
        task.setTaskId(taskId);
        task.execute(RequestContext.get(), params);
        return taskId;
    }

    private static AbstractTask newTask(String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (!AbstractTask.class.isAssignableFrom(cls)) {
                throw new IllegalArgumentException(className + " is not an AbstractTask");
            }
            return (AbstractTask) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task " + className, e);
        }
    }

    public static synchronized boolean isJobEnabled(String jobId) {
        Job job = JOBS.get(jobId);
        return job != null && job.enabled;
    }

    public static synchronized boolean isScheduleEnabled(String scheduleId) {
        Schedule schedule = SCHEDULES.get(scheduleId);
        return schedule != null && schedule.enabled;
    }

    public static synchronized TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }

    public static synchronized void reset() {
        JOBS.clear();
        SCHEDULES.clear();
        TASKS.clear();
        taskCounter = 0;
    }

    @Override
    public void disableJob(String jobId) {
        synchronized (Scheduler.class) {
            Job job = JOBS.get(jobId);
            if (job == null) {
                throw new IllegalArgumentException("unknown job " + jobId);
            }
            job.enabled = false;
        }
    }

    @Override
    public void disableSchedule(String scheduleId) {
        synchronized (Scheduler.class) {
            Schedule schedule = SCHEDULES.get(scheduleId);
            if (schedule == null) {
                throw new IllegalArgumentException("unknown schedule " + scheduleId);
            }
            schedule.enabled = false;
        }
    }
}
