/*
 * Plain pair of a name and its sort letters, ordered by PinyinComparator, which needs sortLetters
 * set before sorting.
 */
package com.garrobex.filesharedbrowser.domain;

public class SortModel {
    
    private String  name;
    private String  sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
