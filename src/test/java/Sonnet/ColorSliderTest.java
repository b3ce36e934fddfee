/*
 * Checks that ColorSliderFunction blends linearly, starting at the from color at position 0 and
 * approaching the to color as position nears interval.
 */
package Sonnet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ColorSliderTest {

    @Test
    void blendsFromOneColorToTheNextAcrossTheBand() {
        ColorSlider red = new ColorSlider(new double[]{193, 0, 0});
        ColorSlider orange = new ColorSlider(new double[]{255, 134, 0});
        ColorSlider color = new ColorSlider(new double[]{0, 0, 0});
        double interval = 600;

        color.ColorSliderFunction(interval, 0, red, orange);
        assertArrayEquals(new double[]{193, 0, 0}, color.RGB, 1e-9);
        color.ColorSliderFunction(interval, interval / 2, red, orange);
        // At the midpoint 300 of 600, red is 193 + 62 * 0.5 = 224, green is 0 + 134 * 0.5 = 67,
        // and blue stays 0.
        assertArrayEquals(new double[]{224, 67, 0}, color.RGB, 1e-9);
        color.ColorSliderFunction(interval, interval - 1e-6, red, orange);
        assertArrayEquals(new double[]{255, 134, 0}, color.RGB, 1e-3);
    }
}
