/*
 * Keeps grid cell text keyed by GridPoint and derives how many text lines each row needs. It also
 * keeps running line totals, which map rows to line offsets and offsets back to rows. Each write
 * through setCellValue, setExcelDataHashMap or setDataHashMap rebuilds every height and
 * invalidates the grid, while load only rebuilds the totals. Side maps hold a random tag per row,
 * a timestamp per cell and the first edited or modified value per cell, and the getters return
 * these live maps.
 */
package com.obvaren.emicall.ui.excel;

import android.graphics.Paint;
import android.graphics.Rect;

import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.utils.GridUtils;
import com.obvaren.emicall.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExcelDataProvider {

	private Grid grid;

	private    HashMap<GridPoint, CellContent> dataHashMap;

	/**
	 * Lines per row, the largest over that row's cells; a row with no entry counts as one line.
	 */
	private    HashMap<Integer, Integer> rowHeightHashMap;
	private    HashMap<Integer, Integer> rowHeightHashMapTemp;
	private    HashMap<Integer, Integer> realRowHashMap;

	private    HashMap<Integer, String> rowWithRandHashMap;
	private    HashMap<GridPoint, CellContent> sendEditDataHashMap;
	private    HashMap<GridPoint, CellContent> sendModifyDataHashMap;


	private    HashMap<GridPoint, String> timestampHashMap;

	public Paint textPaint = new Paint();

	private String[] model;
	private static final String	TAG = "ExcelDataProvider";

	private int cellWidth;
	private Rect textRect;
	private int maxRowNum;

	public ExcelDataProvider(Grid grid ,float textFont,int cellWidth,int maxRowNum){
		this.grid=grid;
		dataHashMap=new HashMap<GridPoint,CellContent>();	
		rowHeightHashMap=new HashMap<Integer,Integer>();
		rowHeightHashMapTemp=new HashMap<Integer,Integer>();
		realRowHashMap=new HashMap<Integer,Integer>();
		rowWithRandHashMap=new HashMap<Integer,String>();
		sendEditDataHashMap=new HashMap<GridPoint,CellContent>();
		sendModifyDataHashMap=new HashMap<GridPoint,CellContent>();

		timestampHashMap=new HashMap<GridPoint,String>();

		textPaint.setARGB(0xFF, 0x33, 0x33, 0x33);
		textPaint.setTextSize(textFont);
		textPaint.setAntiAlias(true);
		this.cellWidth=cellWidth;
		this.maxRowNum=maxRowNum;
		textRect = new Rect();
	}

	public void load(){
		caculateRowHeight();
		grid.invalidate();
	}

	public void reFresh(){
		Iterator<GridPoint> itor = dataHashMap.keySet().iterator();
		rowHeightHashMap.clear();
		while (itor.hasNext()) {
			GridPoint gp = itor.next();
			int row=gp.row();
			String cellContent= dataHashMap.get(gp).getCellContent();
			Log.i(TAG, "reFresh row:"+row);
			Log.i(TAG, "reFresh column:"+gp.column());
			Log.i(TAG, "reFresh cellContent:"+cellContent);
			textPaint.getTextBounds(cellContent, 0, cellContent.length(), textRect);
			// A cell's line count is its text width divided by the cell width, rounded up, so 250
			// px of text in a 100 px cell gives 3.
			int rowHeight = (int)Math.ceil((float)textRect.width()/ (float) cellWidth);
			setRowHeight(row,rowHeight);
		}

		// Clearing drops line totals from earlier heights, which getRealRow could otherwise still
		// match.
		rowHeightHashMapTemp.clear();
		realRowHashMap.clear();
		caculateRowHeight();
	}

	public void updataRowHeight(){

	}
	public Paint dataPaint(){
		return textPaint;
	}

	private void caculateRowHeight(){
		// With maxRowNum 3, row 0 needing 2 lines and row 2 needing 3, the totals become -1→1,
		// 0→3, 1→4, 2→7 and the reverse map becomes 2→0, 3→1, 6→2.
		int rowHeight=1,realRowNum=0;
		rowHeightHashMapTemp.put(-1, 1);
		for(int i=0;i<maxRowNum;i++){
			if(rowHeightHashMap.containsKey(i)){
				rowHeight+=rowHeightHashMap.get(i);
				realRowNum+=rowHeightHashMap.get(i);		
			}else{
				rowHeight+=1;
				realRowNum+=1;		
			}
			rowHeightHashMapTemp.put(i, rowHeight);
			realRowHashMap.put(realRowNum, i);
		}	

	}

	/**
	 * Returns the running total for a row; rows that have no total yet, including every row before
	 * the first load or reFresh, give 1.
	 */
	public int getRowHeight(int row){
		int rowHeight=1;
		if(rowHeightHashMapTemp.containsKey(row))
			rowHeight=rowHeightHashMapTemp.get(row);

		return rowHeight;
	}
	/**
	 * Probes offsets rowHeight to rowHeight+9 and returns the row at the first hit in the reverse
	 * map. With the caculateRowHeight example, 4 finds 6 and gives row 2, and if nothing is found
	 * the input comes back unchanged.
	 */
	public int getRealRow(int rowHeight) {
		int row =rowHeight;
		for(int i=0;i<10;i++){
			if(realRowHashMap.containsKey(row+i)){
				row=realRowHashMap.get(row+i);
				break;
			}
		}
		return row;
	}
	/**
	 * Keeps the largest count seen for a row; a first count of 0 is stored as 1, and a later
	 * smaller count never lowers it.
	 */
	public void setRowHeight(int row, int rowHeight) {
		if(rowHeightHashMap.containsKey(row)){
			int temRowHeight=rowHeightHashMap.get(row);
			if(rowHeight>temRowHeight)
				rowHeightHashMap.put(row, rowHeight);
		}else{
			rowHeight=(rowHeight==0)?1:rowHeight;
			rowHeightHashMap.put(row, rowHeight);
		}
	}
	/** get row and column to get data */
	public String getCellValue(GridPoint p){
		CellContent tmp=dataHashMap.get(p);
		return (tmp==null)?null:tmp.getCellContent();
	}
	public CellContent getCellContent(GridPoint p){
		CellContent tmp=dataHashMap.get(p);
		return (tmp==null)?new CellContent(null):tmp;
	}

	public void setCellValue(GridPoint p,CellContent cellContent){
		Log.i(TAG, "setCellValue");
		Log.i(TAG, "setCellValue: row "+p.row());
		Log.i(TAG, "setCellValue: column "+p.column());
		Log.i(TAG, "setCellValue: row "+cellContent.getCellContent());

		// A row gets its tag the first time any of its cells is set, and later sets keep that tag.
		if(!rowWithRandHashMap.containsKey(p.row())){
			String rand=GridUtils.getRandomString(8);
			rowWithRandHashMap.put(p.row(), rand);
		}

		dataHashMap.put(p, cellContent);
		reFresh();
		grid.invalidate();
	}

	/**
	 * This method and setEditCellValue keep only the first value recorded for each point and
	 * ignore later ones.
	 */
	public void setModifyCellValue(GridPoint p,CellContent cellContent){
		if(!sendModifyDataHashMap.containsKey(p))
			sendModifyDataHashMap.put(p, cellContent);
	}
	public void setEditCellValue(GridPoint p,CellContent cellContent){
		if(!sendEditDataHashMap.containsKey(p))
			sendEditDataHashMap.put(p, cellContent);

	}



	public HashMap<GridPoint, CellContent> getSendEditDataHashMap() {
		return sendEditDataHashMap;
	}	

	public HashMap<GridPoint, CellContent> getSendModifyHashMap() {
		return sendModifyDataHashMap;
	}

	public HashMap<GridPoint, CellContent> getDataHashMap() {
		return dataHashMap;
	}

	public HashMap<Integer,String> getRowWithRandHashMap() {
		return rowWithRandHashMap;
	}

	public void setRowWithRandHashMap(HashMap<Integer,String> data){
		// Clearing also empties any map previously returned by the getter, and the stored copy is
		// a shallow clone of data.
		rowWithRandHashMap.clear();
		rowWithRandHashMap=(HashMap<Integer, String>) data.clone();
	}
	public void setExcelDataHashMap(ArrayList<ExcelData> excelData){
		for(ExcelData temp:excelData){
			// Row and column come as strings, so Integer.parseInt throws NumberFormatException on
			// non-numeric text. Existing cells stay, and a row's tag comes from the input only if
			// the row has none yet.
			dataHashMap.put(new GridPoint(Integer.parseInt(temp.row), Integer.parseInt(temp.column)), new CellContent(temp.content));
			if(!rowWithRandHashMap.containsKey(Integer.parseInt(temp.row)))
				rowWithRandHashMap.put(Integer.parseInt(temp.row), temp.rand);
			setTimeStamp(new GridPoint(Integer.parseInt(temp.row), Integer.parseInt(temp.column)), temp.timestamp);

		}
		reFresh();
		grid.invalidate();
	}

	public void setTimeStamp(GridPoint gp, String timestamp) {
		timestampHashMap.put(gp, timestamp);
	}

	public HashMap<GridPoint, String> getTimeStamp() {
		return timestampHashMap;
	}
	public void setDataHashMap(HashMap<GridPoint, CellContent> data){
		dataHashMap.clear();
		dataHashMap=(HashMap<GridPoint, CellContent>) data.clone();		
		reFresh();
		grid.invalidate();
	}

	public void setSendEditDataHashMap(HashMap<GridPoint,CellContent> data){
		sendEditDataHashMap.clear();
		sendEditDataHashMap=(HashMap<GridPoint,CellContent>) data.clone();		
	}
	public void setSendModifyHashMap (HashMap<GridPoint,CellContent> data){
		sendModifyDataHashMap.clear();
		sendModifyDataHashMap=(HashMap<GridPoint, CellContent>) data.clone();
	}

}
