/*
 * Reads and writes the mod's group configuration and UI state under its own folder in the Forge
 * config directory. The groups file is JSON preceded by a comment header. On first run, loadGroups
 * creates it from a legacy groups.json if one exists, or from defaults otherwise. Each later load
 * normalizes the config and rewrites the file only when normalize returns true. Load failures log
 * and fall back to defaults or an empty state instead of throwing, and saveState likewise logs
 * write errors.
 */
package com.privalix.collapsiblegroups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ConfigFiles {
	/**
	 * HTML escaping is disabled so characters such as <, > and = in regex patterns are written
	 * literally rather than as unicode escapes.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	/**
	 * The header is written ahead of the JSON body by writeGroups, so the groups file is only
	 * readable with the lenient reader in readGroups.
	 */
	private static final String GROUPS_HEADER = """
		/*
		 * Collapsible Groups - client-only JEI group configuration
		 *
		 * The generated built-in groups below use ONLY "tags".
		 * - Normal IDs such as minecraft:beds or forge:dyes are real item tags.
		 * - IDs in the collapsible_groups namespace are virtual client tags.
		 *   They are generated in memory from the client's JEI item list and are
		 *   never registered, synchronized, or required on a server.
		 *
		 * Other optional selectors are supported for custom groups:
		 * - "items": exact item registry IDs. All JEI/NBT variants of that item match.
		 * - "patterns": Java regular expressions matched against registry IDs.
		 *   Example: "^examplemod:.*_slab$"
		 * - "names": case-insensitive text contained in translated item names.
		 *   Name matching depends on the language currently selected in Minecraft.
		 *
		 * Selectors inside one group are combined with OR. Groups are resolved from
		 * top to bottom, and the first enabled group claims each matching stack.
		 *
		 * To effectively disable any existing group, set:
		 *   "enabled": false
		 */
		""";
	private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve(CollapsibleGroupsMod.MOD_ID);
	private static final Path GROUPS = DIRECTORY.resolve("groups.json5");
	/**
	 * The legacy file is only read during first-run migration; nothing here writes or deletes it.
	 */
	private static final Path LEGACY_GROUPS = DIRECTORY.resolve("groups.json");
	private static final Path STATE = DIRECTORY.resolve("state.json");

	private ConfigFiles() {
	}

	public static GroupConfig loadGroups() {
		try {
			Files.createDirectories(DIRECTORY);
			if (Files.notExists(GROUPS)) {
				GroupConfig initial;
				if (Files.exists(LEGACY_GROUPS)) {
					initial = readGroups(LEGACY_GROUPS);
					// A null read, for example from an empty legacy file, falls back to defaults,
					// so migration always produces a valid groups file.
					if (initial == null) {
						initial = GroupConfig.createDefaults();
					}
					CollapsibleGroupsMod.LOGGER.info("Migrating legacy group config {} to commented tag-first config {}", LEGACY_GROUPS, GROUPS);
				} else {
					initial = GroupConfig.createDefaults();
				}
				// The return value of normalize is ignored here because the new file is written
				// unconditionally.
				initial.normalize();
				writeGroups(initial);
				return initial;
			}

			GroupConfig result = readGroups(GROUPS);
			// A null result overwrites the existing groups file with defaults.
			if (result == null) {
				result = GroupConfig.createDefaults();
				writeGroups(result);
				return result;
			}
			if (result.normalize()) {
				writeGroups(result);
			}
			return result;
		} catch (IOException | JsonParseException exception) {
			CollapsibleGroupsMod.LOGGER.error("Failed to load {}", GROUPS, exception);
			return GroupConfig.createDefaults();
		}
	}

	public static StateConfig loadState() {
		try {
			Files.createDirectories(DIRECTORY);
			if (Files.notExists(STATE)) {
				// A missing state file yields a fresh state without creating the file; it only
				// appears once saveState runs.
				return new StateConfig();
			}
			try (Reader reader = Files.newBufferedReader(STATE, StandardCharsets.UTF_8)) {
				StateConfig result = GSON.fromJson(reader, StateConfig.class);
				// Gson can return null, for example for an empty file, so this guards against
				// handing callers a null state.
				return result == null ? new StateConfig() : result;
			}
		} catch (IOException | JsonParseException exception) {
			CollapsibleGroupsMod.LOGGER.error("Failed to load {}", STATE, exception);
			return new StateConfig();
		}
	}

	public static void saveState(StateConfig state) {
		try {
			Files.createDirectories(DIRECTORY);
			// The state file is plain JSON, written without the groups header or selector
			// stripping.
			writeJson(STATE, GSON.toJsonTree(state));
		} catch (IOException exception) {
			CollapsibleGroupsMod.LOGGER.error("Failed to save {}", STATE, exception);
		}
	}

	private static GroupConfig readGroups(Path path) throws IOException {
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			final JsonReader jsonReader = new JsonReader(reader);
			// Lenient parsing accepts the comment header written by writeGroups
			jsonReader.setLenient(true);
			return GSON.fromJson(jsonReader, GroupConfig.class);
		}
	}

	private static void writeGroups(GroupConfig config) throws IOException {
		final JsonElement tree = GSON.toJsonTree(config);
		// Stripping is done on the JSON tree, so the GroupConfig object itself keeps its empty
		// lists.
		removeEmptyOptionalSelectors(tree);
		try (Writer writer = Files.newBufferedWriter(GROUPS, StandardCharsets.UTF_8)) {
			writer.write(GROUPS_HEADER);
			GSON.toJson(tree, writer);
			writer.write(System.lineSeparator());
		}
	}

	private static void removeEmptyOptionalSelectors(JsonElement tree) {
		if (!tree.isJsonObject()) {
			return;
		}
		final JsonArray groups = tree.getAsJsonObject().getAsJsonArray("groups");
		if (groups == null) {
			return;
		}
		for (JsonElement element : groups) {
			if (!element.isJsonObject()) {
				continue;
			}
			final JsonObject group = element.getAsJsonObject();
			removeIfEmpty(group, "items");
			removeIfEmpty(group, "patterns");
			removeIfEmpty(group, "names");
			// start_collapsed is removed from every group regardless of its value, so it never
			// appears in the written file.
			group.remove("start_collapsed");
		}
	}

	private static void removeIfEmpty(JsonObject object, String key) {
		final JsonElement value = object.get(key);
		// Only an empty array is removed; a missing key, a non-array value or a non-empty array is
		// left as it is.
		if (value != null && value.isJsonArray() && value.getAsJsonArray().size() == 0) {
			object.remove(key);
		}
	}

	private static void writeJson(Path path, JsonElement value) throws IOException {
		try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			GSON.toJson(value, writer);
		}
	}
}
