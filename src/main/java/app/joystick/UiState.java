package app.joystick;

/**
 * Global switch between the extended touch area (true) and the pointer-relative drag mode (false).
 */
public class UiState {
    public static boolean enabled;
}
