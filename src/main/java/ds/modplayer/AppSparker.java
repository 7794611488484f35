package ds.modplayer;

import ds.modplayer.instance.InstanceSocket;

/**
 * Shows the splash screen and then loads the player's main class.
 */
public class AppSparker {

    public static void main(String args[]) {
        /* checks if there is a player window already open. If not, show the splash & load the player. */
        if (!InstanceSocket.instanceExists(args)) {
            // Shown only when no other player instance answers; removed after the player's main
            // has been invoked.
            SplashWindow.splash(AppSparker.class.getResource("img/splash.png"));
            SplashWindow.invokeMain("ds.modplayer.ModPlayer", args);
            SplashWindow.disposeSplash();
        }
    }
}
