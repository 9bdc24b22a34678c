/*
 * Decodes a whole GIF byte array in the constructor, then plays it as a looping animation. The
 * inner Decoder walks the blocks once. It draws each frame onto a shared canvas of ARGB ints,
 * snapshots it into a bitmap with its delay, and applies the frame's disposal before the next one.
 * Playback runs through run, which advances current, invalidates and schedules itself again after
 * the new frame's delay; start and stop switch the flag and the schedule.
 */
package com.jb.gosms.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * An animated GIF, decoded in plain Java (header, colour tables, graphic control extensions,
 * LZW-coded frames, interlacing) into one bitmap per frame, and played in a loop.
 */
public class GifDrawable extends Drawable implements Animatable, Runnable {
    /**
     * frames and delays grow together in frame(), so index i of each belongs to the same frame;
     * neither changes after the constructor.
     */
    private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    private final ArrayList<Integer> delays = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int width, height, current;
    private boolean running;

    /**
     * Input that gives no frame, for example data shorter than 13 bytes or not starting with
     * "GIF", is rejected here, so every other method may assume at least one frame.
     */
    public GifDrawable(byte[] data) {
        new Decoder(data).decode();
        if (frames.isEmpty()) {
            throw new IllegalArgumentException("not a GIF");
        }
    }

