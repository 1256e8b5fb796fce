// Stand-in for Minecraft's SystemToast (host, not rebuilt): a titled notice kept by the toast component.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    public final SystemToastIds id;
    public final Component title;
    public final Component message;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        toasts.shown.removeIf(t -> t.id == id);
        toasts.shown.add(new SystemToast(id, title, message));
    }

    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }
}
