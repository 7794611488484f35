/*
 * Tests the player end to end through one shared player that `Ui` starts and drives. It covers the
 * listen socket's replies, a second start forwarding its arguments, command-line loading and
 * clean-up, saving and loading playlists in both formats, and the Stage Maker music folder used as
 * a playlist. The `@BeforeAll` method builds a temp tree before any test runs: two zipped modules
 * and a text file under `nfm/mystages/mymusic`, and a raw module in `other`. It then starts the
 * player. The tests share that player and its static state, so each calls `Ui.expect` or
 * `Ui.click` before a load to let earlier audio and loaders end, and restores `ModPlayer.root` and
 * `PlayerInterface.wereinMad` in finally blocks.
 */
package ds.modplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.modplayer.instance.InstanceSocket;
import ds.modplayer.playlist.ArchiveMod;
import ds.modplayer.playlist.LocalMod;
import ds.modplayer.playlist.MadnessMod;
import ds.modplayer.playlist.PlayList;
import ds.nfm.TestModules;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command line, single instance, playlists and the Stage Maker folder.
 */
class ProgramTest {

    /**
     * Static, so JUnit makes the directory once and every test of the class shares it along with
     * the files written into it.
     */
    @TempDir
    static File dir;
    /**
     * Set once in `folders()`: `nfm` is the game folder, `music` its Stage Maker music folder and
     * `other` a folder outside it; `first`, `second` and `third` are the modules written there.
     */
    static File nfm, music, other, first, second, third;

    /**
     * Runs before any test, so the player exists from the start and each later `Ui.player()` call
     * returns that same instance.
     */
    @BeforeAll
    static void folders() throws Exception {
        nfm = new File(dir, "nfm");
        music = new File(nfm, "mystages/mymusic");
        // `mkdirs` also creates `nfm` and `mystages`, so `nfm` has the layout that Open Folder
        // accepts in `stageMakerFolderIsThePlaylist`.
        music.mkdirs();
        other = new File(dir, "other");
        other.mkdirs();
        int[] cut = {0, 15, 0xD, 0};
        // The last argument of `write` zips the two Stage Maker tracks (true) and leaves `third` a
        // raw module (false), matching their `.zip` and `.mod` names.
        first = TestModules.write(music, "first.zip", TestModules.mod("First Song", new int[]{0}, 1, cut), true);
        second = TestModules.write(music, "second.zip", TestModules.mod("Second Song", new int[]{0}, 1, cut), true);
        third = TestModules.write(other, "third.mod", TestModules.mod("Third Song", new int[]{0}, 1, cut), false);
        // A file in the music folder that is not a module; the Stage Maker playlist later holds
        // only `first.zip` and `second.zip`.
        Files.write(new File(music, "notes.txt").toPath(), "not a track".getBytes());
        Ui.player();
    }

    /**
     * Reads the private playlist label through reflection: it reads "Playlist: name.mpl" after a
     * playlist file loads and just "Playlist" for the Stage Maker folder.
     */
    static String label() throws Exception {
        return ((JLabel) Ui.get("jlabPlaylist")).getText();
    }

    /**
     * `toArray` copies the entries, so the returned list does not follow later model changes.
     */
    static List<?> shown() {
        return Arrays.asList(((DefaultListModel) Ui.frame().jlstPlaylist.getModel()).toArray());
    }

    /**
     * Writes each string as one line of a file in the shared temp folder; calling it again with
     * the same name replaces the file.
     */
    static File playlist(String name, String... lines) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    @Test
    void theListenServerAnswersEachRequest() throws Exception {
        // Connects to the listen socket of the player already running; each request line gets
        // exactly one reply line, read as ISO-8859-1.
        try (Socket socket = new Socket("localhost", 45055)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // Each pair is a request and its exact reply; an unknown command such as PLAY LOUDER
            // gets INVALID, and EXIT is sent last since it still answers ACK.
            String[][] talk = {{"SAY PING!", "PING!"}, {"VERSION", "240"}, {"PLAY LOUDER", "INVALID"}, {"SHOW UP", "ACK"}, {"EXIT", "ACK"}};
            for (String[] line : talk) {
                out.println(line[0]);
                assertEquals(line[1], in.readLine(), line[0]);
            }
        }
    }

