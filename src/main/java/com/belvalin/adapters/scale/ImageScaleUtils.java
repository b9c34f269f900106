/*
 * Computes a scaled {width, height} pair from a source size: scaleToFit pins the height for
 * portrait or square sources and the width otherwise, while scaleWithinMax always pins the width
 * and caps the height.
 */
package com.belvalin.adapters.scale;

public final class ImageScaleUtils {

  /**
   * 计算targetWidth,targetHeight
   */
  public static int[] scaleToFit(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
    int[] values = new int[2];

    if (srcHeight >= srcWidth) {
      // Width follows the source aspect ratio, e.g. 300x600 into height 400 gives 300*400/600 =
      // 200.
      values[0] = (int) (srcWidth * targetHeight * 1.0f / srcHeight);
      values[1] = targetHeight;
      return values;
    }

    values[0] = targetWidth;
    values[1] = (int) (srcHeight * targetWidth * 1.0f / srcWidth);
    return values;
  }

  /**
   * 计算targetWidth,targetHeight 需保证targetHeight<=maxHeight
   */
  public static int[] scaleWithinMax(int srcWidth, int srcHeight, int targetWidth, int maxHeight) {
    int[] values = new int[2];

    values[0] = targetWidth;
    // E.g. 400x300 at width 200 gives height 150, then it is capped to maxHeight.
    values[1] = Math.min((int) (srcHeight * targetWidth * 1.0f / srcWidth), maxHeight);
    return values;
  }

}
