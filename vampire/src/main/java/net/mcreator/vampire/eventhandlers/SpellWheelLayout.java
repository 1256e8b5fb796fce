/*
 * Keeps the layout in three static collections, ORDER, HIDDEN and NAMES, which load() fills once
 * when the class initializes and order(), isHidden() and displayName() read. Each method that
 * changes them ends with save(), which rewrites the whole properties file from memory instead of
 * editing single keys. Tabs are stored by enum constant name: order and hidden as comma-separated
 * lists, and each custom name under its own name.<CONSTANT> key.
 */
package net.mcreator.vampire.eventhandlers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;

import com.mojang.logging.LogUtils;

import net.mcreator.vampire.eventhandlers.SpellWheelData.Category;

// The local player's spell wheel tabs: their order, the hidden ones and the custom pages with their names.
// Kept in vampire_spellwheel.properties in the game directory. Werewolf: Wolf Form has no row of its own;
// it follows Werewolf: Human Form.
public class SpellWheelLayout {

	/**
	 * Used when there is no file or the file has no order key, and restored by resetOrder.
	 */
	private static final List<Category> DEFAULT = List.of(Category.TRADITIONAL, Category.DARK, Category.ANCESTRAL, Category.BUFFS,
			Category.MISC, Category.TRIBRID, Category.TRAVELER, Category.VAMPIRE, Category.PSYCHIC, Category.WEREWOLF_HUMAN,
			Category.WEREWOLF_HYBRID);

	private static final List<Category> ORDER = new ArrayList<>(DEFAULT);
	private static final Set<Category> HIDDEN = EnumSet.noneOf(Category.class);
	private static final Map<Category, String> NAMES = new EnumMap<>(Category.class);

	/**
	 * Declared above the static block so it is already set when load() runs, because static
	 * initializers run in text order.
	 */
	private static final File FILE = new File(Minecraft.m_91087_().f_91069_, "vampire_spellwheel.properties");

	static {
		load();
	}

	public static List<Category> order() {
		return Collections.unmodifiableList(ORDER);
	}

	public static boolean isHidden(Category c) {
		return HIDDEN.contains(c);
	}

	public static String displayName(Category c) {
		return NAMES.getOrDefault(c, c.label);
	}

	public static boolean canCreateCustom() {
		return freeCustom() != null;
	}

	//  Adds the first unused custom page at the end; null when all six are in use.
	public static Category createCustom() {
		Category c = freeCustom();
		if (c != null) {
			ORDER.add(c);
			save();
		}
		return c;
	}

	public static void deleteCustom(Category c) {
		// Clears the page from all three collections, so freeCustom can hand it out again with no
		// old name or hidden flag.
		ORDER.remove(c);
		HIDDEN.remove(c);
		NAMES.remove(c);
		save();
	}

	public static void move(Category c, int by) {
		// Swaps the tab with the one that many places away. Example: for ORDER [A, B, C], move(C,
		// -1) gives i 2 and j 1, so the result is [A, C, B]. move(A, -1) gives j -1 and returns
		// without saving, and so does a tab that is not in ORDER.
		int i = ORDER.indexOf(c), j = i + by;
		if (i < 0 || j < 0 || j >= ORDER.size())
			return;
		Collections.swap(ORDER, i, j);
		save();
	}

	//  A blank name gives the page its default label back.
	public static void rename(Category c, String name) {
		name = name == null ? "" : name.trim();
		if (name.isEmpty())
			NAMES.remove(c);
		else
			NAMES.put(c, name);
		save();
	}

	//  Built-in tabs back to the default order and all shown; custom pages stay, after them.
	public static void resetOrder() {
		// Custom pages are collected in their current order before ORDER is cleared. NAMES is left
		// alone, so custom names survive the reset.
		List<Category> custom = ORDER.stream().filter(SpellWheelData::isCustom).toList();
		ORDER.clear();
		ORDER.addAll(DEFAULT);
		ORDER.addAll(custom);
		HIDDEN.clear();
		save();
	}

	public static void toggleHidden(Category c) {
		if (!HIDDEN.remove(c))
			HIDDEN.add(c);
		save();
	}

	private static Category freeCustom() {
		for (Category c : Category.values())
			if (SpellWheelData.isCustom(c) && !ORDER.contains(c))
				return c;
		return null;
	}

	/**
	 * Matches trimmed constant names exactly and case-sensitively, drops unknown names and keeps
	 * repeats once. Example: "DARK, MISC,DARK,FOO" gives [DARK, MISC], and an empty string gives
	 * an empty list.
	 */
	private static List<Category> parse(String list) {
		List<Category> out = new ArrayList<>();
		for (String s : list.split(","))
			for (Category c : Category.values())
				if (c.name().equals(s.trim()) && !out.contains(c))
					out.add(c);
		return out;
	}

	private static String join(Iterable<Category> cs) {
		List<String> names = new ArrayList<>();
		cs.forEach(c -> names.add(c.name()));
		return String.join(",", names);
	}

	private static void load() {
		if (!FILE.isFile())
			return;
		Properties p = new Properties();
		try (Reader r = new FileReader(FILE)) {
			p.load(r);
		} catch (IOException e) {
			LogUtils.getLogger().warn("[SpellWheel] could not read {}", FILE, e);
			return;
		}
		ORDER.clear();
		// A missing order key falls back to DEFAULT; an order that names no known constant leaves
		// ORDER empty.
		ORDER.addAll(parse(p.getProperty("order", join(DEFAULT))));
		HIDDEN.addAll(parse(p.getProperty("hidden", "")));
		for (Category c : Category.values())
			if (p.getProperty("name." + c.name()) != null)
				NAMES.put(c, p.getProperty("name." + c.name()));
	}

	private static void save() {
		Properties p = new Properties();
		p.setProperty("order", join(ORDER));
		p.setProperty("hidden", join(HIDDEN));
		NAMES.forEach((c, n) -> p.setProperty("name." + c.name(), n));
		// A failed write is only logged; the change stays in memory until the next save succeeds.
		try (Writer w = new FileWriter(FILE)) {
			p.store(w, "Vampire mod spell wheel layout");
		} catch (IOException e) {
			LogUtils.getLogger().warn("[SpellWheel] could not save {}", FILE, e);
		}
	}
}
