/*
 * A playlist entry for a module held on a remote archive, identified by a numeric id along with
 * its filename, display name, author and date. It counts as online and unzipped, gives a download
 * URL and rejects requests for a local path. Equality compares hash values, whose strings are
 * lowercased first.
 */
package ds.modplayer.playlist;

import java.net.MalformedURLException;
import java.net.URL;

public class ArchiveMod implements PlayEntry{
    String filename;
    String name;
    String author;
    long date;
    int id;

    public ArchiveMod(String filename, int id, String name, String author, long date){
        this.filename = filename;
        this.id = id;
        this.name = name;
        this.author = author;
        this.date = date;
    }

    /**
     * Name and author become empty and date zero, so toString gives " [filename]".
     */
    public ArchiveMod(String filename, int id){
         this.filename = filename;
        this.id = id;
        this.name = "";
        this.author = "";
        this.date = 0;
    }

    public URL getModURL() throws MalformedURLException {
        // The id selects the download. The filename follows '#' as a URL fragment, which HTTP
        // clients do not send in the request.
        return new URL("http://modarchive.org/data/downloads.php?moduleid="+id+"#"+filename);
    }

    public String getModPath() {
        throw new UnsupportedOperationException("Getting local path is not supported in an ArchiveMod object.");
    }

    public String getFileName() {
        return filename;
    }

    public boolean isOnline() {
        return  true;
    }

    public boolean isZipped() {
        return  false;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Author "X", name "Tune", filename "t.mod" gives "X - Tune [t.mod]"; an empty author
        // drops the "X - " part.
        return ""+("".equals(this.author)?"":this.author+" - ")+
                name+" ["+filename+"]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean same = false;
        if (obj instanceof ArchiveMod){
            // Two entries are equal when their hashes match, so case differences in filename, name
            // or author do not matter.
            same = (this.hashCode()==obj.hashCode());
        }
        return same;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Strings are lowercased first, so "Song.MOD" and "song.mod" add the same value. The date
        // is folded by XORing its high and low 32 bits.
        hash = 41 * hash + (this.filename != null ? this.filename.toLowerCase().hashCode() : 0);
        hash = 41 * hash + (this.name != null ? this.name.toLowerCase().hashCode() : 0);
        hash = 41 * hash + (this.author != null ? this.author.toLowerCase().hashCode() : 0);
        hash = 41 * hash + (int) (this.date ^ (this.date >>> 32));
        hash = 41 * hash + this.id;
        return hash;
    }
}
