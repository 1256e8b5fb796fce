/*
 * Holds the HUD appearance settings as static fields. On class initialisation the defaults are set
 * first and then overwritten by any values found in the properties file. Callers read and change
 * the fields directly, call theme() for the active colour set, and call save() to write every
 * field back. The colour helpers blend colours and convert between RGB and HSV, and Theme.of
 * builds each theme from two base colours with mix.
 */
package net.mcreator.vampire.client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import com.mojang.logging.LogUtils;

// The HUD styles, colour themes and options shared by RpgHud, RaceLevelHud and the HUD settings
// tab. Kept in vampire_hud.properties in the game directory, read on first use.
public class RpgHudSettings {

	/**
	 * Indexed by style; panelHeight maps 1 and 2 to their own heights and treats every other value
	 * like 0.
	 */
	public static final String[] STYLE_NAMES = {"Ornate", "Sleek", "Minimal"};

	// Every colour is opaque ARGB. A theme is derived from a frame colour and an accent.
	public record Theme(String name, int outline, int lo, int mid, int hi, int bodyTop, int bodyBot, int accent, int slotIn, int nameCol) {
		/**
		 * Each field blends black towards the frame colour, or the frame colour towards white. For
		 * Bronze, outline = mix(0, 0x8A6A3A, 0.3) gives channels 41, 31 and 17, which is
		 * 0xFF291F11. mix(0, accent, 1f) returns the accent itself, made opaque.
		 */
		static Theme of(String name, int frame, int accent) {
			return new Theme(name, mix(0, frame, 0.3f), mix(0, frame, 0.6f), mix(0, frame, 1f), mix(frame, 0xFFFFFF, 0.35f),
					mix(0, frame, 0.32f), mix(0, frame, 0.16f), mix(0, accent, 1f), mix(0, frame, 0.1f), mix(frame, 0xFFFFFF, 0.75f));
		}
	}

	/**
	 * The theme index is saved as a number, so reordering this array changes which theme a saved
	 * file selects.
	 */
	public static final Theme[] THEMES = {
			Theme.of("Bronze", 0x8A6A3A, 0xD9A04A),
			Theme.of("Crimson", 0x8A2030, 0xE04050),
			Theme.of("Moonlight", 0x4A5A7A, 0xA8C8F0),
			Theme.of("Verdant", 0x3A6A3A, 0x8AD96A),
			Theme.of("Arcane", 0x5A3A8A, 0xC08AF0)};
	// The index after the last built-in theme, which selects the custom colours.
	public static final int CUSTOM = THEMES.length;

	public static int style, theme, customPrimary, customAccent;
	public static float panelScale, hotbarScale, pillScale;
	public static boolean customHotbar, showPills, showName, showArmor;

	/**
	 * Resolved once, at class initialisation, against the directory in
	 * Minecraft.m_91087_().f_91069_.
	 */
	private static final File FILE = new File(Minecraft.m_91087_().f_91069_, "vampire_hud.properties");

	static {
		// reset must run before load, because load uses the current values as defaults for missing
		// keys and returns early when there is no file.
		reset();
		load();
	}

	public static void reset() {
		style = 0;
		theme = 0;
		customPrimary = 0x8A6A3A;
		customAccent = 0xD9A04A;
		panelScale = 1f;
		hotbarScale = 1f;
		pillScale = 1f;
		customHotbar = true;
		showPills = true;
		showName = true;
		showArmor = true;
	}

	public static Theme theme() {
		// Any index outside 0..THEMES.length-1, including CUSTOM, builds a new custom theme from
		// customPrimary and customAccent on each call.
		return theme >= 0 && theme < THEMES.length ? THEMES[theme] : Theme.of("Custom", customPrimary, customAccent);
	}

	// The height of the status panel of the current style, before scaling.
	public static int panelHeight() {
		return style == 1 ? 48 : style == 2 ? 38 : 50;
	}

