/*
 * File chooser filter that shows folders and the files ending in one of its extensions, in any
 * case.
 */
package ds.modplayer.comps;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * file chooser filter for some file extensions
 *
 */
public class DialogFileFilter extends FileFilter {

    String[] exts;
    String description;

    public DialogFileFilter(String ext, String description) {
        this(new String[]{ext}, description);
    }

    public DialogFileFilter(String[] exts, String description) {
        this.exts = exts;
        // The extensions are added to the text: "Modules" with {"mod", "xm"} gives "Modules (.mod,
        // .xm)".
        this.description = description + " (." + String.join(", .", exts) + ")";
    }

    @Override
    public boolean accept(File f) {
        // Folders pass so the chooser can still open them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : exts) {
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
