// Stand-in for Minecraft's ResourceLocationException (host, not rebuilt): an id that breaks the namespace:path rules.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
