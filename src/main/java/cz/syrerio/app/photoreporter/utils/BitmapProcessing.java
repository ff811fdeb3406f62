/*
 * Burns a text caption into a report photo. process copies the report bitmap into a mutable
 * bitmap, downsizes it when it has too many pixels, and derives text metrics from the resulting
 * size. It then draws four rows (date, coordinates with accuracy, address, description), each on a
 * filled rectangle near the bottom-left corner. The metrics are static fields overwritten on every
 * call, so concurrent calls share them. rotateImage is an independent helper.
 */
package cz.syrerio.app.photoreporter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.photoreporter.model.Report;

import java.util.ArrayList;
import java.util.List;

public class BitmapProcessing {

    /**
     * Only the pixel product is checked, so 2000x1000 (2,000,000) passes unchanged.
     */
    public static final int MAX_RESOLUTION = 2073600; //1920x1080
    private final static int MAX_WIDTH = 1920;
    private final static int MAX_HEIGHT = 1080;

    /**
     * These starting values are replaced by process before any drawing.
     */
    private static int TEXT_SIZE = 50; //px
    private static int PADDING_FROM_BOTTOM = 325; //px
    private static int PADDING_TEXT_LEFT = 50; //px
    private static int MARGIN_TEXT = 15; //px
    private static int SPACE_BETWEEN_ROWS = 10;

    public static Bitmap process(Context context, Report report) {
        // Bitmap is immutable -> convert to mutable
        Bitmap.Config config = (report.getBitmap().getConfig() == null) ?
                Bitmap.Config.ARGB_8888 : report.getBitmap().getConfig();

        Bitmap immutableBitmap = report.getBitmap();
        // The copy is drawn on; the report's own bitmap stays untouched.
        Bitmap mutableBitmap = immutableBitmap.copy(config, true);


        // Example: 4000x3000 = 12,000,000 > 2,073,600, so it is resized, here to 1920x1440, which
        // still exceeds the limit.
        if(mutableBitmap.getWidth() * mutableBitmap.getHeight() > MAX_RESOLUTION) {
            mutableBitmap = resizeBitmap(mutableBitmap); // eventually resize
        }

        // adjust size
        TEXT_SIZE = (10 + mutableBitmap.getWidth() * mutableBitmap.getHeight() / 50000);
        MARGIN_TEXT = TEXT_SIZE/3;
        PADDING_TEXT_LEFT = mutableBitmap.getWidth() / 30;
        SPACE_BETWEEN_ROWS = mutableBitmap.getHeight() / 100;
        PADDING_FROM_BOTTOM = TEXT_SIZE * 5 + MARGIN_TEXT * 4 + SPACE_BETWEEN_ROWS * 4;


        Canvas canvas = new Canvas(mutableBitmap);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_text_color));
        textPaint.setTextSize(TEXT_SIZE);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_background_color));

        // Rounds to five decimals, e.g. 50.0875432 becomes 5008754 after Math.round and then
        // 50.08754.
        final String latitude = (report.getLocation() != null) ? (String.valueOf(Math.round(report.getLocation().getLatitude() * 100000d) / 100000d)) : "-";
        final String longitude = (report.getLocation() != null) ? (String.valueOf(Math.round(report.getLocation().getLongitude() * 100000d) / 100000d)) : "-";
        // Accuracy is truncated to whole metres.
        final String accuracy = (report.getLocation() != null) ? (String.valueOf((int)report.getLocation().getAccuracy())) : "-";

        List<String> rows = new ArrayList<>();
        rows.add(context.getString(R.string.report_date) + DateFormat.format("dd.MM.yyyy HH:mm", report.getDate()).toString());
        if (report.getLocation() == null) rows.add(context.getString(R.string.report_location) + "---");
        else rows.add(context.getString(R.string.report_location) + latitude + ", " + longitude + " (" + accuracy + "m)");
        rows.add(context.getString(R.string.report_address) + report.getAddress());
        rows.add(context.getString(R.string.report_description) + report.getDescription());

        Rect bounds;
        int rowNumber = 0;
        for (String text : rows) {
            bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // This is the text baseline: height - PADDING_FROM_BOTTOM + TEXT_SIZE*(n+1) +
            // n*(MARGIN_TEXT+SPACE_BETWEEN_ROWS). With the 1440-high example, row 0 sits at 1040
            // and row 3 at 1340.
            int top = mutableBitmap.getHeight() + (int) textPaint.getTextSize() - PADDING_FROM_BOTTOM + MARGIN_TEXT * rowNumber + rowNumber * SPACE_BETWEEN_ROWS + rowNumber * (int) textPaint.getTextSize();
            // The background box spans from one text height above the baseline to MARGIN_TEXT
            // below it, widened by MARGIN_TEXT on both sides of the measured width.
            canvas.drawRect(PADDING_TEXT_LEFT - MARGIN_TEXT, top - textPaint.getTextSize(), PADDING_TEXT_LEFT + textPaint.measureText(text) + MARGIN_TEXT, top + MARGIN_TEXT, backgroundPaint);
            canvas.drawText(text, PADDING_TEXT_LEFT, top, textPaint);
            rowNumber++;
        }
        return mutableBitmap;
    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees; for 90 or 270 the width and height
     * swap. The source is left as is.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Scales so the longer side becomes 1920, keeping the aspect ratio. Example: portrait
     * 3000x4000 gives ratio 0.48 and output 1440x1920.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap) {
        Bitmap output;
        if (bitmap.getHeight() > bitmap.getWidth()) { //portrait
            float ratio = (float) MAX_WIDTH / bitmap.getHeight();
            int width = (int) (ratio * bitmap.getWidth());
            output = Bitmap.createScaledBitmap(bitmap, width, MAX_WIDTH, true);
        } else { // landscape
            float ratio = (float) MAX_WIDTH / bitmap.getWidth();
            int height = (int) (ratio * bitmap.getHeight());
            output = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
        }
        // Frees the passed bitmap, so callers must use only the returned one; process passes its
        // own copy, not the report's bitmap.
        bitmap.recycle();
        return output;
    }
}
