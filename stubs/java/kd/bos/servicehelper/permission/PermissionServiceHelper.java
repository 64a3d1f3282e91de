// Stand-in for the platform: encrypts with a scheme of perm_encryptionscheme through javax.crypto,
// by the scheme's algorithm and key length. Each scheme's key is made on first use and kept for
// the run.
package kd.bos.servicehelper.permission;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

	private static final Map<Long, SecretKey> KEYS = new HashMap<>();

	/**
	 * @return success, description, and data: the cipher text in Base64
	 */
	public static JSONObject encryptData(Long schemeId, String text) {
		JSONObject result = new JSONObject();
		try {
			DynamicObject[] schemes = BusinessDataServiceHelper.load("perm_encryptionscheme", "id, algorithm, length",
					new QFilter[] { new QFilter("id", "=", schemeId) });
			if (schemes.length == 0) {
				throw new IllegalArgumentException("no encryption scheme " + schemeId);
			}
			String algorithm = schemes[0].getString("algorithm");
			SecretKey key = KEYS.get(schemeId);
			if (key == null) {
				KeyGenerator generator = KeyGenerator.getInstance(algorithm);
				generator.init(Integer.parseInt(schemes[0].getString("length")));
				key = generator.generateKey();
				KEYS.put(schemeId, key);
			}
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			result.put("data", Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
			result.put("success", true);
			result.put("description", "");
		} catch (Exception e) {
			result.put("success", false);
			result.put("description", e.getMessage());
		}
		return result;
	}
}
