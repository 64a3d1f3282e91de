// Stand-in for the platform: a SQL parameter with its java.sql.Types code, bound by its place.
package kd.bos.dataentity;

public class SqlParameter {

	private final int type;
	private final Object value;

	public SqlParameter(String name, int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
