// Stand-in for the platform: the base of the tasks that the scheduler runs.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class Task {

	public abstract void execute(RequestContext rc, Map<String, Object> params);
}
