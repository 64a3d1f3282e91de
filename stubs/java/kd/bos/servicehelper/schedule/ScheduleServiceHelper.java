// Stand-in for the platform: the scheduler. It keeps jobs and plans, and runs a dispatched job's
// task at once, on this thread, as the job's run-by user.
package kd.bos.servicehelper.schedule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.Task;

public class ScheduleServiceHelper {

	public static final Map<String, JobInfo> JOBS = new LinkedHashMap<>();
	public static final Map<String, PlanInfo> PLANS = new LinkedHashMap<>();
	/** The dispatched jobs by task id. */
	public static final Map<String, JobInfo> DISPATCHED = new LinkedHashMap<>();
	private static final Log log = LogFactory.getLog(ScheduleServiceHelper.class);

	public static String createJob(JobInfo job) {
		JOBS.put(job.getId(), job);
		return job.getId();
	}

	public static String createPlan(PlanInfo plan) {
		PLANS.put(plan.getId(), plan);
		return plan.getId();
	}

	public static void enableSchedule(List<String> planIds) {
		for (String id : planIds) {
			PLANS.get(id).setEnable(Boolean.TRUE);
		}
	}

	/**
	 * Runs the job's task; a task that fails is logged.
	 * @return the task id
	 */
	public static String dispatch(JobInfo job) {
		String taskId = String.valueOf(DB.genGlobalLongId());
		DISPATCHED.put(taskId, job);
		System.out.println("dispatch task " + taskId + ": " + job.getTaskClassname() + " " + job.getParams());
		RequestContext caller = RequestContext.get();
		RequestContext.set(new RequestContext(job.getRunByUserId(), caller.getAccountId(), caller.getTenantId(), caller.getLang()));
		try {
			((Task) Class.forName(job.getTaskClassname()).newInstance()).execute(RequestContext.get(), job.getParams());
		} catch (Exception e) {
			log.error(e);
		} finally {
			RequestContext.set(caller);
		}
		return taskId;
	}
}
