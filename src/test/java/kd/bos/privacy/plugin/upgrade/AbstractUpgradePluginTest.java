/*
 * Tests AbstractUpgradePlugin through a plug-in instance bound to a freshly opened notice form.
 * valid() must show one error per call, the required fields before the start-time window.
 * generateScheduleTask() must register one job and one enabled one-shot plan, and log the plan's
 * creation.
 */
package kd.bos.privacy.plugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormView;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The scheduled start of upgrade forms, through a subclass on the notice form's fields.
 */
class AbstractUpgradePluginTest {

	private static final long MINUTE = 60 * 1000L;

	private final FormView form;
	/**
	 * This instance is separate from the plug-in the form opened with, but reads and writes the
	 * same form after setView.
	 */
	private final AbstractUpgradePlugin plugin = new AbstractUpgradePlugin() {
	};

	AbstractUpgradePluginTest() throws Exception {
		form = PrivacyAgreementPluginTest.open(Lang.zh_CN);
		plugin.setView(form);
	}

	@Test
	void validChecksTheFieldsThenTheStartWindow() {
		// Both starttime and notifier are empty, yet only one error is shown, for starttime.
		assertFalse(plugin.valid());
		form.getModel().setValue("starttime", new Date(System.currentTimeMillis() + 5 * MINUTE));
		// Start time is now set, five minutes ahead, but the empty notifier is what gets reported,
		// so required fields are checked before the window.
		assertFalse(plugin.valid());
		form.getModel().setValue("notifier", 1001L);
		// With every field filled, the window is checked and five minutes ahead is refused.
		assertFalse(plugin.valid());
		form.getModel().setValue("starttime", new Date(System.currentTimeMillis() + 60 * MINUTE));
		// Sixty minutes ahead passes and shows nothing, leaving three errors in all.
		assertTrue(plugin.valid());
		assertEquals("error: 请填写”启动时间“", form.shown.get(0));
		assertEquals("error: 请填写”通知人“", form.shown.get(1));
		// The window's bounds depend on the clock, so they are matched as date and time tokens.
		assertTrue(form.shown.get(2).matches("error: 启动时间需要不能早于 \\S+ \\S+，不能晚于 \\S+ \\S+"), form.shown.get(2));
		assertEquals(3, form.shown.size());
	}

	@Test
	void generateScheduleTaskKeepsAOneShotPlan() {
		Date start = new Date(System.currentTimeMillis() + 60 * MINUTE);
		long now = System.currentTimeMillis();
		// The channels arrive wrapped in commas, as the multi-select field holds them. The job
		// parameter has them stripped.
		plugin.generateScheduleTask(1001L, ",email,sms,", start, "102");
		JobInfo job = ScheduleServiceHelper.JOBS.values().iterator().next();
		PlanInfo plan = ScheduleServiceHelper.PLANS.values().iterator().next();
		assertEquals(PrivacyUpgradeJob.class.getName(), job.getTaskClassname());
		Map<String, Object> params = job.getParams();
		assertEquals(Arrays.asList("email,sms", 1001L, "102"),
				Arrays.asList(params.get("msgChannels"), params.get("notifierId"), params.get("algorithm")));
		assertTrue(job.getName().matches("隐私预置\\d{14}") && job.getNumber().matches("PRI_PRESET_\\d{14}"), job.getNumber());
		assertEquals(job.getId(), plan.getJobId());
		assertTrue(plan.getEnable());
		// The cron expression names the start's second, minute, hour, day, month and year, with
		// any weekday, so it matches one instant only.
		assertEquals(new SimpleDateFormat("ss mm HH dd MM ? yyyy").format(start), plan.getCronExpression());
		// The plan begins three minutes before now, within one second, and ends three days after
		// the start.
		assertEquals(now - 3 * MINUTE, plan.getStartTime().getTimeInMillis(), 1000);
		assertEquals(start.getTime() + 3 * 24 * 60 * MINUTE, plan.getEndTime().getTimeInMillis());
		// The log content is the plan's id, under current user 1001.
		assertEquals(Collections.singletonList("1001 | bos_privacy_agreement | createSchedule | 生成隐私升级定时任务 | " + plan.getId()),
				LogServiceHelper.LOGS);
	}
}
