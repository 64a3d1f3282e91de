package kd.bos.privacy.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 隐私加密服务
 */
public class PrivacyEncryptService {

	/**
	 * 用加密方案加密数据
	 * @param schemeId 加密方案ID
	 * @param data 明文
	 * @return success、description 及密文 data
	 */
	public JSONObject encryptData(Long schemeId, String data) {
		return PermissionServiceHelper.encryptData(schemeId, data);
	}
}
