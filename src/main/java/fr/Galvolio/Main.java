/*
 * Starts the plug-in on the proxy. On enable it copies the bundled config.yml into the data folder
 * if it is absent and loads it. If the config asks for MySQL it opens the connection, then
 * registers the two commands and the listener and runs the report check. Last, it compares the
 * plug-in version with the first line read from the update URL. The instance and the loaded
 * configuration sit in statics, reached through getInstance and getConfig.
 */
package fr.Galvolio;

import fr.Galvolio.commands.BungeeReports;
import fr.Galvolio.commands.Report;
import fr.Galvolio.events.BungeeListerner;
import fr.Galvolio.sql.Database;
import fr.Galvolio.sql.ReportsList;
import fr.Galvolio.utils.Account;
import fr.Galvolio.utils.Reports;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	public static Main INSTANCE;
	private static Configuration config;
	public boolean mysql;
	public boolean hasupdate;
	public boolean ClickEvent;
	public List<ProxiedPlayer> mods = new ArrayList<>();
	private ArrayList<Reports> reports = new ArrayList<>();
	private ArrayList<Account> accounts = new ArrayList<>();

	@Override
	public void onEnable() {
		// Must come first: reloadConfig writes the ClickEvent flag through INSTANCE and would
		// throw a NullPointerException while it is null.
		INSTANCE = this;
		File file = new File(getDataFolder(), "config.yml");
		if(!file.exists()) {
			// Files.copy does not create missing parent folders, so the folder is made first; the
			// exists check also keeps Files.copy from failing on a file already there.
			getDataFolder().mkdirs();
			try(InputStream in = getResourceAsStream("config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		reloadConfig(file);
		mysql = config.getBoolean("mysql.enable");
		if(mysql) {
			Database.connect(config.getString("mysql.host"), config.getInt("mysql.port"), config.getString("mysql.database"), config.getString("mysql.user"), config.getString("mysql.password"));
		}
		getProxy().getPluginManager().registerCommand(this, new Report());
		getProxy().getPluginManager().registerCommand(this, new BungeeReports());
		getProxy().getPluginManager().registerListener(this, new BungeeListerner());
		new ReportsList().CheckReports();
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(config.getString("update")).openStream()))) {
			// Any difference counts, not only a newer version: version 1.0 against a first line of
			// 9.9 gives true, and an empty response (readLine gives null) gives true as well.
			hasupdate = !getDescription().getVersion().equals(reader.readLine());
		} catch (IOException e) {
			// hasupdate keeps its default false when the URL cannot be read.
			getLogger().warning("Can't check for updates: " + e);
		}
	}

	public static Main getInstance() {
		return INSTANCE;
	}

	public ArrayList<Reports> getReports() {
		return reports;
	}

	public ArrayList<Account> getAccounts() {
		return accounts;
	}

	public static Configuration getConfig() throws IOException {
		return config;
	}

	public static void reloadConfig(File file) {
		try {
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			INSTANCE.ClickEvent = config.getBoolean("Actions.ClickEvent");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
