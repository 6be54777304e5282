/*
 * Describes one downloadable file by name and version; a positive recorded size marks it as
 * loaded.
 */
package app.config;

public class ConfigEntry {
	private int version;
	private int size;
	private String name;

	public ConfigEntry(String name, int version) {
		this.version = version;
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public boolean isLoaded() {
		return size > 0;
	}
}
