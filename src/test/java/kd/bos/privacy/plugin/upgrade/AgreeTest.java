/*
 * Drives the notice through its agree button as a user would. Agreeing twice stores one agreement
 * row but dispatches two jobs and logs each. The stored agreement JSON carries the context's user,
 * account and tenant. A missing or failing encryption scheme shows an error and dispatches
 * nothing.
 */
package kd.bos.privacy.plugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormView;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Agreeing saves the agreement once, dispatches the upgrade job and closes the notice.
 */
class AgreeTest {

	/**
	 * Each log line starts with the user id and the form id, separated by " | ".
	 */
	private static final String LOG = "1001 | bos_privacy_agreement | ";

	@Test
	void agreeSavesOnceAndDispatchesEachTime() throws Exception {
		FormView notice = PrivacyAgreementPluginTest.open(Lang.zh_CN);
		notice.press("agree");
		// The home page is found again through the notice's parent page id, and the success
		// message lands there.
		FormView home = (FormView) notice.getViewNoPlugin(notice.getFormShowParameter().getParentPageId());
		assertTrue(home.shown.get(0).startsWith("success: 配置已完成"), home.shown.toString());
		// The notice itself shows only that it closed.
		assertEquals(Collections.singletonList("closed"), notice.shown);
		// A second agreement on a new notice, to show the agreement row is saved only once.
		PrivacyAgreementPluginTest.open(Lang.zh_CN).press("agree");

		// The test relies on DISPATCHED keeping dispatch order, so that the first key belongs to
		// the first agreement.
		List<String> taskIds = new ArrayList<>(ScheduleServiceHelper.DISPATCHED.keySet());
		// Only the first agreement logs saveAgreement. Each agreement logs its own createSchedule,
		// with its task id as the content.
		assertEquals(Arrays.asList(LOG + "saveAgreement | 签署协议 | ", LOG + "createSchedule | 生成隐私升级定时任务 | " + taskIds.get(0),
				LOG + "createSchedule | 生成隐私升级定时任务 | " + taskIds.get(1)), LogServiceHelper.LOGS);
		Map<String, Object> params = ScheduleServiceHelper.DISPATCHED.get(taskIds.get(0)).getParams();
		assertEquals(Arrays.asList("email,sms", 1001L, "102"),
				Arrays.asList(params.get("msgChannels"), params.get("notifierId"), params.get("algorithm")));
		List<String> rows = DB.query(DBRoute.of("sys"), "select FDATA from T_PRIVACY_UPGRADEPROTOCOL", null, rs -> {
			List<String> data = new ArrayList<>();
			while (rs.next()) {
				data.add(rs.getString(1));
			}
			return data;
		});
		// There is one row even though the notice was agreed to twice.
		assertEquals(1, rows.size());
		JSONObject data = JSON.parseObject(rows.get(0));
		assertEquals(Arrays.asList("1001", "account-1", "tenant-1", "1.0", "1", "同意隐私方案自动方案升级"),
				Arrays.asList(data.getString("userId"), data.getString("accountId"), data.getString("tenantId"),
						data.getString("ver"), data.getString("status"), data.getString("comments")));
		assertTrue(data.getString("protocol").contains("https://community.example/article/461173747643414016"));
	}

	@Test
	void agreeWithoutAWorkingSchemeShowsAnErrorAndStops() throws Exception {
		// A copy taken beforehand, to prove neither failed press dispatches a job.
		Map<String, JobInfo> dispatched = new HashMap<>(ScheduleServiceHelper.DISPATCHED);
		FormView notice = PrivacyAgreementPluginTest.open(Lang.zh_CN);
		// An empty scheme is reported as a missing required field, before any encryption is tried.
		notice.getModel().setValue("algorithm", "");
		notice.press("agree");
		// With scheme 103 the encryption result fails, and its description follows the plug-in's
		// message prefix.
		notice.getModel().setValue("algorithm", 103L);
		notice.press("agree");
		assertEquals(Arrays.asList("error: 请填写”加密方案“", "error: 加密方案不可用，SM4 KeyGenerator not available"), notice.shown);
		assertEquals(dispatched, ScheduleServiceHelper.DISPATCHED);
	}
}
