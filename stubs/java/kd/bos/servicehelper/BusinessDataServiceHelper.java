// Stand-in for the platform: loads the rows of the table named after the entity.
package kd.bos.servicehelper;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Each row comes back as a plain map keyed by its lowercased column label, whereas the platform's
 * load builds objects typed by the entity's metadata.
 */
public class BusinessDataServiceHelper {

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		StringBuilder sql = new StringBuilder("select " + fields + " from " + entity);
		List<Object> params = new ArrayList<>();
		for (int i = 0; filters != null && i < filters.length; i++) {
			sql.append(i == 0 ? " where " : " and ").append(filters[i].property).append(' ').append(filters[i].cp).append(" ?");
			params.add(filters[i].value);
		}
		return DB.query(DBRoute.of("sys"), sql.toString(), params.toArray(), rs -> {
			ResultSetMetaData meta = rs.getMetaData();
			List<DynamicObject> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(new DynamicObject(row));
			}
			return rows.toArray(new DynamicObject[0]);
		});
	}
}
