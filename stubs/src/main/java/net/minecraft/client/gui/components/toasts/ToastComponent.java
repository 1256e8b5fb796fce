// Stand-in for Minecraft's ToastComponent (host, not rebuilt): keeps the toasts shown, in order.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    public final List<SystemToast> shown = new ArrayList<>();
}
