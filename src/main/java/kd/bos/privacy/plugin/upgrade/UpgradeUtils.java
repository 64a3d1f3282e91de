/*
 * Two helpers for the upgrade: a check whether any upgrade agreement row is stored, and an
 * operation log in the current user's name.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.ResultSet;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 隐私升级工具类
 */
public class UpgradeUtils {

	/**
	 * @return 已签署隐私升级协议时返回true
	 */
	public static boolean existAgreement() {
		// ResultSet::next is true when a first row exists, so any single row counts.
		return DB.query(DBRoute.of("sys"), "select FID from T_PRIVACY_UPGRADEPROTOCOL", null, ResultSet::next);
	}

	/**
	 * 以当前用户记录操作日志
	 */
	public static void addOpLog(String formId, String opKey, String opName, String content) {
		// A RequestContext must already be set on this thread.
		LogServiceHelper.addLog(RequestContext.get().getCurrUserId(), formId, opKey, opName, content);
	}
}
