/*
 * Launches the JavaFX application, answers its Swing save dialog with a file in a temporary
 * folder, and waits for the render by watching standard output for "Done Making Video". It then
 * checks that the JavaFX thread stayed responsive and that the MP4 holds 89 frames. It also checks
 * that a PNG still beside the video is 40 pixels taller than the screen's visual bounds and
 * carries watermark pixels. A second run writes into a folder where the still cannot be saved and
 * still expects a complete video. The shared done latch is replaced before each run and counted
 * down from the wrapped System.out.
 */
package Sonnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jcodec.common.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Sonnet_2Test {

    @TempDir
    Path folder;

    // Counted down when the program prints "Done Making Video".
    private volatile CountDownLatch done;

    @Test
    void makesTheVideoAndTheWatermarkedStillInTheChosenFolder() throws Exception {
        PrintStream out = System.out;
        // Only println(String) is overridden, so the latch counts down only when the message
        // arrives through that overload; the call to super keeps the console output.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                if ("Done Making Video".equals(line)) {
                    done.countDown();
                }
            }
        });
        done = new CountDownLatch(1);
        // Application.launch blocks until the application exits, so it gets its own thread; as a
        // daemon, that thread does not keep the JVM alive after the test.
        Thread app = new Thread(() -> Application.launch(Sonnet_2.class));
        app.setDaemon(true);
        app.start();

        File video = folder.resolve("rainbow.mp4").toFile();
        answerSaveDialog(video);

        // The window keeps answering while the frames are drawn.
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<Rectangle2D> bounds = new AtomicReference<>();
        Platform.runLater(() -> {
            bounds.set(Screen.getPrimary().getVisualBounds());
            if (done.getCount() == 1) {
                answered.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.MINUTES), "the render did not end");
        assertEquals(0, answered.getCount(), "the JavaFX thread was blocked until the render ended");

        // The frame count is read from the MP4 container's video track, not from the program's
        // output.
        assertEquals(89, new MP4Demuxer(NIOUtils.readableFileChannel(video)).getVideoTrack().getFrameCount());
        BufferedImage still = ImageIO.read(new File(folder.toFile(), "TestImage.png"));
        assertEquals((int) bounds.get().getWidth(), still.getWidth());
        assertEquals((int) bounds.get().getHeight() + 40, still.getHeight());
        // Red above 200 with blue above 100 comes only from the watermark's reversed palette.
        int reversed = 0;
        for (int x = 0; x < still.getWidth(); x++) {
            for (int y = 0; y < still.getHeight(); y++) {
                int rgb = still.getRGB(x, y);
                // Shifting by 16 and masking takes the red byte of the packed ARGB int; the low
                // byte is blue.
                if ((rgb >> 16 & 0xFF) > 200 && (rgb & 0xFF) > 100) {
                    reversed++;
                }
            }
        }
        assertTrue(reversed > 0, "no watermark pixels in the reversed palette");

        // A still that can't be written leaves the video to be finished all the same.
        File blocked = folder.resolve("blocked").toFile();
        // A non-empty directory named TestImage.png occupies the still's path, so writing the
        // still there fails.
        assertTrue(new File(blocked, "TestImage.png/kept").mkdirs());
        File blockedVideo = new File(blocked, "rainbow.mp4");
        done = new CountDownLatch(1);
        // The application is already running, so RainbowSystem is called directly on the JavaFX
        // thread with a new Stage. The checked IOException is wrapped because Runnable cannot
        // throw it.
        Platform.runLater(() -> {
            try {
                Sonnet_2.RainbowSystem(new Stage());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        answerSaveDialog(blockedVideo);
        assertTrue(done.await(10, TimeUnit.MINUTES), "the render did not end");
        assertEquals(89, new MP4Demuxer(NIOUtils.readableFileChannel(blockedVideo)).getVideoTrack().getFrameCount());
        System.setOut(out);
        Platform.exit();
    }

    // Answers the save dialog as a user would, and checks that it runs on the Swing event thread.
    private static void answerSaveDialog(File video) throws Exception {
        JFileChooser chooser = null;
        // Polls all showing windows every 200 ms for up to 60 s, searching each one's component
        // tree. It stops at the first chooser found.
        for (long end = System.currentTimeMillis() + 60_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && chooser == null) {
                    chooser = find(window);
                }
            }
        }
        assertTrue(chooser != null, "the save dialog did not show");
        JFileChooser dialog = chooser;
        AtomicReference<Boolean> onSwingThread = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // invokeAndWait runs this on the Swing event thread. A showSaveDialog frame on the
            // stack means the modal dialog's nested event loop is running there.
            onSwingThread.set(Arrays.stream(new Throwable().getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("showSaveDialog")));
            dialog.setSelectedFile(video);
            dialog.approveSelection();
        });
        assertTrue(onSwingThread.get(), "the save dialog is not shown on the Swing event thread");
    }

    /**
     * Searches depth first and returns the first JFileChooser in child order, or null if the tree
     * holds none.
     */
    private static JFileChooser find(Component component) {
        if (component instanceof JFileChooser) {
            return (JFileChooser) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JFileChooser found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
