/*
 * Client-side dialog for trading with a witch, talking with her and taking quests from her. The
 * server sends a WitchState snapshot to receive, which either refreshes the open screen for the
 * same witch or opens a new one. applyState turns the server's event string into a pair of
 * dialogue lines. rebuild then lays out the tab, shop, quest and leave buttons from that snapshot.
 * Shop and quest buttons send WitchActionPacket action strings such as "BUY:<index>" or
 * "ACCEPT:<id>" to the server, and the next snapshot comes back through receive. Talk-tab topics
 * change only the local dialogue, and closing the screen sends "CLOSE".
 */
package net.mcreator.vampire.client;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import net.mcreator.vampire.eventhandlers.WitchInteractionSystem;
import net.mcreator.vampire.eventhandlers.WitchInteractionSystem.ObjRow;
import net.mcreator.vampire.eventhandlers.WitchInteractionSystem.QuestRow;
import net.mcreator.vampire.eventhandlers.WitchInteractionSystem.ShopRow;
import net.mcreator.vampire.eventhandlers.WitchInteractionSystem.WitchActionPacket;
import net.mcreator.vampire.eventhandlers.WitchInteractionSystem.WitchState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public class WitchScreen extends Screen {

	/**
	 * Latest server snapshot. applyState replaces it as a whole; every button, label and panel
	 * reads from it.
	 */
	private WitchState st;

	// Tabs
	private static final int TAB_TALK=0, TAB_SHOP=1, TAB_QUESTS=2;
	/**
	 * Holds one of the tab constants. Render also uses it to place the underline at x offset
	 * activeTab*(80+3), matching the tab buttons.
	 */
	private int activeTab = 1; // open on shop
	/**
	 * Index into st.quests(). selectTab resets it to 0 and applyState clamps it when the list
	 * shrinks.
	 */
	private int selectedQuest = 0;

	// Dialogue state (local to this screen instance)
	private String playerLine = "";
	/**
	 * Text shown in the two speech bubbles. It is set by the constructor, applyState, selectTab
	 * and doTalk, and it starts fresh whenever a new screen instance is created.
	 */
	private String witchLine  = "";

	/**
	 * Fixed panel size. gx and gy centre it in init; for example a 427x240 screen gives
	 * gx=(427-390)/2=18 and gy=(240-250)/2=-5.
	 */
	private static final int W=390, H=250;
	private int gx, gy;

	/**
	 * Shared by pick for every random line choice.
	 */
	private static final Random RNG = new Random();

	/**
	 * Only receive creates screens. The opening lines are set here, before init builds any
	 * widgets.
	 */
	private WitchScreen(WitchState s) {
		super(Component.m_237113_("Witch"));
		this.st = s;
		this.playerLine = "*You approach the witch.*";
		this.witchLine  = pick(greetLines());
	}

	/**
	 * If the open screen shows the same witch UUID, it keeps its tab, quest selection and dialogue
	 * and only takes the new state. Otherwise a fresh screen opens on the shop tab with a
	 * greeting.
	 */
	public static void receive(WitchState s) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91080_ instanceof WitchScreen ws
				&& ws.st.witchUuid().equals(s.witchUuid()))
			ws.applyState(s);
		else
			mc.m_91152_(new WitchScreen(s));
	}

	/** Called when the server sends updated state (buy result, quest update, etc.) */
	private void applyState(WitchState s) {
		// Clamp example: with selectedQuest 2 and a new list of 2 quests, it becomes 1. An empty
		// list gives 0, which the quest-tab guards then skip.
		this.st = s;
		if (selectedQuest >= s.quests().size())
			selectedQuest = Math.max(0, s.quests().size() - 1);

		// Derive a witch-voice response from the event
		switch (s.event()) {
			case "BOUGHT"    -> { playerLine = "I'll take it.";
				witchLine = pick(new String[]{
						"A fine choice. Mind how you use it.",
						"Pleasure doing business, dear.",
						"Hm. Good taste. Rare, in your kind.",
						"Wrap it well. Some things bite."}); }
			case "POOR"      -> { playerLine = "I'll take it.";
				witchLine = pick(new String[]{
						"Not enough emeralds, dear. Come back with a fuller purse.",
						"My cauldron doesn't run on promises.",
						"Emeralds. Actual ones. Try again."}); }
			case "LOCKED"    -> { playerLine = "How much for that?";
				witchLine = pick(new String[]{
						"That isn't for sale. Not to you. Not yet. Prove yourself \u2014 take a quest.",
						"Emeralds alone won't buy that. Earn it.",
						"Some things must be earned in blood, not coin."}); }
			case "SOLD"      -> { playerLine = "Is it still available?";
				witchLine = pick(new String[]{
						"Gone. Come back when the stock turns over.",
						"Already sold. My shelves refill in a few hours."}); }
			case "ACCEPTED"  -> { playerLine = "I'll do it.";
				witchLine = pick(new String[]{
						"Good. Don't die out there. It's terribly inconvenient.",
						"Come back when it's done. I'll be here.",
						"Hm. Better you than me."}); }
			case "TURNED"    -> { playerLine = "It's done.";
				witchLine = pick(new String[]{
						"Well done. Truly. I had my doubts.",
						"The night is quieter. Good work.",
						"Here. You've earned it."}); }
			case "ABANDONED" -> { playerLine = "Forget it. I'm done.";
				witchLine = "Cowardice is a fine survival strategy. Ask me again later."; }
			case "FULL"      -> { playerLine = "I'd like another quest.";
				witchLine = "You're already carrying 3. Finish something first."; }
			case "ALREADY"   -> { playerLine = "I'd like that quest.";
				witchLine = "You've already earned it. Go and BUY the thing."; }
			case "REJECT"    -> {
				witchLine = "Hm? Not now."; }
		}
		// Rebuilds so that sold-out rows, quest tags and the quest action button reflect the new
		// snapshot.
		rebuild();
	}

	@Override
	protected void m_7856_() {
		// Centres the panel using the screen's current width and height.
		gx = (f_96543_-W)/2; gy = (f_96544_-H)/2;
		// Init can run again for the same instance, so rebuilding here repositions every widget
		// around the new gx and gy.
		rebuild();
	}

	// ── Tab refresh ───────────────────────────────────────────────────────────

	private void selectTab(int tab) {
		activeTab     = tab;
		// Resets even when the same tab is clicked again, so the first quest becomes selected.
		selectedQuest = 0;

		// Reset dialogue to fresh-conversation state when switching tabs
		switch (tab) {
			case TAB_TALK -> {
				playerLine = "*You sit down across from the witch.*";
				witchLine  = pick(greetLines());
			}
			case TAB_SHOP -> {
				playerLine = "What have you got for sale?";
				witchLine  = "Stock turns over every few hours. Rarer things need proof of worth, not just emeralds.";
			}
			case TAB_QUESTS -> {
				playerLine = "Is there any work for me?";
				// Reads the current snapshot, so the reply reflects the quest list as last
				// received.
				witchLine  = st.quests().isEmpty()
						? "Nothing today. Check back later."
						: "Take your pick. Accepted work follows you to any witch.";
			}
		}
		rebuild();
	}

	// ── Person name ───────────────────────────────────────────────────────────

	/** First word of the witch's name, used for speech labels. */
	private String firstName() {
		// Example: "X Y" gives "X". A name with no space, or one starting with a space (index 0),
		// is returned whole.
		String full = st.witchName();
		int sp = full.indexOf(' ');
		return sp > 0 ? full.substring(0, sp) : full;
	}

	// ── Widgets ───────────────────────────────────────────────────────────────

	private void rebuild() {
		// Every tab switch, state update and quest click comes through here, so the widget list is
		// cleared and rebuilt from scratch rather than patched.
		this.m_169413_();

		// Tab buttons
		int tw = 80, ty = gy + 14;
		String[] tabs = {"Talk", "Shop", "Quests"};
		// Tab i sits at gx+10+i*83, the same x that render uses for the underline.
		for (int i = 0; i < 3; i++) {
			final int ti = i;
			m_142416_(Button.m_253074_(Component.m_237113_(tabs[i]),
							b -> selectTab(ti))
					.m_252987_(gx + 10 + i*(tw+3), ty, tw, 18).m_253136_());
		}

		int bx = gx + 10, by = gy + 40, bw = 210;

		if (activeTab == TAB_TALK) {
			// ── Talk tab: conversation topic buttons ──────────────────────────
			String[][] base = {
					{"Greet her",               "T_GREET"},
					{"Ask about her shop",      "T_SHOP"},
					{"Ask about her craft",     "T_CRAFT"},
					{"Ask what she makes of you","T_OPINION"},
			};
			// Add ring topic only if there are rings to sell
			String[][] opts = st.rings() != 0
					? Stream.concat(
					Arrays.stream(base),
					Stream.of((Object) new String[]{"Ask about the rings","T_RING"})
			).toArray(String[][]::new)
					: base;

			// Topic buttons are stacked 22 px apart; each one calls doTalk with its action code
			// and contacts no server.
			for (int i = 0; i < opts.length; i++) {
				final String act = opts[i][1];
				m_142416_(Button.m_253074_(Component.m_237113_(opts[i][0]),
								b -> doTalk(act))
						.m_252987_(bx, by + i*22, bw, 18).m_253136_());
			}
		}
		else if (activeTab == TAB_SHOP) {
			// ── Shop tab: item rows ───────────────────────────────────────────
			for (int i = 0; i < st.shop().size() && i < 10; i++) {
				// The row's position in st.shop() is sent as "BUY:idx", so it refers to the list
				// as it stood when the buttons were built.
				final int idx = i;
				ShopRow r = st.shop().get(i);
				String name = displayName(r);
				// Sold out takes priority. Otherwise gated rows show [Ready] when unlocked and
				// [Quest] when not, and ungated rows get no tag.
				String tag  = r.soldOut() ? " §8[Sold]"
						: r.gated() ? (r.unlocked() ? " §a[Ready]" : " §6[Quest]") : "";
				// The five leading spaces leave room for the item icon that render draws at bx+2.
				// Example: count 4, price 12 gives "4x <name> §e12E"; a count of 1 shows no
				// prefix.
				String label = "     " + (r.soldOut() ? "§8" : "§f")
						+ (r.count() > 1 ? r.count()+"x " : "") + name
						+ " §e" + r.price() + "E" + tag;

				Button btn = Button.m_253074_(Component.m_237113_(label), b ->
								WitchInteractionSystem.CHANNEL.sendToServer(
										new WitchActionPacket("BUY:"+idx, st.witchUuid())))
						.m_252987_(bx, by + i*20, bw, 18).m_253136_();
				// Sold-out rows stay visible but cannot be clicked.
				btn.f_93623_ = !r.soldOut();
				m_142416_(btn);
			}
		}
		else {
			// ── Quests tab: quest list + action ──────────────────────────────
			for (int i = 0; i < st.quests().size() && i < 9; i++) {
				final int qi = i;
				QuestRow q = st.quests().get(i);
				String tag = switch (q.status()) {
					case 1   -> " §e[Active]";
					case 2   -> " §a[Turn in!]";
					default  -> " §7[New]";
				};
				// Selecting a quest only redraws locally; it sends nothing to the server.
				Button btn = Button.m_253074_(Component.m_237113_(
										(qi==selectedQuest ? "§b> §f" : "§f")+q.title()+tag),
								b -> { selectedQuest=qi; rebuild(); })
						.m_252987_(bx, by + i*20, bw, 18).m_253136_();
				m_142416_(btn);
			}

			// Guards against an empty list or an out-of-range selection before reading the quest.
			if (!st.quests().isEmpty() && selectedQuest < st.quests().size()) {
				QuestRow q = st.quests().get(selectedQuest);
				String lbl; String act;
				// Status 1 (active) offers abandon, status 2 offers turn-in, and any other status
				// offers accept. These actions send the quest id, while purchases send the row
				// index.
				switch (q.status()) {
					case 1  -> { lbl="Abandon quest"; act="ABANDON:"+q.id(); }
					case 2  -> { lbl="§aTurn in quest"; act="TURNIN:"+q.id(); }
					default -> { lbl="Accept quest";  act="ACCEPT:"+q.id(); }
				}
				final String fact = act;
				m_142416_(Button.m_253074_(Component.m_237113_(lbl), b ->
								WitchInteractionSystem.CHANNEL.sendToServer(
										new WitchActionPacket(fact, st.witchUuid())))
						.m_252987_(gx+10, gy+H-22, 120, 16).m_253136_());
			}
		}

		// Leave button — always present
		m_142416_(Button.m_253074_(Component.m_237113_("Leave"), b -> m_7379_())
				.m_252987_(gx+W-76, gy+H-22, 66, 16).m_253136_());
	}

	// ── Item helpers ──────────────────────────────────────────────────────────

	private String displayName(ShopRow r) {
		// Falls back to the row's key when the id is not registered or resolves to air.
		Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r.itemId()));
		if (it == null || it == Items.f_41852_) return r.key();
		return new ItemStack(it).m_41786_().getString();
	}

	private ItemStack iconFor(ShopRow r) {
		Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r.itemId()));
		// An empty stack tells render to skip this row's icon. The count is raised to at least 1
		// so that rows with zero or negative counts still show an item.
		if (it == null || it == Items.f_41852_) return ItemStack.f_41583_;
		return new ItemStack(it, Math.max(1, r.count()));
	}

	/**
	 * Sums emerald stack sizes across the local player's inventory list, returning 0 when there is
	 * no player. Render calls it on every frame.
	 */
	private static int emeralds() {
		LocalPlayer pl = Minecraft.m_91087_().f_91074_;
		if (pl == null) return 0;
		int c=0;
		for (ItemStack s : pl.m_150109_().f_35974_)
			if (s.m_150930_(Items.f_42616_)) c+=s.m_41613_();
		return c;
	}

	// ── Talk dialogue ─────────────────────────────────────────────────────────

	private void doTalk(String act) {
		// The name is used only by one crafting line. An unknown action code leaves both lines
		// unchanged.
		String n = firstName();
		switch (act) {
			case "T_GREET" -> {
				playerLine = pick(new String[]{
						"Good evening. I hope I'm not intruding.",
						"Hello there. May I sit a moment?",
						"Greetings. I heard you were the one to see."});
				witchLine  = pick(greetLines());
			}
			case "T_SHOP" -> {
				playerLine = "How does your stock work?";
				witchLine  = pick(new String[]{
						"My shelves turn over every few hours. What I have today, I may not have tomorrow.",
						"Common things, emeralds will buy. The rare ones I hand only to those who've proved themselves.",
						"The grimoire is always on my shelf. Whether it's yours to hold is another question.",
						"Once in a long while I come across a Traveler's blade. Don't get your hopes up."});
			}
			case "T_CRAFT" -> {
				playerLine = "How do you make your potions?";
				witchLine  = pick(new String[]{
						"Patience, mostly. And a great many spider eyes.",
						"Nether wart for the base. The rest is instinct and a steady hand.",
						"Never brew angry. The cauldron can tell.",
						n + " never reveals her recipes. But I'll say this: moonlight helps."});
			}
			case "T_OPINION" -> {
				playerLine = "What do you make of me?";
				witchLine  = pick(opinionLines());
			}
			case "T_RING" -> {
				playerLine = "I heard you sell rings that ease my... condition.";
				// Bit 0 selects the daylight ring and bit 1 the moonlight ring. Example: mask 3
				// gives the line about both rings, 1 gives daylight, and 2 gives moonlight. A
				// nonzero mask with bit 0 clear always gets the moonlight line.
				boolean v = (st.rings() & 0x01) != 0;
				boolean w = (st.rings() & 0x02) != 0;
				witchLine = v && w
						? "A daylight ring for the sun, a moonlight ring for the moon. Take both trials and earn them."
						: v
						? "The Daylight Ring lets your kind walk in the sun. It isn't free. Take my trial, then buy it."
						: "The Moonlight Ring keeps the wolf leashed. Not for coin alone. Do the trial, then buy it.";
			}
		}
	}

	private String[] greetLines() {
		String n = firstName();
		// Kin codes 0, 1, 3, 4 and 5 have their own lines, and every other value, 2 included,
		// falls to the default. opinionLines, the border colour and the kin label in render use
		// the same mapping.
		return switch (st.kin()) {
			case 0 -> new String[]{ // SIPHONER
					"A siphoner. Most covens would chase you out. I've never cared for most covens.",
					"You feed on magic. I'll allow it \u2014 as long as it isn't mine.",
					"I know what you are. Sit. I'm " + n + ".",
					"Siphoner. Hm. You carry yourself well. I'm " + n + " \u2014 what do you need?"};
			case 1 -> new String[]{ // BLOODLINE
					"Witch blood, even quiet, still sings. Welcome. I'm " + n + ".",
					"Ah. One of ours. Even suppressed, I can feel it. I'm " + n + ".",
					"The bloodline knows its own. Sit, sit. I'm " + n + ".",
					"You carry the old blood. The spirits haven't forgotten you."};
			case 3 -> new String[]{ // VAMPIRE
					"A vampire in my doorway. Sit. Mind the garlic. I'm " + n + ".",
					"You smell of old blood and older nights. I don't bite, and I hope you don't either. I'm " + n + ".",
					"The sun still hurts, doesn't it? Come in. I may have something for that."};
			case 4 -> new String[]{ // WEREWOLF
					"Wolf. I can smell the moon on you. Sit down. I'm " + n + ".",
					"You've the look of someone who dreads the full moon. Come in. I've heard that tale before.",
					"Easy now. No claws at my table. I'm " + n + "."};
			case 5 -> new String[]{ // VW
					"Fang and claw both. You must be exhausted. Sit. I'm " + n + ".",
					"Sun curses you, moon curses you. I might have something for each."};
			default -> new String[]{ // BOTH
					"Bloodline AND siphon? What a peculiar creature. I'm " + n + ".",
					"You are two things at once. That takes a kind of courage. Welcome.",
					"I don't know whether to bless you or be wary. Both, I suppose. I'm " + n + "."};
		};
	}

	private String[] opinionLines() {
		String n = firstName();
		return switch (st.kin()) {
			case 0 -> new String[]{
					"You take what isn't yours. Usually I'd hex you. Today, I'll sell you a ring.",
					"A siphoner is a thief with good manners. You'll do.",
					"Whatever the coven says \u2014 you're a survivor. I respect that."};
			case 1 -> new String[]{
					"You gave up magic for something colder. I won't pretend to understand. I won't judge, either.",
					"Your blood remembers even if you don't. That counts for something with me.",
					"The ancestors are silent for you now. I'm still listening, if you ever want to hear them."};
			case 3 -> new String[]{
					"You walk in the night because the day burns you. I know a way around that, for a price.",
					"Immortal and chained to the dark. I've sold stranger cures to stranger customers."};
			case 4 -> new String[]{
					"The moon takes your will once a month. There's a trinket that takes it back.",
					"Wolves don't scare me. Wolves who can't control themselves do. Let me help you with that."};
			case 5 -> new String[]{
					"Two curses, two rings. I can do both, if you can do the work."};
			default -> new String[]{
					"Half of you remembers. Half of you takes. It's a fascinating mess.",
					"I've met three of your kind in my whole life. All of them are dead. Try not to join them.",
					n + " has an opinion on everything. On you? Curiosity, mostly."};
		};
	}

	// ── Rendering ─────────────────────────────────────────────────────────────

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		// The background is drawn first so the panels paint over it.
		this.m_280273_(g);

		// The colour chosen by kin is used for both the outer border and the info-panel border.
		int kinColor = switch (st.kin()) {
			case 0  -> 0xFF880033;
			case 1  -> 0xFF442288;
			case 3  -> 0xFF8B0000;
			case 4  -> 0xFF664422;
			case 5  -> 0xFFAA7700;
			default -> 0xFF884488;
		};

		// Colours are ARGB; C_BG and C_HI are partly transparent.
		int C_BG=0xEE0A0810, C_DIV=0xFFAA44CC, C_HI=0xAA0A0018;
		int border = kinColor;

		// ── Outer panel ───────────────────────────────────────────────────────
		g.m_280509_(gx, gy, gx+W, gy+H, C_BG);
		border(g, gx, gy, W, H, border);

		// ── Header ────────────────────────────────────────────────────────────
		g.m_280509_(gx, gy, gx+W, gy+12, 0xBB000000);
		// Draws the witch's full name centred in the 12 px header strip.
		g.m_280137_(f_96547_, "§d"+st.witchName(), gx+W/2, gy+2, 0xFFDDFF);

		// ── Tab underline ─────────────────────────────────────────────────────
		int tw=80;
		// Draws a 1 px underline under the active tab's button.
		g.m_280509_(gx+10+activeTab*(tw+3), gy+32, gx+10+activeTab*(tw+3)+tw, gy+33, C_DIV);

		// ── Upper right: PLAYER bubble ────────────────────────────────────────
		int rx=gx+228, rw=152;
		g.m_280509_(rx, gy+38, rx+rw, gy+86, 0xBB0E1022);
		border(g, rx, gy+38, rw, 48, 0xFF334466);
		g.m_280488_(f_96547_, "§bYou:", rx+4, gy+42, 0x99BBFF);
		// Shows at most 3 wrapped lines, and anything past that is not drawn. The witch bubble
		// below allows 4.
		drawWrapped(g, "§f"+playerLine, rx+4, gy+53, rw-8, 3);

		// ── Lower right: WITCH bubble ─────────────────────────────────────────
		g.m_280509_(rx, gy+90, rx+rw, gy+148, 0xBB120A1A);
		border(g, rx, gy+90, rw, 58, 0xFF663388);
		g.m_280488_(f_96547_, "§d"+firstName()+":", rx+4, gy+94, 0xDD99FF);
		drawWrapped(g, "§7"+witchLine, rx+4, gy+105, rw-8, 4);

		// ── Contextual info panel ─────────────────────────────────────────────
		int iy=gy+152, ih=74;
		g.m_280509_(rx, iy, rx+rw, iy+ih, C_HI);
		border(g, rx, iy, rw, ih, border);

		if (activeTab == TAB_TALK) {
			// Show what kin the witch believes the player is
			String kinText = switch (st.kin()) {
				case 0 -> "Siphoner";
				case 1 -> "Bloodline Witch";
				case 3 -> "Vampire";
				case 4 -> "Werewolf";
				case 5 -> "Vampire \u00b7 Werewolf";
				default-> "Siphoner \u00b7 Bloodline";
			};
			g.m_280137_(f_96547_, "§dKnown to witches as", rx+rw/2, iy+8, 0xFFEEFF);
			g.m_280137_(f_96547_, "§f"+kinText, rx+rw/2, iy+22, 0xFFFFFF);
			g.m_280137_(f_96547_, "§8Witches will not attack you.", rx+rw/2, iy+42, 0x887799);
		}
		else if (activeTab == TAB_SHOP) {
			// Emerald balance + refresh timer
			g.m_280488_(f_96547_, "§aYour emeralds: §f"+emeralds(), rx+6, iy+8, 0xFFFFFF);
			// Example: 5025 seconds shows "1h 23m" (5025/3600=1, 1425/60=23); leftover seconds are
			// not shown.
			int secs = st.refreshSecs();
			g.m_280488_(f_96547_, "§7Stock changes in:", rx+6, iy+24, 0xAAAAAA);
			g.m_280488_(f_96547_, "§f"+(secs/3600)+"h "+((secs%3600)/60)+"m", rx+6, iy+36, 0xFFFFFF);
			g.m_280488_(f_96547_, "§6[Quest]§7 = needs a quest first", rx+6, iy+54, 0xAAAAAA);
		}
		else {
			// Quest detail
			if (!st.quests().isEmpty() && selectedQuest < st.quests().size()) {
				QuestRow q = st.quests().get(selectedQuest);
				drawWrapped(g, "§7"+q.desc(), rx+4, iy+4, rw-8, 3);
				// Objectives below desc
				int oy = iy+36;
				for (ObjRow o : q.objs()) {
					// An objective counts as done, and turns green, once progress reaches its
					// required count.
					boolean done = o.progress() >= o.count();
					g.m_280488_(f_96547_,
							(done?"§a":"§f")+o.label()+" §e"+o.progress()+"/"+o.count(),
							rx+6, oy, 0xFFFFFF);
					oy += 10;
				}
				// A quest with no emerald reward is shown as one that unlocks a gated shop row.
				if (q.reward() > 0)
					g.m_280488_(f_96547_, "§aReward: "+q.reward()+" emeralds", rx+6, iy+ih-12, 0xFFFFFF);
				else
					g.m_280488_(f_96547_, "§6Unlocks a shop purchase", rx+6, iy+ih-12, 0xFFFFFF);
			} else {
				g.m_280137_(f_96547_, "§8No quests available.", rx+rw/2, iy+30, 0x777777);
			}
		}

		// Widgets are drawn after the panels so buttons sit on top, and the icons after that so
		// they appear over the button labels.
		super.m_88315_(g, mx, my, pt);

		// ── Item icons on shop tab ────────────────────────────────────────────
		if (activeTab == TAB_SHOP) {
			// Must match rebuild's shop row geometry (x gx+10, y gy+40, 20 px step, 10 rows) or
			// the icons would sit off their buttons.
			int bx=gx+10, by=gy+40;
			for (int i = 0; i < st.shop().size() && i < 10; i++) {
				ItemStack icon = iconFor(st.shop().get(i));
				if (!icon.m_41619_()) {
					g.m_280480_(icon, bx+2, by+i*20+1);
					// Hovering anywhere in the 210x18 row shows that item's tooltip at the mouse.
					if (mx>=bx && mx<=bx+210 && my>=by+i*20 && my<=by+i*20+18)
						g.m_280153_(f_96547_, icon, mx, my);
				}
			}
		}
	}

	/**
	 * Draws four 1 px rectangles along the inside edges of the given box.
	 */
	private void border(GuiGraphics g, int x, int y, int w, int h, int c) {
		g.m_280509_(x, y,     x+w, y+1,   c); g.m_280509_(x, y+h-1, x+w, y+h, c);
		g.m_280509_(x, y,     x+1, y+h,   c); g.m_280509_(x+w-1, y, x+w, y+h, c);
	}

	private void drawWrapped(GuiGraphics g, String text, int x, int y, int maxW, int maxLines) {
		List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(text), maxW);
		for (int i=0; i<Math.min(lines.size(), maxLines); i++)
			g.m_280648_(f_96547_, lines.get(i), x, y+i*10, 0xDDDDDD);
	}

	/**
	 * Every array passed in here has at least one entry; an empty one would make nextInt throw.
	 */
	private static String pick(String[] arr) { return arr[RNG.nextInt(arr.length)]; }

	@Override
	public void m_7379_() {
		// The server is told before the screen closes; both Leave and any other close route pass
		// through here.
		WitchInteractionSystem.CHANNEL.sendToServer(
				new WitchActionPacket("CLOSE", st.witchUuid()));
		super.m_7379_();
	}

	/**
	 * Returning false here keeps the screen from being treated as a pause screen.
	 */
	@Override
	public boolean m_7043_() { return false; }
}
