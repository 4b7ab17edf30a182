// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.update;

import java.util.HashMap;
import java.util.Map;

/** The newest version as the update server describes it (format: see UpdateChecker). */
public final class VersionInfo {

	private final Map<String, String> values;

	private VersionInfo(Map<String, String> values) {
		this.values = values;
	}

	/** Reads "key=value" lines; null when the text names no version. */
	static VersionInfo parse(String text) {
		Map<String, String> values = new HashMap<String, String>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return values.containsKey("version") ? new VersionInfo(values) : null;
	}

	private String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	/** The version code, as text. */
	public String getVersion() {
		return get("version");
	}

	public String getVersionName() {
		return get("name");
	}

	/** Size of the download in bytes, as text. */
	public String getSize() {
		return get("size");
	}

	/** The release notes, HTML. */
	public String getDescription() {
		return get("info");
	}

	public String getDownloadUrl() {
		return get("url");
	}
}
