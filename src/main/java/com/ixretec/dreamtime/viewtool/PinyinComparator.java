/*
 * Orders SortModel items by their city-letter string. "@" always sorts first, "#" always sorts
 * last, and other strings use plain string order.
 */
package com.ixretec.dreamtime.viewtool;

import com.ixretec.dreamtime.bean.SortModel;

import java.util.Comparator;

/**
 * 城市名称排序
 * 
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Equal letters are checked first, so two "@" or two "#" items compare as 0, not -1 or 1.
        if (o1.getCityLetters().equals(o2.getCityLetters())) {
            return 0;
        } else if (o1.getCityLetters().equals("@")
                || o2.getCityLetters().equals("#")) {
            return -1;
        } else if (o1.getCityLetters().equals("#")
                || o2.getCityLetters().equals("@")) {
            return 1;
        } else {
            // String.compareTo compares by character code, e.g. "A" before "B".
            return o1.getCityLetters().compareTo(o2.getCityLetters());
        }
    }

}
