/*
 * Draws a radial wheel of eight ability slots for one category at a time, and turns clicks,
 * scrolls and key presses into cast or bind packets sent to the server. The layout step sizes the
 * ring and stores the centre and slot positions in fields; the render and input handlers then read
 * those fields. Each pass reads the player's flat bind string, maps it to the current category's
 * eight keys and chooses an icon or glyph per slot. The role flags are read from client-side
 * static flags and refreshed together with the category, so the category shown is always one of
 * those that visibleCategories offers.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The Spell Wheel: a radial ability screen.
 *
 * 8 ability slots sit on a ring, with the selected slot's name and description
 * in the panel below. Keys 1-8 (or right-click) cast the slot and close the
 * screen; the pencil button opens the ability picker for the selected slot.
 */
public class SpellWheelScreen extends Screen {

	private static final int SLOT_SIZE = 22;     // full width of a slot, in px
	private static final int SLOT_BORDER = 2;
	private static final int SLOT_HALF = 13;     // half-size of a slot plus its 2px border
	private static final int DIAMOND_RADIUS = 20;
	private static final int MIN_RADIUS = 45;           // lower bound for the first shrink loop
	/**
	 * Works out to ceil(26 / sin 45°) + 3 = 37 + 3 = 40, a floor so that neighbouring slots 45°
	 * apart on the ring keep from overlapping.
	 */
	private static final int ABSOLUTE_MIN_RADIUS = Math.max((int) Math.ceil((SLOT_SIZE + 2 * SLOT_BORDER) / Math.sin(Math.toRadians(45.0))) + 3, 36);
	private static final int MAX_RADIUS = 130;
	private static final int BOTTOM_CONTENT = 118;
	private static final int TOP_CONTENT = 74;
	private static final int HUD_MARGIN = 60;

	private static final int PICKER_ROW_H = 24;

	private static final int DOT_SIZE = 6;
	private static final int DOT_GAP = 4;

	/**
	 * Current page of the wheel; currentBinds, castSlot and the bind packet all key off this
	 * category, sent by its ordinal.
	 */
	private SpellWheelData.Category category = SpellWheelData.Category.TRADITIONAL;
	private int selectedSlot = 0;
	private boolean pickerOpen = false;
	/**
	 * Index of the first picker row drawn; the picker render clamps it to [0, maxScroll], and the
	 * wheel handler may push it out of range until then.
	 */
	private int pickerScroll = 0;
	private boolean isTribrid = false;
	private boolean isTraveler = false;
	private boolean isVampire = false;
	private boolean isVampireOriginal = false;
	private boolean isWerewolf = false;
	private boolean isWolfForm = false;
	private boolean isWerewolfStrong = false;

	/**
	 * Set during layout and read by every draw and hit test, so they must not be used before the
	 * layout method has run.
	 */
	private int centerX, centerY, radius, panelW;
	private final int[] slotX = new int[8];
	private final int[] slotY = new int[8];

	private static final int ICON_TEX_SIZE = 32;
	private static final Map<String, ResourceLocation> ICON_CACHE = new HashMap<>();

	/**
	 * Trims the key and accepts it only if it is non-empty lowercase letters, digits and
	 * underscores; null or any other character yields "", which callers treat as an empty slot.
	 */
	private static String cleanKey(String key) {
		if (key == null) {
			return "";
		}
		key = key.trim();
		return key.matches("[a-z0-9_]+") ? key : "";
	}

	/**
	 * Gets an icon only for clean, non-cycle keys; the result of the resource lookup is cached,
	 * with the NO_ICON sentinel standing for a missing texture so the lookup is not repeated for
	 * that key.
	 */
	private static ResourceLocation abilityIcon(String key) {
		key = cleanKey(key);
		if (key.isEmpty() || SpellWheelData.isCycleKey(key)) {
			return null;
		}

		ResourceLocation cached = ICON_CACHE.get(key);
		if (cached == null) {
			ResourceLocation rl = ResourceLocation.m_135820_("vampire:textures/gui/abilities/" + key + ".png");
			boolean exists = rl != null && Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent();
			cached = exists ? rl : NO_ICON;
			ICON_CACHE.put(key, cached);
		}
		// Sentinel hits are reported as null so callers fall back to the glyph or colour swatch.
		return cached == NO_ICON ? null : cached;
	}

