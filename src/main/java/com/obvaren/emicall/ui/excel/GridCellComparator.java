/*
 * Orders map entries of grid cells by their text in descending order. Texts that are both numeric
 * are compared by value as BigInteger, and a numeric text comes before a non-numeric one. Any
 * other pair, or one with an empty text, is compared as strings in reverse.
 */
package com.obvaren.emicall.ui.excel;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.StringUtils;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Map;

final class GridCellComparator implements Comparator {
    final Grid grid;

    GridCellComparator(Grid grid) {
        this.grid = grid;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be Map.Entry objects whose values are CellData with non-null text.
        // Example: "10" against "9" returns -1, so "10" comes first; "5" against "abc" also
        // returns -1.
        Map.Entry entry = (Map.Entry) obj;
        Map.Entry entry2 = (Map.Entry) obj2;
        String str = ((CellData) entry.getValue()).text;
        String str2 = ((CellData) entry2.getValue()).text;
        Logger.info("Grid", "sort t1:" + str);
        Logger.info("Grid", "sort t2:" + str2);
        Logger.info("Grid", "GridUtils.isNumeric1(t1):" + StringUtils.isNumeric(str));
        Logger.info("Grid", "GridUtils.isNumeric1(t2):" + StringUtils.isNumeric(str2));
        // If either text is empty, plain reversed string order is used; numbers of any length
        // are compared by value.
        return str.equals("") || str2.equals("") ? str2.compareTo(str) : StringUtils.isNumeric(str) && StringUtils.isNumeric(str2) ? new BigInteger(str2).compareTo(new BigInteger(str)) : StringUtils.isNumeric(str) && !StringUtils.isNumeric(str2) ? -1 : (StringUtils.isNumeric(str) || !StringUtils.isNumeric(str2)) ? str2.compareTo(str) : 1;
    }
}
