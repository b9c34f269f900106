/*
 * Splits the area into two equal side-by-side tiles with a gap of one percent of the width.
 * Example: width 300 gives spacing 3 and tiles 148.5 wide, with the second tile starting at x 151.
 */
package com.belvalin.widgets.image.layout;

import com.belvalin.widgets.image.MultiImageView;

import java.util.LinkedList;
import java.util.List;

public class TwoImageLayout {

    public List<MultiImageView.ItemRect> create(int width, int height) {
        List<MultiImageView.ItemRect> rectList = new LinkedList<MultiImageView.ItemRect>();

        float spacing = width * 0.01f;// 默认间隔就是，取宽的1%;
        float w = (width - spacing) / 2;
        float h = height;

        rectList.add(new MultiImageView.ItemRect(0, 0, w, h));
        int cWidth = (int) (w + spacing);
        rectList.add(new MultiImageView.ItemRect(cWidth, 0, w , h ));

        return rectList;
    }
}
