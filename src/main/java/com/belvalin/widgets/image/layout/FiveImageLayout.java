/*
 * Computes five tile rectangles for a width-by-height area: a large tile at top left, two stacked
 * tiles on the right, and two small tiles under the large one. The rects are built in order in one
 * loop, and tiles 1 and 3 read the right value of the rect added just before, so the loop order
 * matters. Spacing is one percent of the width and is used for both horizontal and vertical gaps.
 */
package com.belvalin.widgets.image.layout;

import com.belvalin.widgets.image.MultiImageView;

import java.util.LinkedList;
import java.util.List;

public class FiveImageLayout {

    public List<MultiImageView.ItemRect> create(int width, int height) {
        float spacing = width * 0.01f; // 默认间隔就是，取宽的1%;
        float segment = width * 0.595f; // 网格左边的大框占据宽的59.5%
        float segmentHeight = height * 0.595f; // 网格左边的大框占据高的59.5%

        float w0 = (segment - spacing) / 2; // 左下两个小框的宽
        float h0 = height - segmentHeight - spacing;// 左边两个小框的高
        float w1 = width - segment - spacing;//  右边小框的宽
        float h1 = (height - spacing) / 2; // 右边两个小框的高

        List<MultiImageView.ItemRect> rectList = new LinkedList<MultiImageView.ItemRect>();
        for (int i = 0; i < 5; i++) {
            int x = 0, y = 0;
            float w = 0, h = 0;

            switch (i) {
                case 0:
                    x = 0;
                    y = 0;
                    w = segment;
                    h = segmentHeight;
                    break;
                case 1:
                    x = (int) (rectList.get(i - 1).right + spacing);
                    y = 0;
                    w = w1;
                    h = h1;
                    break;
                case 2:
                    x = 0;
                    y = (int) (segmentHeight + spacing);
                    w = w0;
                    h = h0;
                    break;

                case 3:
                    x = (int) (rectList.get(i - 1).right + spacing);
                    y = (int) (segmentHeight + spacing);
                    w = w0;
                    h = h0;
                    break;


                case 4:
                    // Example: width 1000 and height 600 give spacing 10, segment 595 and h1 295,
                    // so this tile starts at x 605, y 305 and is 395 by 295.
                    x = (int) (segment + spacing);
                    y = (int) (h1 + spacing);
                    w = w1;
                    h = h1;
                    break;

            }
            rectList.add(new MultiImageView.ItemRect(x, y, w, h));
        }

        return rectList;
    }
}
