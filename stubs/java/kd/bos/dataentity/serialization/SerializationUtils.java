// Stand-in for the platform: JSON serialization, handed on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}
}
