// Stand-in for the platform: its database, H2 in memory through JDBC, or the URL in the system
// property kd.db.url. A new database gets the project's schema, then the stand-in's data.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.SqlParameter;

/**
 * The route argument is ignored and every route reaches the one shared connection, while the
 * platform picks a database by route.
 */
public class DB {

	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
	private static Connection connection;

	public static long genGlobalLongId() {
		return IDS.incrementAndGet();
	}

	public static int execute(DBRoute route, String sql, SqlParameter[] params) {
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				Object value = params[i].getValue();
				ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value, params[i].getType());
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized Connection connection() throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1"));
			if (!connection.getMetaData().getTables(null, null, "MSG_CHANNEL", null).next()) {
				try (Statement st = connection.createStatement()) {
					st.execute("RUNSCRIPT FROM 'classpath:/privacy_schema.sql' CHARSET 'UTF-8'");
					st.execute("RUNSCRIPT FROM 'classpath:/platform_data.sql' CHARSET 'UTF-8'");
				}
			}
		}
		return connection;
	}
}
