package ds.modplayer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Drives the player as a user would: one player for all the tests, started
 * by ModPlayer.main, and the dialogs it shows answered.
 */
class Ui {

    /**
     * Its length measures the sound output; sounding() only checks whether it grows.
     */
    static final File AUDIO = new File("/tmp/modplayer-audio.raw");

    /**
     * ModPlayer.main runs only while ThePlayer is null, so every test shares the one player it
     * starts.
     */
    static ModPlayer player() {
        if (ModPlayer.ThePlayer == null) {
            ModPlayer.main(new String[0]);
        }
        return ModPlayer.getInstance();
    }

    static PlayerInterface frame() {
        return player().frame;
    }

    /** a private component of the player window */
    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        // getDeclaredField finds only fields declared in PlayerInterface itself. A wrong T fails
        // with a ClassCastException where the result is assigned.
        Field field = PlayerInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(frame());
    }

    /** clicks a button of the window once it is enabled, without waiting for what it does; the song name is cleared */
    static void click(String name) throws Exception {
        // The play button is clicked without settling first, since settle pauses a playing track.
        if (!name.equals("xtbtnPlay")) {
            settle();
        }
        // Cleared so that awaitTrack waits for the name this click loads, even when it is the same
        // track again.
        player().songname = "";
        AbstractButton button = get(name);
        await(name + " enabled", button::isEnabled);
        // invokeLater, so a modal dialog opened by the click does not block this thread; answer
        // and choose then close it.
        EventQueue.invokeLater(button::doClick);
    }

    /** before a track is loaded other than by a click */
    static void expect() throws InterruptedException {
        settle();
        player().songname = "";
    }

    /**
     * pauses the playback until its line is closed, and a track that ended
     * has been followed and its loader is done: the small modules of the
     * tests load in less time than a line takes to close, when a real one
     * takes longer
     */
    static void settle() throws InterruptedException {
        // Repeated because a track can start again during the wait, when one that ended is
        // followed by the next.
        do {
            if (player().getPlayState() == 1) {
                player().pause();
            }
            // The audio and loader threads are recognised only by these exact names.
            await("the audio line to close and the loaders to end", () -> !player().moveon
                    && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("Audio Stream") || t.getName().equals("Mod loader")));
        } while (player().getPlayState() == 1);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 30 seconds. The condition runs on the test thread, not the
        // event thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** waits for a track to be loaded, and for the loader to be done */
    static void awaitTrack(String songname) throws Exception {
        await("track " + songname, () -> player().loaded == 2 && songname.equals(player().songname));
        // Returns once the events queued before it have run, so the playlist is checked after the
        // load's updates.
        EventQueue.invokeAndWait(() -> { });
        await("the loader", () -> frame().jlstPlaylist.isEnabled());
    }

    static long audioBytes() {
        return AUDIO.length();
    }

    /** true when the sound output grows */
    static boolean sounding() throws InterruptedException {
        long before = audioBytes();
        Thread.sleep(1500);
        // A missing file has length 0 both times, which reads as silence.
        return audioBytes() > before;
    }

    /** the shown dialog that holds a component of that type */
    static <T extends Component> T dialog(Class<T> type) throws InterruptedException {
        // An array, because the lambda cannot assign a local. The first showing JDialog that holds
        // the type wins.
        Object[] found = new Object[1];
        await("a dialog with a " + type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found[0] = find(window, type);
                    if (found[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** answers the option dialog shown with that button and returns its message */
    static String answer(String button) throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Read before the click, which closes the dialog.
        String message = String.valueOf(pane.getMessage());
        for (Component c : all(pane)) {
            if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
                // invokeAndWait, so the dialog is answered before this returns.
                EventQueue.invokeAndWait(((AbstractButton) c)::doClick);
                return message;
            }
        }
        throw new AssertionError("no button " + button + " in: " + message);
    }

    /** picks a file, through a filter whose description starts with the given text, in the file dialog shown */
    static void choose(File file, String filter) throws Exception {
        JFileChooser chooser = dialog(JFileChooser.class);
        EventQueue.invokeAndWait(() -> {
            // There is no break: the last matching filter wins, and with no match the current
            // filter stays.
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (f.getDescription().startsWith(filter)) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }


    private static <T> T find(Container container, Class<T> type) {
        // Depth first, each container before its children; null when nothing matches.
        for (Component c : all(container)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    private static java.util.List<Component> all(Container container) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        for (Component c : container.getComponents()) {
            list.add(c);
            if (c instanceof Container) {
                list.addAll(all((Container) c));
            }
        }
        return list;
    }
}
