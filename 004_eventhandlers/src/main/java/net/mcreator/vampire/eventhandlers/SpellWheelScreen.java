package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.vampire.eventhandlers.SpellWheelData.Category;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * Hotbar-style spell wheel (client only).
 *
 * Shows eight numbered slots [1]-[8] per category. You move between the
 * categories with the arrow keys (left/right), A/D, or by scrolling past the
 * first or last slot.
 *
 * Pressing a slot does NOT rebind it; slots are bound only via the
 * pencil/pick-from-list flow. Slot 1 always maps to the number key 1, slot 8
 * to 8, etc. Index mapping/layout lives in {@link SpellWheelData}; networking
 * lives in {@link SpellWheelNetwork}.
 *
 * Each filled slot shows a small 32x32 ability icon from
 * {@code assets/vampire/textures/gui/abilities/<key>.png} (absent files are
 * detected + cached and fall back to a colored swatch + glyph).
 */
public class SpellWheelScreen extends Screen {

    // --- Geometry ---
    private static final int SLOT_SIZE = 22;         // outer hotbar cell
    private static final int SLOT_BORDER = 2;        // border thickness
    private static final int SLOT_HALF = SLOT_SIZE / 2 + SLOT_BORDER; // 13
    private static final int DIAMOND_RADIUS = 20;    // center diamond
    private static final int MIN_RADIUS = 45;        // floor when shrinking to fit the screen
    /**
     * With SLOT_HALF 13 this is ceil(26 / sin 45°) + 3 = ceil(36.77) + 3 = 40, which beats the
     * floor of 36. Below this, neighbouring slots 45° apart would overlap.
     */
    private static final int ABSOLUTE_MIN_RADIUS = Math.max((int) Math.ceil(2 * SLOT_HALF / Math.sin(Math.toRadians(45.0))) + 3, 36); // keeps adjacent ring slots from overlapping
    private static final int MAX_RADIUS = 130;       // cap so the wheel stays a consistent, compact size
    private static final int BOTTOM_CONTENT = 118;   // label gap + info panel, below the ring
    private static final int TOP_CONTENT = 74;       // title + top label above the ring
    /** Clearance reserved for the HUD when fitting the wheel on screen. */
    private static final int HUD_MARGIN = 60;

    // Picker rows
    private static final int PICKER_ROW_H = 24;

    // Current category/tab and wheel state
    private Category category = Category.TRADITIONAL;
    private int selectedSlot = 0; // 0..7
    private boolean pickerOpen = false;
    private int pickerScroll = 0;
    // Availability flags (from client-side flags)
    private boolean isTribrid = false;
    private boolean isTraveler = false;
    private boolean isVampire = false;
    private boolean isVampireOriginal = false; // passed to the cooldown lookup on the detail line

    // Computed layout
    private int centerX, centerY, radius;
    private int panelW;
    private final int[] slotX = new int[8];
    private final int[] slotY = new int[8];

    // ---------------- Ability icon cache (32x32 PNGs under textures/gui/abilities) ----------------
    private static final int ICON_TEX_SIZE = 32; // PNG source size; drawn scaled to the cell size
    private static final Map<String, ResourceLocation> ICON_CACHE = new HashMap<>();
    private static final ResourceLocation NO_ICON =
            new ResourceLocation("vampire", "textures/gui/abilities/_none.png");

    private static String cleanKey(String key) {
        if (key == null) return "";
        key = key.trim();
        // Anything other than lowercase letters, digits and underscores becomes "". The slot then
        // reads as empty, and the texture path built from the key only ever holds these
        // characters.
        return key.matches("[a-z0-9_]+") ? key : "";
    }

