package app.joystick;

/**
 * Global switch between the extended touch area (true) and the joystick's own box (false); in both
 * modes a drag is measured from where the press started.
 */
public class UiState {
    public static boolean enabled;
}
