/*
 * Draws a scrollable spreadsheet with fixed column and row headers, and turns touches into
 * scrolling, selection, editing and sorting. Row heights come from GridDataProvider in position
 * units: row r spans getRowPosition(r-1) to getRowPosition(r), and getRowAtPosition maps a unit
 * back to a row, so one row may cover several cell heights. Scrolling keeps a committed offset
 * plus an in-progress drag; onScroll sets the drag, onTouchEvent folds it in on release, and
 * onDraw adds the two. A double tap on a cell opens the editor views passed to bindEditor, which
 * must be called first; a double tap on the column header sorts rows by that column.
 */
package com.obvaren.emicall.ui.excel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvaren.emicall.models.ExcelData;
import com.obvaren.emicall.utils.StringUtils;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Grid extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
	/** The gridModel. */
	GridDataProvider gridModel;

	//row and column

	/** The column count. */
	public static int columnCount = 100;

	/** The row count. */
	public static int rowCount = 18;
	
	/** The cell width. */
	public static int defaultCellWidth = 228;

	/** The column header width. */
	public static int headerWidth = 76;

	/** The cell height. */
	public static int defaultCellHeight = 52;

	/** The row header height. */
	public static int headerHeight = 52;
	

	/**
	 * Current cell size in pixels. These are static, so every Grid shares them, and the
	 * constructor resets and rescales them.
	 */
	public static int cellWidth = defaultCellWidth;	
	public static int cellHeight = defaultCellHeight;
	
	// offset and distance
	/** The x offset. */
	private float offsetX = 0;

	/** The y offset. */
	private float offsetY = 0;

	/** The x dist. */
	private float dragX = 0;

	/** The y dist. */
	private float dragY = 0;

	/** The height. */
	private static float tableHeight = columnCount*cellHeight + headerHeight;
	/** The width. */
	private static float tableWidth = rowCount* cellWidth + headerWidth;

	// paint objects
	/** The header fill paint. */
	private Paint headerFillPaint = new Paint();

	/** The text paint. */
	private Paint textPaint = new Paint();

	/** The cell fill paint. */
	private Paint cellFillPaint = new Paint();
	
	/** The extra paint. */
	private Paint extraPaint = new Paint();

	/** The grid line paint. */
	private Paint gridLinePaint = new Paint();
	
	/** The font size. */
	private static int textSize = 26;

	private GestureDetector gestureDetector;
	/**
	 * Screen density, used to scale the base sizes, which are given at twice their dp value.
	 */
	float density  = 0;
	Context context;
	
	/** The selection. */
	private GridSelection selection;
	/**
	 * Passed to every GridSelection call; nothing in this class sets it to true.
	 */
	private boolean selectionMode = false;

	LinearLayout editorLayout;
	ImageView iconView;
	TextView labelView;
	EditText editText;
	private TextView titleView;
	
	public Grid(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gestureDetector = new GestureDetector(context,this);
		selection = new GridSelection();

		// The statics are reset before scaling so that a second Grid starts from the base values
		// and does not scale sizes that are already scaled.
		defaultCellWidth = 228; 
		headerWidth = 76;
		defaultCellHeight =52; 
		headerHeight =0;
		textSize = 26;
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		density  = getResources().getDisplayMetrics().density;
		// The integer halving happens before the float multiply. At density 3, for example, 228/2
		// = 114 and 114*3 = 342 px; headerWidth becomes 114 and the cell height becomes 78.
		defaultCellWidth =(int)( defaultCellWidth/2*density);
		headerWidth = (int)(headerWidth/2*density);
		defaultCellHeight = (int)(defaultCellHeight/2*density);
		// The header is as tall as one default cell, which overrides the 0 assigned above.
		headerHeight = defaultCellHeight;
				
		cellWidth = defaultCellWidth;	
		cellHeight = defaultCellHeight;
		
		// This is a first estimate only; tableHeight is replaced below once the model knows the
		// row positions.
		tableHeight = columnCount*cellHeight + headerHeight;
		tableWidth =rowCount*cellWidth + headerWidth;
		
		textSize = (int)(textSize/2*density);
		// header paint
		headerFillPaint.setARGB(255,232,232,232);
		headerFillPaint.setStyle(Paint.Style.FILL);
		
		// text paint
		textPaint.setARGB(255,155,155,155);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		// cell fill
		cellFillPaint.setARGB(255,255,255,255);
		cellFillPaint.setStyle(Paint.Style.FILL);
		
		// grid line
		gridLinePaint.setARGB(255,208,208,208);
		gridLinePaint.setStyle(Paint.Style.STROKE);
		gridLinePaint.setStrokeWidth(2);
        //create data model
		gridModel = new GridDataProvider(this,textSize,cellWidth,columnCount);
		// The model must be refreshed before getRowPosition is used below.
		gridModel.refresh();
		
		// The scrollable height is the end position of the last row times the cell height. With
		// rows spanning several units it is larger than a simple count times height.
		tableHeight = gridModel.getRowPosition(columnCount-1)*cellHeight;

	}
	
	/**
	 * Drops the highlight of the cell that was being edited.
	 */
	public final void excelGridPointDismiss() {
		selectedCell = null;
		invalidate();
	}

	public final void bindEditor(LinearLayout editorLayout, EditText editText, TextView titleView, ImageView iconView, TextView labelView) 
	{
		this.editorLayout = editorLayout;
		this.editText = editText;
		this.titleView = titleView;
		this.iconView = iconView;
		this.labelView = labelView;
	}

	/**
	 * Rebuilt on every draw from the current clip bounds, so they follow size changes.
	 */
	Rect clipBounds;
	Rect headerColumnRect;
	Rect headerRowRect;
	Rect contentRect;
	
	/**
	 * Draws in layers: corner, column headers, row headers, cell contents, grid lines, and finally
	 * the double-tapped cell's outline. Each region is drawn inside its own saved clip rectangle.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);  
		Logger.info("Grid","onDraw");
		clipBounds = canvas.getClipBounds();
		headerColumnRect = new Rect(headerWidth,0 , clipBounds.width(), headerHeight);
		headerRowRect = new Rect(0, headerHeight, headerWidth, clipBounds.height());
		contentRect = new Rect(headerWidth, headerHeight , clipBounds.width(), clipBounds.height());
		
		
		Logger.info("Grid","PointF  this.yDist:"+ dragY);
		Logger.info("Grid","PointF  this.offsetY:"+ offsetY);
		
		PointF offset = new PointF();
		// The total scroll is the committed offset plus the drag in progress. Both are zero or
		// negative while scrolled.
		offset.set(dragX+offsetX,dragY+offsetY);
		PointF o = new PointF();
		// Content x starts to the right of the row headers. y is not shifted here because the
		// header band is covered by the clip rectangles.
		o.set(offset.x+headerWidth,offset.y);
		
		// This is the exclusive bound of the columns reached by the right edge. For example, with
		// offset.x = -300, a width of 1080 and cellWidth 342, ceil(1380/342) = 5, so columns 0 to
		// 4 are drawn.
		int maxColumn = (int)Math.ceil((-offset.x+clipBounds.width())/cellWidth); 
		int maxRowPos = (int)Math.ceil((-offset.y+clipBounds.height())/cellHeight);
		Logger.info("Grid","before  CELL_HEIGHT:"+ cellHeight);
		Logger.info("Grid","before  clipRect.height():"+ clipBounds.height());
		Logger.info("Grid","before -offset.y:"+ -offset.y);
		Logger.info("Grid","before maxRow:"+ maxRowPos);
		
		// The position bound is turned into a row index, and 1 is added to make it exclusive.
		// rowSkip below does the same for the first visible row.
		int maxRow = gridModel.getRowAtPosition(maxRowPos)+1;
		int columnSkip = (int)(-offset.x/cellWidth);
		int rowSkipPos = (int)(-offset.y/cellHeight);
		Logger.info("Grid","before rowSkip:"+ rowSkipPos);
		int rowSkip = gridModel.getRowAtPosition(rowSkipPos);
		Logger.info("Grid","rowSkip:"+ rowSkip);
		Logger.info("Grid","maxRow:"+ maxRow);
		
		// Draw header first
		canvas.drawRect(0 ,0,headerWidth,headerHeight, headerFillPaint);
		// Outline of the top-left corner square where the headers meet.
		canvas.drawRect(0, 0, headerWidth, headerHeight, gridLinePaint);
		
		canvas.save();
		canvas.clipRect(headerColumnRect);
		
		
		// Draw column headers
		for(int column=columnSkip;column < maxColumn;column++)
		{
			canvas.drawRect(o.x + column*defaultCellWidth,
					0,
					o.x + (column+1)*defaultCellWidth,
					headerHeight,
					headerFillPaint);
			
			canvas.drawRect(o.x + column*defaultCellWidth,
					0,
					o.x + (column+1)*defaultCellWidth,
					headerHeight,
					gridLinePaint);

			// Each column label is centred in its header cell, using the measured text bounds.
			String label = StringUtils.toColumnName(column);
			Rect bounds = new Rect();
			textPaint.getTextBounds(label, 0, label.length(), bounds);
			canvas.drawText(
					label, 
					defaultCellWidth*column +(defaultCellWidth/2)+o.x - bounds.width()/2,
					headerHeight/2 + bounds.height()/2, 
					textPaint);
		}
		
		canvas.restore();
		// Restoring drops the column-header clip, so the row headers cannot bleed into it.
		canvas.save();
		canvas.clipRect(headerRowRect);
		// Draw row headers
		for(int row=rowSkip;row < maxRow;row++)
		{
			// Each row header spans the row's full position range, so a multi-unit row gets one
			// tall header.
			int beginPos = gridModel.getRowPosition(row-1);
			int endPos = gridModel.getRowPosition(row);
			canvas.drawRect(0, 
					o.y + defaultCellHeight*beginPos, 
					headerWidth, 
					o.y + defaultCellHeight* endPos, 
					headerFillPaint);
			canvas.drawRect(0, 
					o.y + defaultCellHeight*beginPos, 
					headerWidth, 
					o.y + defaultCellHeight*endPos, 
					gridLinePaint);
			
			//draw the row number
			Rect bounds = new Rect();
			
			// Row labels are 1-based, so row 0 shows 1.
			textPaint.getTextBounds(Integer.toString(row+1),0,Integer.toString(row+1).length(), bounds);
			canvas.drawText(
					Integer.toString(row+1), 
					headerWidth/2 - bounds.width()/2, 
					o.y+defaultCellHeight*beginPos+ defaultCellHeight/2 + bounds.height()/2, 
				    textPaint);
			
		}	
		
		canvas.restore();
		//draw cell contents
		canvas.save();
		canvas.clipRect(contentRect);
		
		Rect bounds = new Rect();
		CellPosition gp = new CellPosition();

		RectF dst= new RectF();
		for(int column=columnSkip;column < maxColumn;column++)
		{
			for(int row=rowSkip;row < maxRow;row++)
			{
				gp.setPosition(row, column);
				String text = gridModel.getCell(gp).text;
				
				// The selection fill is painted before the text so the text stays visible on top
				// of it.
				if(selection.isSelected(gp))
				{
					int beginPos = gridModel.getRowPosition(row-1);
					int endPos = gridModel.getRowPosition(row);
					dst.set(column*cellWidth+ o.x, beginPos *cellHeight+ o.y, (column+1) * cellWidth +o.x, endPos * cellHeight +o.y);
					canvas.drawRect(dst,GridSelection.getBackgroundPaint());
				}
				
				if(text != null)
				{
					int beginPos = gridModel.getRowPosition(row-1);
					int endPos = gridModel.getRowPosition(row);
					//a single-height row gets one centered line, taller rows wrap the text
					if(endPos - beginPos == 1)
					{
						// A row one unit high gets a single line, centred horizontally and
						// vertically, in the model's paint.
						gridModel.paint.getTextBounds(text, 0, text.length(), bounds);	
						canvas.drawText(text, 
								column*cellWidth + cellWidth/2 - bounds.width()/2+o.x, 
								beginPos*cellHeight +  cellHeight/2 + bounds.height()/2+o.y, 
								gridModel.paint);
					}
					else
					{
						// A taller row wraps its text with a StaticLayout 5 px narrower than the
						// cell, drawn from the top-left of the row.
						TextPaint textpaint = new TextPaint();
						textpaint.setARGB(255,51,51,51);
						textpaint.setTextSize(textSize);
						textpaint.setAntiAlias(true);
						textpaint.setStrokeWidth(2);
						StaticLayout layout = new StaticLayout(
								text, 
								textpaint, 
								cellWidth-5, 
								Layout.Alignment.ALIGN_NORMAL, 
								1.2f, 
								0.0f,
								true);
						// The save and restore keep the translate from shifting the cells drawn
						// after this one.
						canvas.save();
						canvas.translate(o.x+cellWidth*column+2, o.y+cellHeight*beginPos);
						layout.draw(canvas);
						canvas.restore();
					}
				}
			}
		}
		
		//draw the line on cells
		for(int column=columnSkip;column < maxColumn;column++)
		{
			for(int row=rowSkip;row < maxRow;row++)
			{
				int beginPos = gridModel.getRowPosition(row-1);
				int endPos = gridModel.getRowPosition(row);
				// Only each cell's top and right edges are drawn. Left and bottom edges come from
				// the neighbouring cells and the header outlines.
				canvas.drawLine(o.x + cellWidth*column, 
						o.y +defaultCellHeight*beginPos,
						o.x +cellWidth*(column+1), 
						o.y +defaultCellHeight*beginPos,
						gridLinePaint);
				
				canvas.drawLine(o.x + cellWidth*(column+1), 
						o.y +defaultCellHeight*beginPos,
						o.x +cellWidth*(column+1), 
						o.y +defaultCellHeight*endPos,
						gridLinePaint);
			}
		}
		
		// The double-tapped cell gets a 4 px blue outline. It is drawn last so it sits above the
		// grid lines, and a header position gets none.
		if(selectedCell != null)
		{
			if(selectedCell.isCellPosition())
			{
				int beginPos = gridModel.getRowPosition(selectedCell.getRow()-1);
				int endPos = gridModel.getRowPosition(selectedCell.getRow());
				RectF rect = new RectF(o.x+selectedCell.getColumn()*cellWidth , o.y + beginPos*cellHeight, o.x+(selectedCell.getColumn()+1)*cellWidth, o.y+ endPos*cellHeight);
				Paint paint = new Paint();
				paint.setARGB(255, 24, 174, 237);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				canvas.drawRect(rect,paint);
			}
		}
		// Drops the content clip set before the cell loop.
		canvas.restore();
		

	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		if ( event.getAction()== MotionEvent.ACTION_UP) 
		{
			Logger.info("Grid","MotionEvent.ACTION_UP");

			// When the finger lifts, the drag is folded into the committed offset, so the next
			// gesture starts from here.
			offsetX += dragX;
			offsetY += dragY;
			dragX = 0;
			dragY = 0;
			// The offset is clamped to the range [view size - table size, 0]. With width 1080 and
			// tableWidth 18*342+114 = 6270, offsetX stays between -5190 and 0. If the table is
			// smaller than the view, the min with 0 pins it at 0.
			offsetX = Math.max(offsetX, getWidth()-tableWidth);
			offsetX = Math.min(offsetX,0);
			offsetY = Math.max(offsetY,  getHeight() - tableHeight);
			offsetY = Math.min(offsetY,  0);

		}
		// The gesture detector still sees every event, including ACTION_UP, so taps and scrolls
		// are detected.
		return gestureDetector.onTouchEvent(event);
	}

	
	@Override
	public boolean onDown(MotionEvent e) 
	{
		// Returning true claims the gesture, so the later move and up events still reach this
		// view.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		// The drag is the total displacement since the gesture began (e1), not the incremental
		// distance, so it replaces the previous drag rather than adding to it.
		dragX = e2.getX() - e1.getX();
		dragY = e2.getY() - e1.getY();

		Logger.info("Grid","onScroll yDist:"+ dragY);
		Logger.info("Grid","onScroll offsetY:"+ offsetY);
		Logger.info("Grid","onScroll  this.getHeight() :"+ this.getHeight());
		Logger.info("Grid","onScroll tableHeight:"+ tableHeight);
		
		//check that left is ok
		if(offsetX + dragX > 0 && dragX > 0) 
		{
			Logger.info("Grid","1");
			// The drag is limited so the total stays at 0. For example, offsetX -100 with a drag
			// of 250 becomes a drag of 100.
			dragX = -offsetX;
		}
		
		//check that top is ok
		if(offsetY + dragY > 0 && dragY > 0) 
		{
			Logger.info("Grid","2");
			dragY = -offsetY;
		}
		
		//check that right is ok
		if (offsetX + dragX < getWidth() - tableWidth && dragX < 0)
		{
			Logger.info("Grid","3");
			// The drag is limited so the table's right edge stops at the view's right edge.
			dragX = getWidth() - tableWidth - offsetX;
		}

		//check that bottom is ok
		if (offsetY + dragY < getHeight() - tableHeight && dragY < 0) 
		{
			Logger.info("Grid","4");
			dragY = getHeight() - tableHeight - offsetY;
		}
		Logger.info("Grid","onScroll after yDist:"+ dragY);
		Logger.info("Grid","onScroll after offsetY:"+ offsetY);
		
		// The drag is not committed here; onDraw shows it and onTouchEvent commits it on release.
		invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		Logger.info("Grid","onSingleTapUp");
		// The tapped position is toggled into the selection by row header, column header or single
		// cell, then redrawn.
		CellPosition cp=cellAt(event);
		/*
		 * First check whether the user selects a row, then an
		 * entire column. Otherwise, the cursor is on a single cell
		 * and the cell itself is selected.
		 */
		if (cp.isRowOnly()) {
			selection.addSelectedRow(cp.getRow(), selectionMode);
		} else if (cp.isColumnOnly()) {
			selection.addSelectedColumn(cp.getColumn(), selectionMode);
		} else {
			selection.selectCell(cp, selectionMode);
		}
		
		invalidate();
		return true;
	}
	
	private CellPosition cellAt(MotionEvent event) 
	{
		// Screen x is converted to a column by removing the scroll and the header width, then
		// flooring.
		int column = (int) Math.floor((-offsetX - headerWidth + event.getX()) / cellWidth);
		
		// The position uses ceil, so a point 10 px below the header with no scroll gives
		// ceil(10/78) = 1 before getRowAtPosition maps it to a row.
		int rowPos = (int) Math.ceil((-offsetY - headerHeight + event.getY()) / cellHeight);
				
		
		int row = gridModel.getRowAtPosition(rowPos);

		// The header checks use raw screen coordinates because the headers do not scroll. A value
		// of -1 marks the header axis that was hit, and the corner gives (-1, -1).
		return (event.getX() < headerWidth && event.getY() < headerHeight) ? 
					new CellPosition(-1, -1) 
						: (event.getX() < headerWidth) ? 
								new CellPosition(row, -1) 
									: (event.getY() < headerHeight) ? 
										new CellPosition(-1, column) 
											: new CellPosition(row, column);
	}
	
	/**
	 * The cell being edited. It is cleared by excelGridPointDismiss and outlined by onDraw.
	 */
	CellPosition selectedCell = null;

	@Override
	public boolean onDoubleTap(MotionEvent event) 
	{
		selectedCell = cellAt(event);
		Logger.info("Grid","onDoubleTap row:"+ selectedCell.getRow()+"column:"+selectedCell.getColumn());
		
		//a double tap on the column header sorts by that column
		if(selectedCell.getRow() == -1)
		{
			// The row is -1 for both the column header and the corner, so either starts a sort.
			sortByColumn(selectedCell);
		}
		
		if(selectedCell.isCellPosition())
		{
			// The editor listeners are attached on each double tap of a content cell.
			iconView.setOnClickListener(new GridClearClickListener(this));
			titleView.setOnClickListener(new GridInputFinishClickListener(this));
			
			editText.setOnEditorActionListener(new GridEditorActionListener(this));
			editText.addTextChangedListener(new GridInputWatcher(this));
			
			if(event.getY() > headerHeight*7)
			{
				// A tap below seven header heights drags the content up by whole header heights.
				// With headerHeight 78 and y = 700, 700/78 = 8 and (8-2)*78 = 468, so dragY =
				// -468. The tapped row lands about two rows from the top, and the ACTION_UP that
				// follows commits and clamps it.
				dragY = -(((int)event.getY()/headerHeight - 2)*headerHeight);
			}
			editorLayout.setVisibility(View.VISIBLE);
			
			editText.setFocusable(true);  
			editText.setFocusableInTouchMode(true);  
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard after focusing the editor.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			String datacell = null;
			datacell = gridModel.getCellContent(selectedCell);

			// An empty or missing cell opens the editor blank; otherwise the editor shows the
			// cell's content.
			if(datacell == null || datacell.equals(""))
			{
				editText.setText("");
			}
			else
			{
				editText.setText(datacell);
				Editable etext = editText.getText();
			    // The cursor is placed after the existing text so typing appends to it.
			    Selection.setSelection(etext, etext.length());
			}


			Logger.info("Grid","onDoubleTap invalidate :");
			invalidate();
			
		}
		
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	public HashMap<CellPosition, CellData> getSendEditDataHashMap(){
		return gridModel.getSendModifyData();
	}
	
	public HashMap<CellPosition, CellData> getSendModifyDataHashMap(){
		return gridModel.getSendEditData();
	}
	
	public  HashMap<Integer, String> getRowWithRandHashMap(){
		return gridModel.getRowRands();
	}
	
	public void setExcelDataHashMap(ArrayList<ExcelData> excelData){
		gridModel.loadExcelData(excelData);
	}
	
	public HashMap<CellPosition, String> getTimeStamp()
	{
		return gridModel.getTimeStamps();
	}
	
	//sorts the rows by the values of the clicked column and remaps cells, pending data and row rands
	private void sortByColumn(CellPosition clickCp)
	{
		// Each row is identified by its rand string from getRowRands. Sorting computes a new row
		// index for each rand, then rebuilds the cells, pending data and rand maps with those
		// indices.
		int column = clickCp.getColumn();
		Logger.info("Grid","SortData column:"+ column);
		HashMap<CellPosition, CellData> tempCellHashmap = new HashMap<CellPosition, CellData>();
		HashMap<String,Integer> tempRows = new HashMap<String,Integer>();

		// Shallow copies, so the maps are read in their pre-sort state while the new ones are
		// built.
		HashMap<CellPosition, CellData> cellhasmap = (HashMap<CellPosition, CellData>) gridModel.getCells().clone();
		HashMap<Integer,String> rownandswithrands = (HashMap<Integer, String>) gridModel.getRowRands().clone();
		
		HashMap<CellPosition, CellData> cellhasmapaftersort = new HashMap<CellPosition, CellData>();

		HashMap<CellPosition, CellData> sendModifyDataHashMap = (HashMap<CellPosition, CellData>) gridModel.getSendModifyData().clone();
		HashMap<CellPosition, CellData> sendEditDataHashMap = (HashMap<CellPosition, CellData>) gridModel.getSendEditData().clone();
		
		HashMap<CellPosition, CellData> sendModifyDataHashMapafterSort = new HashMap<CellPosition, CellData>();
		HashMap<CellPosition, CellData> sendEditDataHashMapafterSort = new HashMap<CellPosition, CellData>();
		HashMap<Integer,String> rownandswithrandsafterSort = new HashMap<Integer,String>(); 

		for(CellPosition cp :  cellhasmap.keySet())
		{
			Logger.info("Grid","before sort data row :"+ cp.getRow()  + " column:"+ cp.getColumn() + " cellcontent:"+ cellhasmap.get(cp).text);
			// Row 0 is left out of the sort and keeps its place.
			if(cp.getColumn() == column && cp.getRow() != 0)
			{
				
				tempCellHashmap.put(new CellPosition(cp.getRow(), cp.getColumn()), new CellData(cellhasmap.get(cp).text));
				Logger.info("Grid","sortColumnDataHashMap : gp.row(): "+ cp.getRow() +" cellcontent:"+cellhasmap.get(cp).text );
			}
		}
		
		// Nothing changes unless at least two cells in the column have values.
		if(tempCellHashmap.size() > 1)
		{
			List<Map.Entry<CellPosition, CellData>> sortCellDataHashMapEntry = new ArrayList<Map.Entry<CellPosition, CellData>>(tempCellHashmap.entrySet()); 
			Collections.sort(sortCellDataHashMapEntry, new GridCellComparator(this));

			int sortedCellDataHashMapLen = sortCellDataHashMapEntry.size();
			for(int i=0;i<sortedCellDataHashMapLen;i++)
			{
				CellPosition afterSortCp = sortCellDataHashMapEntry.get(i).getKey();
				Logger.info("Grid","after sort row :"+ afterSortCp.getRow()  + " cellcontent :"+ cellhasmap.get(afterSortCp).text );
				// The sorted rows take indices 1, 2, 3 and so on in comparator order, keyed by
				// their rand.
				tempRows.put(rownandswithrands.get(sortCellDataHashMapEntry.get(i).getKey().getRow()), i+1);
			}
			
			// Rows with no value in the column come after the sorted ones, in the map's iteration
			// order. For example, if rows 1 and 3 hold values, sort as row 3 then row 1, and row 2
			// is empty, the new order is 3→1, 1→2, 2→3.
			int startIndex =  sortedCellDataHashMapLen+1;
	      
			for(int rowPosition : rownandswithrands.keySet())
			{
				if(rowPosition != 0)
				{
					if(!tempRows.containsKey(rownandswithrands.get(rowPosition)))
					{
						tempRows.put(rownandswithrands.get(rowPosition), startIndex );
						startIndex++;
					}
				}
			}
			
			//fix edit and modify hashmap key to sort list index
			for(CellPosition gp : cellhasmap.keySet())
			{
				String value = cellhasmap.get(gp).text;
				int rowIndexTemp = gp.getRow();
				String randTemp = rownandswithrands.get(gp.getRow());
				// A cell whose row has no rand, or an unknown one, keeps its row index.
				if(  tempRows.containsKey(randTemp))
				{
					rowIndexTemp = tempRows.get(randTemp); 
					if(gp.getRow() != rowIndexTemp)  // then sort change row
					{
						gp.setRow(rowIndexTemp);
						// A cell that moves to a new row is also recorded in the modify data, so
						// the move is reported along with edits.
						sendModifyDataHashMapafterSort.put(new CellPosition(gp.getRow(), gp.getColumn()), new CellData(value));
					}
				}
				
				cellhasmapaftersort.put(new CellPosition(gp.getRow(), gp.getColumn()), new CellData(value));
			}
			
			
			for(CellPosition gp : sendModifyDataHashMap.keySet())
			{
				Logger.info("Grid","gpEdit row :"+ gp.getRow() + " column:"+ gp.getColumn());
				String value = sendModifyDataHashMap.get(gp).text;
				int rowIndexTemp = gp.getRow();
				String randTemp = rownandswithrands.get(gp.getRow());
				if(  tempRows.containsKey(randTemp))
				{
					rowIndexTemp = tempRows.get(randTemp);
					if(gp.getRow() != rowIndexTemp)  // then sort change row
					{
						gp.setRow(rowIndexTemp);
					}
				}
				
				sendModifyDataHashMapafterSort.put(new CellPosition(gp.getRow(), gp.getColumn()), new CellData(value));
			}
			
			for(CellPosition gp : sendEditDataHashMap.keySet())
			{
				String value = sendEditDataHashMap.get(gp).text;
				int rowIndexTemp = gp.getRow();
				String randTemp = rownandswithrands.get(gp.getRow());
				if(  tempRows.containsKey(randTemp))
				{
					rowIndexTemp = tempRows.get(randTemp); 
					if(gp.getRow() != rowIndexTemp)  // then sort change row
					{
						gp.setRow(rowIndexTemp);
					}
				}
				sendEditDataHashMapafterSort.put(new CellPosition(gp.getRow(), gp.getColumn()), new CellData(value));
			}

			// The rand map is re-keyed by the new indices, so each rand follows its row.
			for(int randRow : rownandswithrands.keySet())
			{
				int rowSwithRound = randRow;
				String num = rownandswithrands.get(rowSwithRound);
				if(tempRows.containsKey(num))
				{
					rowSwithRound = tempRows.get(num);
					if(randRow == rowSwithRound)
					{
						rowSwithRound = randRow;
					}
				}
				rownandswithrandsafterSort.put(rowSwithRound, rownandswithrands.get(randRow));
			}
			
			// All four maps are replaced together only after every rebuild has finished.
			gridModel.setSendModifyData(sendModifyDataHashMapafterSort);
			gridModel.setSendEditData(sendEditDataHashMapafterSort);
			gridModel.setRowRands(rownandswithrandsafterSort);
			gridModel.setCells(cellhasmapaftersort);
		}
	}

}
