package com.qx.qgbox.gamemouse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file: "[section]" lines open a section, "key=value" lines fill it; lines starting
 * with ';' or '#' are comments. A missing or unreadable file reads as empty.
 */
public class IniFile {

	private final Map<String, Map<String, String>> sections = new HashMap<>();

	public IniFile(File file) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<>();
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value of key in section, or null when either is absent. */
	public Object get(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
