/*
 * Mutable holder for one cell's text, which may be null.
 */
package com.obvaren.emicall.ui.excel;

public class CellContent {
	String cellContent;
	public CellContent(String cellContent){
		this.cellContent=cellContent;
	}
	public void setCellContent(String cellContent){
		this.cellContent=cellContent;
	}
	public String getCellContent(){
		return cellContent;
	}

}
