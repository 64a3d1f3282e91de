// Stand-in for the platform: a text in several languages; the stand-in speaks zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

	private static final String LANG = "zh_CN";

	public LocaleString(String value) {
		put(LANG, value);
	}

	public static LocaleString fromMap(Map<String, String> map) {
		LocaleString text = new LocaleString(null);
		text.putAll(map);
		return text;
	}

	@Override
	public String getLocaleValue() {
		return get(LANG);
	}
}
