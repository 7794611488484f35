package ds.nfm;

import ds.nfm.mod.ModSlayer;

import de.quippy.javamod.multimedia.mod.loader.ModuleFactory;
import de.quippy.javamod.multimedia.mod.loader.tracker.ProTrackerMod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Loads ProTracker, FastTracker II and Scream Tracker 3 modules,
 * plain or zipped, and prepares the slayer that renders them.
 */
public class ModuleLoader {

    static {
        //the decoder's trackers register themselves when loaded
        try {
            Class.forName("de.quippy.javamod.multimedia.mod.loader.tracker.ProTrackerMod");
            Class.forName("de.quippy.javamod.multimedia.mod.loader.tracker.XMMod");
            Class.forName("de.quippy.javamod.multimedia.mod.loader.tracker.ScreamTrackerMod");
        } catch (ClassNotFoundException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * loads a module file; a .zip holds the module as its entry
     */
    public static Module loadMod(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return loadMod(new File(path).getName(), in.readAllBytes(), path.toLowerCase().endsWith(".zip"));
        }
    }

    /**
     * loads a module from its bytes, zipped or not
     */
    public static Module loadMod(String name, byte[] data, boolean zipped) throws IOException {
        if (zipped) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            if (zip.getNextEntry() == null) {
                throw new IOException("The file is damaged or does not contain a supported module format.");
            }
            data = zip.readAllBytes();
        }
        //the decoder reads files: hand it the bytes through a temporary one
        File temp = File.createTempFile("module", ".bin");
        try {
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(data);
            }
            de.quippy.javamod.multimedia.mod.loader.Module song = ModuleFactory.getInstance(temp);
            if (song == null) {
                throw new IOException("The file is damaged or does not contain a supported module format.");
            }
            return new Module(data, song);
        } finally {
            temp.delete();
        }
    }

    /**
     * prepares the slayer for a module: a ModSlayer for ProTracker modules
     * (FastTracker II modules are read by a subclass of their reader)
     *
     * @param samplingrate bytes a second of the 16 bits mono stream
     * @param gain linear factor on the mix, 256 keeps its level
     * @param bpm starting tempo for modules with none in their header
     */
    public static ModuleSlayer prepareSlayer(Module mod, int samplingrate, int gain, int bpm) {
        if (mod.song.getClass() == ProTrackerMod.class) {
            return new ModSlayer(mod, samplingrate, gain, bpm);
        }
        return new ModuleSlayer(mod, samplingrate, gain);
    }
}
