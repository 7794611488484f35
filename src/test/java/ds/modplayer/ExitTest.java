/*
 * Runs the tests whose actions end the player, with System.exit intercepted. A security manager
 * records each exit status in exits and then throws, so the JVM keeps running and the tests can
 * assert on what was recorded. In the first test the exit comes from the update path; in the
 * second it comes from closing the main window on the event thread.
 */
package ds.modplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.modplayer.instance.InstanceSocket;
import ds.nfm.TestModules;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that end the player, run last: System.exit is caught and noted.
 */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExitTest {

    /**
     * Written by the thread that calls System.exit and read by the test thread while it waits, so
     * a concurrent list is used.
     */
    static final List<Integer> exits = new CopyOnWriteArrayList<>();

    @TempDir
    static File dir;

    @BeforeAll
    static void catchExit() {
        Ui.player();
        // Every other permission is granted, so only exits are affected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterAll
    static void letExit() {
        System.setSecurityManager(null);
    }

    @Test
    @Order(1)
    void anUpdateIsDownloadedAndStartedAndThePlayerEnds() throws Exception {
        Path update = Paths.get("stubs/www/updates.example/software/MODPlayer/update.txt");
        byte[] current = Files.readAllBytes(update);
        File updater = new File("modpl_updater.jar");
        try {
            Files.write(update, "version(300)\nnotice(New player.)\n".getBytes());
            Ui.click("jmitUpdateCheck");
            // Version 300 in the notice is shown as 3.0, and answering Yes goes on to the
            // download.
            assertTrue(Ui.answer("Yes").startsWith("Update found!. Details for 3.0 version:\nNew player.\n"));
            Ui.await("the end", () -> exits.contains(0));
            assertTrue(updater.exists());
            //the exit was stopped here: the downloader says so
            Ui.answer("OK");
        } finally {
            // Restored even on failure, so later update checks see the original file and no
            // leftover jar is taken for a download.
            Files.write(update, current);
            updater.delete();
        }
    }

    @Test
    @Order(2)
    void closingTheWindowStopsPlaybackClosesTheSocketAndEnds() throws Exception {
        ModPlayer player = Ui.player();
        // Drops the status recorded by the update test, so the list checked below holds only this
        // window's exit.
        exits.clear();
        File song = TestModules.write(dir, "song.mod", TestModules.mod("Last Song", new int[]{0}, 1), false);
        Ui.expect();
        Ui.frame().loadFile(song.getPath());
        Ui.awaitTrack("Last Song");
        assertEquals(1, player.getPlayState());
        PlayerInterface frame = Ui.frame();
        // The exit on the event thread throws the SecurityException from checkExit, and
        // invokeAndWait hands it back wrapped in InvocationTargetException; the checks after it
        // show the shutdown steps ran before the exit.
        assertThrows(InvocationTargetException.class, () -> EventQueue.invokeAndWait(
                () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
        assertEquals(List.of(0), exits);
        assertEquals(0, player.getPlayState());
        assertFalse(frame.isDisplayable());
        assertFalse(InstanceSocket.getInstanceSocket().isAlive());
        //the audio stand-in's processes share the port until their lines close
        Ui.await("the port to close", () -> {
            // A refused connection throws IOException, which means nothing listens on the port any
            // more; try-with-resources closes the probe socket either way.
            try (Socket socket = new Socket("localhost", 45055)) {
                return false;
            } catch (IOException closed) {
                return true;
            }
        });
    }
}
