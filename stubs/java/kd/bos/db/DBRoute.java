// Stand-in for the platform: a route to a database; the stand-in has one database for all routes.
package kd.bos.db;

public class DBRoute {

	public static DBRoute of(String name) {
		return new DBRoute();
	}
}
