/*
 * Computes four tile rectangles in two rows of equal height: a wide tile then a narrow one on top,
 * and a narrow then a wide one below. The wide width, spacing and narrow width add up to the full
 * width (62.5% + 1% + 36.5%). Tiles 1 and 3 take their x from the right value of the rect added
 * just before, so the loop order matters.
 */
package com.belvalin.widgets.image.layout;

import com.belvalin.widgets.image.MultiImageView;

import java.util.LinkedList;
import java.util.List;

public class FourImageLayout {

    public List<MultiImageView.ItemRect> create(int width, int height) {
        float spacing = width * 0.01f;// 默认间隔就是，取宽的1%;
        float segment = width * 0.625f; // 大框占据宽的62.5%
        float segment2 = width * 0.365f;// 小框占据宽的36.5%

        float w1 = segment2; //  小框的宽
        // Example: height 400 and width 1000 give spacing 10 and rows 190 high, so the second row
        // starts at y 200.
        float h1 = height / 2.0f - spacing; // 每一行的高
        float w2 = segment; // 大框的宽
        float h2 = h1; // 两行等高

        List<MultiImageView.ItemRect> rectList = new LinkedList<MultiImageView.ItemRect>();
        for (int i = 0; i < 4; i++) {
            int x = 0, y = 0;
            float w = 0, h = 0;

            switch (i) {
                case 0:
                    x = 0;
                    y = 0;
                    w = w2;
                    h = h2;
                    break;
                case 1:
                    x = (int) (rectList.get(i - 1).right + spacing);
                    y = 0;
                    w = w1;
                    h = h1;
                    break;
                case 2:
                    x = 0;
                    y = (int) (h2 + spacing);
                    w = w1;
                    h = h2;
                    break;

                case 3:
                    x = (int) (rectList.get(i - 1).right + spacing);
                    y = (int) (h1 + spacing);
                    w = w2;
                    h = h1;
                    break;


            }
            rectList.add(new MultiImageView.ItemRect(x, y, w, h));
        }

        return rectList;
    }
}
