/*
 * Orders ExcelData by content in descending order. Numeric contents come before non-numeric ones
 * and compare by value.
 */
package com.obvaren.emicall.db;

import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.utils.StringUtils;

import java.util.Comparator;

final class ExcelDataComparator
  implements Comparator
{
  final DBHelper dbHelper;

  ExcelDataComparator(DBHelper paramDBHelper)
  {
    this.dbHelper = paramDBHelper;
  }

  @Override
  public final int compare(Object o1, Object o2)
  {
    ExcelData data1 = (ExcelData)o1;
    ExcelData data2 = (ExcelData)o2;
    String letter1 = data1.content;
    String letter2 = data2.content;
    // Both numeric: larger value first, e.g. "12" vs "3" gives 3 - 12 = -9. Numeric vs non-numeric
    // gives -1 or 1, so the number goes first. Both non-numeric, or either empty: reverse string
    // order, so an empty content sorts after a non-empty one.
    return (!letter1.equals("")) && (!letter2.equals("")) ? (StringUtils.isNumeric(letter1)) && (StringUtils.isNumeric(letter2)) ? Integer.parseInt(letter2) - Integer.parseInt(letter1) : (StringUtils.isNumeric(letter1)) && (!StringUtils.isNumeric(letter2)) ? -1 : (StringUtils.isNumeric(letter1)) || (!StringUtils.isNumeric(letter2)) ? letter2.compareTo(letter1) : 1 : letter2.compareTo(letter1);
  }
}
