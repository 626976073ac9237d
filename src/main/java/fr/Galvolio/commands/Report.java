/*
 * Implements /report <player> <reason...>, which lets permitted players flag an online player to
 * staff. A cooldown map keyed by name throttles reporters, and the reason is rebuilt from the
 * remaining arguments. When MySQL is enabled, the report is written to the reports table, where an
 * existing row for the target's UUID is overwritten, and the report is mirrored into Main's
 * in-memory report list. The reporter then gets a confirmation, and each player in Main's mods
 * list gets the staff message, either as plain text or, when Main's ClickEvent flag is set, with
 * hover text and a click that suggests /brtp plus the typed name.
 */
package fr.Galvolio.commands;

import fr.Galvolio.Main;
import fr.Galvolio.sql.Database;
import fr.Galvolio.utils.Reports;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Report extends Command {
	
	/**
	 * Maps a reporter's name to the System.currentTimeMillis() of their last completed report;
	 * entries are only overwritten here, never removed, so expiry is decided by comparing against
	 * the configured cooldown.
	 */
	private Map<String, Long> cooldown = new HashMap<>();
	/**
	 * Scratch values reused across calls: the configured cooldown in seconds and the seconds still
	 * to wait, both recomputed on each cooldown check.
	 */
	int seconds;
	long timeleft;

	public Report() {
		super("report");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;
			if(p.hasPermission("bungeereports.reports.use")) {
				
				// Players with no entry skip the check entirely; the cooldown setting is read only
				// once a previous report exists.
				if(cooldown.containsKey(p.getName())) {
					try {
						this.seconds = Main.getConfig().getInt("cooldown");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Seconds remaining until the player may report again
					this.timeleft = (cooldown.get(p.getName()) / 1000 + seconds) - (System.currentTimeMillis() / 1000);
					// Both timestamps are truncated to whole seconds before subtracting. For
					// example, a last report at 1,000,500 ms, a cooldown of 60 and a current time
					// of 1,030,900 ms give (1000 + 60) - 1030 = 30, so the player is told 30 and
					// the command stops. At zero or below, the player proceeds.
					if(timeleft > 0) {
						try {
							p.sendMessage(new TextComponent(Main.getConfig().getString("messages.cooldown").replace("&", "§").replace("%timeleft%", timeleft + "")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
					}
				}
				if(args.length == 0) {
					try {
						p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.usage").replace("&", "§")));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(args.length == 1) {
					// A name without a reason is treated like no arguments and gets the same usage
					// message.
					try {
						p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.usage").replace("&", "§")));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(args.length>=2) {
					String name = args[0];
					String mesaj = "";
					// The target must be online on the proxy; an unknown or offline name ends the
					// command with the notarget message, and no cooldown is recorded.
					ProxiedPlayer target = BungeeCord.getInstance().getPlayer(name);
					if(target == null) {
						try {
							p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.notarget").replace("&", "§")));
						} catch (IOException e) {
							e.printStackTrace();
						}
						return;
					}
					// Joins args[1] onward with single spaces; for example, "/report Steve spam in
					// chat" gives name "Steve" and reason "spam in chat".
					for(int i = 1; i<args.length; i++) {
						if(i > 1) {
							mesaj = mesaj + " " + args[i];
						}else {
							mesaj = args[i];
						}
					}
					// When MySQL is off nothing is stored, but the confirmation and staff
					// notifications below are still sent.
					if(Main.INSTANCE.mysql) {
						try {
							// The lookup is by the target's UUID, and only the first matching row
							// is used.
							PreparedStatement state = Database.getConnection().prepareStatement("SELECT * FROM reports WHERE reportedUUID = ?");
							state.setString(1, target.getUniqueId().toString());
							state.executeQuery();
							ResultSet result = state.getResultSet();
							if(result.next()) {
								int id = result.getInt("id");
								String reporter = result.getString("reporter");
								String reported = result.getString("reported");
								String reason = result.getString("reason");
								// report rebuilds the cached entry as it was before the update so
								// it can be matched in Main's list. newreport keeps the same id
								// and reported name but carries the new reporter and reason.
								Reports report = new Reports(id, target.getUniqueId(), reporter, reported, reason);
								Reports newreport = new Reports(id, target.getUniqueId(), p.getName(), reported , mesaj);
								// The existing row is overwritten rather than a second row
								// inserted, so only the latest reporter and reason for that row
								// are kept.
								PreparedStatement update = Database.getConnection().prepareStatement("UPDATE reports SET reporter = ?, reason = ? WHERE id = ?");
								update.setString(1, p.getName());
								update.setString(2, mesaj);
								update.setInt(3, id);
								update.executeUpdate();
								update.close();
								ArrayList<Reports> reports = Main.INSTANCE.getReports();
								// contains and remove rely on Reports' equals to match the old
								// cached entry; the new entry is added either way.
								if(reports.contains(report)) {
									reports.remove(report);
								}
								reports.add(newreport);
							}else {
								createNewReport(target.getUniqueId(), p, target, mesaj);
							}
							state.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					try {
						p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.reportermessage").replace("&", "§")));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// mods is filled by the join listener with players who hold
					// bungeereports.admin, and the %reporter%, %victim% and %reason% placeholders
					// are filled from the reporter, the target and the joined reason.
					for(ProxiedPlayer mods : Main.getInstance().mods) {
						if(!Main.getInstance().ClickEvent) {
						try {
							mods.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.modmessage").replace("&", "§").replace("%reporter%", p.getName()).replace("%victim%", target.getName()).replace("%reason%", mesaj)));
						} catch (IOException e) {
							e.printStackTrace();
						}
						}else {
							String message = "";
							try {
								message = Main.getConfig().getString("prefix").replace("&", "§") + " " + Main.getConfig().getString("messages.modmessage").replace("&", "§").replace("%reporter%", p.getName()).replace("%victim%", target.getName()).replace("%reason%", mesaj);
							} catch (IOException e) {
								e.printStackTrace();
							}
							String hoverMessage = "";
							try {
								hoverMessage = Main.getConfig().getString("Actions.HoverMessage").replace("&", "§").replace("%reporter%", p.getName()).replace("%victim%", target.getName()).replace("%reason%", mesaj);
							} catch (IOException e) {
								e.printStackTrace();
							}
							TextComponent receiveMessage = new TextComponent(message);
							// The suggested command uses the name exactly as the reporter typed
							// it, not target.getName(), and SUGGEST_COMMAND only pre-fills the
							// staff member's chat box.
							receiveMessage.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/brtp " + name));
							receiveMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMessage).create()));
							mods.sendMessage(receiveMessage);
						}
					}
					// Recorded only once a report reaches this point, so usage errors and unknown
					// targets do not start the cooldown.
					cooldown.put(p.getName(), System.currentTimeMillis());
				}
			}else {
				try {
					// This no-permission reply has no prefix and no placeholder substitution.
					p.sendMessage(new TextComponent(Main.getConfig().getString("messages.nopermission").replace("&", "§")));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Inserts a new row for the target and, once the database returns the generated id, replaces
	 * the placeholder id 0 through setId and adds the report to Main's cached list. If no row is
	 * inserted or no key comes back, the cache is left unchanged.
	 */
	private void createNewReport(UUID uuid, ProxiedPlayer p, ProxiedPlayer target, String reason) throws SQLException {
		Reports reports = new Reports(0, uuid, p.getName(), target.getName(), reason);
		PreparedStatement state = Database.getConnection().prepareStatement("INSERT INTO reports (reporter, reported, reportedUUID, reason) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
		state.setString(1, reports.getReporter());
		state.setString(2, reports.getReported());
		state.setString(3, uuid.toString());
		state.setString(4, reports.getReason());
		int row = state.executeUpdate();
		ResultSet result = state.getGeneratedKeys();
		if(row > 0 && result.next()) {
			int id = result.getInt(1);
			reports.setId(id);
			Main.INSTANCE.getReports().add(reports);
		}
	}

}
