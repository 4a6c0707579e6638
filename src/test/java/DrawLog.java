/*
 * Lets tests see what paint code draws: each drawRGB call is kept with its position, size, alpha
 * flag and a packed copy of its pixels, while colour and fill calls do nothing.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * A Graphics that keeps what each drawRGB call gets and draws nothing.
 */
class DrawLog extends Graphics {
    static class Call {
        int x, y, width, height;

        boolean processAlpha;

        int[] rgb;
    }

    final List<Call> calls = new ArrayList<Call>();

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
            int height, boolean processAlpha) {
        Call call = new Call();
        call.x = x;
        call.y = y;
        call.width = width;
        call.height = height;
        call.processAlpha = processAlpha;
        // Copying width pixels a row from offset + row * scanlength packs the area, so rgb[row *
        // width + col] is the pixel at (col, row), and later writes to the caller's array leave it
        // unchanged.
        call.rgb = new int[width * height];
        for (int row = 0; row < height; row++)
            System.arraycopy(rgbData, offset + row * scanlength, call.rgb, row * width, width);
        calls.add(call);
    }

    public void setColor(int rgb) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    /**
     * How many calls drew at row y.
     */
    int countAt(int y) {
        int count = 0;
        for (Call call : calls)
            if (call.y == y)
                count++;
        return count;
    }
}
