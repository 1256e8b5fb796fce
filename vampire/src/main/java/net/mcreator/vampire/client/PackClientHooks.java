/*
 * Client-side receivers for werewolf pack packets. Each one stores the latest packet in a public
 * static field, then opens, refreshes or closes the matching screen.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.client.screen.PackDuelScreen;
import net.mcreator.vampire.client.screen.WerewolfPackScreen;
import net.mcreator.vampire.eventhandlers.WerewolfPackSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

public class PackClientHooks {
    public static WerewolfPackSystem.StatePacket state = null;
    public static WerewolfPackSystem.DuelStatePacket duel = null;
    /**
     * This holds the key of the last invite seen, so a toast shows once per distinct sender and
     * pack pair; an empty sender resets it, so the same invite sent again later toasts again.
     */
    private static String lastInviteKey = "";

    public static void onState(WerewolfPackSystem.StatePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        String key = p.inviteFrom.isEmpty() ? "" : p.inviteFrom + "|" + p.invitePack;
        boolean newInvite = !key.isEmpty() && !key.equals(lastInviteKey);
        lastInviteKey = key;
        state = p;
        if (newInvite)
            SystemToast.m_94855_(mc.m_91300_(), SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                    Component.m_237113_("Pack invite"),
                    Component.m_237113_(p.inviteFrom + " invited you to " + p.invitePack));
        // When the packet is open, a WerewolfPackScreen already held in f_91080_ is refreshed, and
        // otherwise a new one built with focusShare is passed to m_91152_. When it is not open, an
        // existing one is only refreshed and nothing new is opened.
        if (p.open) {
            if (mc.f_91080_ instanceof WerewolfPackScreen s)
                s.onStateChanged();
            else
                mc.m_91152_(new WerewolfPackScreen(p.focusShare));
        } else if (mc.f_91080_ instanceof WerewolfPackScreen s)
            s.onStateChanged();
    }

    public static void onDuel(WerewolfPackSystem.DuelStatePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // An inactive duel clears the stored state and passes null to m_91152_, but only if a
        // PackDuelScreen is current.
        if (!p.active) {
            duel = null;
            if (mc.f_91080_ instanceof PackDuelScreen)
                mc.m_91152_(null);
            return;
        }
        duel = p;
        // An active packet replaces the stored data and creates a PackDuelScreen only when none is
        // current, so repeated updates do not rebuild it.
        if (!(mc.f_91080_ instanceof PackDuelScreen))
            mc.m_91152_(new PackDuelScreen());
    }
}
