/*
 * Renders a scrolling rainbow pattern into a full-screen JavaFX window and encodes each frame into
 * a video file. start hands off, after a short pause on a helper thread, to RainbowSystem on the
 * JavaFX thread. RainbowSystem asks for the output file on the Swing thread, then paints every
 * frame pixel by pixel into one WritableImage, shows it in a fresh scene, lets the window run two
 * pulses and snapshots that scene into the encoder. Pixels that exactly match a magenta color in
 * an overlay image get their bands in a different color order.
 */
package Sonnet;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jcodec.api.awt.SequenceEncoder;

public class Sonnet_2 extends Application {

//  Waits briefly, then renders the rainbow animation on the JavaFX thread.
    @Override
    public void start(final Stage stage) throws IOException {
        // The pause runs on a separate thread so that start returns at once and the JavaFX thread
        // is not blocked while waiting.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(400);
            } catch (InterruptedException exc) {
                throw new Error("Unexpected interruption", exc);
            }
            // RainbowSystem touches the stage and scene graph, so it must run on the JavaFX
            // application thread; runLater queues it there.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        RainbowSystem(stage);
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            });
        });
        // As a daemon, this helper thread does not keep the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }
    //  Draws the scrolling rainbow frame by frame, shows each frame on the stage
//  and encodes the frames into a video file.
    static void RainbowSystem(Stage primaryStage) throws IOException {

        primaryStage.setTitle("Sonnet");
        primaryStage.setWidth(1920);
        primaryStage.setHeight(1080);
        Screen screen = Screen.getPrimary();
        Rectangle2D bounds = screen.getVisualBounds();
        System.out.println(bounds);
        double fRateDivisor = 444;
        new FXMLLoader(Sonnet_2.class.getResource("main.fxml"));

        // Holds one slot per frame index plus slot 0 for the first scene; with 444 that is 445
        // slots, far more than the frame loop below reaches.
        StackPane[] rootNode = new StackPane[(int) (fRateDivisor + 1)];
        rootNode[0] = new StackPane();
        rootNode[0].setPrefSize(1920, 1080);
        Dimension dimension = new Dimension((int) bounds.getWidth(), (int) bounds.getHeight());
        dimension.width = (int) bounds.getWidth();
        // The image is 40 pixels taller than the visual area, so every per-pixel loop and the
        // snapshots cover that extra strip.
        dimension.height = (int) bounds.getHeight() + 40;
        //Frame image and watermark.
        WritableImage writableImage = new WritableImage(dimension.width, dimension.height);
        ImageView imageView = new ImageView();
        PixelWriter pw = writableImage.getPixelWriter();
        PixelReader pr = writableImage.getPixelReader();
        Image image = new Image("http://www.pixies.example/Pictures/Pixies%20Text.png");
        ImageView waterMark = new ImageView();
        WritableImage writableWaterMark = new WritableImage(dimension.width, dimension.height);
        waterMark.setImage(writableWaterMark);
        PixelWriter pwWaterMark = writableWaterMark.getPixelWriter();
        PixelReader prWaterMark = writableWaterMark.getPixelReader();
        // The view now shows the downloaded overlay; the snapshot further down renders it into
        // writableWaterMark, which prWaterMark then reads.
        waterMark.setImage(image);
        //Ask where to save the video.
        JFileChooser jFileChooser = new JFileChooser();
        String path = "C:\\TestVideo.mp4";
        String text = "Sky.Netarianism";
        File selectedFile = new File(path);
        jFileChooser.setSelectedFile(selectedFile);
        // If the dialog is cancelled, the default path set above is still used for the video.
        // The dialog is shown on the Swing event thread, which it belongs to.
        int[] returnValue = new int[1];
        try {
            // invokeAndWait blocks this JavaFX thread until the dialog closes, and the one-element
            // array carries the result out of the lambda.
            SwingUtilities.invokeAndWait(() -> returnValue[0] = jFileChooser.showSaveDialog(null));
        } catch (InterruptedException | InvocationTargetException exc) {
            throw new IOException("The save dialog failed", exc);
        }
        if (returnValue[0] == JFileChooser.APPROVE_OPTION) {
            selectedFile = jFileChooser.getSelectedFile();
            System.out.println(selectedFile.getName());
            System.out.println(selectedFile.getPath());
        }
        //A new MP4 video encoder writing to the selected file.
        SequenceEncoder enc = new SequenceEncoder(selectedFile);
        primaryStage.setFullScreen(true);
        //Sets full screen!
        //This the scene.
        Scene[] scene = new Scene[(int) (fRateDivisor + 1)];
        scene[0] = new Scene(rootNode[0]);
        ColorSlider black = new ColorSlider(new double[]{0, 0, 0});
        ColorSlider startColor = black;
        /*
         * Every pixel of the frame is set to the start color (black).*/

        for (int x = 0; x < dimension.width; x++) {
            for (int y = 0; y < dimension.height; y++) {
                pwWaterMark.setArgb(x, y, prWaterMark.getArgb(x, y));
                // (byte) 0xFF is -1, so -1 * 256^3 wraps to 0xFF000000, a fully opaque alpha; the
                // red, green and blue terms fill the lower three bytes.
                pw.setArgb(x, y, (((byte) 0xFF) * 256 * 256 * 256) + (int) startColor.RGB[0] * 256 * 256 + (int) startColor.RGB[1] * 256 + (int) startColor.RGB[2]);
            }
        }
        imageView.setImage(writableImage);
        // Renders the overlay view into writableWaterMark, so the magenta test inside the frame
        // loop sees the overlay's pixels.
        waterMark.snapshot(null, writableWaterMark);
        rootNode[0].getChildren().add(imageView);
        primaryStage.setScene(scene[0]);
        primaryStage.setFullScreen(true);
        primaryStage.show();
        double xSlider = 0;//Shift of the rainbow, advanced every frame
        // color, startColor and black are one object, so every band call in the loop works on that
        // same instance.
        ColorSlider color = startColor;
        /*
         * These are the colors used by the rainbow bands.*/
        ColorSlider white = new ColorSlider(new double[]{255, 255, 255});//White
        ColorSlider cerulean = new ColorSlider(new double[]{134, 206, 249});//Cerulean
        ColorSlider pink =new ColorSlider(new double[]{255,64,143});//Pink
        ColorSlider blue =new ColorSlider(new double[]{0,0,192});//Blue
        ColorSlider red =new ColorSlider(new double[]{193,0,0});//Red
        ColorSlider purple =new ColorSlider(new double[]{122,0,178});//Purple
        ColorSlider orange =new ColorSlider(new double[]{255,134,0});//Orange
        ColorSlider green =new ColorSlider(new double[]{0,133,50});//Green
        ColorSlider yellow =new ColorSlider(new double[]{246,252,15});//Yellow
        ColorSlider teal =new ColorSlider(new double[]{3,224,149});//Teal
        ColorSlider rootDark = new ColorSlider(new double[]{152,123,46});
        ColorSlider silver = new ColorSlider(new double[]{193,192,192});
        ColorSlider lightYellow = new ColorSlider(new double[]{205, 191, 44});
        ColorSlider lightGreen = new ColorSlider(new double[]{126, 193, 33});
        ColorSlider dinosaur = new ColorSlider(new double[]{131, 103, 71});
        // Only pixels equal to exactly this opaque magenta take the alternate palette; antialiased
        // edge pixels of a different value do not.
        int pixiePink = 0xFFFF00FF;//The text of the pixies
        double evenly_spaced_rainbow = 7;
        Dimension HalfedDim = new Dimension(dimension.width / 2, dimension.height / 2);
        double angle = 0;
        double angleOffset = 0;
        double colorDisplacement = 0;
        double radius = 0;
        // Half the diagonal of the frame; for a 1920 by 1040 visual area the frame is 1920 by
        // 1080, giving sqrt(961^2 + 541^2), about 1102.8.
        double radialDistance = Math.pow(Math.pow(HalfedDim.width + 1, 2) + Math.pow(HalfedDim.height + 1, 2), 0.5);
        double fullAngle = radialDistance * Math.PI;
        // Continuing that example, fullAngle is about 3464.6, so one step of xSlider is fullAngle
        // / 888, about 3.90.
        double interval = fullAngle / 2 / fRateDivisor;
        // Six bands share one fullAngle, about 577.4 each in the example.
        double colorInterval = fullAngle / (evenly_spaced_rainbow - 1);//Width of one color band
        // The loop stops once xSlider reaches fullAngle / 10; with steps of fullAngle / 888 that
        // takes 89 frames, for xSlider = 0 up to 88 steps.
        while (xSlider < fullAngle / 10) {
            for (int x = 0; x < dimension.width; x++) {
                for (int y = 0; y < dimension.height; y++) {
                    // Measures the angle from a point on the column x = width/2 - 1, below the
                    // frame at 4/3 of its height; the second argument is always negative, so the
                    // angle's magnitude is over pi/2.
                    angle = Math.atan2(x - HalfedDim.width + 1, y - dimension.height * 4 / 3 + 1);
                    // angle * tan(angle) is even in angle and is zero straight above the reference
                    // point, so the pattern is mirrored about that column; elsewhere in this range
                    // it is negative.
                    angleOffset = angle * Math.tan(angle) * radialDistance / 4.46783504;
                    radius = angleOffset + xSlider;
                    colorDisplacement = 0;//This minimum offset is always zero at first.
                    //Wrap the position into the range of one full angle
                    radius *= 10;
                    // With colorDisplacement at zero these two loops just add or subtract
                    // fullAngle until radius falls within 0 to fullAngle.
                    while (radius < colorDisplacement) {
                        radius += fullAngle - colorDisplacement;
                    }
                    while (radius > fullAngle) {
                        radius -= fullAngle + colorDisplacement;
                    }
                    // The upper bound is 6 * colorInterval, which equals fullAngle, so only a
                    // radius left exactly at fullAngle misses every band; such a pixel is written
                    // with whatever color still holds from the previous pixel.
                    if (radius >= colorDisplacement && radius < (evenly_spaced_rainbow - 1) * colorInterval + colorDisplacement) {
                        if (prWaterMark.getArgb(x, y) == pixiePink) {
                            if (radius < colorInterval + colorDisplacement) {
                                // Each branch passes the offset into its own band; for example,
                                // radius = 2.5 * colorInterval takes the third branch with offset
                                // 0.5 * colorInterval, giving teal to pink here and yellow to
                                // green for ordinary pixels.
                                color.ColorSliderFunction(colorInterval, radius - colorDisplacement, purple, blue);
                            } else if (radius < 2 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - colorInterval - colorDisplacement, blue, teal);

                            } else if (radius < 3 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 2 * colorInterval - colorDisplacement, teal, pink);

                            } else if (radius < 4 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 3 * colorInterval - colorDisplacement, pink, yellow);

                            } else if (radius < 5 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 4 * colorInterval - colorDisplacement, yellow, orange);

                            } else {
                                color.ColorSliderFunction(colorInterval, radius - 5 * colorInterval - colorDisplacement, orange, red);

                            }
                        } else {
                            if (radius < colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - colorDisplacement, red, orange);
                            } else if (radius < 2 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - colorInterval - colorDisplacement, orange, yellow);

                            } else if (radius < 3 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 2 * colorInterval - colorDisplacement, yellow, green);

                            } else if (radius < 4 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 3 * colorInterval - colorDisplacement, green, teal);

                            } else if (radius < 5 * colorInterval + colorDisplacement) {
                                color.ColorSliderFunction(colorInterval, radius - 4 * colorInterval - colorDisplacement, teal, blue);

                            } else {
                                color.ColorSliderFunction(colorInterval, radius - 5 * colorInterval - colorDisplacement, blue, purple);

                            }
                        }
                    }

                    // Same ARGB packing as the black fill, now read from color.RGB after the band
                    // call for this pixel.
                    pw.setArgb(x, y, (((byte) 0xFF) * 256 * 256 * 256) + (int) color.RGB[0] * 256 * 256 + (int) color.RGB[1] * 256 + (int) color.RGB[2]);
                }
            }
            System.out.println(dimension);
            // The slot index is close to frame number / 2 + 1, so only slots 1 to about 45 are
            // used and consecutive frames can share a slot, the later replacing the earlier.
            rootNode[(int) (fRateDivisor * xSlider / fullAngle) + 1] = new StackPane();
            // Adding imageView to a new parent removes it from the previous frame's pane, since a
            // JavaFX node has at most one parent.
            rootNode[(int) (fRateDivisor * xSlider / fullAngle) + 1].getChildren().add(imageView);
            scene[(int) (fRateDivisor * xSlider / fullAngle) + 1] = new Scene(rootNode[(int) (fRateDivisor * xSlider / fullAngle) + 1]);
            primaryStage.setScene(scene[(int) (fRateDivisor * xSlider / fullAngle) + 1]);
            System.out.println(dimension);
            primaryStage.setFullScreen(true);
            primaryStage.show();
            // Runs the JavaFX events for two pulses, which the window takes to show a new scene,
            // so each frame is seen while the next one is drawn.
            AnimationTimer pulse = new AnimationTimer() {
                // Counts pulses seen by this timer; after the second, the timer stops and releases
                // the nested loop entered below.
                int pulses = 0;

                @Override
                public void handle(long now) {
                    if (++pulses == 2) {
                        stop();
                        Platform.exitNestedEventLoop(this, null);
                    }
                }
            };
            pulse.start();
            // Blocks here while JavaFX keeps handling events, returning only when the timer calls
            // exitNestedEventLoop with this same key.
            Platform.enterNestedEventLoop(pulse);
            if (xSlider == 0) {
                // Only the first frame is also saved as a still, named TestImage.png next to the
                // chosen video file.
                File outputFile = new File(selectedFile.getParentFile(), "TestImage.png");
                BufferedImage bImage = SwingFXUtils.fromFXImage(scene[(int) (fRateDivisor * xSlider / fullAngle) + 1].snapshot(null), null);
                try {
                    ImageIO.write(bImage, "png", outputFile);

                } catch (IOException e1) {
                    // The still is only a side product: the video goes on without it.
                    e1.printStackTrace();
                }

            }
            // The scene snapshot includes the enlarged image, converted to an AWT image because
            // the encoder takes BufferedImage frames.
            enc.encodeImage(SwingFXUtils.fromFXImage(scene[(int) (fRateDivisor * xSlider / fullAngle) + 1].snapshot(null), null));
            // Advances the pattern by one step for the next frame, which also drives the loop's
            // end test.
            xSlider += interval;
            System.out.println(dimension);
        }
        // The encoder must be finished after the last frame so the video file is completed; frames
        // encoded before an exception are not finalized.
        enc.finish();
        System.out.println("Done Making Video");

    }

    /**
     * @param args the command-line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException {
        // launch starts the JavaFX runtime, creates an instance of this class and calls start with
        // the primary stage.
        launch(args);
    }

}
