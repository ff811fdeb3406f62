/*
 * Stand-in for the Like Button library's listener (com.github.jd-alexander:LikeButton), which no
 * registry here serves.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
