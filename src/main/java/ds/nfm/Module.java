package ds.nfm;

/**
 * A tracker module loaded in memory: its own bytes, unzipped,
 * and the song read from them.
 */
public class Module {

    /** the module's own bytes, unzipped */
    public byte[] data;
    /** the song, as read by the decoder */
    de.quippy.javamod.multimedia.mod.loader.Module song;

    Module(byte[] data, de.quippy.javamod.multimedia.mod.loader.Module song) {
        this.data = data;
        this.song = song;
    }

    /** the song title */
    public String getName() {
        return song.getSongName();
    }

    /** the number of channels */
    public int getNumtracks() {
        return song.getNChannels();
    }

    /** the tracker that made it, or its format */
    public String getTracker() {
        return song.getTrackerName();
    }
}
