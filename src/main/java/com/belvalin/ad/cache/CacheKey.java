/*
 * A value key pairing a category string with a big-image flag, used for AdCache's map. Keys built
 * from an equal category and flag are equal and hash alike, so each call to of may create a new
 * instance.
 */
package com.belvalin.ad.cache;

public final class CacheKey {
  private String category = "";
  private boolean bigImage = false;

  private CacheKey(String category, boolean bigImage) {
    this.category = category;
    this.bigImage = bigImage;
  }

  public static CacheKey of(String category, boolean bigImage) {
    return new CacheKey(category, bigImage);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CacheKey cacheKey = (CacheKey) o;

    if (bigImage != cacheKey.bigImage) return false;
    // A null category equals only another null category.
    return category != null ? category.equals(cacheKey.category) : cacheKey.category == null;
  }

  @Override
  public int hashCode() {
    int result = category != null ? category.hashCode() : 0;
    // The flag adds 0 or 1, so the same category with the two flags hashes to adjacent values.
    result = 31 * result + (bigImage ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CacheKey{" + "mCategory='" + category + '\'' + ", mIsBigImageAd=" + bigImage + '}';
  }
}
