/*
 * Image description holding remote URL, thumbnail URL, title, size, a path with its derived
 * extension and an optional nested original image, passed between components as a Parcel. setPath
 * keeps extension in step with path, and isGif reads that extension. Equality and hashing use url,
 * width, height, path and extension, but not title, thumbUrl, localPath or original.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageItem implements Parcelable {

    /**
     * 原始大图URL
     */
    public String url = "";

    /**
     * 原始大图标题
     */
    public String title = "";

    /**
     * 缩略图URL
     */
    public String thumbUrl = "";

    // 原图地址 
    private String path = "";

    /**
     * 原图本地路径
     */
    public String localPath = "";

    /**
     * 图片后缀
     */
    public String extension = "jpg";

    /**
     * 原始大图Width
     */
    public int width;

    /**
     * 原始大图Height
     */
    public int height;

    public ImageItem original;

    public ImageItem() {
    }

    public ImageItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the text after the last dot: "a/b.photo.png" gives "png". Without a dot lastIndexOf
     * is -1, so the whole path comes back, "photo" giving "photo"; an empty or null path gives
     * "jpg".
     */
    private static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "jpg";
        }
        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    public void setPath(String path) {
        this.path = path;
        extension = getExtension(path);
    }

    public boolean isGif() {
        // Case-sensitive, so an extension of "GIF" is not reported as a gif.
        return extension.equals("gif");
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean hasLocalPath() {
        return !TextUtils.isEmpty(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (width != imageItem.width) return false;
        if (height != imageItem.height) return false;
        if (url != null ? !url.equals(imageItem.url) : imageItem.url != null) return false;
        if (path != null ? !path.equals(imageItem.path) : imageItem.path != null) return false;
        // Matches the fields hashed in hashCode, keeping equal items at equal hash codes.
        return !(extension != null ? !extension.equals(imageItem.extension) : imageItem.extension != null);

    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (extension != null ? extension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // original is written as a nested Parcelable, which writes its own original in turn, so a
        // chain of originals is copied whole.
        dest.writeParcelable(this.original, 0);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.path);
        dest.writeString(this.extension);
        dest.writeString(this.title);
    }

    /**
     * Reads in the same order writeToParcel writes. localPath is never written, so it keeps its
     * default empty string here and hasLocalPath is false on an unparcelled item.
     */
    protected ImageItem(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        // The class loader is needed so the nested ImageItem can be rebuilt.
        this.original = in.readParcelable(getClass().getClassLoader());
        this.thumbUrl = in.readString();
        this.path = in.readString();
        this.extension = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
