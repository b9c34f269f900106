/*
 * Cuts a string into consecutive pieces of at most chunkSize characters, keeping their order.
 */
package com.belvalin.utils.text;

import java.util.ArrayList;
import java.util.List;

public class StringChunker {

    // 每段的最大字符数
    public static int chunkSize = 1000;

    public static List<String> split(String origin) {
        List<String> result = new ArrayList<>();

        int limit = origin.length();
        if(limit <= chunkSize) {
            result.add(origin);
            return result;
        }

        // For 2500 characters and a chunkSize of 1000, times is 2 and remainder is 500, giving the
        // pieces 0–1000, 1000–2000 and 2000–2500. chunkSize must be positive.
        int times = limit / chunkSize;
        int remainder = limit % chunkSize;
        int start = 0;
        for(int i=0; i<times; i++, start += chunkSize) {
            String text = origin.substring(start, start + chunkSize);
            result.add(text);
        }
        if(remainder > 0) {
            result.add(origin.substring(start, start + remainder));
        }
        return result;
    }

}
