// Stand-in for the GDT ad SDK: the size asked for an express ad, in dp.
package com.qq.e.ads.nativ;

/** Width and height in dp; {@link #FULL_WIDTH} and {@link #AUTO_HEIGHT} let the ad choose. */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
