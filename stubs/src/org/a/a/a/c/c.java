package org.a.a.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the extractor's stream info of one video: m holds its progressive streams.
 */
public class c {

    public final String id;
    public final List<g> m = new ArrayList<>();

    public c(String id) {
        this.id = id;
    }
}
