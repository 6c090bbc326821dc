package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's data store: one in-memory H2 database per JVM. An entity is a table
 * of the same name, a field a column; a multi-language text is a JSON text column that comes back
 * as a LocaleString. On first connection it runs the platform's schema (bos_schema.sql, in stubs/)
 * and the message centre's (msg_schema.sql, in src/main/resources). Hosts and tests load rows with
 * execute.
 */
public class DB {

	private static final String URL = "jdbc:h2:mem:kdbos;DB_CLOSE_DELAY=-1";
	private static final Set<String> MULTILANG_FIELDS = new HashSet<>(Arrays.asList("name", "sysname", "bizname"));
	private static Connection connection;

	public static synchronized Connection getConnection() {
		if (connection == null) {
			try {
				Connection created = DriverManager.getConnection(URL);
				try (Statement statement = created.createStatement()) {
					statement.execute("RUNSCRIPT FROM 'classpath:/bos_schema.sql'");
					statement.execute("RUNSCRIPT FROM 'classpath:/msg_schema.sql'");
				}
				connection = created;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return connection;
	}

	public static boolean isMultiLangField(String field) {
		return MULTILANG_FIELDS.contains(field.trim().toLowerCase());
	}

	/**
	 * Runs one SQL statement with ? parameters and returns the changed row count.
	 */
	public static synchronized int execute(String sql, Object... params) {
		try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Selects the given comma-separated fields of the entity's rows that match every filter.
	 */
	public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		List<String> names = new ArrayList<>();
		for (String field : fields.split(",")) {
			names.add(field.trim());
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < names.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(QFilter.column(names.get(i)));
		}
		sql.append(" FROM ").append(QFilter.column(entity));
		List<Object> params = new ArrayList<>();
		if (filters != null) {
			String joiner = " WHERE ";
			for (QFilter filter : filters) {
				if (filter != null) {
					sql.append(joiner).append(filter.toSql(params));
					joiner = " AND ";
				}
			}
		}
		DynamicObjectCollection rows = new DynamicObjectCollection();
		try (PreparedStatement statement = getConnection().prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					DynamicObject row = new DynamicObject();
					for (int i = 0; i < names.size(); i++) {
						Object value = rs.getObject(i + 1);
						if (value instanceof String && isMultiLangField(names.get(i))) {
							value = JSON.parseObject((String) value, LocaleString.class);
						}
						row.set(names.get(i), value);
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/**
	 * The columns of a table in order, as name and JDBC class name, and the table's comment; an
	 * unknown table gives no columns.
	 */
	public static synchronized List<String[]> describe(String entity) {
		List<String[]> columns = new ArrayList<>();
		String sql = "SELECT C.COLUMN_NAME, T.REMARKS FROM INFORMATION_SCHEMA.COLUMNS C JOIN INFORMATION_SCHEMA.TABLES T"
				+ " ON T.TABLE_NAME = C.TABLE_NAME AND T.TABLE_SCHEMA = C.TABLE_SCHEMA"
				+ " WHERE C.TABLE_SCHEMA = 'PUBLIC' AND C.TABLE_NAME = ? ORDER BY C.ORDINAL_POSITION";
		try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
			statement.setString(1, entity.trim().toUpperCase());
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					columns.add(new String[] {rs.getString(1).toLowerCase(), null, rs.getString(2)});
				}
			}
			if (!columns.isEmpty()) {
				try (Statement select = getConnection().createStatement();
						ResultSet rs = select.executeQuery("SELECT * FROM " + QFilter.column(entity) + " WHERE 1=0")) {
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; i < columns.size(); i++) {
						columns.get(i)[1] = meta.getColumnClassName(i + 1);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return columns;
	}
}