	/**
	 * Used only as an identity marker in ICON_CACHE, compared with ==, and never drawn.
	 */
	private static final ResourceLocation NO_ICON = new ResourceLocation("vampire", "textures/gui/abilities/_none.png");

	/**
	 * Stretches the full 32x32 texture over a size x size square at (x, y).
	 */
	private static void drawIcon(GuiGraphics gfx, ResourceLocation tex, int x, int y, int size) {
		gfx.m_280411_(tex, x, y, size, size, 0.0F, 0.0F, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE);
	}

	public SpellWheelScreen() {
		super(Component.m_237113_("Spell Wheel"));
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Clearing the cache here lets icons added or removed since the last layout be looked up
		// again.
		ICON_CACHE.clear();
		this.centerX = this.f_96543_ / 2;
		this.panelW = Math.min(240, this.f_96543_ - 30);

		refreshFlags();
		fixCategory();

		// Starts at 19% of the smaller of the two extents, clamped to [45, 130]; e.g. extents 960
		// and 540 give 540 * 0.19 = 102.6, so 102, and the fit loop is skipped since 204 + 192 =
		// 396 is not above 470.
		this.radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, (int) (Math.min(this.f_96543_, this.f_96544_) * 0.19f)));
		// Shrinks by 3 while the ring plus the title above and panel below overflow the usable
		// height; stops once radius reaches 45 or lower.
		while (this.radius > MIN_RADIUS && (2 * this.radius + TOP_CONTENT + BOTTOM_CONTENT) > (this.f_96544_ - HUD_MARGIN - 10)) {
			this.radius -= 3;
		}
		
		// Valid centre positions run from topBound, which leaves room for the title and dots, to
		// bottomBound, which leaves room for the panel and the HUD margin.
		int bottomBound = this.f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - this.radius;
		int topBound = (84) + this.radius;
		// Second shrink down to about ABSOLUTE_MIN_RADIUS; e.g. a vertical extent of 270 leaves
		// radius 45 from the first loop, then 43, 41 and 39 (the check is made before each step),
		// ending with top 123 and bottom 53.
		while (topBound > bottomBound && this.radius > ABSOLUTE_MIN_RADIUS) {
			this.radius -= 2;
			bottomBound = this.f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - this.radius;
			topBound = (84) + this.radius;
		}
		
		// Both branches give the midpoint of the two bounds; with the bounds still crossed, as in
		// 123 and 53, the centre falls at 88.
		if (topBound <= bottomBound) {
			this.centerY = topBound + (bottomBound - topBound) / 2;
		} else {
			this.centerY = (topBound + bottomBound) / 2;
		}
		
		for (int i = 0; i < 8; i++) {
			// Slot 0 is at -90°, straight up, and with y growing downward each next slot is 45°
			// clockwise, so slot 2 is right and slot 4 is at the bottom.
			double angle = Math.toRadians(-90 + i * 45);
			this.slotX[i] = this.centerX + (int) (this.radius * Math.cos(angle));
			this.slotY[i] = this.centerY + (int) (this.radius * Math.sin(angle));
		}
	}

	private void refreshFlags() {
		// isTribrid is cleared here and set nowhere in this class, so TRIBRID is filtered out of
		// visibleCategories and fixCategory moves off it.
		this.isTribrid = false;
		this.isTraveler = TravelerPossessionSystem.ClientTravelerFlag.isTraveler;
		this.isVampire = VampireAbilitySystem.ClientVampireFlag.isVampire;
		this.isVampireOriginal = VampireAbilitySystem.ClientVampireFlag.isOriginal;
		this.isWerewolf = WerewolfAbilitySystem.ClientWerewolfFlag.isWerewolf;
		this.isWolfForm = WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm;
		this.isWerewolfStrong = WerewolfAbilitySystem.ClientWerewolfFlag.isStrong;
	}

	/**
	 * Falls back to TRADITIONAL when the current category's role flag is off, and swaps between
	 * the two werewolf pages to match wolf form; every change closes the picker so it never binds
	 * into a page the player has left.
	 */
	private void fixCategory() {
		if (this.category == SpellWheelData.Category.TRIBRID && !this.isTribrid) {
			this.category = SpellWheelData.Category.TRADITIONAL;
			this.pickerOpen = false;
		}
		if (this.category == SpellWheelData.Category.TRAVELER && !this.isTraveler) {
			this.category = SpellWheelData.Category.TRADITIONAL;
			this.pickerOpen = false;
		}
		if (this.category == SpellWheelData.Category.VAMPIRE && !this.isVampire) {
			this.category = SpellWheelData.Category.TRADITIONAL;
			this.pickerOpen = false;
		}
		boolean human = this.category == SpellWheelData.Category.WEREWOLF_HUMAN;
		boolean wolf = this.category == SpellWheelData.Category.WEREWOLF_WOLF;
		if (human || wolf) {
			if (!this.isWerewolf) {
				this.category = SpellWheelData.Category.TRADITIONAL;
				this.pickerOpen = false;
			} else {
				if (human && this.isWolfForm) {
					this.category = SpellWheelData.Category.WEREWOLF_WOLF;
					this.pickerOpen = false;
				}
				if (wolf && !this.isWolfForm) {
					this.category = SpellWheelData.Category.WEREWOLF_HUMAN;
					this.pickerOpen = false;
				}
			}
		}
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		// Flags are re-read before fixCategory so a role or form change made while the screen is
		// open moves the page at once.
		refreshFlags();
		fixCategory();
	}

	/**
	 * Always returns eight entries, each a cleaned key or ""; with no player or no capability
	 * every slot is empty.
	 */
	private String[] currentBinds() {
		String[] out = new String[8];
		Arrays.fill(out, "");
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) {
			return out;
		}
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		String raw = vars == null ? "" : vars.wheel_binds;
		String[] all = SpellWheelData.parseBinds(raw);
		for (int i = 0; i < out.length; i++) {
			// SpellWheelData.index maps a category and slot to a position in the flat parsed list;
			// an out-of-range result gives an empty slot.
			int idx = SpellWheelData.index(this.category, i);
			out[i] = (idx >= 0 && idx < all.length) ? cleanKey(all[idx]) : "";
		}
		return out;
	}

	/**
	 * Checks cycle keys first, then werewolf and vampire ability keys, and otherwise falls back to
	 * the spell name lookup.
	 */
	private static String displayNameFor(String key) {
		if (SpellWheelData.isCycleKey(key)) {
			return SpellWheelData.cycleDisplayName(key);
		}
		if (WerewolfAbilitySystem.isAbilityKey(key)) {
			return WerewolfAbilitySystem.displayName(key);
		}
		if (VampireAbilitySystem.isAbilityKey(key)) {
			return VampireAbilitySystem.displayName(key);
		}
		return SpellChatSystem.spellDisplayName(key);
	}

	/**
	 * Empty or out-of-range slots send nothing; werewolf and vampire ability keys go on their own
	 * channels carrying the key, and if that channel is null nothing is sent.
	 */
	private void castSlot(int slot) {
		String[] binds = currentBinds();
		String key = (slot >= 0 && slot < binds.length && binds[slot] != null) ? binds[slot] : "";
		if (key.isEmpty()) {
			return;
		}
		if (WerewolfAbilitySystem.isAbilityKey(key)) {
			if (WerewolfAbilitySystem.FLAGS != null) {
				WerewolfAbilitySystem.FLAGS.sendToServer(new WerewolfAbilitySystem.AbilityCastPacket(key));
			}
		} else if (VampireAbilitySystem.isAbilityKey(key)) {
			if (VampireAbilitySystem.FLAGS != null) {
				VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.AbilityCastPacket(key));
			}
		} else {
			// Any other key is sent as the category ordinal and slot index, not as the key text.
			SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(this.category.ordinal(), slot));
		}
	}

	/**
	 * Sits DOT_SIZE + 6 = 12 px above the top of the title bar.
	 */
	private int dotsY() {
		return this.centerY - this.radius - 34 - DOT_SIZE - 6;
	}

	private int dotsStartX(int count) {
		// Centres the row; e.g. 3 tabs give 3 * 6 + 2 * 4 = 26 px, starting 13 px left of centerX.
		int total = count * DOT_SIZE + (count - 1) * DOT_GAP;
		return this.centerX - total / 2;
	}

	/**
	 * Werewolf pages, the vampire page and all other pages each get their own pair of bright
	 * active and dim inactive colours.
	 */
	private static int tabColor(SpellWheelData.Category c, boolean active) {
		return switch (c) {
			case WEREWOLF_HUMAN, WEREWOLF_WOLF -> active ? 0xFFFFA630 : 0xFF8A5214;
			case VAMPIRE -> active ? 0xFFFF4A52 : 0xFF7A2228;
			default -> active ? 0xFFE8D8FF : 0xFF5A5268;
		};
	}

	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		m_280273_(gfx);

		String[] binds = currentBinds();

		final int TAB_SIZE = DOT_SIZE;
		List<SpellWheelData.Category> tabs = visibleCategories();
		int dy = dotsY();
		int dx = dotsStartX(tabs.size());
		for (int t = 0; t < tabs.size(); t++) {
			SpellWheelData.Category c = tabs.get(t);
			boolean active = c == this.category;
			int x = dx + t * (DOT_SIZE + DOT_GAP);
			// The drawn tab and its hover area are DOT_SIZE square; the click handler widens that
			// area by 2 px on every side.
			boolean hov = mouseX >= x && mouseX <= x + TAB_SIZE && mouseY >= dy && mouseY <= dy + TAB_SIZE;
			if (active) {
				// The active tab gets a 1 px white frame drawn under its fill.
				gfx.m_280509_(x - 1, dy - 1, x + TAB_SIZE + 1, dy + TAB_SIZE + 1, 0xFFFFFFFF);
			}
			gfx.m_280509_(x, dy, x + TAB_SIZE, dy + TAB_SIZE, hov ? 0xFFFFFFFF : tabColor(c, active));
		}

		int titleHalf = Math.min(115, panelW / 2);
		int titleY = this.centerY - this.radius - 34;
		gfx.m_280509_(this.centerX - titleHalf, titleY, this.centerX + titleHalf, titleY + 18, 0xCC1A1A1E);
		gfx.m_280137_(this.f_96547_, this.category.label.toUpperCase(), this.centerX, titleY + 5, 0xE8D8FF);
		// The arrow hit zones are 16 px wide and start 2 px outside the title bar; the click
		// handler repeats these bounds and must stay in step.
		boolean hoverPrev = mouseX >= this.centerX - titleHalf - 18 && mouseX <= this.centerX - titleHalf - 2 && mouseY >= titleY && mouseY <= titleY + 18;
		boolean hoverNext = mouseX >= this.centerX + titleHalf + 2 && mouseX <= this.centerX + titleHalf + 18 && mouseY >= titleY && mouseY <= titleY + 18;
		gfx.m_280137_(this.f_96547_, "<", this.centerX - titleHalf - 10, titleY + 5, hoverPrev ? 0xFFFFFF : 0x9A8FB0);
		gfx.m_280137_(this.f_96547_, ">", this.centerX + titleHalf + 10, titleY + 5, hoverNext ? 0xFFFFFF : 0x9A8FB0);

		drawRing(gfx, this.centerX, this.centerY, this.radius + 24, 0x552A2A33);
		drawRing(gfx, this.centerX, this.centerY, this.radius - 18, 0x552A2A33);

		for (int i = 0; i < 8; i++) {
			drawLine(gfx, this.centerX, this.centerY, this.slotX[i], this.slotY[i], 0x33FFFFFF);
		}

		for (int i = 0; i < 8; i++) {
			int x = this.slotX[i];
			int y = this.slotY[i];
			boolean isHover = mouseX >= x - SLOT_SIZE / 2 && mouseX <= x + SLOT_SIZE / 2 && mouseY >= y - SLOT_SIZE / 2 && mouseY <= y + SLOT_SIZE / 2;
			boolean isSelected = i == this.selectedSlot;
			String key = binds[i];
			// Empty slots get a fixed dark fill; bound ones take the key's colour from
			// SpellWheelData.
			int bg = key.isEmpty() ? 0xFF2A2A30 : SpellWheelData.color(key);
			int border = isSelected ? 0xFFE8D8FF : (isHover ? 0xFFFFFFFF : 0xFF55505E);
			// The border square is drawn first at SLOT_HALF (13) and the 22 px fill over it,
			// leaving a 2 px frame.
			gfx.m_280509_(x - SLOT_HALF, y - SLOT_HALF, x + SLOT_HALF, y + SLOT_HALF, border);
			gfx.m_280509_(x - SLOT_SIZE / 2, y - SLOT_SIZE / 2, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2, bg);

			ResourceLocation icon = abilityIcon(key);
			if (icon != null) {
				drawIcon(gfx, icon, x - SLOT_SIZE / 2, y - SLOT_SIZE / 2, SLOT_SIZE);
			} else {
				String glyph = key.isEmpty() ? "?" : SpellWheelData.glyph(key);
				gfx.m_280137_(this.f_96547_, glyph, x, y - 4, key.isEmpty() ? 0x8A8A94 : 0xFFFFFFFF);
			}
			gfx.m_280137_(this.f_96547_, String.valueOf(i + 1), x, y + SLOT_SIZE / 2 + 3, 0xB0A8C0);
		}

		drawDiamond(gfx, this.centerX, this.centerY, DIAMOND_RADIUS, 0xFF201F26, 0xFFC9B8FF);

		int panelY = this.centerY + this.radius + 50;
		int panelH = 52;
		int panelX = this.centerX - this.panelW / 2;
		gfx.m_280509_(panelX, panelY, panelX + this.panelW, panelY + panelH, 0xE0121016);
		gfx.m_280509_(panelX, panelY, panelX + this.panelW, panelY + 1, 0xFF4A3E5C);

		String selKey = binds[this.selectedSlot];
		boolean isWw = WerewolfAbilitySystem.isAbilityKey(selKey);
		boolean isAbility = isWw || VampireAbilitySystem.isAbilityKey(selKey);
		// binds always holds eight entries, so selectedSlot in 0..7 indexes it directly.
		String selDisplayName = selKey.isEmpty() ? "(empty slot)" : displayNameFor(selKey);
		String name = "[" + (this.selectedSlot + 1) + "] " + selDisplayName;
		gfx.m_280056_(this.f_96547_, trimToWidth(name, this.panelW - 40), panelX + 10, panelY + 7, 0xD8C8FF, false);

		if (isAbility) {
			String desc = isWw ? WerewolfAbilitySystem.description(selKey) : VampireAbilitySystem.description(selKey);
			gfx.m_280056_(this.f_96547_, trimToWidth(desc, this.panelW - 40), panelX + 10, panelY + 19, 0x9A90AA, false);
			// Cooldown ticks are turned into whole seconds at 20 ticks per second with integer
			// division, so 250 ticks shows as 12s.
			int cdSecs = (isWw ? WerewolfAbilitySystem.cooldownTicks(selKey, isWerewolfStrong) : VampireAbilitySystem.cooldownTicks(selKey, isVampireOriginal)) / 20;
			gfx.m_280056_(this.f_96547_, trimToWidth("Press " + (this.selectedSlot + 1) + " or right-click • Cooldown " + cdSecs + "s", this.panelW - 40), panelX + 10, panelY + 31, 0x7C7490, false);
		} else {
			gfx.m_280056_(this.f_96547_, trimToWidth(selKey.isEmpty() ? "Press a number or click the pencil to bind." : "Press " + (this.selectedSlot + 1) + " or right-click to cast.", this.panelW - 40), panelX + 10, panelY + 19, 0x9A90AA, false);
		}
		
		// The pencil button is 16 px square, centred vertically in the 52 px panel, 24 px in from
		// its right edge; the click handler recomputes the same box.
		int penX = panelX + this.panelW - 24;
		int penY = panelY + panelH / 2 - 8;
		boolean penHover = mouseX >= penX && mouseX <= penX + 16 && mouseY >= penY && mouseY <= penY + 16;
		gfx.m_280509_(penX, penY, penX + 16, penY + 16, penHover ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(this.f_96547_, "✎", penX + 8, penY + 4, 0xFFFFFFFF);

		gfx.m_280137_(this.f_96547_, "1-8: cast • ←→/A-D: tab • Scroll: slot/tab • Q: close", this.centerX, panelY + panelH + 6, 0x8A8294);

		// The superclass draw runs before the picker so the picker overlays everything else.
		super.m_88315_(gfx, mouseX, mouseY, partialTick);

		if (pickerOpen) {
			renderPicker(gfx, mouseX, mouseY);
		}
	}

	/**
	 * Row 0 is always "Clear slot" and rows 1..n are catalog entries, giving catalog.size() + 1
	 * rows; e.g. 6 entries give panelH = 8 * 24 + 24 = 216, listTop 50, listBottom 242, 8 visible
	 * rows and maxScroll 0.
	 */
	private void renderPicker(GuiGraphics gfx, int mouseX, int mouseY) {
		List<String> catalog = SpellWheelData.catalog(this.category);
		int panelW = 220;
		int rowH = PICKER_ROW_H;
		// Placed to the right of the ring but pulled left so it keeps a 10 px gap from the right
		// edge.
		int panelX = Math.min(this.f_96543_ - panelW - 10, this.centerX + this.radius + 60);
		int panelY = 30;
		int panelH = Math.min(this.f_96544_ - HUD_MARGIN, (catalog.size() + 2) * rowH + 24);

		gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xF00E0C12);
		gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF7A5FB0);
		gfx.m_280056_(this.f_96547_, "Bind: Ability " + (this.selectedSlot + 1), panelX + 8, panelY + 6, 0xD8C8FF, false);
		
		boolean xHover = mouseX >= panelX + panelW - 16 && mouseX <= panelX + panelW - 4 && mouseY >= panelY + 4 && mouseY <= panelY + 14;
		gfx.m_280056_(this.f_96547_, "X", panelX + panelW - 14, panelY + 6, xHover ? 0xFFFFFF : 0xAAAAAA, false);

		int listTop = panelY + 20;
		int listBottom = panelY + panelH - 4;
		int visibleRows = (listBottom - listTop) / rowH;
		int maxScroll = Math.max(0, catalog.size() + 1 - visibleRows);
		// Clamping here is the only bound on pickerScroll, so the wheel handler can step freely.
		this.pickerScroll = Math.max(0, Math.min(this.pickerScroll, maxScroll));

		int drawIndex = 0;
		for (int row = this.pickerScroll; row < catalog.size() + 1 && drawIndex < visibleRows; row++, drawIndex++) {
			int ry = listTop + drawIndex * rowH;
			boolean rowHover = mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= ry && mouseY <= ry + rowH;
			if (rowHover) {
				gfx.m_280509_(panelX, ry, panelX + panelW, ry + rowH, 0x40FFFFFF);
			}
			if (row == 0) {
				gfx.m_280056_(this.f_96547_, "✖ Clear slot", panelX + 8, ry + (rowH - 8) / 2, 0xE08A8A, false);
			} else {
				String key = catalog.get(row - 1);
				ResourceLocation icon = abilityIcon(key);
				// Without an icon, text starts after an 8 px colour swatch; with one, after the
				// icon plus 6 px.
				int textX = panelX + 8 + 10;
				if (icon != null) {
					int isz = rowH - 4;
					drawIcon(gfx, icon, panelX + 4, ry + 2, isz);
					textX = panelX + 4 + isz + 6;
				} else {
					int sw = SpellWheelData.color(key);
					gfx.m_280509_(panelX + 6, ry + (rowH - 8) / 2, panelX + 14, ry + (rowH - 8) / 2 + 8, sw);
				}
				gfx.m_280056_(this.f_96547_, displayNameFor(key), textX, ry + (rowH - 8) / 2, 0xE8E0F0, false);
			}
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		int titleHalf = Math.min(115, panelW / 2);
		int titleY = this.centerY - this.radius - 34;

		// This geometry repeats renderPicker and must match it, or clicks will hit different rows
		// than those drawn.
		if (this.pickerOpen) {
			List<String> catalog = SpellWheelData.catalog(this.category);
			int panelW = 220;
			int rowH = PICKER_ROW_H;
			int panelX = Math.min(this.f_96543_ - panelW - 10, this.centerX + this.radius + 60);
			int panelY = 30;
			int panelH = Math.min(this.f_96544_ - HUD_MARGIN, (catalog.size() + 2) * rowH + 24);

			if (mouseX >= panelX + panelW - 16 && mouseX <= panelX + panelW - 4 && mouseY >= panelY + 4 && mouseY <= panelY + 14) {
				this.pickerOpen = false;
				return true;
			}

			int listTop = panelY + 20;
			int listBottom = panelY + panelH - 4;
			int visibleRows = (listBottom - listTop) / rowH;
			
			int drawIndex = 0;
			// Walks the same visible window as the render, starting at pickerScroll; row 0 binds
			// "", which clears the slot.
			for (int row = this.pickerScroll; row < catalog.size() + 1 && drawIndex < visibleRows; row++, drawIndex++) {
				int ry = listTop + drawIndex * rowH;
				if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= ry && mouseY <= ry + rowH) {
					String key = (row == 0) ? "" : catalog.get(row - 1);
					SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.BindSlotPacket(this.category.ordinal(), this.selectedSlot, key));
					this.pickerOpen = false;
					return true;
				}
			}
			// While the picker is open every click is consumed, so the wheel underneath ignores
			// clicks until the picker closes.
			return true;
		}

		if (button == 0) {
			List<SpellWheelData.Category> tabs = visibleCategories();
			int dy = dotsY();
			int dx = dotsStartX(tabs.size());
			// The hit band is 2 px taller and wider than each drawn dot, on every side.
			if (mouseY >= dy - 2 && mouseY <= dy + DOT_SIZE + 2) {
				for (int t = 0; t < tabs.size(); t++) {
					int x = dx + t * (DOT_SIZE + DOT_GAP);
					if (mouseX >= x - 2 && mouseX <= x + DOT_SIZE + 2) {
						this.category = tabs.get(t);
						this.pickerOpen = false;
						return true;
					}
				}
			}
		}

		if (button == 0 && mouseY >= titleY && mouseY <= titleY + 18) {
			if (mouseX >= this.centerX - titleHalf - 18 && mouseX <= this.centerX - titleHalf - 2) {
				cycleCategory(-1);
				return true;
			}
			if (mouseX >= this.centerX + titleHalf + 2 && mouseX <= this.centerX + titleHalf + 18) {
				cycleCategory(1);
				return true;
			}
		}

		int panelY = this.centerY + this.radius + 50;
		int panelH = 52;
		int panelX = this.centerX - this.panelW / 2;
		int penX = panelX + this.panelW - 24;
		int penY = panelY + panelH / 2 - 8;
		if (button == 0 && mouseX >= penX && mouseX <= penX + 16 && mouseY >= penY && mouseY <= penY + 16) {
			this.pickerOpen = true;
			this.pickerScroll = 0;
			return true;
		}

		for (int i = 0; i < 8; i++) {
			int x = this.slotX[i];
			int y = this.slotY[i];
			if (mouseX >= x - SLOT_SIZE / 2.0 && mouseX <= x + SLOT_SIZE / 2.0 && mouseY >= y - SLOT_SIZE / 2.0 && mouseY <= y + SLOT_SIZE / 2.0) {
				if (button == 0) {
					this.selectedSlot = i;
					return true;
				} else if (button == 1) {
					this.selectedSlot = i;
					castSlot(i);
					this.m_7379_();
					return true;
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
	if (this.pickerOpen) {
		this.pickerScroll -= (int) Math.signum(delta);
		return true;
	}
	
	int dir = delta < 0 ? 1 : -1;
	int newSlot = this.selectedSlot + dir;
	
	// Stepping past slot 8 moves to the next category at slot 1, and stepping before slot 1 moves
	// to the previous category at slot 8.
	if (newSlot > 7) {
		cycleCategory(1);
		newSlot = 0;
	} else if (newSlot < 0) {
		cycleCategory(-1);
		newSlot = 7;
	}
	
	this.selectedSlot = newSlot;
	return true;
}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 81) {
			this.m_7379_();
			return true;
		}
		if (!this.pickerOpen) {
			if (keyCode == 263 || keyCode == 65) {
				cycleCategory(-1);
				return true;
			}
			if (keyCode == 262 || keyCode == 68) {
				cycleCategory(1);
				return true;
			}
			
			// top-row keys 1-8 and keypad 1-8 map to slots 0-7
			int slot = -1;
			// A digit both selects the slot and casts it, then closes the screen.
			if (keyCode >= 49 && keyCode <= 56) slot = keyCode - 49;
			else if (keyCode >= 321 && keyCode <= 328) slot = keyCode - 321;

			if (slot >= 0) {
				this.selectedSlot = slot;
				castSlot(slot);
				this.m_7379_();
				return true;
			}
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	/**
	 * Builds the longest prefix that still fits with "..." appended; if even one character does
	 * not fit, the result is just "...".
	 */
	private String trimToWidth(String text, int maxWidth) {
		if (this.f_96547_.m_92895_(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (this.f_96547_.m_92895_(sb.toString() + c + ellipsis) > maxWidth) {
				break;
			}
			sb.append(c);
		}
		return sb + ellipsis;
	}

	/**
	 * floorMod wraps both ways, so -1 from index 0 picks the last visible category; a category
	 * missing from the list is treated as index 0.
	 */
	private void cycleCategory(int dir) {
		List<SpellWheelData.Category> visible = visibleCategories();
		int idx = visible.indexOf(this.category);
		if (idx < 0) idx = 0;
		this.category = visible.get(Math.floorMod(idx + dir, visible.size()));
		this.pickerOpen = false;
	}

	/**
	 * Keeps enum order; TRADITIONAL is never filtered, so the list is never empty, and at most one
	 * werewolf page appears, chosen by wolf form.
	 */
	private List<SpellWheelData.Category> visibleCategories() {
		List<SpellWheelData.Category> out = new ArrayList<>();
		for (SpellWheelData.Category c : SpellWheelData.Category.values()) {
			if (c == SpellWheelData.Category.TRIBRID && !this.isTribrid)
				continue;
			if (c == SpellWheelData.Category.TRAVELER && !this.isTraveler)
				continue;
			if (c == SpellWheelData.Category.VAMPIRE && !this.isVampire)
				continue;
			if (c == SpellWheelData.Category.WEREWOLF_HUMAN && (!this.isWerewolf || this.isWolfForm))
				continue;
			if (c == SpellWheelData.Category.WEREWOLF_WOLF && (!this.isWerewolf || !this.isWolfForm))
				continue;
			out.add(c);
		}
		return out;
	}

	@Override
	public boolean m_7043_() {
		// This override always answers false.
		return false;
	}

	/**
	 * Approximates a circle with 90 2x2 dots, one every 4 degrees.
	 */
	private static void drawRing(GuiGraphics gfx, int cx, int cy, int r, int color) {
		int segments = 90;
		for (int i = 0; i < segments; i++) {
			double a = 2.0 * Math.PI * i / segments;
			int x = cx + (int) (r * Math.cos(a));
			int y = cy + (int) (r * Math.sin(a));
			gfx.m_280509_(x - 1, y - 1, x + 1, y + 1, color);
		}
	}

	/**
	 * Draws 25 one-pixel dots evenly spaced from (x0, y0) to (x1, y1), both ends included.
	 */
	private static void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
		int steps = 24;
		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			int x = (int) (x0 + (x1 - x0) * t);
			int y = (int) (y0 + (y1 - y0) * t);
			gfx.m_280509_(x, y, x + 1, y + 1, color);
		}
	}

	/**
	 * Fills one 1 px row per dy with half-width r - |dy|, then plots the four edges pixel by pixel
	 * from each tip toward the side corners.
	 */
	private static void drawDiamond(GuiGraphics gfx, int cx, int cy, int r, int fill, int outline) {
		for (int dy = -r; dy <= r; dy++) {
			int w = r - Math.abs(dy);
			gfx.m_280509_(cx - w, cy + dy, cx + w, cy + dy + 1, fill);
		}
		for (int i = 0; i <= r; i++) {
			gfx.m_280509_(cx - i, cy - r + i, cx - i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx + i, cy - r + i, cx + i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx - i, cy + r - i, cx - i + 1, cy + r - i + 1, outline);
			gfx.m_280509_(cx + i, cy + r - i, cx + i + 1, cy + r - i + 1, outline);
		}
	}
}
