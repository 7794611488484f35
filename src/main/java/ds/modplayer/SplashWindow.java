package ds.modplayer;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Undecorated window that shows the splash image while the player loads.
 */
public class SplashWindow {

    static JWindow window;

    /** shows the image centred on the screen */
    public static void splash(URL image) {
        window = new JWindow();
        window.getContentPane().add(new JLabel(new ImageIcon(image)));
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    /** calls the main method of that class */
    public static void invokeMain(String className, String[] args) {
        try {
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Exception ex) {
            throw new InternalError("Failed to invoke main method: " + ex);
        }
    }

    /** closes the splash window */
    public static void disposeSplash() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
