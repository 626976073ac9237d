/*
 * Keeps one static JDBC connection to MySQL, opened by connect, which also creates the reports and
 * userslist tables when they are missing; getConnection returns null until connect has succeeded.
 */
package fr.Galvolio.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

	private static Connection connection;

	public static void connect(String host, int port, String database, String user, String password) {
		try {
			connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
			Statement state = connection.createStatement();
			// IF NOT EXISTS lets every enable run these statements without failing on existing
			// tables.
			state.executeUpdate("CREATE TABLE IF NOT EXISTS reports (id INT AUTO_INCREMENT PRIMARY KEY, reporter VARCHAR(16), reported VARCHAR(16), reportedUUID VARCHAR(36), reason TEXT)");
			state.executeUpdate("CREATE TABLE IF NOT EXISTS userslist (name VARCHAR(16), uuid VARCHAR(36))");
			state.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static Connection getConnection() {
		return connection;
	}

}
