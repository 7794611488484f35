package ds.desktop.notify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Small messages shown at the lower right corner of the desktop.
 */
public class DesktopNotify {

    /**
     * shows a message for a while
     *
     * @param type kind of message; the icon given stands for it
     * @param action action for a click on the message; none is taken
     * @param time milliseconds before the message goes away
     */
    public static void showDesktopMessage(String title, String message, int type, Image icon, ActionListener action, int time) {
        final JWindow window = new JWindow();
        JPanel panel = new JPanel(new BorderLayout(8, 2));
        panel.setBackground(new Color(40, 40, 40));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(74, 190, 247)),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        JLabel labTitle = new JLabel(title);
        labTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
        labTitle.setForeground(new Color(250, 250, 250));
        JLabel labMessage = new JLabel(message);
        labMessage.setFont(new Font("Tahoma", Font.PLAIN, 11));
        labMessage.setForeground(new Color(200, 200, 200));
        panel.add(new JLabel(new ImageIcon(icon)), BorderLayout.WEST);
        panel.add(labTitle, BorderLayout.NORTH);
        panel.add(labMessage, BorderLayout.CENTER);
        window.setContentPane(panel);
        window.pack();
        window.setSize(Math.max(window.getWidth(), 250), window.getHeight());
        //lower right corner of the screen
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        window.setLocation(screen.x + screen.width - window.getWidth() - 10, screen.y + screen.height - window.getHeight() - 10);
        window.setAlwaysOnTop(true);
        window.setVisible(true);
        Timer timer = new Timer(time, e -> window.dispose());
        timer.setRepeats(false);
        timer.start();
    }
}