    @Test
    void aSecondStartHandsItsArgumentsToTheRunningPlayer() throws Exception {
        // With `ThePlayer` set, `AppSparker.main` behaves as a second start and forwards its
        // arguments to this player instead of opening another.
        ModPlayer player = Ui.player();
        Ui.expect();
        AppSparker.main(new String[]{"-file", third.getPath()});
        Ui.awaitTrack("Third Song");
        assertTrue(Ui.sounding());
        // A version 2 playlist: the BASE line sets the folder against which the LOCALENTRY names
        // after it are resolved.
        File list = playlist("second.mpl", "!MPL2", "BASE " + music.getPath(), "LOCALENTRY second.zip");
        Ui.expect();
        AppSparker.main(new String[]{"-playlist", list.getPath()});
        Ui.awaitTrack("Second Song");
        assertEquals("Playlist: second.mpl", label());
        // With no arguments the running window only stays shown, and no splash window is made.
        AppSparker.main(new String[0]);
        assertTrue(Ui.frame().isVisible());
        //no splash, no second window
        assertNull(SplashWindow.window);
        assertTrue(InstanceSocket.instanceExists(new String[0]));
    }

    @Test
    void commandLineLoadsAFileAPlaylistOrCleansUp() throws Exception {
        ModPlayer player = Ui.player();
        Ui.expect();
        // `ModPlayer.main` is called on the running player here; a file given with `-file` is
        // loaded as a custom track, which the `custom` field records.
        ModPlayer.main(new String[]{"-file", first.getPath()});
        Ui.awaitTrack("First Song");
        assertTrue(player.custom);
        File list = playlist("third.mpl", "!MPL2", "BASE " + other.getPath(), "LOCALENTRY third.mod");
        Ui.expect();
        ModPlayer.main(new String[]{"-playlist", list.getPath()});
        Ui.awaitTrack("Third Song");
        assertEquals("Playlist: third.mpl", label());
        // Written in the working directory, because that is where `-cleanUp` must delete
        // `modpl_updater.jar` from.
        File updater = new File("modpl_updater.jar");
        Files.write(updater.toPath(), "updater".getBytes());
        ModPlayer.main(new String[]{"-cleanUp"});
        assertFalse(updater.exists());
    }