    /** The ability icon texture for {@code key}, or {@code null} if no matching PNG exists. */
    private static ResourceLocation abilityIcon(String key) {
        key = cleanKey(key);
        // Cycle keys never get an icon, so they always use the swatch and glyph.
        if (key.isEmpty() || SpellWheelData.isCycleKey(key)) return null;
        ResourceLocation cached = ICON_CACHE.get(key);
        if (cached == null) {
            ResourceLocation rl = ResourceLocation.m_135820_("vampire:textures/gui/abilities/" + key + ".png");
            boolean exists = rl != null && Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent();
            // Misses are cached as the NO_ICON sentinel, so a missing PNG is probed only once per
            // opening of the wheel.
            cached = exists ? rl : NO_ICON;
            ICON_CACHE.put(key, cached);
        }
        // This compares by identity with the sentinel, so NO_ICON must be the only object stored
        // for misses.
        return cached == NO_ICON ? null : cached;
    }

    private static void drawIcon(GuiGraphics gfx, ResourceLocation tex, int x, int y, int size) {
        gfx.m_280411_(tex, x, y, size, size, 0f, 0f, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE);
    }

    public SpellWheelScreen() {
        super(Component.m_237113_("Spell Wheel"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The cache is static and shared, and it is refilled lazily while drawing.
        ICON_CACHE.clear(); // re-scan the PNGs each time the wheel opens, so newly added art shows up
        centerX = this.f_96543_ / 2;
        // The panel keeps a 15px margin on each side of narrow screens. For example, a width of
        // 200 gives 170.
        this.panelW = Math.min(240, this.f_96543_ - 30); // ability info card scales with the screen edge, with a small margin
        isTribrid = false;
        isTraveler = TravelerPossessionSystem.ClientTravelerFlag.isTraveler;
        isVampire = VampireAbilitySystem.ClientVampireFlag.isVampire;
        isVampireOriginal = VampireAbilitySystem.ClientVampireFlag.isOriginal;
        // If the player is on a tab that is not available, fall back to Traditional.
        if (category == Category.TRIBRID && !isTribrid) category = Category.TRADITIONAL;
        if (category == Category.TRAVELER && !isTraveler) category = Category.TRADITIONAL;
        if (category == Category.VAMPIRE && !isVampire) category = Category.TRADITIONAL;

        // Fit the ring to the screen, never below MIN_RADIUS at this stage.
        radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, (int) (Math.min(this.f_96543_, this.f_96544_) * 0.19f)));
        // Shrink while the ring plus the content above and below does not fit the screen height.
        while (radius > MIN_RADIUS && TOP_CONTENT + 2 * radius + BOTTOM_CONTENT > this.f_96544_ - HUD_MARGIN - 10) radius -= 3;

        // Center the ring between the top and bottom bounds; shrink further (down to
        // ABSOLUTE_MIN_RADIUS) only while the bounds still cross.
        int bottomBound = this.f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - radius;
        int topBound = TOP_CONTENT + 10 + radius;
        // This second pass may go under MIN_RADIUS. It steps by 2 and only runs while the top and
        // bottom bounds still cross, so on a tall screen the ring keeps the size from the first
        // pass.
        while (topBound > bottomBound && radius > ABSOLUTE_MIN_RADIUS) {
            radius -= 2;
            bottomBound = this.f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - radius;
            topBound = TOP_CONTENT + 10 + radius;
        }
        // If the bounds never stop crossing, the ring is centred on their midpoint. Example at
        // 854x480: radius 91, top bound 175, bottom bound 211, so centerY is 193.
        centerY = topBound <= bottomBound ? topBound + (bottomBound - topBound) / 2 : (topBound + bottomBound) / 2;

        // Slot positions around the ring, starting at the top (12 o'clock) and going clockwise.
        // Keys increase clockwise: 1=top, 2=top-right, 3=right, ... 8=top-left.
        for (int i = 0; i < 8; i++) {
            // Screen y grows downward, so -90° is 12 o'clock and adding 45° per slot goes
            // clockwise. Slot i therefore maps to number key i + 1.
            double ang = Math.toRadians(-90 + i * 45);
            // The int cast truncates toward zero, so slot positions can be off by up to a pixel.
            slotX[i] = centerX + (int) (radius * Math.cos(ang));
            slotY[i] = centerY + (int) (radius * Math.sin(ang));
        }
    }

    // ---------------- Data accessors (currentBinds, category selection) ----------------

