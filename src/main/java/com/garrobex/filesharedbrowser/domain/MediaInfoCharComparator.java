package com.garrobex.filesharedbrowser.domain;

import java.util.Comparator;

public class MediaInfoCharComparator implements Comparator
{

    @Override
    public int compare(Object p1, Object p2)
    {
        // Both arguments must be BaseMediaInfo, or the cast throws ClassCastException.
        BaseMediaInfo m1 = (BaseMediaInfo) p1;
        BaseMediaInfo m2 = (BaseMediaInfo) p2;
        return compareSortLetters(m1, m2);
    }

    public int compareSortLetters(BaseMediaInfo m1, BaseMediaInfo m2)
    {
        // Equal letters compare equal. Otherwise "@" sorts before everything and "#" after
        // everything, and other values use string order, so sortLetters must be non-null.
        if(m1.getSortLetters().equals(m2.getSortLetters())){
            return 0;
        }else if(m1.getSortLetters().equals("@")||m2.getSortLetters().equals("#")){
            return  -1;
        }else if(m1.getSortLetters().equals("#")||m2.getSortLetters().equals("@")){
            return 1;
        }else {
            return m1.getSortLetters().compareTo(m2.getSortLetters());
        }
    }
}
