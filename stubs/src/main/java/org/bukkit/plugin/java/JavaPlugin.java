// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plug-in loaded from a jar or a classes folder with its plugin.yml. Classes already on the class
 * path are used as they are, so a test and the plug-in see one class.
 */
public abstract class JavaPlugin {
	private Server server;
	private String name;
	private URLClassLoader loader;
	private final List<Command> commands = new ArrayList<>();
	private boolean enabled;

	public static JavaPlugin load(Server server, File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader());
		URL description = loader.findResource("plugin.yml");
		if (description == null)
			throw new IllegalArgumentException(file + " has no plugin.yml");
		ConfigurationSection yml;
		try (InputStream in = description.openStream()) {
			yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.name = yml.getString("name");
		plugin.loader = loader;
		ConfigurationSection commands = yml.getConfigurationSection("commands");
		if (commands != null) {
			for (String command : commands.getKeys(false)) {
				ConfigurationSection c = commands.getConfigurationSection(command);
				plugin.commands.add(new Command(command, c == null ? null : c.getString("usage"),
						c == null ? List.of() : c.getStringList("aliases")));
			}
		}
		return plugin;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return new File(server.getFolder(), "plugins/" + name);
	}

	public Command getCommand(String label) {
		for (Command command : commands)
			if (command.isCalled(label))
				return command;
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enables (onEnable) or disables (onDisable) the plug-in when that changes its state.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	/**
	 * Copies a resource of the plug-in into its data folder; an existing file is kept unless
	 * replace is set.
	 */
	public void saveResource(String path, boolean replace) {
		File out = new File(getDataFolder(), path);
		// An existing file returns here silently, even when the resource is missing; Bukkit checks
		// the resource first and logs a warning instead.
		if (out.exists() && !replace)
			return;
		URL resource = loader.findResource(path);
		if (resource == null)
			throw new IllegalArgumentException("The plug-in has no resource " + path);
		out.getParentFile().mkdirs();
		try (InputStream in = resource.openStream()) {
			Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
