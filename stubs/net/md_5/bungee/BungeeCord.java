/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It loads the plug-in jars of a
 * plugins folder with the API's PluginManager, as the proxy does, and plays the players typed in.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager(this);
	private final Logger logger = Logger.getLogger("BungeeCord");
	private final Map<String, ProxiedPlayer> players = new HashMap<>();
	public final Map<String, List<BaseComponent>> messages = new HashMap<>();
	/**
	 * This console holds no permissions, so hasPermission gives false for it, unlike BungeeCord's
	 * console, which is granted every permission.
	 */
	private final CommandSender console = player("CONSOLE", CommandSender.class);

	public BungeeCord(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		ProxyServer.setInstance(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public ProxiedPlayer join(String name, String... permissions) {
		ProxiedPlayer player = player(name, ProxiedPlayer.class, permissions);
		players.put(name, player);
		// Only PostLoginEvent is fired here; BungeeCord also fires PreLoginEvent and LoginEvent
		// before it, so listeners of those never run.
		pluginManager.callEvent(new PostLoginEvent(player));
		return player;
	}

	// A player (or the console) who has the given permissions and prints and keeps the messages he gets
	private <T> T player(String name, Class<T> type, String... permissions) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		List<BaseComponent> got = new ArrayList<>();
		messages.put(name, got);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch(method.getName()) {
			case "getName": return name;
			case "getUniqueId": return uuid;
			case "hasPermission": return Arrays.asList(permissions).contains(args[0]);
			case "sendMessage":
				BaseComponent message = (BaseComponent) args[0];
				got.add(message);
				System.out.println(name + ": " + message.toPlainText() + (message.getClickEvent() == null ? "" : " [click: " + message.getClickEvent().getValue() + "]"));
				return null;
			case "equals": return proxy == args[0];
			case "hashCode": return uuid.hashCode();
			default: return method.getReturnType() == boolean.class ? false : null;
			}
		}));
	}

	public static void main(String[] args) throws IOException {
		BungeeCord proxy = new BungeeCord(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" ", 2);
			if(words[0].equals("join") && words.length == 2) {
				String[] names = words[1].split(" ");
				proxy.join(names[0], Arrays.copyOfRange(names, 1, names.length));
			}else if(words.length == 2 && words[1].startsWith("/") && proxy.players.containsKey(words[0])) {
				if(!proxy.pluginManager.dispatchCommand(proxy.players.get(words[0]), words[1].substring(1))) {
					System.out.println("Unknown command");
				}
			}else {
				System.out.println("Use: join NAME [PERMISSION...] or NAME /COMMAND ARGS");
			}
		}
		System.exit(0);
	}

	@Override public String getName() { return "BungeeCord"; }
	@Override public String getVersion() { return "stand-in"; }
	@Override public String getTranslation(String name, Object... args) { return name; }
	@Override public Logger getLogger() { return logger; }
	@Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	@Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	/**
	 * Always null here, unlike BungeeCord, which returns the online player with that UUID.
	 */
	@Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
	@Override public Map<String, ServerInfo> getServers() { return null; }
	@Override public ServerInfo getServerInfo(String name) { return null; }
	@Override public PluginManager getPluginManager() { return pluginManager; }
	@Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	@Override public ReconnectHandler getReconnectHandler() { return null; }
	@Override public void setReconnectHandler(ReconnectHandler handler) { }
	@Override public void stop() { }
	@Override public void stop(String reason) { }
	@Override public void registerChannel(String channel) { }
	@Override public void unregisterChannel(String channel) { }
	@Override public Collection<String> getChannels() { return null; }
	@Override public String getGameVersion() { return null; }
	@Override public int getProtocolVersion() { return 0; }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	@Override public CommandSender getConsole() { return console; }
	@Override public File getPluginsFolder() { return pluginsFolder; }
	/**
	 * Null here, unlike BungeeCord, which returns a task scheduler, so a plug-in scheduling a task
	 * would throw.
	 */
	@Override public TaskScheduler getScheduler() { return null; }
	@Override public int getOnlineCount() { return players.size(); }
	/**
	 * These broadcasts drop the message here, unlike BungeeCord, which sends it to every online
	 * player.
	 */
	@Override public void broadcast(String message) { }
	@Override public void broadcast(BaseComponent... message) { }
	@Override public void broadcast(BaseComponent message) { }
	@Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	@Override public ProxyConfig getConfig() { return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (proxy, method, args) -> false); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
	@Override public Title createTitle() { return null; }

}
