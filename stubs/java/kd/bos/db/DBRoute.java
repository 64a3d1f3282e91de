// Stand-in for the platform: a route to a database; the stand-in has one database for all.
package kd.bos.db;

public class DBRoute {

	private final String name;

	private DBRoute(String name) {
		this.name = name;
	}

	public static DBRoute of(String name) {
		return new DBRoute(name);
	}
}
