/*
 * Mutable holder for a width and height pair, with no behaviour.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

public class Dimensions {
    public int width;
    public int height;
}
