/*
 * Reads every row of the reports table when MySQL is enabled, copying each row's five columns into
 * this object's fields; otherwise it prints a red console notice.
 */
package fr.Galvolio.sql;

import fr.Galvolio.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.md_5.bungee.api.chat.TextComponent;

public class ReportsList {

	
	int id;
	String reporter;
	String reported;
	String UUID;
	String reason;
	
	public void CheckReports() {
		
		if(Main.INSTANCE.mysql) {


			try {
				Connection connection = Database.getConnection();
				PreparedStatement state = connection.prepareStatement("SELECT * FROM reports");
				ResultSet result = state.executeQuery();
				// Each row overwrites the fields, so afterwards they hold the last row read, or
				// their earlier values if the table is empty.
				while(result.next()) {
					id = result.getInt(1);
					reporter = result.getString(2);
					reported = result.getString(3);
					UUID = result.getString(4);
					reason = result.getString(5);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			Main.INSTANCE.getProxy().getConsole().sendMessage(new TextComponent("§cMySQL isn't allow ! I can't find informations about reports ;("));
		}
	}
	
}
