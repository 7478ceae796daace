// Stand-in for Minecraft 1.21.1 (not the real game): GUI drawing into a java.awt image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws one frame into a {@link BufferedImage}: fills blended by their alpha, text in a small
 * monospaced java.awt font, both through the pose and clipped by the scissor. It also keeps
 * every string drawn, with its screen position, for the game runner.
 */
public class GuiGraphics {
    /** Advance 6 px, about the size of the game's font. */
    private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    /** Scissor areas in screen pixels; the top is the current one. */
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnString> drawn = new ArrayList<>();

    /** Stand-in only: a string drawn at screen pixel x, y (its top left, after the pose). */
    public record DrawnString(int x, int y, String text) {
    }

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Stand-in only: the strings drawn so far, in drawing order, leaving out those fully clipped. */
    public List<DrawnString> drawnStrings() {
        return drawn;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Point2D a = pose.transform().transform(new Point2D.Double(x1, y1), null);
        Point2D b = pose.transform().transform(new Point2D.Double(x2, y2), null);
        Rectangle area = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
        }
        // A pixel is covered when its centre is inside the rectangle.
        int left = Math.max(area.x, pixel(Math.min(a.getX(), b.getX())));
        int right = Math.min(area.x + area.width, pixel(Math.max(a.getX(), b.getX())));
        int top = Math.max(area.y, pixel(Math.min(a.getY(), b.getY())));
        int bottom = Math.min(area.y + area.height, pixel(Math.max(a.getY(), b.getY())));
        int alpha = color >>> 24;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                image.setRGB(x, y, blend(image.getRGB(x, y), color, alpha));
            }
        }
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Clips drawing to this screen rectangle, within the current one, until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
            // Disjoint areas leave nothing to draw in.
            area.setSize(Math.max(0, area.width), Math.max(0, area.height));
        }
        scissors.push(area);
    }

    public void disableScissor() {
        // With no scissor set this throws NoSuchElementException, where the game throws
        // IllegalStateException.
        scissors.pop();
    }

    /** Returns the x just after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // As in the game, a colour without alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            paint(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        paint(text, x, y, argb);
        Point2D at = pose.transform().transform(new Point2D.Double(x, y), null);
        Point2D end = pose.transform().transform(new Point2D.Double(x + font.width(text), y + font.lineHeight), null);
        Rectangle bounds = new Rectangle((int) Math.floor(at.getX()), (int) Math.floor(at.getY()),
                (int) Math.ceil(end.getX() - at.getX()), (int) Math.ceil(end.getY() - at.getY()));
        if (!text.isEmpty() && (scissors.isEmpty() || scissors.peek().intersects(bounds))) {
            drawn.add(new DrawnString((int) Math.round(at.getX()), (int) Math.round(at.getY()), text));
        }
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the plain text is drawn, so the component's own styles, such as its colour, are
        // dropped, though the game renders them.
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    private void paint(String text, int x, int y, int argb) {
        Graphics2D g = image.createGraphics();
        if (!scissors.isEmpty()) {
            g.setClip(scissors.peek());
        }
        g.transform(pose.transform());
        g.setFont(TEXT_FONT);
        g.setColor(new Color(argb, true));
        // The baseline sits 8 px below the top, where the game's glyphs end.
        g.drawString(text, x, y + 8);
        g.dispose();
    }

    private static int pixel(double edge) {
        return (int) Math.ceil(edge - 0.5);
    }

    /** {@code color} over {@code under}, by the colour's alpha. */
    private static int blend(int under, int color, int alpha) {
        int out = Math.min(255, alpha + (under >>> 24) * (255 - alpha) / 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int over = color >> shift & 0xFF;
            int base = under >> shift & 0xFF;
            out |= (over * alpha + base * (255 - alpha)) / 255 << shift;
        }
        return out;
    }
}
