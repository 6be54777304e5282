package app.callback;

/**
 * Listener that RuneCollectionScreen hands to its rune detail panel when a rune is chosen; the
 * panel keeps it, and its callers give it no members to call.
 */
public interface ConfirmCallback {
}
