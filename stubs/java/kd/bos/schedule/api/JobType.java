// Stand-in for the platform: the kind of a scheduler job.
package kd.bos.schedule.api;

public enum JobType {
	BIZ
}
