package ds.modplayer.comps;

import ds.modplayer.ModPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

/**
 * downloads a file into the working folder, and may start the updater then
 *
 */
public class FileDownloader extends Thread {

    String file;
    String base;
    boolean launch;

    /**
     * @param file name of the file to download
     * @param base URL of the folder holding it
     * @param launch true to start the updater when done
     */
    public FileDownloader(String file, String base, boolean launch) {
        super("File downloader");
        this.file = file;
        this.base = base;
        this.launch = launch;
    }

    @Override
    public void run() {
        try {
            try (InputStream in = new URL(base + file).openStream()) {
                Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
            }
            if (launch) {
                ModPlayer.launchUpdater();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Unable to download " + file + ":\n" + ex, "Download failed", JOptionPane.ERROR_MESSAGE);
        }
    }
}
