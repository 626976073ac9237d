/*
 * On each post-login, adds players holding bungeereports.admin to Main's mods list, which Report
 * uses to deliver staff notifications, and shows them an update notice when Main's hasupdate flag
 * is set. When MySQL is enabled, it then syncs every joining player into the userslist table and
 * Main's cached accounts. A row already stored for the player's UUID is loaded into the cache;
 * otherwise a new row is inserted and cached.
 */
package fr.Galvolio.events;

import fr.Galvolio.Main;
import fr.Galvolio.sql.Database;
import fr.Galvolio.utils.Account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeListerner implements Listener {

	@EventHandler
	public void onJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		UUID uuid = p.getUniqueId();
		if(p.hasPermission("bungeereports.admin")) {
			// Players are only added here; nothing in this listener takes them out of mods.
			Main.getInstance().mods.add(p);
			if(Main.INSTANCE.hasupdate) {
				p.sendMessage(new TextComponent("§6-=-=-=-=-=-=-= Updater -=-=-=-=-=-=-="));
				p.sendMessage(new TextComponent(""));
				p.sendMessage(new TextComponent("§cOw :/ There is a new update on spigot !"));
				p.sendMessage(new TextComponent("§6Please download it :) https://www.spigotmc.org/resources/bungee-reports-mysql.44406/"));
				p.sendMessage(new TextComponent(""));
				p.sendMessage(new TextComponent("§6-=-=-=-=-=-=-= Updater -=-=-=-=-=-=-="));
			}
		}
			// This runs for every joining player, staff or not.
			if(Main.getInstance().mysql) {
				try {
					Connection connection = Database.getConnection();
					PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM userslist WHERE uuid = ?");
					preparedStatement.setString(1, uuid.toString());
					preparedStatement.executeQuery();
					ResultSet result = preparedStatement.getResultSet();
					// The cached Account takes its name from the stored row rather than the
					// player's current name, and any equal entry already in the list is replaced.
					if(result.next()) {
						String name = result.getString("name");
						Account account = new Account(name, uuid);
						ArrayList<Account> accounts = Main.INSTANCE.getAccounts();
					if(accounts.contains(account)) {
						accounts.remove(account);
					}
					accounts.add(account);
					}else {
						createNewAccount(p.getName(), uuid);
					}
					preparedStatement.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
		}
		
	}

	/**
	 * Inserts the name and UUID, and adds the account to the cache only if the insert reports at
	 * least one affected row.
	 */
	private void createNewAccount(String name, UUID uuid) throws SQLException {
		Account account  = new Account(name, uuid);
		Connection connection = Database.getConnection();
		PreparedStatement state = connection.prepareStatement("INSERT INTO userslist (name,uuid) VALUES (?, ?)");
		state.setString(1, name);
		state.setString(2, uuid.toString());
		int row = state.executeUpdate();
		if(row > 0) {
			Main.INSTANCE.getAccounts().add(account);
		}
	}
}
