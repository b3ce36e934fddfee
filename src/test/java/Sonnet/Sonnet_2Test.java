package Sonnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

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

    @Test
    void makesTheVideoAndTheWatermarkedStillInTheChosenFolder() throws Exception {
        Thread app = new Thread(() -> Application.launch(Sonnet_2.class));
        app.setDaemon(true);
        app.start();

        // Answer the save dialog as a user would.
        JFileChooser chooser = null;
        for (long end = System.currentTimeMillis() + 60_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && chooser == null) {
                    chooser = find(window);
                }
            }
        }
        assertTrue(chooser != null, "the save dialog did not show");
        File video = folder.resolve("rainbow.mp4").toFile();
        JFileChooser dialog = chooser;
        SwingUtilities.invokeAndWait(() -> {
            dialog.setSelectedFile(video);
            dialog.approveSelection();
        });

        // The render runs on the JavaFX thread, so this runs only once it has returned.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Rectangle2D> bounds = new AtomicReference<>();
        Platform.runLater(() -> {
            bounds.set(Screen.getPrimary().getVisualBounds());
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.MINUTES), "the render did not end");

        assertEquals(89, new MP4Demuxer(NIOUtils.readableFileChannel(video)).getVideoTrack().getFrameCount());
        BufferedImage still = ImageIO.read(new File(folder.toFile(), "TestImage.png"));
        assertEquals((int) bounds.get().getWidth(), still.getWidth());
        assertEquals((int) bounds.get().getHeight() + 40, still.getHeight());
        // Red above 200 with blue above 100 comes only from the watermark's reversed palette.
        int reversed = 0;
        for (int x = 0; x < still.getWidth(); x++) {
            for (int y = 0; y < still.getHeight(); y++) {
                int rgb = still.getRGB(x, y);
                if ((rgb >> 16 & 0xFF) > 200 && (rgb & 0xFF) > 100) {
                    reversed++;
                }
            }
        }
        assertTrue(reversed > 0, "no watermark pixels in the reversed palette");
        Platform.exit();
    }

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
