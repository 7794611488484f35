package ds.modplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Input stream over the rendered buffer file: reset() goes back to its start.
 */
public class FileWrappedStream extends InputStream {

    RandomAccessFile file;

    public FileWrappedStream(File buffer) throws FileNotFoundException {
        file = new RandomAccessFile(buffer, "r");
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        long skip = Math.min(n, available());
        file.seek(file.getFilePointer() + skip);
        return skip;
    }

    /** bytes left */
    @Override
    public int available() throws IOException {
        return (int) (file.length() - file.getFilePointer());
    }

    /** goes back to the start of the file */
    @Override
    public synchronized void reset() throws IOException {
        file.seek(0);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
