/*
 * Drives the online tabs through their widgets: top lists, stage imports and archive searches fill
 * the results list, and chosen results form a new playlist that is played. Found modules are saved
 * and the update check is answered. Most tests first clear the results, then poll until the
 * expected list is shown and the frame's searchon flag is false, so a search still running can't
 * change the list after the check.
 */
package ds.modplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Search tab, online playlists, Archive downloads and the update check,
 * against the server stand-ins of stubs/.
 */
class OnlineTest {

    @TempDir
    File dir;

    /**
     * Renders the list model with Arrays.toString, so an empty list gives "[]" and two entries
     * give "[desert beat, snow groove]"; the model is cast to DefaultListModel.
     */
    static String results(String list) throws Exception {
        JList jlist = Ui.get(list);
        return Arrays.toString(((DefaultListModel) jlist.getModel()).toArray());
    }

    static void awaitResults(String expected) throws Exception {
        Ui.await("results " + expected, () -> {
            try {
                // Both must hold, since the list alone could match while a search is still about
                // to add to it.
                return expected.equals(results("jlstResults")) && !Ui.frame().searchon;
            } catch (Exception ex) {
                // The checked exception from results is passed on unchecked.
                throw new RuntimeException(ex);
            }
        });
    }

    static void clearAll() throws Exception {
        Ui.click("xtbtnReset");
        awaitResults("[]");
    }

    @Test
    void top20ListsTheSoundtrackOfEachStage() throws Exception {
        String[] expected = {"[desert beat, snow groove]", "[snow groove, night drive]", "[night drive, desert beat, snow groove]"};
        JComboBox lists = Ui.get("xtcbxTopLists");
        // Index i of the combo box picks the list whose tracks are expected[i], and each search
        // starts from an empty results list.
        for (int i = 0; i < 3; i++) {
            clearAll();
            lists.setSelectedIndex(i);
            Ui.click("xtbtnSearchList");
            awaitResults(expected[i]);
        }
    }

    @Test
    void importsTheSoundtrackOfANamedStage() throws Exception {
        clearAll();
        JTextField stage = Ui.get("jtxtStage");
        //an empty name does nothing
        stage.setText(" ");
        Ui.click("xtbtnStage");
        // The pause gives a search started by mistake time to fill the list before it is checked
        // to be still empty.
        Thread.sleep(500);
        awaitResults("[]");
        //a padded stage file
        stage.setText("Snow Park");
        Ui.click("xtbtnStage");
        awaitResults("[snow groove]");
        stage.setText("Nowhere Land");
        Ui.click("xtbtnStage");
        assertEquals("The stage Nowhere Land was not found in the server.", Ui.answer("OK"));
        // A stage that isn't found leaves the earlier results in place.
        awaitResults("[snow groove]");
    }

    @Test
    void movesTracksToANewPlaylistAndPlaysIt() throws Exception {
        ModPlayer player = Ui.player();
        clearAll();
        ((JComboBox) Ui.get("xtcbxTopLists")).setSelectedIndex(2);
        Ui.click("xtbtnSearchList");
        awaitResults("[night drive, desert beat, snow groove]");
        JList found = Ui.get("jlstResults");
        JList chosen = Ui.get("jlstNewPlaylist");
        ((DefaultListModel) chosen.getModel()).clear();
        // All three found tracks go into the new playlist; removing index 0 then leaves desert
        // beat and snow groove.
        EventQueue.invokeAndWait(() -> found.setSelectedIndices(new int[]{0, 1, 2}));
        Ui.click("xtbtnSelect");
        Ui.await("the new playlist", () -> chosen.getModel().getSize() == 3);
        //- then a double-click take one out
        EventQueue.invokeAndWait(() -> chosen.setSelectedIndex(0));
        Ui.click("xtbtnDelete");
        Ui.await("minus", () -> chosen.getModel().getSize() == 2);
        EventQueue.invokeAndWait(() -> {
            chosen.setSelectedIndex(1);
            // A double-click with a click count of 2 removes the selected entry, snow groove at
            // index 1, which leaves only desert beat.
            chosen.dispatchEvent(new java.awt.event.MouseEvent(chosen, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    0, 0, 5, 5, 2, false, java.awt.event.MouseEvent.BUTTON1));
        });
        assertEquals("[desert beat]", results("jlstNewPlaylist"));
        EventQueue.invokeAndWait(() -> found.setSelectedIndex(2));
        Ui.click("xtbtnSelect");
        // Adding snow groove back gives two tracks, played in list order: desert beat, then snow
        // groove, then desert beat again after the last one.
        Ui.await("plus", () -> chosen.getModel().getSize() == 2);

        Ui.click("xtbtnPlayFound");
        Ui.awaitTrack("Desert Beat");
        // The track came from the online list, and its file name is the list entry as shown.
        assertTrue(player.online);
        assertEquals("desert beat", player.filename);
        Ui.click("xtbtnNext");
        Ui.awaitTrack("Snow Groove");
        Ui.click("xtbtnNext");
        Ui.awaitTrack("Desert Beat");
        assertTrue(Ui.sounding());
        //a Madness track can't be saved
        Ui.click("jmitDownload");
        assertEquals("You can download modules from ModArchive only.", Ui.answer("OK"));
    }

