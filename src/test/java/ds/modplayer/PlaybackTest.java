/*
 * Opens generated modules through the file chooser and checks what the player makes of them. It
 * covers each format's title, channel count and tracker name, the refusal of a file that is no
 * module, the transport controls, and repeat from the roll back point. It also covers settings
 * applied on reload, wave export, saving the module, and the notice shown while the window is
 * iconified. The modules are written once into a temporary folder shared by all tests, and each
 * setting a test changes is put back in a finally block.
 */
package ds.modplayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.nfm.TestModules;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Playback tab, the Settings tab and the File menu on modules opened from disk.
 */
class PlaybackTest {

    @TempDir
    static File dir;
    /**
     * Built once in modules(): four playable files, a module with a jump back, and a file of plain
     * text.
     */
    static File mod, xm, s3m, zip, broken, jump;

    @BeforeAll
    static void modules() throws Exception {
        int[] cut = {0, 31, 0xD, 0};
        mod = TestModules.write(dir, "song.mod", TestModules.mod("Test Song", new int[]{0}, 1, cut), false);
        xm = TestModules.write(dir, "track.xm", TestModules.xm("XM Track", new int[]{0}, 1, 125, cut), false);
        s3m = TestModules.write(dir, "tune.s3m", TestModules.s3m("S3M Tune", new int[]{0}, 1, 125, new int[]{0, 31, 3, 0}), false);
        zip = TestModules.write(dir, "zipped.zip", TestModules.mod("Zipped Song", new int[]{0}, 1, cut), true);
        // The 0xB in the last array equals the effect number ModuleSlayer looks for as the jump
        // back in modules other than Scream Tracker ones, and the order {0, 1} gives the song a
        // second position to roll back to.
        jump = TestModules.write(dir, "jump.mod", TestModules.mod("Jump Song", new int[]{0, 1}, 2, cut, new int[]{1, 31, 0xB, 1}), false);
        broken = new File(dir, "broken.mod");
        java.nio.file.Files.write(broken.toPath(), "no module here".getBytes());
        Ui.player();
    }

    /** File > Open file... (and the open button) */
    void open(File file, String button) throws Exception {
        Ui.click(button);
        Ui.choose(file, "All supported files");
    }

    @Test
    void opensEachFormatAndPlaysIt() throws Exception {
        // Each case is the file, the button that opens it, the title, the channel count and the
        // tracker name; the zipped case reads the module inside the archive, and filename keeps
        // the .zip name.
        Object[][] cases = {
            {mod, "jmitOpenFile", "Test Song", 4, "ProTracker"},
            {xm, "xtbtnOpen", "XM Track", 2, "FastTracker v2.00"},
            {s3m, "jmitOpenFile", "S3M Tune", 2, "ScreamTracker V3.32"},
            {zip, "xtbtnOpen", "Zipped Song", 4, "ProTracker"},
        };
        for (Object[] c : cases) {
            open((File) c[0], (String) c[1]);
            Ui.awaitTrack((String) c[2]);
            ModPlayer player = Ui.player();
            assertEquals(((File) c[0]).getName(), player.filename);
            assertEquals(c[3], player.mod.getNumtracks());
            assertEquals(c[4], player.mod.getTracker());
            assertEquals(1, player.getPlayState());
            assertTrue(Ui.sounding(), "plays " + c[2]);
        }
    }

    @Test
    void aFileThatIsNoModuleIsRefused() throws Exception {
        open(broken, "jmitOpenFile");
        // ModuleLoader throws this message when the decoder returns no song, after which the
        // player goes back to waiting.
        assertEquals("The file is damaged or does not contain a supported module format.", Ui.answer("OK"));
        Ui.await("the player to wait", () -> "Waiting for Mod File".equals(Ui.player().filename));
    }

    @Test
    void playPauseStopSeekTimerAndVolume() throws Exception {
        ModPlayer player = Ui.player();
        player.repeat = true;
        try {
            open(mod, "jmitOpenFile");
            Ui.awaitTrack("Test Song");
            //pause
            Ui.click("xtbtnPlay");
            Ui.await("pause", () -> player.getPlayState() == 2);
            Thread.sleep(1500);
            assertTrue(!Ui.sounding());
            //play again, from where it was
            int paused = player.savpos;
            Ui.click("xtbtnPlay");
            Ui.await("timer", () -> player.savpos > paused);
            //seek to three quarters of the track
            JProgressBar progress = Ui.get("xtpslProgress");
            // A click at three quarters of the bar's width seeks there; the check allows a slack
            // of 2 below clipsize * 3 / 4.
            EventQueue.invokeAndWait(() -> progress.dispatchEvent(new MouseEvent(progress, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, progress.getWidth() * 3 / 4, 5, 1, false, MouseEvent.BUTTON1)));
            assertTrue(player.savpos >= player.sClip.clipsize * 3 / 4 - 2, "seek to " + player.savpos);
            //volume
            player.setVolume(0.2f);
            Ui.await("volume", () -> player.sClip.volControl.getValue() < -10);
            //stop
            Ui.click("xtbtnStop");
            // Stopping both ends playback and rewinds savpos to 0.
            Ui.await("stop", () -> player.getPlayState() == 0 && player.savpos == 0);
        } finally {
            player.repeat = false;
            player.setVolume(1);
        }
    }

