/*
 * Holds the text of one grid cell; Grid draws nothing for null text.
 */
package com.obvaren.emicall.ui.excel;

public final class CellData
{
    public CellData(String text)
	{
		this.text = text;
	}
	
	//content data.
	String text;

}
