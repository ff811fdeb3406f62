/*
 * Video view that takes its measured height from the loaded video's pixel height and its width
 * from the parent's measure spec.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.lang.reflect.Field;

public class SyrerioVideoView extends VideoView {
    public SyrerioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyrerioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SyrerioVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // reads VideoView's private player to size the view by the video's height
            Field mediaPlayerField = VideoView.class.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);

            // If the field is missing, cannot be read or holds no player yet, the exception is
            // caught below and VideoView's default measuring runs.
            MediaPlayer player = (MediaPlayer) mediaPlayerField.get(this);
            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();

            // getDefaultSize gives the spec's size for AT_MOST or EXACTLY and the video width only
            // when unspecified. For example, a 1280x720 video in an exact 1080 spec measures
            // 1080x720.
            setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), videoHeight);
        } catch (Exception ignored) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
