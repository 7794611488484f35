/*
 * A playlist entry for a track on a remote music site, known only by its name. It always counts as
 * online and zipped, builds a .zip download URL from the name and rejects requests for a local
 * path.
 */
package ds.modplayer.playlist;

import java.net.MalformedURLException;
import java.net.URL;

public class MadnessMod implements PlayEntry {
    String filename;

    public MadnessMod(String filename){
        this.filename = filename;
    }

    public URL getModURL() throws MalformedURLException {
        // Spaces anywhere in the URL become underscores, e.g. "my song" gives ".../my_song.zip".
        return new URL(("http://multiplayer.needformadness.com/tracks/music/"+filename+".zip").replace(' ', '_'));
    }

    public String getModPath() {
        throw new UnsupportedOperationException("Getting local path is not supported in a MadnessMod object.");
    }

    public String getFileName() {
        return filename;
    }

    public boolean isOnline() {
        return true;
    }

    public boolean isZipped() {
        return true;
    }

    @Override
    public String toString() {
        return filename;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj instanceof MadnessMod){
            same = (this.hashCode()==obj.hashCode());
        }
        return same;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The name is lowercased, so equality ignores case.
        hash = 79 * hash + (this.filename != null ? this.filename.toLowerCase().hashCode() : 0);
        return hash;
    }



    
}
