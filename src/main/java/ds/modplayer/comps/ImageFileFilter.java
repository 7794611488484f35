package ds.modplayer.comps;

import java.io.File;
import java.io.FileFilter;

/**
 * file filter for the files whose name ends with a suffix
 *
 */
public class ImageFileFilter implements FileFilter {

    String suffix;

    public ImageFileFilter(String suffix) {
        this.suffix = suffix.toLowerCase();
    }

    @Override
    public boolean accept(File f) {
        return f.isFile() && f.getName().toLowerCase().endsWith(suffix);
    }
}
