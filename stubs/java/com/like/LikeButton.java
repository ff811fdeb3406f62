/*
 * Stand-in for the Like Button library's view (com.github.jd-alexander:LikeButton), which no
 * registry here serves: a star toggle. Its inner ImageView has the id "icon"; a click toggles the
 * liked state and tells the listener. The exploding-dots animation is left out.
 */
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LikeButton extends FrameLayout {

    private final ImageView icon;
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        icon.setId(cz.syrerio.app.R.id.icon);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            setLiked(!liked);
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        });
    }

    /**
     * The type is ignored and Android's star pair is always used, unlike the library, which uses
     * that type's icons.
     */
    public void setIcon(IconType iconType) {
        icon.setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public void setExplodingDotColorsInt(int primaryColor, int secondaryColor) {
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setIcon(IconType.Star);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }
}
