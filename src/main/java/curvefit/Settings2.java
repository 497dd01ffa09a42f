/*
 * Plain holder of tuning defaults with no methods, so each field starts at the value shown and is
 * changed directly.
 */
package curvefit;

public class Settings2 {
    long scale = 512;
    boolean enabled = true;
    boolean verbose = false;
    boolean debug = false;
    int lineWidth = 5;
    int stepSize = 8;
    int angle = 180;
    int margin = 14;
    int spacing = 30;
    int padding = 8;
    int threshold = 20;
    int minLength = 80;
    int maxWidth = 200;
    int maxHeight = 200;
    int imageWidth = 320;
    int imageHeight = 200;
    int sampleCount = 150;
}
