package ysj.main;

/**
 * The activity SDKActivity starts and the manifest declares: the game host itself.
 */
public class MainActivity extends GameActivity {
}
