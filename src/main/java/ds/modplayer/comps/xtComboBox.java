package ds.modplayer.comps;

import java.awt.Color;

import javax.swing.JComboBox;

/**
 * combo box in the player's colours
 *
 */
public class xtComboBox extends JComboBox {

    /**
     * constructs a xtComboBox
     */
    public xtComboBox() {
        setBackground(new Color(60, 60, 60));
        setForeground(new Color(250, 250, 250));
    }
}