    @Test
    void searchesTheModArchivePlaysAndSavesItsTracks() throws Exception {
        ModPlayer player = Ui.player();
        clearAll();
        Ui.click("xtbtnSearchSwitch");
        JComboBox by = Ui.get("xtcbxSearchBy");
        JTextField value = Ui.get("jtxtArchSearch");
        by.setSelectedIndex(0);
        value.setText("tune");
        Ui.click("xtbtnArchSearch");
        awaitResults("[Orbit - Space Tune [space_tune.xm]]");
        clearAll();
        by.setSelectedIndex(1);
        value.setText("DJ Square");
        Ui.click("xtbtnArchSearch");
        awaitResults("[DJ Square - Chip Song [chip_song.mod], DJ Square - Scream Jam [scream_jam.s3m]]");
        value.setText("nobody");
        Ui.click("xtbtnArchSearch");
        assertEquals("No results found", Ui.answer("OK"));
        Ui.await("the search", () -> !Ui.frame().searchon);
        Ui.click("xtbtnSearchSwitch");

        JList found = Ui.get("jlstResults");
        JList chosen = Ui.get("jlstNewPlaylist");
        ((DefaultListModel) chosen.getModel()).clear();
        EventQueue.invokeAndWait(() -> found.setSelectedIndex(0));
        Ui.click("xtbtnSelect");
        Ui.await("the new playlist", () -> chosen.getModel().getSize() == 1);
        Ui.click("xtbtnPlayFound");
        Ui.awaitTrack("Chip Song");
        assertTrue(Ui.sounding());

        //Save module: into the NFM repository, once
        String root = ModPlayer.root;
        // The save folder and the flag are static, so they point at the temporary folder here and
        // are restored in finally for the other tests.
        ModPlayer.root = dir.getPath() + "/";
        PlayerInterface.wereinMad = true;
        try {
            Ui.click("jmitDownload");
            // With the flag set, the module is saved under its file name plus .zip, as one entry
            // with that name holding the bytes the player loaded; a second save of the same name
            // is refused.
            assertEquals("The file chip_song.mod.zip has been saved into your NFM repository.", Ui.answer("OK"));
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(dir, "chip_song.mod.zip")))) {
                assertEquals("chip_song.mod", in.getNextEntry().getName());
                assertTrue(Arrays.equals(player.mod.data, in.readAllBytes()));
            }
            Ui.click("jmitDownload");
            assertEquals("You already have this mod in your NFM repository.", Ui.answer("OK"));
            //without it, through the dialog
            PlayerInterface.wereinMad = false;
            Ui.click("jmitDownload");
            // Without the flag, a file dialog asks for the name and the format, and the unzipped
            // choice writes the module bytes as they are.
            Ui.choose(new File(dir, "chip.mod"), "Unzipped module");
            assertEquals("The file chip.mod has been saved.", Ui.answer("OK"));
            assertTrue(Arrays.equals(player.mod.data, Ui.read(new File(dir, "chip.mod"))));
        } finally {
            ModPlayer.root = root;
            PlayerInterface.wereinMad = false;
        }
    }

    @Test
    void checksForUpdates() throws Exception {
        Ui.click("jmitUpdateCheck");
        // The unchanged update file describes the version already running.
        assertEquals("You currently have the lastest version of this player.", Ui.answer("OK"));
        Path update = Paths.get("stubs/www/updates.example/software/MODPlayer/update.txt");
        byte[] current = Files.readAllBytes(update);
        try {
            Files.write(update, "version(263)\nnotice(Faster loading.@Fewer bugs.)\n".getBytes());
            Ui.click("jmitUpdateCheck");
            String question = Ui.answer("No");
            // Version 263 is shown as 2.63, and each @ in the notice starts a new line of the
            // details.
            assertTrue(question.startsWith("Update found!. Details for 2.63 version:\nFaster loading.\nFewer bugs.\n"), question);
        } finally {
            Files.write(update, current);
        }
        // Answering No downloads nothing, so no updater jar appears.
        assertTrue(!new File("modpl_updater.jar").exists());
    }
}
