/*
 * Splits the area into one tall left tile and two stacked right tiles; 62% plus 1% spacing plus
 * 37% fills the width. Example: 1000 by 400 gives spacing 10, a left tile 620 wide, and right
 * tiles 370 by 195 at x 630, with y 0 and 205.
 */
package com.belvalin.widgets.image.layout;

import com.belvalin.widgets.image.MultiImageView;

import java.util.LinkedList;
import java.util.List;

public class ThreeImageSplitLayout {

    public List<MultiImageView.ItemRect> create(int width, int height) {

        List<MultiImageView.ItemRect> rectList = new LinkedList<MultiImageView.ItemRect>();

        float spacing = width * 0.01f;// 默认间隔就是，取宽的1%;
        float w1 = width * 0.62f;
        float w2 = width * 0.37f;
        float h1 = height;
        float h2 = ((height - spacing) / 2.0f);

        rectList.add(new MultiImageView.ItemRect(0, 0, w1, h1));

        int cWidth = (int) (w1 + spacing);
        int cHeight = (int) (h2 + spacing);
        rectList.add(new MultiImageView.ItemRect(cWidth, 0, w2, h2));

        rectList.add(new MultiImageView.ItemRect(cWidth, cHeight, w2, h2));

        return rectList;
    }
}
