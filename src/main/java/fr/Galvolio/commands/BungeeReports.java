/*
 * Handles the admin command "bungeereports", which only answers players holding the
 * bungeereports.admin permission. With no argument it prints a usage line, with "help" it lists
 * the subcommands, and with "reload" it reloads config.yml from the plugin's data folder through
 * Main. Any other single argument gets the usage line again. Text from the config has its & colour
 * codes turned into § formatting codes before it is sent.
 */
package fr.Galvolio.commands;

import fr.Galvolio.Main;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class BungeeReports extends Command {
	
	public BungeeReports() {
		super("bungeereports");
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// Senders that are not players, such as the console, fall through and get no reply.
		if(sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;
        	if(p.hasPermission("bungeereports.admin")) {
        		// Only zero or one argument is handled, so two or more arguments produce no
        		// message at all.
        		if(args.length == 0) {
        			try {
						p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " §cUse /bungeereports help or /bungeereports reload"));
					} catch (IOException e) {
						e.printStackTrace();
					}
        		}else if(args.length == 1) {
        			if(args[0].equals("help")) {
        				p.sendMessage(new TextComponent("§aHelp for BungeeReports !"));
            			p.sendMessage(new TextComponent(""));
            			p.sendMessage(new TextComponent("§6Plugin by ExampleDev !"));
            			p.sendMessage(new TextComponent("§b/bungeereports help --> Show help for BungeeReports."));
            			p.sendMessage(new TextComponent("§b/bungeereports reload --> Reload the config."));
        			}else if(args[0].equals("reload")) {
        				// The plugin is looked up by the name "BungeeReports" to find its data
        				// folder, and the confirmation below reads the prefix only after this call
        				// returns.
        				Main.reloadConfig(new File(ProxyServer.getInstance().getPluginManager().getPlugin("BungeeReports").getDataFolder(), "config.yml"));
        				try {
							p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " §aReloading config file !"));
						} catch (IOException e) {
							e.printStackTrace();
						}
        			}else {
        				try {
							p.sendMessage(new TextComponent(Main.getConfig().getString("prefix").replace("&", "§") + " §cUse /bungeereports help or /bungeereports reload"));
						} catch (IOException e) {
							e.printStackTrace();
						}
        			}
        		}
        	}else {
        		try {
					// Unlike the other replies, the no-permission text has no prefix and
					// substitutes the player's name for %player%.
					p.sendMessage(new TextComponent(Main.getConfig().getString("messages.nopermission").replace("&", "§").replace("%player%", p.getName())));
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}
		
	}

}
