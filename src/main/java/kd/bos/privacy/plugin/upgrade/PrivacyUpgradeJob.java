/*
 * Runs as a scheduled task that encrypts the stored values of each preset sensitive field whose
 * preset row has no scheme yet, then messages the notifier. It reads the pending rows of
 * T_PRIVACY_PRESETFIELD. For each one it selects every non-null value of the named column with its
 * key, encrypts each value through PrivacyEncryptService and writes the cipher back by key. It
 * then stamps the preset row with the scheme. The number of values written goes into the closing
 * message.
 */
package kd.bos.privacy.plugin.upgrade;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.privacy.service.PrivacyEncryptService;
import kd.bos.schedule.api.Task;
import kd.bos.servicehelper.message.MessageServiceHelper;

/**
 * 隐私预置加密任务：用所选加密方案加密预置的敏感个人信息字段，再通过所选渠道通知签署人。
 * 参数：algorithm 加密方案ID，notifierId 通知人，msgChannels 逗号分隔的消息渠道
 */
public class PrivacyUpgradeJob extends Task {

	private static final String PROJECTNAME = "bos-privacy-plugin";

	@Override
	public void execute(RequestContext rc, Map<String, Object> params) {
		// The algorithm parameter must be a numeric String. A missing value, a non-numeric one or
		// another type throws here, before any database work.
		Long schemeId = Long.valueOf((String) params.get("algorithm"));
		PrivacyEncryptService service = new PrivacyEncryptService();
		DBRoute route = DBRoute.of("sys");
		// 只取尚未加密的预置字段，任务重跑时不会重复加密
		List<Object[]> presets = DB.query(route,
				"select FID, FTABLE, FKEYFIELD, FFIELD from T_PRIVACY_PRESETFIELD where FSCHEMEID is null", null,
				PrivacyUpgradeJob::rows);
		int count = 0;
		for (Object[] preset : presets) {
			// Table, key column and field column are read from the preset row and formatted into
			// the SQL text. The select lists the key first and the field second, so value[0] is
			// the key and value[1] the plain text.
			List<Object[]> values = DB.query(route, String.format("select %2$s, %3$s from %1$s where %3$s is not null",
					preset[1], preset[2], preset[3]), null, PrivacyUpgradeJob::rows);
			String update = String.format("update %s set %s = ? where %s = ?", preset[1], preset[3], preset[2]);
			for (Object[] value : values) {
				JSONObject result = service.encryptData(schemeId, value[1].toString());
				// A failed encryption throws out of the task. The remaining values of this preset
				// are not written, its row is not stamped and no message is sent.
				if (!result.getBooleanValue("success")) {
					throw new IllegalStateException(String.format(ResManager.loadKDString("加密方案不可用，%s",
							"PrivacyUpgradeJob_0", PROJECTNAME), result.getString("description")));
				}
				// The SQL uses positional markers, so the order of this array decides the binding:
				// cipher first, key second.
				DB.execute(route, update, new SqlParameter[] {
						new SqlParameter(":" + preset[3], Types.VARCHAR, result.getString("data")),
						new SqlParameter(":" + preset[2], Types.BIGINT, value[0]) });
				count++;
			}
			// The preset row is stamped only after every one of its values has been written.
			DB.execute(route, "update T_PRIVACY_PRESETFIELD set FSCHEMEID = ? where FID = ?", new SqlParameter[] {
					new SqlParameter(":FSCHEMEID", Types.BIGINT, schemeId), new SqlParameter(":FID", Types.BIGINT, preset[0]) });
		}
		// notifierId must be held as a Long in the params. msgChannels is passed on as the same
		// comma-separated string.
		MessageServiceHelper.sendMessage(Collections.singletonList((Long) params.get("notifierId")),
				(String) params.get("msgChannels"),
				ResManager.loadKDString("隐私预置加密完成", "PrivacyUpgradeJob_1", PROJECTNAME),
				ResManager.loadKDString("隐私预置加密任务已完成，共加密%s个敏感个人信息字段值。", "PrivacyUpgradeJob_2", PROJECTNAME, count));
	}

	/**
	 * Copies each row into an Object array in column order, so callers index columns from 0 in
	 * select-list order. An empty result gives an empty list.
	 */
	private static List<Object[]> rows(ResultSet rs) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		while (rs.next()) {
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			rows.add(row);
		}
		return rows;
	}
}
