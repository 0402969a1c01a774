/*
 * Orders SortModel objects by their sort letters. compare casts both arguments, so any other type
 * throws ClassCastException.
 */
package com.garrobex.filesharedbrowser.domain;

import java.util.Comparator;

public class PinyinComparator implements Comparator
{

    @Override
    public int compare(Object p1, Object p2)
    {
        return comparePinyin((SortModel) p1, (SortModel) p2);
    }

    public int comparePinyin(SortModel s1, SortModel s2)
    {
        // Same ordering as MediaInfoCharComparator: equal letters tie, "@" first, "#" last, then
        // string order.
        // sortLetters must be set.
        if(s1.getSortLetters().equals(s2.getSortLetters())){
            return 0;
        }else if(s1.getSortLetters().equals("@")||s2.getSortLetters().equals("#")){
            return  -1;
        }else if(s1.getSortLetters().equals("#")||s2.getSortLetters().equals("@")){
            // '#' is character 35, below 'A', so plain string order would put it first. This
            // branch moves it last: '#' against 'B' returns 1.
            return 1;
        }else {
            return s1.getSortLetters().compareTo(s2.getSortLetters());
        }
    }
}
