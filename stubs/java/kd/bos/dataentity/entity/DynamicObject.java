// Stand-in for the platform: one loaded row, its columns by lower-case name.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

	private final Map<String, Object> row;

	public DynamicObject(Map<String, Object> row) {
		this.row = row;
	}

	public Object getPkValue() {
		return row.get("id");
	}

	public String getString(String name) {
		Object value = row.get(name);
		return value == null ? null : value.toString();
	}

	public ILocaleString getLocaleString(String name) {
		return new LocaleString(getString(name));
	}

	/**
	 * @return true for a true boolean or "1"
	 */
	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(row.get(name)) || "1".equals(getString(name));
	}
}
