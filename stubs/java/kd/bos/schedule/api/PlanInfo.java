// Stand-in for the platform: a scheduler plan, when a job runs.
package kd.bos.schedule.api;

import java.util.Calendar;

public class PlanInfo {

	private String id;
	private String jobId;
	private String name;
	private String number;
	private Boolean enable;
	private RepeatModeEnum repeatMode;
	private Calendar startTime;
	private Calendar endTime;
	private String cronExpression;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public void setRepeatMode(RepeatModeEnum repeatMode) {
		this.repeatMode = repeatMode;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}
}
