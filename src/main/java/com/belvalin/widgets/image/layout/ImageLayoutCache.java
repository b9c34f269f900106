/*
 * Hands out tile layouts by image count, building each list once through the matching layout class
 * and returning that same list instance afterwards. Once a list is cached, the width and height
 * passed to later calls are ignored for that count, and changes a caller makes to a returned list
 * persist.
 */
package com.belvalin.widgets.image.layout;

import com.belvalin.config.AppStyleConfig;
import com.belvalin.widgets.image.MultiImageView;

import java.util.List;

public class ImageLayoutCache {

    private final TwoImageLayout twoLayout;
    private final ThreeImageSplitLayout threeSplitLayout;
    private final FourImageLayout fourLayout;
    private final FiveImageLayout fiveLayout;
    private final ThreeImageLayout threeLayout;

    private List<MultiImageView.ItemRect> twoImages;
    private List<MultiImageView.ItemRect> threeImages;
    private List<MultiImageView.ItemRect> threeSplitImages;
    private List<MultiImageView.ItemRect> fourImages;
    private List<MultiImageView.ItemRect> fiveImages;

    public ImageLayoutCache() {
        twoLayout = new TwoImageLayout();
        threeSplitLayout = new ThreeImageSplitLayout();
        fourLayout = new FourImageLayout();
        fiveLayout = new FiveImageLayout();
        threeLayout = new ThreeImageLayout();
    }

    public List<MultiImageView.ItemRect> getLayout(int number, int width, int height) {
        switch (number) {
        case 2:
            if (twoImages == null) {
                twoImages = twoLayout.create(width, height);
              }
            return twoImages;
        case 3:
            // The style flag is read only when the three-image list is first built; later changes
            // to the flag do not alter the cached choice.
            if (threeImages == null) {
                threeImages = AppStyleConfig.getInstance().isListNew()
                            ? threeSplitLayout.create(width, height)
                            : threeLayout.create(width, height);
            }
            return threeImages;
        case 4:
            if (fourImages == null) {
                fourImages = fourLayout.create(width, height);
            }
            return fourImages;
        // Any count other than 2, 3 or 4, including 0, 1 and counts above 5, gets the five-tile
        // layout.
        default:
            if (fiveImages == null) {
                fiveImages = fiveLayout.create(width, height);
              }
            return fiveImages;
        }
    }

    /**
     * Always returns the split layout, cached apart from the three-image entry, so the style flag
     * does not affect it.
     */
    public List<MultiImageView.ItemRect> getLayout(int width, int height) {
        if (threeSplitImages == null) {
            threeSplitImages = threeSplitLayout.create(width, height);
        }
        return threeSplitImages;
    }

}
