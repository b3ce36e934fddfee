package Sonnet;

//  A color of three channels (0..255) that can be set to a blend between two other colors.
public class ColorSlider {

    public double[] RGB;

    public ColorSlider(double[] rgb) {
        RGB = rgb;
    }

    //  Sets this color to the one lying position of the way along a band interval wide,
//  from's color at position 0 and to's at position interval.
    public void ColorSliderFunction(double interval, double position, ColorSlider from, ColorSlider to) {
        for (int i = 0; i < 3; i++) {
            // No clamping or rounding: a position past interval overshoots, and interval 0 gives
            // NaN or infinity.
            RGB[i] = from.RGB[i] + (to.RGB[i] - from.RGB[i]) * position / interval;
        }
    }
}