	private static void load() {
		if (!FILE.isFile()) return;
		Properties p = new Properties();
		try (Reader r = new FileReader(FILE)) {
			p.load(r);
			// Keys are parsed in this order. If a number fails to parse, the fields before it keep
			// their loaded values and the rest keep their defaults. Boolean.parseBoolean does not
			// throw; any text other than "true" in any case gives false.
			style = Integer.parseInt(p.getProperty("style", "" + style));
			theme = Integer.parseInt(p.getProperty("theme", "" + theme));
			// Colours are stored as hexadecimal digits without a prefix, the same form that save
			// writes.
			customPrimary = Integer.parseInt(p.getProperty("customPrimary", Integer.toHexString(customPrimary)), 16);
			customAccent = Integer.parseInt(p.getProperty("customAccent", Integer.toHexString(customAccent)), 16);
			// Scales are read as they are; nothing here limits their range.
			panelScale = Float.parseFloat(p.getProperty("panelScale", "" + panelScale));
			hotbarScale = Float.parseFloat(p.getProperty("hotbarScale", "" + hotbarScale));
			pillScale = Float.parseFloat(p.getProperty("pillScale", "" + pillScale));
			customHotbar = Boolean.parseBoolean(p.getProperty("customHotbar", "" + customHotbar));
			showPills = Boolean.parseBoolean(p.getProperty("showPills", "" + showPills));
			showName = Boolean.parseBoolean(p.getProperty("showName", "" + showName));
			showArmor = Boolean.parseBoolean(p.getProperty("showArmor", "" + showArmor));
		} catch (IOException | NumberFormatException e) {
			LogUtils.getLogger().warn("[RpgHud] could not read {}", FILE, e);
		}
	}

	public static void save() {
		Properties p = new Properties();
		p.setProperty("style", "" + style);
		p.setProperty("theme", "" + theme);
		p.setProperty("customPrimary", Integer.toHexString(customPrimary));
		p.setProperty("customAccent", Integer.toHexString(customAccent));
		p.setProperty("panelScale", "" + panelScale);
		p.setProperty("hotbarScale", "" + hotbarScale);
		p.setProperty("pillScale", "" + pillScale);
		p.setProperty("customHotbar", "" + customHotbar);
		p.setProperty("showPills", "" + showPills);
		p.setProperty("showName", "" + showName);
		p.setProperty("showArmor", "" + showArmor);
		// FileWriter replaces the whole file, so each save writes every key again.
		try (Writer w = new FileWriter(FILE)) {
			p.store(w, "Vampire mod HUD settings");
		} catch (IOException e) {
			LogUtils.getLogger().warn("[RpgHud] could not save {}", FILE, e);
		}
	}

	public static float clamp(float v, float min, float max) {
		// Returns max when v > max and min when v < min; if min > max the result is min.
		return Math.max(min, Math.min(max, v));
	}

	// Blends two RGB colours channel by channel (t = 0 gives a, 1 gives b). The result is opaque.
	public static int mix(int a, int b, float t) {
		// Only the low 24 bits of each input are read, and each channel is truncated towards zero.
		int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
		int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
		int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
		return 0xFF000000 | (r << 16) | (g << 8) | bl;
	}

	// Hue, saturation and value in 0..1 to 0xRRGGBB.
	public static int hsvToRgb(float h, float s, float v) {
		// The hue is wrapped into 0..1 by dropping its whole part, so 1.25 gives the same result
		// as 0.25; it is then split into six sectors. For example, h = 0.5, s = 1, v = 1 gives hh
		// = 3 and sector 3 with p = 0, q = 1, t = 0, which returns 0x00FFFF with no alpha bits.
		float hh = (h - (float) Math.floor(h)) * 6f;
		int i = (int) hh % 6;
		float f = hh - (int) hh, p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
		float[] rgb = switch (i) {
			case 0 -> new float[]{v, t, p};
			case 1 -> new float[]{q, v, p};
			case 2 -> new float[]{p, v, t};
			case 3 -> new float[]{p, q, v};
			case 4 -> new float[]{t, p, v};
			default -> new float[]{v, p, q};
		};
		return (Math.round(rgb[0] * 255) << 16) | (Math.round(rgb[1] * 255) << 8) | Math.round(rgb[2] * 255);
	}

	// 0xRRGGBB to {hue, saturation, value}, each in 0..1.
	public static float[] rgbToHsv(int rgb) {
		// Alpha bits are ignored. For 0x00FFFF, max is g = 1 and d = 1, so h = (1 + 2) / 6 = 0.5,
		// the reverse of the hsvToRgb example.
		float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
		float max = Math.max(r, Math.max(g, b)), d = max - Math.min(r, Math.min(g, b));
		float h = 0;
		if (d > 0) {
			if (max == r) h = ((g - b) / d) / 6f;
			else if (max == g) h = ((b - r) / d + 2) / 6f;
			else h = ((r - g) / d + 4) / 6f;
			// Happens when red is the largest channel and blue exceeds green. For 0xFF00FF, h =
			// -1/6 becomes 5/6.
			if (h < 0) h += 1f;
		}
		// Black has max = 0 and is given saturation 0 rather than dividing by zero; greys have d =
		// 0 and keep hue 0.
		return new float[]{h, max == 0 ? 0 : d / max, max};
	}
}
