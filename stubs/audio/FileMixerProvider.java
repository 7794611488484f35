/*
 * Stand-in for a sound card: a Java Sound mixer whose lines take what is
 * played at the pace a card plays it, and append it to a file
 * (/tmp/modplayer-audio.raw, or the file named by -Dmodplayer.audio).
 * Like a card, a line keeps a short buffer ahead, a waiting write looks
 * for flush() and stop() every few milliseconds, and its MASTER_GAIN control
 * scales 16-bit samples. Chosen with
 * -Djavax.sound.sampled.SourceDataLine=FileMixerProvider
 */

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("File audio", "stand-in", "Writes what is played into a file", "1") {
    };

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return new FileMixer();
    }

    static class FileMixer implements Mixer {

        static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return LINE.matches(info); }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type type) { return false; }
        public Control getControl(Control.Type type) { throw new IllegalArgumentException("no " + type); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            return new FileLine();
        }
    }

    static class FileLine implements SourceDataLine {

        /** what a card keeps ahead of what it plays, in seconds */
        static final double BUFFER = 0.25;

        final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f, -1, 0f, "dB") {
        };
        AudioFormat format;
        OutputStream out;
        boolean running;
        long frames;
        /** when the written frames will have been played, in nanoseconds */
        long playedAt;

        /**
         * The requested buffer size is ignored and the buffer is always BUFFER seconds, whereas a
         * Java Sound line takes the size asked for as its request.
         */
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            open(format);
        }

        public synchronized void open(AudioFormat format) throws LineUnavailableException {
            try {
                out = new FileOutputStream(System.getProperty("modplayer.audio", "/tmp/modplayer-audio.raw"), true);
            } catch (IOException ex) {
                throw new LineUnavailableException(ex.toString());
            }
            this.format = format;
        }

        public void open() throws LineUnavailableException {
            open(new AudioFormat(44100, 16, 2, true, false));
        }

        public int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            len -= len % frameSize;
            byte[] data = java.util.Arrays.copyOfRange(b, off, off + len);
            float factor = (float) Math.pow(10, gain.getValue() / 20);
            if (factor != 1 && format.getSampleSizeInBits() == 16 && format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED) {
                for (int i = 0; i + 1 < len; i += 2) {
                    int hi = format.isBigEndian() ? i : i + 1;
                    int lo = format.isBigEndian() ? i + 1 : i;
                    int sample = Math.max(-32768, Math.min(32767, (int) (((data[hi] << 8) | (data[lo] & 0xFF)) * factor)));
                    data[hi] = (byte) (sample >> 8);
                    data[lo] = (byte) sample;
                }
            }
            synchronized (this) {
                try {
                    out.write(data);
                } catch (IOException ex) {
                    return 0;
                }
                frames += len / frameSize;
                playedAt = Math.max(playedAt, System.nanoTime()) + (long) (1e9 * len / frameSize / format.getFrameRate());
                //wait while more than the buffer is ahead, unless flushed or stopped
                long ahead;
                while (running && (ahead = playedAt - System.nanoTime() - (long) (1e9 * BUFFER)) > 0) {
                    try {
                        wait(Math.min(5, ahead / 1000000 + 1));
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
            return len;
        }

        /**
         * Returns at once after resetting the clock, while a Java Sound drain() blocks until the
         * queued data has played.
         */
        public synchronized void drain() {
            playedAt = 0;
        }

        /**
         * Nothing is discarded: the data is already in the file and only the clock is reset, while
         * a Java Sound flush() throws queued data away.
         */
        public synchronized void flush() {
            playedAt = 0;
        }

        public synchronized void start() {
            running = true;
        }

        public synchronized void stop() {
            running = false;
            notifyAll();
        }

        public synchronized void close() {
            stop();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
            out = null;
        }

        public boolean isOpen() { return out != null; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return (int) (BUFFER * format.getFrameRate()) * format.getFrameSize(); }
        /**
         * Always reports the full buffer as free, while a Java Sound line reports only the space a
         * write can fill without blocking.
         */
        public int available() { return getBufferSize(); }
        /**
         * Counts frames written, including those not yet due, while a Java Sound line counts
         * frames rendered.
         */
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return FileMixer.LINE; }
        public Control[] getControls() { return new Control[]{gain}; }
        public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }
        /**
         * Listeners are dropped and get no OPEN, START, STOP or CLOSE events, unlike a Java Sound
         * line.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }

        public Control getControl(Control.Type type) {
            if (!isControlSupported(type)) {
                throw new IllegalArgumentException("no " + type);
            }
            return gain;
        }
    }
}
