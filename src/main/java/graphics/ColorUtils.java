package graphics;

/** Colour helpers. */
public class ColorUtils {

    /** The colour with its alpha set to the fraction (0..1) of opaque. */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
