/*
 * A playlist entry for a file on disk, kept as a directory path plus a filename. It counts as
 * offline, gives a path but no URL, and counts as zipped when the name ends in .zip.
 */
package ds.modplayer.playlist;

import java.io.File;
import java.net.URL;

public class LocalMod implements PlayEntry {
    String filename;
    String path;

    public LocalMod(String filename, String path){
        this.filename = filename;
        this.path = path;
    }

    /**
     * The file must have a parent directory; for a bare name getParentFile returns null and this
     * line throws.
     */
    public LocalMod(File localFile){
        this.filename = localFile.getName();
        this.path = localFile.getParentFile().getAbsolutePath();
    }

    public URL getModURL() {
        throw new UnsupportedOperationException("Getting web URL is not supported in a LocalMod object.");
    }

    public String getModPath() {
        // Joins with '/', e.g. path "/music" and "a.mod" gives "/music/a.mod".
        return path+"/"+filename;
    }

    public String getFileName() {
        return filename;
    }

    public boolean isOnline() {
        return false;
    }

    public boolean isZipped() {
        // Case-insensitive, so "Pack.ZIP" counts as zipped.
        return filename.toLowerCase().endsWith(".zip");
    }

    @Override
    public String toString() {
        return filename;
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj instanceof LocalMod){
            same = this.hashCode()==obj.hashCode();
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Unlike the other entry types, the hash is case-sensitive, so equality here depends on
        // exact case.
        int hash = 7;
        hash = 29 * hash + (this.filename != null ? this.filename.hashCode() : 0);
        hash = 29 * hash + (this.path != null ? this.path.hashCode() : 0);
        return hash;
    }



    
}
