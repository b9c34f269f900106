package com.belvalin.widgets.image.layout;

import com.belvalin.widgets.image.MultiImageView;

import java.util.LinkedList;
import java.util.List;

public class ThreeImageLayout {

  public List<MultiImageView.ItemRect> create(int width, int height) {
    List<MultiImageView.ItemRect> rectList = new LinkedList<MultiImageView.ItemRect>();

    float spacing = width * 0.01f;// 默认间隔就是，取宽的1%;
    float w = (width - spacing * 2) / 3;
    float h = height;

    rectList.add(new MultiImageView.ItemRect(0, 0, w, h));
    // Offsets are truncated to int. Example: width 300 gives spacing 3, w 98 and cWidth 101, so
    // the third box starts at x = 202.
    int cWidth = (int) (w + spacing);

    rectList.add(new MultiImageView.ItemRect(cWidth, 0, w, h));

    rectList.add(new MultiImageView.ItemRect(cWidth * 2, 0, w, h));


    return rectList;
  }
}
