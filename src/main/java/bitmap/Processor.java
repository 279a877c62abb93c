package bitmap;

import android.graphics.Bitmap;

/** One step of bitmap processing: returns the processed bitmap, or null to keep the input. */
public interface Processor {
    Bitmap process(Bitmap bitmap);
}
