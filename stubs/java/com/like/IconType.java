/*
 * Stand-in for the Like Button library's icon types (com.github.jd-alexander:LikeButton), which no
 * registry here serves.
 */
package com.like;

public enum IconType {
    /**
     * Only Star exists here; the library also has Heart and Thumb.
     */
    Star
}
