/*
 * Runs the job through the scheduler twice on the seeded data. The first run encrypts each idcard
 * and stamps both preset rows with scheme 102. The second run leaves the cipher as it was and
 * reports zero values.
 */
package kd.bos.privacy.plugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * The upgrade job, as the scheduler runs it: it encrypts each preset field once and reports the count.
 */
class PrivacyUpgradeJobTest {

	/**
	 * Joins the first two columns of each row with a space and ends each row with a semicolon.
	 */
	private static String select(String sql) {
		return DB.query(DBRoute.of("sys"), sql, null, rs -> {
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
			}
			return rows.toString();
		});
	}

	@Test
	void encryptsThePresetFieldsOnce() {
		RequestContext.set(new RequestContext(1001L, "account-1", "tenant-1", Lang.zh_CN));
		List<String> channels = Arrays.asList("email", "sms");
		// The job is built for notifier 1002 straight from a plug-in with no form, so only the
		// request context is needed.
		JobInfo job = new AbstractUpgradePlugin().createJob(1002L, channels, "102");
		ScheduleServiceHelper.dispatch(job);
		// The test relies on scheme 102 giving the same cipher for the same text, so the expected
		// cipher can be computed again here.
		String cipher = PermissionServiceHelper.encryptData(102L, "110101199003071234").getString("data");
		assertEquals("张三 " + cipher + ";李四 " + PermissionServiceHelper.encryptData(102L, "310104198512124321").getString("data") + ";",
				select("select name, idcard from bd_person order by id"));
		assertEquals("1 102;2 102;", select("select FID, FSCHEMEID from T_PRIVACY_PRESETFIELD order by FID"));
		ScheduleServiceHelper.dispatch(job);
		// The columns are reversed here, so the cipher comes first after the split.
		assertEquals(cipher, select("select idcard, name from bd_person where id = 1").split(" ")[0]);
		// The first run counts three values across both presets. The rerun finds no unstamped
		// preset and counts zero.
		assertEquals(Arrays.asList("[1002] | email,sms | 隐私预置加密完成 | 隐私预置加密任务已完成，共加密3个敏感个人信息字段值。",
				"[1002] | email,sms | 隐私预置加密完成 | 隐私预置加密任务已完成，共加密0个敏感个人信息字段值。"), MessageServiceHelper.SENT);
	}
}