    private String[] currentBinds() {
        // The result always has 8 non-null entries. It is all "" when there is no player, no
        // capability, or an index outside the parsed binds.
        String[] out = new String[8];
        java.util.Arrays.fill(out, "");
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return out;
        VampireModVariables.PlayerVariables vars = player
                .getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        String raw = vars == null ? "" : vars.wheel_binds;
        String[] all = SpellWheelData.parseBinds(raw);
        for (int i = 0; i < out.length; i++) {
            // This maps slot 0..7 of the current tab to a position in the flat bind list.
            int idx = SpellWheelData.index(category, i);
            out[i] = (idx >= 0 && idx < all.length) ? cleanKey(all[idx]) : "";
        }
        return out;
    }

    private static String displayNameFor(String key) {
        if (SpellWheelData.isCycleKey(key)) return SpellWheelData.cycleDisplayName(key);
        // Vampire abilities have their own name lookup in VampireAbilitySystem.
        if (VampireAbilitySystem.isAbilityKey(key)) return VampireAbilitySystem.displayName(key);
        return SpellChatSystem.spellDisplayName(key);
    }

    /** Casts (network) the spell bound to the given slot index in the current category. */
    private void castSlot(int slot) {
        String[] binds = currentBinds();
        // Out-of-range slots and null entries count as empty, and nothing is sent.
        String key = (slot >= 0 && slot < binds.length && binds[slot] != null) ? binds[slot] : "";
        if (key.isEmpty()) return;
        // Class abilities are sent by key. Everything else is sent as category ordinal plus slot,
        // so the receiver has to resolve the same Category order to find the key.
        if (VampireAbilitySystem.isAbilityKey(key)) {
            // Class abilities are sent over their own ability channel.
            if (VampireAbilitySystem.FLAGS != null)
                VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.AbilityCastPacket(key));
        } else {
            // The key itself is not sent. The receiver looks up the bind for this slot.
            SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(category.ordinal(), slot));
        }
    }

    // ---------------- Rendering ----------------

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so every later fill is painted on top of it.
        this.m_280273_(gfx); // screen background

        String[] binds = currentBinds();

        // Top: category title + tab arrows.
        int halfTitle = Math.min(115, this.panelW / 2); // title/arrow row, scales with the panel
        // The title bar is 18px tall and starts 34px above the top of the ring.
        int topY = centerY - radius - 34;
        gfx.m_280509_(centerX - halfTitle, topY, centerX + halfTitle, topY + 18, 0xCC1A1A1E); // dark slate bar
        gfx.m_280137_(this.f_96547_, category.label.toUpperCase(), centerX, topY + 5, 0xE8D8FF);
        boolean leftHover = mouseX >= centerX - halfTitle - 18 && mouseX <= centerX - halfTitle - 2 && mouseY >= topY && mouseY <= topY + 18;
        boolean rightHover = mouseX >= centerX + halfTitle + 2 && mouseX <= centerX + halfTitle + 18 && mouseY >= topY && mouseY <= topY + 18;
        gfx.m_280137_(this.f_96547_, "<", centerX - halfTitle - 10, topY + 5, leftHover ? 0xFFFFFF : 0x9A8FB0);
        gfx.m_280137_(this.f_96547_, ">", centerX + halfTitle + 10, topY + 5, rightHover ? 0xFFFFFF : 0x9A8FB0);

        // Background rings: inner and outer.
        drawRing(gfx, centerX, centerY, radius + 24, 0x552A2A33);
        drawRing(gfx, centerX, centerY, radius - 18, 0x552A2A33);

        // Connect everything from center -> slots.
        for (int i = 0; i < 8; i++) {
            drawLine(gfx, centerX, centerY, slotX[i], slotY[i], 0x33FFFFFF);
        }

        // Slot cells [1]-[8] with border.
        int hoveredSlot = -1;
        for (int i = 0; i < 8; i++) {
            int cx = slotX[i], cy = slotY[i];
            boolean hover = mouseX >= cx - SLOT_SIZE / 2 && mouseX <= cx + SLOT_SIZE / 2
                    && mouseY >= cy - SLOT_SIZE / 2 && mouseY <= cy + SLOT_SIZE / 2;
            if (hover) hoveredSlot = i;
            boolean selected = i == selectedSlot;
            String key = binds[i];
            int fill = key.isEmpty() ? 0xFF2A2A30 : SpellWheelData.color(key); // empty = neutral grey bind cell
            int border = selected ? 0xFFE8D8FF : (hover ? 0xFFFFFFFF : 0xFF55505E);
            // Border
            gfx.m_280509_(cx - SLOT_HALF, cy - SLOT_HALF, cx + SLOT_HALF, cy + SLOT_HALF, border);
            // Inner fill
            gfx.m_280509_(cx - (SLOT_SIZE / 2), cy - (SLOT_SIZE / 2), cx + (SLOT_SIZE / 2), cy + (SLOT_SIZE / 2), fill);
            // Filled slots show the ability icon (32x32 PNG scaled down); empty slots (and any
            // slot without a matching PNG yet) fall back to the colored swatch + glyph.
            ResourceLocation icon = abilityIcon(key);
            if (icon != null) {
                drawIcon(gfx, icon, cx - (SLOT_SIZE / 2), cy - (SLOT_SIZE / 2), SLOT_SIZE);
            } else {
                String glyph = key.isEmpty() ? "?" : SpellWheelData.glyph(key);
                gfx.m_280137_(this.f_96547_, glyph, cx, cy - 4, key.isEmpty() ? 0x8A8A94 : 0xFFFFFFFF);
            }
            // Number label below each slot.
            gfx.m_280137_(this.f_96547_, String.valueOf(i + 1), cx, cy + (SLOT_SIZE / 2) + 3, 0xB0A8C0);
        }

        // Center diamond.
        drawDiamond(gfx, centerX, centerY, DIAMOND_RADIUS, 0xFF201F26, 0xFFC9B8FF);

        int panelX, panelY, panelW, panelH;
        panelW = this.panelW; // same panel scale as the title bar
        panelH = 52;          // title + description + third detail line fit below the ring
        panelX = centerX - panelW / 2;
        // The card sits 50px below the ring, leaving room for the slot number labels.
        panelY = centerY + radius + 50;

        // Info card for the selected slot; control hints are shown once below the card.
        gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0121016);
        gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, 0xFF4A3E5C);
        String key = binds[selectedSlot];
        // Vampire abilities get a description and a cooldown line.
        boolean isClassAbility = VampireAbilitySystem.isAbilityKey(key);
        String prettyName = key.isEmpty() ? "(empty slot)" : displayNameFor(key);
        String title = "[" + (selectedSlot + 1) + "] " + prettyName;
        // Keep the header on one line; overflow is trimmed with an ellipsis rather than wrapped.
        gfx.m_280056_(this.f_96547_, trimToWidth(title, panelW - 40), panelX + 10, panelY + 7, 0xD8C8FF, false);
        if (isClassAbility) {
            gfx.m_280056_(this.f_96547_, trimToWidth(VampireAbilitySystem.description(key), panelW - 40), panelX + 10, panelY + 19, 0x9A90AA, false);
            // Third line: the number-key hint plus the ability's cooldown.
            int cdSecs = VampireAbilitySystem.cooldownTicks(key, isVampireOriginal) / 20;
            gfx.m_280056_(this.f_96547_, trimToWidth("Press " + (selectedSlot + 1) + " or right-click \u2022 Cooldown " + cdSecs + "s", panelW - 40), panelX + 10, panelY + 31, 0x7C7490, false);
        } else {
            gfx.m_280056_(this.f_96547_, trimToWidth(key.isEmpty() ? "Press a number or click the pencil to bind." : "Press " + (selectedSlot + 1) + " or right-click to cast.", panelW - 40), panelX + 10, panelY + 19, 0x9A90AA, false);
        }

        // Edit/pencil button: opens the picker for the currently selected slot.
        int editX = panelX + panelW - 24, editY = panelY + panelH / 2 - 8;
        boolean editHover = mouseX >= editX && mouseX <= editX + 16 && mouseY >= editY && mouseY <= editY + 16;
        gfx.m_280509_(editX, editY, editX + 16, editY + 16, editHover ? 0xFF7A5FB0 : 0xFF3A3145);
        gfx.m_280137_(this.f_96547_, "\u270E", editX + 8, editY + 4, 0xFFFFFFFF);

        // Minimal control hints below the info card.
        gfx.m_280137_(this.f_96547_, "1-8: cast • ←→/A-D: tab • Scroll: slot/tab • Q: close", centerX, panelY + panelH + 6, 0x8A8294);

        // Draw vanilla widgets; currently none are added.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // The picker is drawn after everything else so it overlays the wheel and the info card.
        if (pickerOpen) {
            renderPicker(gfx, mouseX, mouseY);
        }
    }

    /** Popup listing the bindable entries of the current category, beside the wheel. */
    private void renderPicker(GuiGraphics gfx, int mouseX, int mouseY) {
        List<String> options = SpellWheelData.catalog(category);
        int pw = 220, rowH = PICKER_ROW_H;
        int px = Math.min(this.f_96543_ - pw - 10, centerX + radius + 60), py = 30;
        // The height is header plus rows for every option, the clear row and one spare, and it is
        // capped by the screen. For example, 5 options gives 7 * 24 + 24 = 192.
        int ph = Math.min(this.f_96544_ - HUD_MARGIN, (options.size() + 2) * rowH + 24);
        gfx.m_280509_(px, py, px + pw, py + ph, 0xF00E0C12);
        gfx.m_280509_(px, py, px + pw, py + 1, 0xFF7A5FB0);
        gfx.m_280056_(this.f_96547_, "Bind: Ability " + (selectedSlot + 1), px + 8, py + 6, 0xD8C8FF, false);
        // Close button for the picker only; Q and Esc close the whole wheel.
        boolean closeHover = mouseX >= px + pw - 16 && mouseX <= px + pw - 4 && mouseY >= py + 4 && mouseY <= py + 14;
        gfx.m_280056_(this.f_96547_, "X", px + pw - 14, py + 6, closeHover ? 0xFFFFFF : 0xAAAAAA, false);
        int listTop = py + 20;
        int listBottom = py + ph - 4;
        // For the 5-option example: (192 - 24) / 24 = 7 visible rows for 6 entries, so the max
        // scroll is 0.
        int visibleRows = (listBottom - listTop) / rowH;
        // Row 0 is always "Clear slot", so the option list is offset by one and option n sits on
        // row n + 1.
        int total = options.size() + 1;
        int maxScroll = Math.max(0, total - visibleRows);
        // Scroll is clamped here while drawing. The scroll handler only adds or subtracts 1 and
        // relies on this clamp on the next frame.
        pickerScroll = Math.max(0, Math.min(pickerScroll, maxScroll));
        int shown = 0;
        for (int row = pickerScroll; row < total && shown < visibleRows; row++, shown++) {
            int ry = listTop + shown * rowH;
            boolean hov = mouseX >= px && mouseX <= px + pw && mouseY >= ry && mouseY <= ry + rowH;
            if (hov) gfx.m_280509_(px, ry, px + pw, ry + rowH, 0x40FFFFFF);
            if (row == 0) {
                gfx.m_280056_(this.f_96547_, "✖ Clear slot", px + 8, ry + (rowH - 8) / 2, 0xE08A8A, false);
            } else {
                String opt = options.get(row - 1);
                ResourceLocation opticon = abilityIcon(opt);
                int textX = px + 18;
                if (opticon != null) {
                    // Small ability icon (scaled to 20px) before the name instead of a flat colour swatch.
                    int icon = rowH - 4;
                    // The icon is drawn at rowH - 4 = 20px, and the text is pushed right to clear
                    // it.
                    drawIcon(gfx, opticon, px + 4, ry + 2, icon);
                    textX = px + 4 + icon + 6;
                } else {
                    int sw = SpellWheelData.color(opt);
                    gfx.m_280509_(px + 6, ry + (rowH - 8) / 2, px + 14, ry + (rowH - 8) / 2 + 8, sw);
                }
                gfx.m_280056_(this.f_96547_, displayNameFor(opt), textX, ry + (rowH - 8) / 2, 0xE8E0F0, false);
            }
        }
    }

    // ---------------- Input ----------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Mirror the input layout used by m_88315_.
        int halfTitle2 = Math.min(115, this.panelW / 2); // must match the title bar in m_88315_
        int topY2 = centerY - radius - 34;

        if (pickerOpen) {
            // Picker hit-testing mirrors the renderPicker layout.
            List<String> options = SpellWheelData.catalog(category);
            int pw = 220, rowH = PICKER_ROW_H;
            int px = Math.min(this.f_96543_ - pw - 10, centerX + radius + 60), py = 30;
            int ph = Math.min(this.f_96544_ - HUD_MARGIN, (options.size() + 2) * rowH + 24);
            // Close button click.
            if (mx >= px + pw - 16 && mx <= px + pw - 4 && my >= py + 4 && my <= py + 14) {
                pickerOpen = false; return true;
            }
            int listTop = py + 20;
            int listBottom = py + ph - 4;
            int visibleRows = (listBottom - listTop) / rowH;
            int shown = 0;
            // The scroll value used here is the one clamped by the last render.
            for (int row = pickerScroll; row < options.size() + 1 && shown < visibleRows; row++, shown++) {
                int ry = listTop + shown * rowH;
                if (mx >= px && mx <= px + pw && my >= ry && my <= ry + rowH) {
                    // Choosing the clear row sends an empty key for the selected slot.
                    String chosen = row == 0 ? "" : options.get(row - 1);
                    SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.BindSlotPacket(category.ordinal(), selectedSlot, chosen));
                    pickerOpen = false;
                    return true;
                }
            }
            // Any other click is consumed while the picker is open.
            return true;
        }

        // Tab arrows next to the category title.
        if (button == 0 && my >= topY2 && my <= topY2 + 18) {
            if (mx >= centerX - halfTitle2 - 18 && mx <= centerX - halfTitle2 - 2) { cycleCategory(-1); return true; }
            if (mx >= centerX + halfTitle2 + 2 && mx <= centerX + halfTitle2 + 18) { cycleCategory(+1); return true; }
        }

        int panelY = centerY + radius + 50;
        int panelH = 52;

        int panelX = centerX - panelW / 2;
        // This must match the pencil button position used when drawing.
        int editX = panelX + panelW - 24, editY = panelY + panelH / 2 - 8;
        if (button == 0 && mx >= editX && mx <= editX + 16 && my >= editY && my <= editY + 16) {
            // Scroll is reset so the list starts at the clear row.
            pickerOpen = true; pickerScroll = 0; return true;
        }

        // Left-click selects a slot; right-click selects and casts it.
        for (int i = 0; i < 8; i++) {
            int cx = slotX[i], cy = slotY[i];
            // Only the inner cell is tested, not the border ring drawn around it.
            if (mx >= cx - SLOT_SIZE / 2.0 && mx <= cx + SLOT_SIZE / 2.0 && my >= cy - SLOT_SIZE / 2.0 && my <= cy + SLOT_SIZE / 2.0) {
                if (button == 0) {
                    selectedSlot = i;
                    return true;
                } else if (button == 1) {
                    selectedSlot = i;
                    // The right-clicked slot is selected before casting, so the cast uses this
                    // slot.
                    castSlot(i);
                    this.m_7379_(); // close wheel after casting
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    public boolean m_6050_(double mx, double my, double delta) {
        // In picker mode one event moves one row, whatever the size of delta. Clamping happens in
        // renderPicker.
        if (pickerOpen) { pickerScroll -= (int) Math.signum(delta); return true; }
        // One slot per scroll event; scrolling past either end moves to the neighbouring tab.
        int step = delta < 0 ? 1 : -1;
        int nextSlot = selectedSlot + step;
        // Going past slot 8 wraps to slot 1 of the next tab, and going before slot 1 wraps to slot
        // 8 of the previous tab.
        if (nextSlot > 7) { cycleCategory(1); nextSlot = 0; }
        else if (nextSlot < 0) { cycleCategory(-1); nextSlot = 7; }
        selectedSlot = nextSlot;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Q is checked before the picker test, so it closes the wheel even while picking.
        if (keyCode == GLFW.GLFW_KEY_Q) { this.m_7379_(); return true; }
        // While the picker is open, arrows and number keys are passed on instead of switching tabs
        // or casting.
        if (pickerOpen) return super.m_7933_(keyCode, scanCode, modifiers);
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) { cycleCategory(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) { cycleCategory(+1); return true; }
        // Number keys 1-8 (top row or numpad) cast the bound slot of the current category.
        int key = -1;
        // This relies on GLFW's consecutive key codes for 1..8 and for keypad 1..8.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) key = keyCode - GLFW.GLFW_KEY_1;
        else if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_8) key = keyCode - GLFW.GLFW_KEY_KP_1;
        if (key >= 0) {
            selectedSlot = key;
            castSlot(key);
            this.m_7379_(); // close the wheel after casting via keyboard
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private String trimToWidth(String text, int maxWidth) {
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
        String ellipsis = "...";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each step measures the prefix with the ellipsis appended. If not even one character
            // fits, the result is just "...".
            if (this.f_96547_.m_92895_(sb.toString() + c + ellipsis) > maxWidth) break;
            sb.append(c);
        }
        return sb + ellipsis;
    }

    private void cycleCategory(int dir) {
        List<Category> available = visibleCategories();
        int idx = available.indexOf(category);
        if (idx < 0) idx = 0; // current category is not visible; start from the first visible one.
        // floorMod lets -1 wrap to the last tab. TRADITIONAL is never filtered out, so the list is
        // never empty and the modulus is never zero.
        category = available.get(Math.floorMod(idx + dir, available.size()));
        // The picker lists and binds into the current tab, so it is closed when the tab changes.
        pickerOpen = false;
    }

    private List<Category> visibleCategories() {
        List<Category> out = new ArrayList<>();
        for (Category c : Category.values()) {
            if (c == Category.TRIBRID && !isTribrid) continue;
            if (c == Category.TRAVELER && !isTraveler) continue;
            if (c == Category.VAMPIRE && !isVampire) continue;
            out.add(c);
        }
        return out;
    }

    public boolean m_7043_() { return false; }

    // ---------------- Drawing helpers ----------------

    /** Dotted ring made of small squares. */
    private static void drawRing(GuiGraphics gfx, int cx, int cy, int r, int color) {
        // 90 dots give one every 4°.
        int steps = 90;
        for (int i = 0; i < steps; i++) {
            double ang = 2 * Math.PI * i / steps;
            int x = cx + (int) (r * Math.cos(ang));
            int y = cy + (int) (r * Math.sin(ang));
            gfx.m_280509_(x - 1, y - 1, x + 1, y + 1, color);
        }
    }

    /** Simple one-pixel dotted line between a center point and a slot. */
    private static void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
        // 25 points, including both endpoints.
        int steps = 24;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            int x = (int) (x0 + (x1 - x0) * t);
            int y = (int) (y0 + (y1 - y0) * t);
            gfx.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    /** Small filled diamond with an outline. */
    private static void drawDiamond(GuiGraphics gfx, int cx, int cy, int r, int fill, int outline) {
        // Fill via horizontal scanlines.
        for (int dy = -r; dy <= r; dy++) {
            // The width shrinks by one per row away from the middle. The top and bottom rows (dy =
            // ±r) have zero width, so only the outline marks the tips.
            int w = r - Math.abs(dy);
            gfx.m_280509_(cx - w, cy + dy, cx + w, cy + dy + 1, fill);
        }
        // Outline by plotting the four edges.
        for (int i = 0; i <= r; i++) {
            // top-left / top-right edges
            gfx.m_280509_(cx - i, cy - r + i, cx - i + 1, cy - r + i + 1, outline);
            gfx.m_280509_(cx + i, cy - r + i, cx + i + 1, cy - r + i + 1, outline);
            // bottom-left / bottom-right edges
            gfx.m_280509_(cx - i, cy + r - i, cx - i + 1, cy + r - i + 1, outline);
            gfx.m_280509_(cx + i, cy + r - i, cx + i + 1, cy + r - i + 1, outline);
        }
    }
}