    public void seekToFrame(int frame) {
        current = Math.max(0, Math.min(frame, frames.size() - 1));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frames.get(current), null, getBounds().isEmpty() ? new Rect(0, 0, width, height)
                : getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // A single-frame image never schedules itself, and a second start while running does
        // nothing.
        if (!running && frames.size() > 1) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(current));
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (running) {
            current = (current + 1) % frames.size();
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(current));
        }
    }

    private class Decoder {
        private final byte[] data;
        private int pos;
        private int[] globalTable;
        private int[] canvas;
        /**
         * delay carries over to later frames that have no graphic control extension; transparent
         * and disposal are reset after each frame by frame().
         */
        private int delay = 100, transparent = -1, disposal;

        Decoder(byte[] data) {
            this.data = data;
        }

        private int u8() {
            return data[pos++] & 0xff;
        }

        private int u16() {
            return u8() | (u8() << 8);
        }

        private int[] table(int size) {
            int[] table = new int[size];
            for (int i = 0; i < size; i++) {
                table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
            }
            return table;
        }

        private void skipBlocks() {
            for (int n; (n = u8()) > 0; ) {
                pos += n;
            }
        }

        void decode() {
            if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
                return;
            }
            pos = 6;
            width = u16();
            height = u16();
            int flags = u8();
            pos += 2;
            if ((flags & 0x80) != 0) {
                // The table holds 2 to the power (low three bits + 1) entries: bits 010 give 2 <<
                // 2 = 8 colours.
                globalTable = table(2 << (flags & 7));
            }
            canvas = new int[width * height];
            while (pos < data.length) {
                int block = u8();
                // 0x21 begins an extension; only the graphic control one (label 0xf9) is read, and
                // every extension's data sub-blocks are then skipped.
                if (block == 0x21) {
                    if (u8() == 0xf9) {
                        pos++;
                        int packed = u8();
                        disposal = (packed >> 2) & 7;
                        // The delay is stored in hundredths of a second: 5 becomes 50 ms, and 0
                        // falls back to 100 ms.
                        int d = u16() * 10;
                        delay = d > 0 ? d : 100;
                        int index = u8();
                        transparent = (packed & 1) != 0 ? index : -1;
                    }
                    skipBlocks();
                } else if (block == 0x2c) {
                    frame();
                } else {
                    // The trailer byte or any unknown block ends decoding, and the frames read so
                    // far are kept.
                    break;
                }
            }
        }

        private void frame() {
            int x0 = u16(), y0 = u16(), w = u16(), h = u16(), flags = u8();
            int[] table = (flags & 0x80) != 0 ? table(2 << (flags & 7)) : globalTable;
            boolean interlaced = (flags & 0x40) != 0;
            byte[] pixels = lzw(w * h);
            // Disposal 3 restores the canvas as it was before this frame, so a copy is taken
            // before drawing.
            int[] before = disposal == 3 ? canvas.clone() : null;
            for (int i = 0; i < h; i++) {
                int row = interlaced ? interlacedRow(i, h) : i;
                for (int x = 0; x < w; x++) {
                    int index = pixels[i * w + x] & 0xff;
                    int cx = x0 + x, cy = y0 + row;
                    // A transparent index leaves the previous canvas pixel showing; pixels outside
                    // the logical screen or past the colour table are dropped.
                    if (index != transparent && table != null && index < table.length && cx < width && cy < height) {
                        canvas[cy * width + cx] = table[index];
                    }
                }
            }
            // The frame is captured before the disposal below, which only prepares the canvas for
            // the next frame.
            frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
            delays.add(delay);
            // Disposal 2 clears this frame's rectangle to transparent, clipped to the screen size.
            if (disposal == 2) {
                for (int y = y0; y < Math.min(height, y0 + h); y++) {
                    for (int x = x0; x < Math.min(width, x0 + w); x++) {
                        canvas[y * width + x] = 0;
                    }
                }
            } else if (before != null) {
                canvas = before;
            }
            transparent = -1;
            disposal = 0;
        }

        private int interlacedRow(int i, int h) {
            int[] starts = {0, 4, 2, 1}, steps = {8, 8, 4, 2};
            for (int pass = 0; pass < 4; pass++) {
                // Pass p holds rows starts[p], starts[p]+steps[p] and so on below h. For h = 10
                // the passes hold rows 0,8 / 4 / 2,6 / 1,3,5,7,9, so stored row i = 3 maps to
                // image row 2.
                int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
                if (i < count) {
                    return starts[pass] + i * steps[pass];
                }
                i -= count;
            }
            return 0;
        }

        /** The frame's colour indexes from its LZW-coded sub-blocks. */
        private byte[] lzw(int count) {
            int minSize = u8();
            // Codes below clear are literal colour indexes; clear resets the dictionary and end
            // stops the data. With minSize 2, clear is 4, end is 5, new entries start at 6 and
            // codes begin 3 bits wide with mask 7.
            int clear = 1 << minSize, end = clear + 1;
            int[] prefix = new int[4096];
            byte[] suffix = new byte[4096], stack = new byte[4097];
            byte[] out = new byte[count];
            int size = minSize + 1, mask = (1 << size) - 1, next = clear + 2, old = -1, first = 0;
            int bits = 0, datum = 0, n = 0, blockLeft = 0;
            for (int i = 0; i < clear; i++) {
                suffix[i] = (byte) i;
            }
            while (n < count) {
                // Bytes enter datum lowest first until a whole code is buffered; a zero-length
                // sub-block ends the data early and leaves the rest of out as zeros.
                while (bits < size) {
                    if (blockLeft == 0) {
                        blockLeft = u8();
                        if (blockLeft == 0) {
                            return out;
                        }
                    }
                    datum |= u8() << bits;
                    bits += 8;
                    blockLeft--;
                }
                int code = datum & mask;
                datum >>= size;
                bits -= size;
                if (code == clear) {
                    size = minSize + 1;
                    mask = (1 << size) - 1;
                    next = clear + 2;
                    old = -1;
                    continue;
                } else if (code == end) {
                    break;
                }
                int top = 0, in = code;
                // The first code after a clear is a literal and adds no entry.
                if (old == -1) {
                    out[n++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                // A code not yet in the dictionary stands for the previous string plus that
                // string's first byte.
                if (code >= next) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                while (code >= clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                if (next < 4096) {
                    prefix[next] = old;
                    suffix[next] = (byte) first;
                    next++;
                    // The width grows when next reaches a power of two: with mask 7, next 8 gives
                    // size 4 and mask 15. At 4096 the dictionary is full and no more entries are
                    // added.
                    if ((next & mask) == 0 && next < 4096) {
                        size++;
                        mask += next;
                    }
                }
                old = in;
                while (top > 0 && n < count) {
                    out[n++] = stack[--top];
                }
            }
            // Skips what is left of the current sub-block and any further ones up to the
            // terminator, so pos lands on the next block.
            while (blockLeft > 0 || (blockLeft = u8()) > 0) {
                pos += blockLeft;
                blockLeft = 0;
            }
            return out;
        }
    }
}