    @Test
    void repeatPlaysTheTrackAgainFromItsRollBackPoint() throws Exception {
        ModPlayer player = Ui.player();
        open(jump, "jmitOpenFile");
        Ui.awaitTrack("Jump Song");
        assertTrue(player.rollBack);
        int rollBackPos = player.sClip.rollBackPos;
        // The roll back point lies about halfway, within 2000, because the second of the two order
        // positions begins there.
        assertEquals(player.sClip.clipsize / 2, rollBackPos, 2000);
        player.repeat = true;
        try {
            //the second half again and again: past the end, it goes on from the roll back point
            Ui.await("the end", () -> player.savpos > player.sClip.clipsize * 9 / 10);
            Ui.await("the roll back", () -> player.savpos < player.sClip.clipsize * 9 / 10);
            assertTrue(player.savpos >= rollBackPos);
            assertEquals(1, player.getPlayState());
        } finally {
            player.repeat = false;
        }
    }

    @Test
    void settingsApplyOnReload() throws Exception {
        ModPlayer player = Ui.player();
        open(mod, "jmitOpenFile");
        Ui.awaitTrack("Test Song");
        int clipsize = player.sClip.clipsize;
        // Normalized at the default volume, the measured level comes out near full scale: 32767
        // within 400.
        assertEquals(32767, player.rvol, 400);
        try {
            player.speed = 2;
            player.bpm = 250;
            player.setNormalized(false);
            player.vol = 100;
            Ui.click("xtbtnReload");
            // Waits for a reloaded clip whose size differs from the first; speed 2 and tempo 250
            // instead of 125 each halve the length, so the new clip is a quarter of the old one.
            Ui.await("reload", () -> player.loaded == 2 && player.sClip != null && player.sClip.clipsize != clipsize);
            //twice as fast and twice the tempo
            assertEquals(clipsize / 4, player.sClip.clipsize, 2000);
            //gain on load: 90 instead of the measured gain
            assertTrue(player.rvol < 32767 / 2);
        } finally {
            // Defaults back for the other tests: speed 1, tempo 125, normalized, volume 300.
            player.speed = 1;
            player.bpm = 125;
            player.setNormalized(true);
            player.vol = 300;
        }
    }

    @Test
    void exportsTheTrackAsWave() throws Exception {
        ModPlayer player = Ui.player();
        open(mod, "jmitOpenFile");
        Ui.awaitTrack("Test Song");
        File wav = new File(dir, "export.wav");
        Ui.click("jmitExport");
        Ui.choose(wav, "Wave");
        assertEquals("Track exported as export.wav successfully", Ui.answer("OK"));
        AudioFileFormat format = AudioSystem.getAudioFileFormat(wav);
        assertEquals(44100, format.getFormat().getSampleRate());
        assertEquals(16, format.getFormat().getSampleSizeInBits());
        assertEquals(1, format.getFormat().getChannels());
        // The mono 16 bit clip takes 2 bytes a frame, so its frame count is clipsize / 2.
        assertEquals(player.sClip.clipsize / 2, format.getFrameLength());
    }

    @Test
    void savesTheOpenedModuleRawOrZipped() throws Exception {
        byte[] module = Ui.read(mod);
        open(mod, "jmitOpenFile");
        Ui.awaitTrack("Test Song");
        File raw = new File(dir, "saved.mod");
        Ui.click("jmitDownload");
        Ui.choose(raw, "Unzipped module");
        assertEquals("The file saved.mod has been saved.", Ui.answer("OK"));
        assertArrayEquals(module, Ui.read(raw));

        // Choosing the zipped format adds .zip to the given name, and the single entry is named
        // after the opened file.
        File zipped = new File(dir, "saved");
        Ui.click("jmitDownload");
        Ui.choose(zipped, "Zipped module");
        assertEquals("The file saved.zip has been saved.", Ui.answer("OK"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(dir, "saved.zip")))) {
            assertEquals("song.mod", in.getNextEntry().getName());
            assertArrayEquals(module, in.readAllBytes());
        }
    }

    @Test
    void notifiesATrackThatStartsWhileIconified() throws Exception {
        PlayerInterface frame = Ui.frame();
        EventQueue.invokeAndWait(() -> frame.setExtendedState(JFrame.ICONIFIED));
        try {
            Ui.await("iconified", () -> frame.getExtendedState() == JFrame.ICONIFIED);
            Ui.expect();
            frame.loadFile(mod.getAbsolutePath());
            Ui.await("the notification", () -> {
                for (Window w : Window.getWindows()) {
                    // DesktopNotify puts its title and message labels straight into the content
                    // pane of a JWindow, which is the kind of window this scan looks for.
                    if (w instanceof JWindow && w.isShowing()
                            && labels((JWindow) w).contains("Now playing: Test Song")) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            // Restored even if no notice appears, so later tests see a normal window.
            EventQueue.invokeAndWait(() -> frame.setExtendedState(JFrame.NORMAL));
        }
    }

    /**
     * Joins the text of the content pane's direct JLabel children, one per line; labels nested
     * deeper are not seen.
     */
    static String labels(JWindow window) {
        StringBuilder text = new StringBuilder();
        for (java.awt.Component c : window.getContentPane().getComponents()) {
            if (c instanceof JLabel) {
                text.append(((JLabel) c).getText()).append('\n');
            }
        }
        return text.toString();
    }
}
