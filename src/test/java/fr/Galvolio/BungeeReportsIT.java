/*
 * Integration test that loads the built plug-in jar into the proxy class under stubs and drives it
 * against a local MariaDB database. start prepares a temporary plugins folder holding the jar and
 * an edited config.yml, drops the tables, and only then builds the proxy, which enables the
 * plug-in. Each test joins players with permission lists and dispatches commands as them. It then
 * checks the last message each player got and the rows in the database. All tests share one proxy
 * and one database, so each test uses its own player names.
 */
package fr.Galvolio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.junit.BeforeClass;
import org.junit.Test;

// The built plug-in, loaded by the proxy stand-in from a plugins folder, against MariaDB
public class BungeeReportsIT {

	static BungeeCord proxy;
	static Path config;
	static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		Path plugins = Files.createTempDirectory("plugins");
		Files.copy(Paths.get("target/BungeeReports.jar"), plugins.resolve("BungeeReports.jar"));
		// Holds 9.9, which the join test expects to differ from the plug-in's own version so that
		// the update notice is sent.
		Path version = Files.write(plugins.resolve("version.txt"), "9.9".getBytes());
		config = Files.createDirectories(plugins.resolve("BungeeReports")).resolve("config.yml");
		// Writes the edited config into the plug-in's data folder so onEnable finds it and skips
		// copying the default; each old string must appear verbatim in the resource or it is left
		// unchanged.
		edit(Paths.get("src/main/resources/config.yml"), "enable: false", "enable: true", "user: root", "user: bungeereports", "password: ''", "password: bungeereports", "https://api.spigotmc.org/legacy/update.php?resource=44406", version.toUri().toString());
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/bungeereports", "bungeereports", "bungeereports");
		// Dropping both tables before the proxy starts lets Database.connect recreate them empty,
		// so every run starts with no rows.
		db.createStatement().executeUpdate("DROP TABLE IF EXISTS reports, userslist");
		// Building the proxy detects, loads and enables the plug-in, which connects to the
		// database at once, so everything above must be ready first.
		proxy = new BungeeCord(plugins.toFile());
	}

	/**
	 * Takes pairs in order, old text at an even index and its new text next; an odd count throws
	 * ArrayIndexOutOfBoundsException. The result always goes to config, whatever file was read.
	 */
	static void edit(Path from, String... replacements) throws Exception {
		String text = new String(Files.readAllBytes(from), UTF_8);
		for(int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(config, text.getBytes(UTF_8));
	}

	static void run(String name, String command) {
		proxy.getPluginManager().dispatchCommand(proxy.getPlayer(name), command);
	}

	/**
	 * A player who got no message makes get(-1) throw, and a name never joined gives a
	 * NullPointerException.
	 */
	static BaseComponent last(String name) {
		List<BaseComponent> got = proxy.messages.get(name);
		return got.get(got.size() - 1);
	}

	static String text(String name) {
		return last(name).toPlainText();
	}

	@Test
	public void report() throws Exception {
		proxy.join("Moderator", "bungeereports.admin");
		proxy.join("Bob", "bungeereports.reports.use");
		run("Bob", "report Moderator flies over walls");
		// Moderator gets the alert though he is the one reported, because he holds the admin
		// permission; endsWith skips the configured prefix.
		assertTrue(text("Moderator").endsWith(" §eBob §7reported §cModerator §7for: §fflies over walls"));
		assertTrue(text("Bob").endsWith(" §aThank you, your report has been sent to the moderators !"));
		ResultSet row = db.createStatement().executeQuery("SELECT reporter, reason FROM reports WHERE reported = 'Moderator'");
		assertTrue(row.next());
		assertEquals("Bob flies over walls", row.getString(1) + " " + row.getString(2));
		run("Bob", "report Moderator again");
		// A second report inside the cooldown is refused; accepting 59 or 60 lets the clock tick
		// over between the two commands.
		assertTrue(text("Bob").matches("§cPlease wait (59|60) seconds before reporting again !"));
		proxy.join("Ann", "bungeereports.reports.use");
		run("Ann", "report Moderator aims too well");
		row = db.createStatement().executeQuery("SELECT reporter, reason FROM reports WHERE reported = 'Moderator'");
		assertTrue(row.next());
		assertEquals("Ann aims too well", row.getString(1) + " " + row.getString(2));
	}

	@Test
	public void reportMistakes() {
		proxy.join("Eve", "bungeereports.reports.use");
		run("Eve", "report Eve");
		// A name with no reason gets the usage message.
		assertTrue(text("Eve").endsWith(" §cUse /report <player> <reason>"));
		run("Eve", "report Nobody cheats");
		assertTrue(text("Eve").endsWith(" §cThis player is not online !"));
		proxy.join("Zed");
		run("Zed", "report Eve cheats");
		// The permission message is compared whole, so it carries no prefix.
		assertEquals("§cYou don't have the permission to do that !", text("Zed"));
	}

	@Test
	public void bungeeReports() throws Exception {
		proxy.join("Admin", "bungeereports.admin");
		run("Admin", "bungeereports help");
		assertEquals("§b/bungeereports reload --> Reload the config.", text("Admin"));
		// Reads config.yml and writes it back with a new prefix and ClickEvent turned on; the
		// plug-in only sees this after the reload below.
		edit(config, "prefix: '&8[&cBungeeReports&8]'", "prefix: '&9[Reports]'", "ClickEvent: false", "ClickEvent: true");
		run("Admin", "bungeereports reload");
		// The & codes in the file come out as § codes, so '&9[Reports]' shows as §9[Reports].
		assertEquals("§9[Reports] §aReloading config file !", text("Admin"));
		proxy.join("Rob", "bungeereports.reports.use");
		run("Rob", "report Admin spams");
		assertEquals("§9[Reports] §eRob §7reported §cAdmin §7for: §fspams", text("Admin"));
		ClickEvent click = last("Admin").getClickEvent();
		// With ClickEvent on, the alert suggests /brtp followed by the reported player's name.
		assertEquals(ClickEvent.Action.SUGGEST_COMMAND + " /brtp Admin", click.getAction() + " " + click.getValue());
		assertEquals("§7Click to go to §cAdmin §7(spams)", BaseComponent.toPlainText(last("Admin").getHoverEvent().getValue()));
		proxy.join("Pat");
		run("Pat", "bungeereports help");
		assertEquals("§cYou don't have the permission to do that !", text("Pat"));
	}

	@Test
	public void join() throws Exception {
		proxy.join("Boss", "bungeereports.admin");
		// anyMatch is used because the update notice need not be the last message Boss gets on
		// joining.
		assertTrue(proxy.messages.get("Boss").stream().anyMatch(message -> message.toPlainText().equals("§cOw :/ There is a new update on spigot !")));
		proxy.join("Joe");
		// Joining twice must still leave one userslist row for the name.
		proxy.join("Joe");
		ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM userslist WHERE name = 'Joe'");
		// next moves the cursor onto the single count row before it is read.
		count.next();
		assertEquals(1, count.getInt(1));
	}

}