    @Test
    void fileStartedInAStageMakerFolderPlaysTheFile() throws Exception {
        // Built without the extra argument that `folders()` passes.
        File opened = TestModules.write(other, "opened.mod", TestModules.mod("Opened Song", new int[]{0}, 1), false);
        //the game's folder, its track damaged: that load stays busy while its error waits for an answer
        File stages = new File(dir, "game/mystages/mymusic");
        stages.mkdirs();
        // The damaged zip makes the Stage Maker playlist's load fail and show an error dialog,
        // which blocks that load until it is answered.
        Files.write(new File(stages, "damaged.zip").toPath(), "not a track".getBytes());
        Ui.expect();
        // Root is saved for the finally block; the old window is disposed and `ThePlayer` cleared
        // so that `main` builds a new player, as on a fresh start.
        String root = ModPlayer.root;
        PlayerInterface old = Ui.frame();
        try {
            //a new start from the game folder: its Stage Maker playlist loads, then the file
            ModPlayer.root = stages.getPath() + "/";
            PlayerInterface.wereinMad = true;
            ModPlayer.ThePlayer = null;
            EventQueue.invokeAndWait(old::dispose);
            ModPlayer.main(new String[]{"-file", opened.getPath()});
            //the file's load, were it not waiting, would be done by now
            Thread.sleep(3000);
            // The message is the one `ModuleLoader` throws for data that is not a module; the file
            // only plays after the dialog is answered.
            assertEquals("The file is damaged or does not contain a supported module format.", Ui.answer("OK"));
            Ui.awaitTrack("Opened Song");
            // Waits until no thread named "Mod loader" is left, so both the damaged load and the
            // file's load have ended before the checks.
            Ui.await("the loaders", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Mod loader")));
            ModPlayer player = Ui.player();
            assertEquals("Opened Song", player.songname);
            assertEquals("opened.mod", player.filename);
            // 1 is the state the tests treat as playing, as `Ui.settle` does.
            assertEquals(1, player.getPlayState());
            assertTrue(Ui.sounding());
            // The file plays as its own track while the list keeps only the Stage Maker entry, and
            // Next stays disabled.
            assertFalse(((JButton) Ui.get("xtbtnNext")).isEnabled());
            assertEquals(Arrays.asList("damaged.zip"), shown());
        } finally {
            ModPlayer.root = root;
            PlayerInterface.wereinMad = false;
        }
    }

    @Test
    void savesAndLoadsAPlaylist() throws Exception {
        ModPlayer player = Ui.player();
        //nothing to save
        EventQueue.invokeAndWait(() -> Ui.frame().jlstPlaylist.setModel(new DefaultListModel()));
        Ui.click("jmitSavePlaylist");
        assertEquals("There is nothing to save", Ui.answer("OK"));

        PlayList list = new PlayList();
        list.addSong(new LocalMod(first));
        list.addSong(new LocalMod(third));
        list.addSong(new LocalMod(second));
        list.addSong(new MadnessMod("desert beat"));
        // The constructor takes file, id, title, author and time, while the saved line below
        // orders them file, id, title, time, author.
        list.addSong(new ArchiveMod("chip_song.mod", 1001, "Chip Song", "DJ Square", 1262304000L));
        player.openPlayList(list);
        // Any non-empty model lets saving go ahead; the file's contents come from the playlist
        // opened above, not from this model.
        EventQueue.invokeAndWait(() -> {
            DefaultListModel model = new DefaultListModel();
            model.addElement("entries");
            Ui.frame().jlstPlaylist.setModel(model);
        });
        Ui.click("jmitSavePlaylist");
        File saved = new File(dir, "mine");
        // Chosen without an extension: `.mpl` is added, so the test waits for `mine.mpl`.
        Ui.choose(saved, "MOD Player playlist");
        File mpl = new File(dir, "mine.mpl");
        Ui.await("the playlist file", () -> mpl.length() > 0);
        // Each LOCALENTRY is preceded by a BASE line with its absolute folder whenever the folder
        // differs from the previous entry's, which is why the music folder appears again before
        // `second.zip`.
        assertEquals(Arrays.asList("!MPL2", "BASE " + music.getAbsolutePath(), "LOCALENTRY first.zip",
                "BASE " + other.getAbsolutePath(), "LOCALENTRY third.mod", "BASE " + music.getAbsolutePath(), "LOCALENTRY second.zip",
                "MADENTRY desert beat", "ARCHENTRY chip_song.mod|1001|Chip Song|1262304000|DJ Square"), Files.readAllLines(mpl.toPath()));

        Ui.expect();
        Ui.click("jmitLoadPlaylist");
        Ui.choose(mpl, "MOD Player playlist");
        Ui.awaitTrack("First Song");
        assertEquals("Playlist: mine.mpl", label());
        // An archive entry is shown as "author - title [file]".
        assertEquals(Arrays.asList("first.zip", "third.mod", "second.zip", "desert beat", "DJ Square - Chip Song [chip_song.mod]"),
                shown().stream().map(String::valueOf).collect(Collectors.toList()));
        // `skipTo(i)` returns the entry at `i`, so this compares the loaded playlist with the
        // saved one entry by entry.
        for (int i = 0; i < 5; i++) {
            assertEquals(list.skipTo(i), player.getPlayList().skipTo(i));
        }
        //prev from the first wraps to the last
        player.getPlayList().skipTo(0);
        Ui.click("xtbtnPrev");
        Ui.awaitTrack("Chip Song");
    }

    @Test
    void readsPlaylistsOfTheOldFormat() throws Exception {
        // In the old format, `type(0)` marks a local list where each `stgmkr(folder)` line sets
        // the folder for the `mod(name)` lines after it; `type(1)` marks a list of online names.
        File local = playlist("old.mpl", "MOD Player playlist", "type(0)", "stgmkr(" + music.getPath() + ")", "mod(first.zip)",
                "stgmkr(" + other.getPath() + ")", "mod(third.mod)");
        PlayList list = PlayList.openPlaylist(ModPlayer.root, local);
        assertEquals(new LocalMod("first.zip", music.getPath()), list.skipTo(0));
        assertEquals(new LocalMod("third.mod", other.getPath()), list.skipTo(1));
        File online = playlist("online.mpl", "MOD Player playlist", "type(1)", "mod(desert beat)", "mod(snow groove)");
        list = PlayList.openPlaylist(ModPlayer.root, online);
        assertEquals(new MadnessMod("snow groove"), list.skipTo(1));
        // After `skipTo(1)`, the last entry, `getNextSong` wraps round to the first.
        assertEquals(new MadnessMod("desert beat"), list.getNextSong());

        Ui.expect();
        // `loadPlayList` is called on the event thread, as the window's own actions are.
        EventQueue.invokeAndWait(() -> Ui.frame().loadPlayList(local));
        Ui.awaitTrack("First Song");
        assertEquals("Playlist: old.mpl", label());
    }

    @Test
    void stageMakerFolderIsThePlaylist() throws Exception {
        ModPlayer player = Ui.player();
        String root = ModPlayer.root;
        Ui.frame().listonline = false;
        try {
            //another folder is refused
            Ui.click("jmitOpenFolder");
            // An empty filter text matches every filter description, so `choose` ends up selecting
            // the last one.
            Ui.choose(other, "");
            assertTrue(Ui.answer("OK").startsWith("The Need for Madness Multiplayer folder was not found here."));
            //File > Select NfmM folder
            Ui.expect();
            Ui.click("jmitOpenFolder");
            Ui.choose(nfm, "");
            // Compared as sets because the folder's order is not fixed; `notes.txt` is left out.
            Ui.await("the Stage Maker playlist", () -> new HashSet<>(shown()).equals(new HashSet<>(Arrays.asList("first.zip", "second.zip"))));
            String one = shown().get(0).equals("first.zip") ? "First Song" : "Second Song";
            String two = one.equals("First Song") ? "Second Song" : "First Song";
            Ui.awaitTrack(one);
            assertEquals("Playlist", label());
            //it plays, and goes on with the next one at the end
            if (player.getPlayState() != 1) {
                Ui.click("xtbtnPlay");
            }
            // The first track has to end on its own and the player must move on to index 1 without
            // a click.
            Ui.await("the next one", () -> two.equals(player.songname) && player.getPlayList().getCurrentIndex() == 1);
            Ui.awaitTrack(two);
            //next wraps around; a double-click plays an entry
            Ui.click("xtbtnNext");
            Ui.awaitTrack(one);
            JList entries = Ui.frame().jlstPlaylist;
            Ui.expect();
            EventQueue.invokeAndWait(() -> {
                entries.setSelectedIndex(1);
                // A synthetic mouse event with a click count of 2 on the selected second entry.
                entries.dispatchEvent(new MouseEvent(entries, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            });
            Ui.awaitTrack(two);
            //Playlist > Load Stage Maker playlist builds the playlist once
            AtomicInteger built = new AtomicInteger();
            // Counts replacements of the list's model; Load Stage Maker playlist must set a new
            // model exactly once.
            entries.addPropertyChangeListener("model", e -> built.incrementAndGet());
            Ui.click("jmitLocalPlaylist");
            Ui.awaitTrack(one);
            assertEquals(1, built.get());
        } finally {
            ModPlayer.root = root;
            PlayerInterface.wereinMad = false;
        }
    }
}
