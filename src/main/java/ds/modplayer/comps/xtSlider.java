package ds.modplayer.comps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * class for a slider of float
 *
 */
public class xtSlider extends JPanel {

    /*
     * variables
     */
    ArrayList<ChangeListener> changeListeners = new ArrayList<>();
    /**
     * Defaults give a range of 0 to 100 with the value in the middle.
     */
    float value = 50;
    float minimum = 0;
    float maximum = 100;
    /**
     * Last pointer position, or -1 when the pointer is outside the panel.
     */
    int mx = -1, my = -1;
    /**
     * Cleared on enter and exit, so a drag that leaves the panel stops changing the value.
     */
    boolean mouseDown = false;

    /**
     * constructs a slider
     */
    public xtSlider() {
        //prepare base component
        super();
        //listeners
        prepareListeners();
    }

    /**
     * constructs a slider
     *
     * @param maximum the maximum value of the slider
     * @param minimum the minimum value of the slider
     * @param value the initial value of the slider
     */
    public xtSlider(float maximum, float minimum, float value) {
        //construct component
        this();
        //pass parameters
        this.maximum = maximum;
        // Parameter order is maximum first. Values are stored as given, and value is not clamped
        // to the range.
        this.minimum = minimum;
        this.value = value;
    }

    //------------------------------------------------------------------
    // private
    //------------------------------------------------------------------
    private void prepareListeners() {
        //mouse input
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                mouseDown = false;
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                mouseDown = false;
            }

            // Arrives only because the same adapter is also added as a motion listener.
            @Override
            public void mouseDragged(MouseEvent evt) {
                mouseDown = true;
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                mouseDown = true;
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                mouseDown = false;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    //------------------------------------------------------------------
    // public
    //------------------------------------------------------------------
    /**
     * adds a change listener
     *
     * @param listener listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * removes a change listener
     *
     * @param listener listener to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * returns the value set to the slider
     *
     * @return value of the slider
     */
    public float getValue() {
        return value;
    }

    /**
     * sets the value to the slider
     *
     * @param value value to set
     */
    public void setValue(float value) {
        // Stores without clamping and without firing change events; only a drag fires them.
        this.value = value;
    }

    /**
     * returns the minimum value set to the slider
     *
     * @return minimum value of the slider
     */
    public float getMinimum() {
        return minimum;
    }

    /**
     * sets the minimum value to the slider
     *
     * @param minimum minimum value set
     */
    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    /**
     * returns the maximum value set to the slider
     *
     * @return maximum value of the slider
     */
    public float getMaximum() {
        return maximum;
    }

    /**
     * sets the maximum value to the slider
     *
     * @param maximum maximum value set
     */
    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    @Override
    public void paintComponent(Graphics rd) {
        //antialiasing
        if (rd instanceof Graphics2D) {
            ((Graphics2D) rd).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        //check mouse
        Point p = getMousePosition(true);
        if (p == null) {
            mx = my = -1;
        } else {
            mx = p.x;
            my = p.y;
        }
        //clip area
        int clipX = 0;
        int clipY = 0;
        int clipW = getWidth();
        int clipH = getHeight();
        //slider position
        int slidePos = (int) ((value - minimum) / (maximum - minimum) * (clipW - 10));
        //paint background
        rd.setFont(getFont());
        rd.setColor(getParent().getBackground());
        rd.fillRect(clipX, clipY, clipW, clipH);
        rd.setColor(new Color(60, 60, 60));
        rd.fillRoundRect(5, 5, clipW - 10, clipH - 10, 8, 8);
        rd.setColor(isEnabled() ? new Color(74, 190, 247) : new Color(150, 150, 160));
        rd.fillRoundRect(5, 5, slidePos, clipH - 10, 8, 8);
        rd.setColor(new Color(20, 20, 20));
        rd.drawRoundRect(5, 5, clipW - 11, clipH - 11, 6, 6);
        //paint slider
        rd.setColor((mx >= slidePos - 5 && mx <= slidePos + 5) || mouseDown ? (
                mouseDown ? new Color(34, 150, 207) : new Color(74, 190, 247)) : new Color(60, 60, 60));
        rd.fillRoundRect(slidePos, 0, 10, clipH, 8, 8);
        //slider border
        rd.setColor(new Color(40, 40, 40));
        rd.fillRect(slidePos, 4, 10, clipH - 8);
        rd.setColor(new Color(20, 20, 20));
        rd.drawRect(slidePos, 4, 9, clipH - 9);
        rd.drawRoundRect(slidePos, 0, 9, clipH - 1, 6, 6);
        //check slider
        if (isEnabled() && p != null && mouseDown) {
            // Clamping to 5 and clipW - 5 maps the pointer to minimum through maximum. Width 110
            // and mx 60 give 55 on a 0 to 100 range, with the knob centre under the pointer.
            if (mx < 5) {
                mx = 5;
            }
            if (mx > clipW - 5) {
                mx = clipW - 5;
            }
            value = (maximum - minimum) * ((float) (mx - 5) / (float) (clipW - 10)) + minimum;
            // The value changes only here, during a paint while the mouse is down over an enabled
            // slider. Listeners fire on every such paint, even when the value is unchanged.
            fireChangeEvents();
        }
    }

    @Override
    public void paintBorder(Graphics rd) {
    }

    private void fireChangeEvents() {
        for (ChangeListener listener : changeListeners) {
            // The event source is the Float value, not the slider. A listener that adds or removes
            // listeners here makes the ArrayList iteration throw ConcurrentModificationException.
            listener.stateChanged(new ChangeEvent(value));
        }
    }
}
