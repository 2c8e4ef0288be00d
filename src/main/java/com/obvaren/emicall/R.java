package com.obvaren.emicall;

public final class R {
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#minTextSize}
         * attribute's value can be found in the {@link #AutoScaleTextView} array.
         *
         * @attr name com.obvaren.emicall:minTextSize
         */
        public static final int AutoScaleTextView_minTextSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorCurrentDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorCurrentDay
         */
        public static final int DayPickerView_colorCurrentDay = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorSelectedDayBackground}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorSelectedDayBackground
         */
        public static final int DayPickerView_colorSelectedDayBackground = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorSelectedDayText}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorSelectedDayText
         */
        public static final int DayPickerView_colorSelectedDayText = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorPreviousDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorPreviousDay
         */
        public static final int DayPickerView_colorPreviousDay = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorFutureDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorFutureDay
         */
        public static final int DayPickerView_colorFutureDay = 4;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorNormalDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorNormalDay
         */
        public static final int DayPickerView_colorNormalDay = 5;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorMonthName}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorMonthName
         */
        public static final int DayPickerView_colorMonthName = 6;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#colorDayName}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:colorDayName
         */
        public static final int DayPickerView_colorDayName = 7;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#textSizeDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:textSizeDay
         */
        public static final int DayPickerView_textSizeDay = 8;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#textSizeMonth}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:textSizeMonth
         */
        public static final int DayPickerView_textSizeMonth = 9;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#textSizeDayName}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:textSizeDayName
         */
        public static final int DayPickerView_textSizeDayName = 10;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#headerMonthHeight}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:headerMonthHeight
         */
        public static final int DayPickerView_headerMonthHeight = 11;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#calendarHeight}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:calendarHeight
         */
        public static final int DayPickerView_calendarHeight = 13;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#selectedDayRadius}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:selectedDayRadius
         */
        public static final int DayPickerView_selectedDayRadius = 12;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#enablePreviousDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:enablePreviousDay
         */
        public static final int DayPickerView_enablePreviousDay = 14;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#enableFutureDay}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:enableFutureDay
         */
        public static final int DayPickerView_enableFutureDay = 15;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#currentDaySelected}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:currentDaySelected
         */
        public static final int DayPickerView_currentDaySelected = 16;
        /**
         * <p>This symbol is the offset where the {@link
         * com.obvaren.emicall.R.attr#drawRoundRect} attribute's value
         * can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:drawRoundRect
         */
        public static final int DayPickerView_drawRoundRect = 17;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#firstMonth}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:firstMonth
         */
        public static final int DayPickerView_firstMonth = 18;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#lastMonth}
         * attribute's value can be found in the {@link #DayPickerView} array.
         *
         * @attr name com.obvaren.emicall:lastMonth
         */
        public static final int DayPickerView_lastMonth = 19;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#rightPadding}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         *
         * @attr name com.obvaren.emicall:rightPadding
         */
        public static final int SlidingMenu_rightPadding = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#marginLeft}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:marginLeft
         */
        public static final int MyView_marginLeft = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#marginRight}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:marginRight
         */
        public static final int MyView_marginRight = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#paddingLeft}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:paddingLeft
         */
        public static final int MyView_paddingLeft = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#paddingRight}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:paddingRight
         */
        public static final int MyView_paddingRight = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#textColor}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:textColor
         */
        public static final int MyView_textColor = 4;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#textSize}
         * attribute's value can be found in the {@link #MyView} array.
         *
         * @attr name com.obvaren.emicall:textSize
         */
        public static final int MyView_textSize = 5;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#border_thickness}
         * attribute's value can be found in the {@link #roundedimageview} array.
         *
         * @attr name com.obvaren.emicall:border_thickness
         */
        public static final int roundedimageview_border_thickness = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#border_inside_color}
         * attribute's value can be found in the {@link #roundedimageview} array.
         *
         * @attr name com.obvaren.emicall:border_inside_color
         */
        public static final int roundedimageview_border_inside_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#border_outside_color}
         * attribute's value can be found in the {@link #roundedimageview} array.
         *
         * @attr name com.obvaren.emicall:border_outside_color
         */
        public static final int roundedimageview_border_outside_color = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#progress_left}
         * attribute's value can be found in the {@link #progressingview} array.
         *
         * @attr name com.obvaren.emicall:progress_left
         */
        public static final int progressingview_progress_left = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#progress_right}
         * attribute's value can be found in the {@link #progressingview} array.
         *
         * @attr name com.obvaren.emicall:progress_right
         */
        public static final int progressingview_progress_right = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#progress_top}
         * attribute's value can be found in the {@link #progressingview} array.
         *
         * @attr name com.obvaren.emicall:progress_top
         */
        public static final int progressingview_progress_top = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#progress_bottom}
         * attribute's value can be found in the {@link #progressingview} array.
         *
         * @attr name com.obvaren.emicall:progress_bottom
         */
        public static final int progressingview_progress_bottom = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_text_color}
         * attribute's value can be found in the {@link #WeekBarView} array.
         *
         * @attr name com.obvaren.emicall:week_text_color
         */
        public static final int WeekBarView_week_text_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_text_size}
         * attribute's value can be found in the {@link #WeekBarView} array.
         *
         * @attr name com.obvaren.emicall:week_text_size
         */
        public static final int WeekBarView_week_text_size = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_selected_text_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_selected_text_color
         */
        public static final int WeekCalendarView_week_selected_text_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_selected_circle_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_selected_circle_color
         */
        public static final int WeekCalendarView_week_selected_circle_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_selected_circle_today_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_selected_circle_today_color
         */
        public static final int WeekCalendarView_week_selected_circle_today_color = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_normal_text_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_normal_text_color
         */
        public static final int WeekCalendarView_week_normal_text_color = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_today_text_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_today_text_color
         */
        public static final int WeekCalendarView_week_today_text_color = 4;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_hint_circle_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_hint_circle_color
         */
        public static final int WeekCalendarView_week_hint_circle_color = 5;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_lunar_text_color}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_lunar_text_color
         */
        public static final int WeekCalendarView_week_lunar_text_color = 6;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_day_text_size}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_day_text_size
         */
        public static final int WeekCalendarView_week_day_text_size = 7;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_day_lunar_text_size}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_day_lunar_text_size
         */
        public static final int WeekCalendarView_week_day_lunar_text_size = 8;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#week_show_task_hint}
         * attribute's value can be found in the {@link #WeekCalendarView} array.
         *
         * @attr name com.obvaren.emicall:week_show_task_hint
         */
        public static final int WeekCalendarView_week_show_task_hint = 9;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeOpenOnLongPress}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeOpenOnLongPress
         */
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeAnimationTime}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeAnimationTime
         */
        public static final int SwipeListView_swipeAnimationTime = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeOffsetLeft}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeOffsetLeft
         */
        public static final int SwipeListView_swipeOffsetLeft = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeOffsetRight}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeOffsetRight
         */
        public static final int SwipeListView_swipeOffsetRight = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeCloseAllItemsWhenMoveList}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeCloseAllItemsWhenMoveList
         */
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeFrontView}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeFrontView
         */
        public static final int SwipeListView_swipeFrontView = 5;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeBackView}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeBackView
         */
        public static final int SwipeListView_swipeBackView = 6;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeMode}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeMode
         */
        public static final int SwipeListView_swipeMode = 7;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeActionLeft}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeActionLeft
         */
        public static final int SwipeListView_swipeActionLeft = 8;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeActionRight}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeActionRight
         */
        public static final int SwipeListView_swipeActionRight = 9;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeDrawableChecked}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeDrawableChecked
         */
        public static final int SwipeListView_swipeDrawableChecked = 10;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#swipeDrawableUnchecked}
         * attribute's value can be found in the {@link #SwipeListView} array.
         *
         * @attr name com.obvaren.emicall:swipeDrawableUnchecked
         */
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#autoAdapt}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:autoAdapt
         */
        public static final int TreeListView_autoAdapt = 0;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#collapsible}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:collapsible
         */
        public static final int TreeListView_collapsible = 1;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#src_expanded}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:src_expanded
         */
        public static final int TreeListView_src_expanded = 2;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#src_collapsed}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:src_collapsed
         */
        public static final int TreeListView_src_collapsed = 3;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#indent_width}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:indent_width
         */
        public static final int TreeListView_indent_width = 4;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#indicator_gravity}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:indicator_gravity
         */
        public static final int TreeListView_indicator_gravity = 6;
        /**
         * <p>This symbol is the offset where the {@link com.obvaren.emicall.R.attr#handle_trackball_press}
         * attribute's value can be found in the {@link #TreeListView} array.
         *
         * @attr name com.obvaren.emicall:handle_trackball_press
         */
        public static final int TreeListView_handle_trackball_press = 5;
        /**
         * <p>This symbol is the offset where the {@link
         * com.obvaren.emicall.R.attr#hasStickyHeaders} attribute's
         * value can be found in the {@link #StickyListHeadersListView} array.
         *
         * @attr name com.obvaren.emicall:hasStickyHeaders
         */
        public static final int StickyListHeadersListView_hasStickyHeaders = 23;
        /**
         * <p>This symbol is the offset where the {@link
         * com.obvaren.emicall.R.attr#isDrawingListUnderStickyHeader} attribute's
         * value can be found in the {@link #StickyListHeadersListView} array.
         *
         * @attr name com.obvaren.emicall:isDrawingListUnderStickyHeader
         */
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;
        /**
         * <p>This symbol is the offset where the {@link
         * com.obvaren.emicall.R.attr#stickyListHeadersListViewStyle} attribute's
         * value can be found in the {@link #StickyListHeadersListView} array.
         *
         * @attr name com.obvaren.emicall:stickyListHeadersListViewStyle
         */
        public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
        public static final int StickyListHeadersListView_android_cacheColorHint = 14;
        public static final int StickyListHeadersListView_android_choiceMode = 17;
        public static final int StickyListHeadersListView_android_clipToPadding = 8;
        public static final int StickyListHeadersListView_android_divider = 15;
        public static final int StickyListHeadersListView_android_dividerHeight = 16;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
        public static final int StickyListHeadersListView_android_listSelector = 9;
        public static final int StickyListHeadersListView_android_overScrollMode = 19;
        public static final int StickyListHeadersListView_android_padding = 1;
        public static final int StickyListHeadersListView_android_paddingBottom = 5;
        public static final int StickyListHeadersListView_android_paddingLeft = 2;
        public static final int StickyListHeadersListView_android_paddingRight = 4;
        public static final int StickyListHeadersListView_android_paddingTop = 3;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
         * attribute's value can be found in the {@link #StickyListHeadersListView} array.
         */
        public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
        public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
        public static final int StickyListHeadersListView_android_scrollbars = 6;
        public static final int StickyListHeadersListView_android_scrollingCache = 12;
        public static final int StickyListHeadersListView_android_stackFromBottom = 11;
        public static final int StickyListHeadersListView_android_transcriptMode = 13;

        /** Attributes that can be used with a AutoScaleTextView.
         * @attr name com.obvaren.emicall:minTextSize
         */
        public static final int[] AutoScaleTextView = {
                2130771990
        };
        /** Attributes that can be used with a DayPickerView.
         * @attr name com.obvaren.emicall:colorCurrentDay
         * @attr name com.obvaren.emicall:colorSelectedDayBackground
         * @attr name com.obvaren.emicall:colorSelectedDayText
         * @attr name com.obvaren.emicall:colorPreviousDay
         * @attr name com.obvaren.emicall:colorFutureDay
         * @attr name com.obvaren.emicall:colorNormalDay
         * @attr name com.obvaren.emicall:colorMonthName
         * @attr name com.obvaren.emicall:colorDayName
         * @attr name com.obvaren.emicall:textSizeDay
         * @attr name com.obvaren.emicall:textSizeMonth
         * @attr name com.obvaren.emicall:textSizeDayName
         * @attr name com.obvaren.emicall:headerMonthHeight
         * @attr name com.obvaren.emicall:selectedDayRadius
         * @attr name com.obvaren.emicall:calendarHeight
         * @attr name com.obvaren.emicall:enablePreviousDay
         * @attr name com.obvaren.emicall:enableFutureDay
         * @attr name com.obvaren.emicall:currentDaySelected
         * @attr name com.obvaren.emicall:drawRoundRect
         * @attr name com.obvaren.emicall:firstMonth
         * @attr name com.obvaren.emicall:lastMonth
         */
        public static final int[] DayPickerView = {
                2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998,
                2130771999, 2130772000, 2130772001, 2130772002,
                2130772003, 2130772004, 2130772005, 2130772006,
                2130772007, 2130772008, 2130772009, 2130772010
        };
        /** Attribute that can be used with a SlidingMenu.
         * @attr name com.obvaren.emicall:rightPadding
         */
        public static final int[] SlidingMenu = {
                2130771988
        };
        /** Attributes that can be used with a MyView.
         * @attr name com.obvaren.emicall:marginLeft
         * @attr name com.obvaren.emicall:marginRight
         * @attr name com.obvaren.emicall:paddingLeft
         * @attr name com.obvaren.emicall:paddingRight
         * @attr name com.obvaren.emicall:textColor
         * @attr name com.obvaren.emicall:textSize
         */
        public static final int[] MyView = {
                2130771975, 2130771976, 2130771977, 2130771978,
                2130771979, 2130771980
        };
        /** Attributes that can be used with a roundedimageview.
         * @attr name com.obvaren.emicall:border_thickness
         * @attr name com.obvaren.emicall:border_inside_color
         * @attr name com.obvaren.emicall:border_outside_color
         */
        public static final int[] roundedimageview = {
                2130771981, 2130771982, 2130771983
        };
        /** Attributes that can be used with a progressingview.
         * @attr name com.obvaren.emicall:progress_left
         * @attr name com.obvaren.emicall:progress_right
         * @attr name com.obvaren.emicall:progress_top
         * @attr name com.obvaren.emicall:progress_bottom
         */
        public static final int[] progressingview = {
                2130771984, 2130771985, 2130771986, 2130771987
        };
        /** Attributes that can be used with a WeekBarView.
         * @attr name com.obvaren.emicall:week_text_color
         * @attr name com.obvaren.emicall:week_text_size
         */
        public static final int[] WeekBarView = {
                2130772021, 2130772022
        };
        /** Attributes that can be used with a WeekCalendarView.
         * @attr name com.obvaren.emicall:week_selected_text_color
         * @attr name com.obvaren.emicall:week_selected_circle_color
         * @attr name com.obvaren.emicall:week_selected_circle_today_color
         * @attr name com.obvaren.emicall:week_normal_text_color
         * @attr name com.obvaren.emicall:week_today_text_color
         * @attr name com.obvaren.emicall:week_hint_circle_color
         * @attr name com.obvaren.emicall:week_lunar_text_color
         * @attr name com.obvaren.emicall:week_day_text_size
         * @attr name com.obvaren.emicall:week_day_lunar_text_size
         * @attr name com.obvaren.emicall:week_show_task_hint
         */
        public static final int[] WeekCalendarView = {
                2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017, 2130772018,
                2130772019, 2130772020
        };
        /** Attributes that can be used with a SwipeListView.
         * @attr name com.obvaren.emicall:swipeOpenOnLongPress
         * @attr name com.obvaren.emicall:swipeAnimationTime
         * @attr name com.obvaren.emicall:swipeOffsetLeft
         * @attr name com.obvaren.emicall:swipeOffsetRight
         * @attr name com.obvaren.emicall:swipeCloseAllItemsWhenMoveList
         * @attr name com.obvaren.emicall:swipeFrontView
         * @attr name com.obvaren.emicall:swipeBackView
         * @attr name com.obvaren.emicall:swipeMode
         * @attr name com.obvaren.emicall:swipeActionLeft
         * @attr name com.obvaren.emicall:swipeActionRight
         * @attr name com.obvaren.emicall:swipeDrawableChecked
         * @attr name com.obvaren.emicall:swipeDrawableUnchecked
         */
        public static final int[] SwipeListView = {
                2130772026, 2130772027, 2130772028, 2130772029,
                2130772030, 2130772031, 2130772032, 2130772033,
                2130772034, 2130772035, 2130772036, 2130772037
        };
        /** Attributes that can be used with a TreeListView.
         * @attr name com.obvaren.emicall:autoAdapt
         * @attr name com.obvaren.emicall:collapsible
         * @attr name com.obvaren.emicall:src_expanded
         * @attr name com.obvaren.emicall:src_collapsed
         * @attr name com.obvaren.emicall:indent_width
         * @attr name com.obvaren.emicall:handle_trackball_press
         * @attr name com.obvaren.emicall:indicator_gravity
         */
        public static final int[] TreeListView = {
                2130771968, 2130771969, 2130771970, 2130771971,
                2130771972, 2130771973, 2130771974
        };
        /**
         * Attributes that can be assigned to a StickyListHeadersListView.
         *
         * @attr name com.obvaren.emicall:stickyListHeadersListViewStyle
         * @attr name com.obvaren.emicall:hasStickyHeaders
         * @attr name com.obvaren.emicall:isDrawingListUnderStickyHeader
         */
        public static final int[] StickyListHeadersListView = {
                16842879, 16842965, 16842966, 16842967,
                16842968, 16842969, 16842974, 16842976,
                16842987, 16843003, 16843004, 16843005,
                16843006, 16843008, 16843009, 16843049,
                16843050, 16843051, 16843302, 16843457,
                16843573, 16843685, 2130772023, 2130772024,
                2130772025
        };
    }
    public static final class xml {

        public static final int authenticator = 0x7f050000;
        public static final int contacts = 0x7f050001;
        public static final int sync_sip = 0x7f050002;
    }
    public static final class style {
        public static final int AppTheme = 2131427330;
        public static final int CallDialPadButton = 2131427333;
        public static final int CustomDialog = 2131427348;
        public static final int CustomProgressDialog = 2131427349;
        public static final int DialPadButton = 2131427332;
        public static final int DialPadButtonXhdpi = 2131427334;
        public static final int DialPadRow = 2131427331;
        public static final int MyDialog = 2131427341;
        public static final int MyDialogStyle = 2131427335;
        public static final int MyTheme_NoTitleBar_CustomBackground = 2131427344;
        public static final int NotificationText = 2131427328;
        public static final int NotificationTitle = 2131427329;
        public static final int ProgressBar_Mini = 2131427351;
        public static final int StyleProgressBarLate = 2131427354;
        public static final int StyleProgressBarMini = 2131427353;
        public static final int StyleProgressBarNoCheck = 2131427355;
        public static final int StyleScale = 2131427346;
        public static final int animationStyle = 2131427342;
        public static final int autoScaleTextView = 2131427350;
        public static final int calllog_tab = 2131427338;
        public static final int check_in_query_tab_bottom = 2131427337;
        public static final int dialog = 2131427347;
        public static final int like_toast_dialog_style = 2131427343;
        public static final int main_tab_bottom = 2131427336;
        public static final int more_item = 2131427340;
        public static final int mystyle = 2131427345;
        public static final int sign_in_out_dialog = 2131427352;
        public static final int theme_dialog = 2131427339;
    }

    public static final class string {
        public static final int GPS_not_open = 2131165995;
        public static final int about = 2131165490;
        public static final int about_dialog_hotline_cancel = 2131165497;
        public static final int about_dialog_hotline_confirm = 2131165496;
        public static final int about_dialog_hotline_content = 2131165495;
        public static final int about_dialog_hotline_title = 2131165494;
        public static final int about_menu = 2131165433;
        public static final int account_type = 2131165346;
        public static final int accounts_name = 2131165457;
        public static final int accounts_user = 2131165458;
        public static final int acct_expired = 2131165186;
        public static final int acct_inactive = 2131165184;
        public static final int acct_network_eror = 2131165192;
        public static final int acct_regerror = 2131165189;
        public static final int acct_regfailed = 2131165190;
        public static final int acct_registered = 2131165188;
        public static final int acct_registering = 2131165187;
        public static final int acct_running = 2131165191;
        public static final int acct_syncing = 2131165193;
        public static final int acct_unregistered = 2131165185;
        public static final int ad_rings_input_hints = 2131166890;
        public static final int ad_rings_input_hints_blank = 2131166889;
        public static final int ad_rings_input_toast = 2131166359;
        public static final int add = 2131166751;
        public static final int addContact = 2131165423;
        public static final int add_account = 2131166360;
        public static final int add_customer_address_hint = 2131166386;
        public static final int add_customer_address_tag = 2131166385;
        public static final int add_customer_from_local_address_book = 2131166382;
        public static final int add_customer_menu_allocate_customer = 2131166884;
        public static final int add_customer_menu_edit_customer_details = 2131166273;
        public static final int add_customer_menu_refresh_customer_details = 2131166274;
        public static final int add_customer_t0_CRM = 2131166267;
        public static final int add_customer_telephone_number_hint = 2131166369;
        public static final int add_customer_telephone_number_tag = 2131166374;
        public static final int add_more_members = 2131166245;
        public static final int add_new_customer_finished = 2131166269;
        public static final int add_new_customer_photo = 2131166878;
        public static final int add_new_customer_title = 2131166268;
        public static final int add_new_excel_title_hint = 2131165355;
        public static final int add_new_member = 2131166243;
        public static final int add_new_record_title = 2131166370;
        public static final int add_people = 2131166121;
        public static final int add_reception = 2131166307;
        public static final int add_record_content_hint = 2131166373;
        public static final int add_record_title_hint = 2131166372;
        public static final int add_short_tips = 2131166122;
        public static final int add_shortcut_hint = 2131166170;
        public static final int add_user = 2131165288;
        public static final int admin_speaking = 2131165724;
        public static final int advanced_ring_setting = 2131166888;
        public static final int aixin = 2131166640;
        public static final int alarm_clock_alert = 2131165927;
        public static final int alarm_clock_set = 2131165926;
        public static final int alert_dialog_list_item_location = 2131166028;
        public static final int all_calls = 2131165405;
        public static final int all_contacts = 2131165442;
        public static final int all_phone_book = 2131165444;
        public static final int allow_mic = 2131166018;
        public static final int already_exit = 2131165680;
        public static final int and = 2131165905;
        public static final int anjing = 2131166500;
        public static final int anmo = 2131166560;
        public static final int another_application_use_sip_port = 2131165264;
        public static final int app_name = 2131165250;
        public static final int app_name_jtl = 2131165251;
        public static final int app_name_szdj = 2131165252;
        public static final int app_name_tzsyy = 2131165981;
        public static final int app_settings_clear = 2131165349;
        public static final int app_settings_content = 2131165347;
        public static final int app_settings_content_other = 2131165348;
        public static final int app_settings_disable = 2131165350;
        public static final int app_settings_subject = 2131166870;
        public static final int application_icon_please_wait = 2131166293;
        public static final int apply_ivr_excceed = 2131166419;
        public static final int apply_ivr_failed = 2131166353;
        public static final int apply_ring_failed = 2131166352;
        public static final int apply_speak = 2131165881;
        public static final int appointment_tips = 2131166895;
        public static final int area_accout_err_tips = 2131166040;
        public static final int area_pbx_err_tips = 2131166038;
        public static final int area_pbx_no = 2131166031;
        public static final int area_pbx_null_tips = 2131166039;
        public static final int area_pbx_pwd = 2131166035;
        public static final int area_pwd_err_tips = 2131166036;
        public static final int area_pwd_null_tips = 2131166037;
        public static final int asan = 2131166580;
        public static final int ask = 2131165661;
        public static final int associate_members = 2131166387;
        public static final int attendance_add_place = 2131166736;
        public static final int attendance_add_wifi = 2131166738;
        public static final int attendance_alarm = 2131166827;
        public static final int attendance_card = 2131166429;
        public static final int attendance_check_has_groups = 2131166767;
        public static final int attendance_check_has_groups_two = 2131166768;
        public static final int attendance_date = 2131166730;
        public static final int attendance_default_date = 2131166733;
        public static final int attendance_detail = 2131166839;
        public static final int attendance_empty_view_tipes = 2131166459;
        public static final int attendance_end_time = 2131166732;
        public static final int attendance_members = 2131166728;
        public static final int attendance_members_display = 2131166745;
        public static final int attendance_name = 2131166727;
        public static final int attendance_name_hint = 2131166740;
        public static final int attendance_off_tip = 2131166858;
        public static final int attendance_on_tip = 2131166857;
        public static final int attendance_place = 2131166734;
        public static final int attendance_range = 2131166735;
        public static final int attendance_reminder = 2131166497;
        public static final int attendance_start_time = 2131166731;
        public static final int attendance_switch = 2131166753;
        public static final int attendance_time = 2131166729;
        public static final int attendance_wifi = 2131166737;
        public static final int audio_setting = 2131165428;
        public static final int auto = 2131166433;
        public static final int auto_check = 2131166442;
        public static final int auto_check_success = 2131166471;
        public static final int auto_sign_off = 2131166439;
        public static final int auto_sign_on = 2131166438;
        public static final int auto_start_app = 2131165215;
        public static final int auto_start_app_desc = 2131165214;
        public static final int auto_tips = 2131166443;
        public static final int back_depart = 2131166232;
        public static final int bailian = 2131166501;
        public static final int baiyan = 2131166520;
        public static final int baonu = 2131166540;
        public static final int being_located = 2131166472;
        public static final int beishang = 2131166521;
        public static final int benzhuo = 2131166522;
        public static final int biaoqing = 2131166525;
        public static final int biaozhi = 2131166660;
        public static final int bishi = 2131166642;
        public static final int biti = 2131166523;
        public static final int bizi = 2131166641;
        public static final int bizui = 2131166524;
        public static final int btn_accpet = 2131165713;
        public static final int btn_add_participants = 2131165721;
        public static final int btn_call = 2131165406;
        public static final int btn_callback = 2131165409;
        public static final int btn_dialpad = 2131165705;
        public static final int btn_gsm_call = 2131165408;
        public static final int btn_hangup = 2131165715;
        public static final int btn_high_quality = 2131165701;
        public static final int btn_invite = 2131165679;
        public static final int btn_mute = 2131165702;
        public static final int btn_speak = 2131165720;
        public static final int btn_speaker = 2131165703;
        public static final int btn_transfer = 2131165704;
        public static final int btn_voicemail = 2131165714;
        public static final int btn_voip_call = 2131165407;
        public static final int bukai = 2131166526;
        public static final int bukan = 2131166706;
        public static final int buxing = 2131166661;
        public static final int callLog_delDialog_no = 2131165670;
        public static final int callLog_delDialog_yes = 2131165669;
        public static final int call_disconnected = 2131165671;
        public static final int call_external_no_mobile = 2131165842;
        public static final int call_external_prompt = 2131165843;
        public static final int call_fail = 2131165839;
        public static final int call_failed = 2131165838;
        public static final int call_in_auto_answer = 2131165244;
        public static final int call_in_type = 2131165234;
        public static final int call_in_type_1 = 2131165237;
        public static final int call_in_type_1_desc = 2131165238;
        public static final int call_in_type_1_desc_jtl = 2131165243;
        public static final int call_in_type_2 = 2131165239;
        public static final int call_in_type_2_desc = 2131165240;
        public static final int call_in_type_4 = 2131165241;
        public static final int call_in_type_4_desc = 2131165242;
        public static final int call_in_type_desc = 2131165235;
        public static final int call_in_type_desc_jtl = 2131165236;
        public static final int call_internal_prompt = 2131165841;
        public static final int call_out_type = 2131165247;
        public static final int call_out_type_0 = 2131165248;
        public static final int call_out_type_1 = 2131165249;
        public static final int call_prompt = 2131165840;
        public static final int call_records = 2131166292;
        public static final int call_transfer_failed = 2131165747;
        public static final int callback_tips = 2131165402;
        public static final int callback_tips_no_moblie = 2131165394;
        public static final int callback_tips_no_pbx = 2131165403;
        public static final int callback_tips_no_right = 2131165395;
        public static final int callback_tips_waiting = 2131165404;
        public static final int calling = 2131165690;
        public static final int calling_back = 2131166136;
        public static final int calling_crm = 2131166137;
        public static final int calling_error = 2131166135;
        public static final int callintype_network_error = 2131166182;
        public static final int callintype_save_error = 2131165874;
        public static final int callog_info = 2131166344;
        public static final int can_not_filetrans_file = 2131165653;
        public static final int can_quit = 2131165710;
        public static final int cancel = 2131165255;
        public static final int cancelBtn = 2131165314;
        public static final int cancel_meeting = 2131165963;
        public static final int cancel_send = 2131165737;
        public static final int cancel_speak = 2131165743;
        public static final int cancel_upload = 2131165625;
        public static final int cancel_upload_share_file = 2131165654;
        public static final int canceling_meeting = 2131166161;
        public static final int canceling_multi = 2131166162;
        public static final int cannot_input_more = 2131165947;
        public static final int cannot_sign_in_tips = 2131166456;
        public static final int cant_write_file = 2131165266;
        public static final int captcha_code = 2131166024;
        public static final int changeto_enring_type = 2131166301;
        public static final int changeto_ivr_type = 2131166302;
        public static final int check = 2131165855;
        public static final int check_distance_from_company = 2131166073;
        public static final int check_in = 2131165812;
        public static final int check_in_add_address = 2131166085;
        public static final int check_in_add_remark = 2131165826;
        public static final int check_in_addr_detial = 2131166052;
        public static final int check_in_addr_name_default = 2131166051;
        public static final int check_in_addr_name_hint = 2131166053;
        public static final int check_in_address_add = 2131166055;
        public static final int check_in_address_commit_ok = 2131166057;
        public static final int check_in_address_commit_seek_hint = 2131166056;
        public static final int check_in_admin = 2131166047;
        public static final int check_in_detail = 2131166871;
        public static final int check_in_display_location_is_null = 2131166072;
        public static final int check_in_edit_address = 2131166087;
        public static final int check_in_examination = 2131166077;
        public static final int check_in_fail = 2131166103;
        public static final int check_in_failed = 2131166071;
        public static final int check_in_first_tip = 2131166765;
        public static final int check_in_is_mananger_address_exist = 2131166105;
        public static final int check_in_item_detail = 2131166102;
        public static final int check_in_location = 2131165817;
        public static final int check_in_location_address = 2131165829;
        public static final int check_in_location_detail = 2131165818;
        public static final int check_in_location_loading = 2131166076;
        public static final int check_in_location_refresh = 2131165828;
        public static final int check_in_manager = 2131166049;
        public static final int check_in_meters = 2131166074;
        public static final int check_in_modify_addr_add_fail = 2131166062;
        public static final int check_in_modify_addr_add_max = 2131166063;
        public static final int check_in_modify_addr_add_succ = 2131166061;
        public static final int check_in_modify_addr_existed = 2131166054;
        public static final int check_in_modify_addr_fail = 2131166060;
        public static final int check_in_modify_addr_remove_comfirm = 2131166066;
        public static final int check_in_modify_addr_remove_fail = 2131166065;
        public static final int check_in_modify_addr_remove_succ = 2131166064;
        public static final int check_in_modify_addr_succ = 2131166059;
        public static final int check_in_modify_commit_hint = 2131166091;
        public static final int check_in_modify_hint = 2131166089;
        public static final int check_in_modify_hint1 = 2131166090;
        public static final int check_in_modify_save_hint = 2131166088;
        public static final int check_in_modify_search = 2131166058;
        public static final int check_in_my_location_address = 2131166078;
        public static final int check_in_no_record = 2131166050;
        public static final int check_in_notice_count = 2131166101;
        public static final int check_in_notice_hints = 2131166100;
        public static final int check_in_office = 2131166083;
        public static final int check_in_out_office = 2131166084;
        public static final int check_in_photo = 2131165819;
        public static final int check_in_photo_default = 2131165820;
        public static final int check_in_photo_loading = 2131166092;
        public static final int check_in_photo_remove = 2131165822;
        public static final int check_in_photo_title = 2131165821;
        public static final int check_in_press_overlay_down = 2131166080;
        public static final int check_in_progress = 2131166068;
        public static final int check_in_query = 2131165813;
        public static final int check_in_query_de = 2131165814;
        public static final int check_in_query_input_hint = 2131165833;
        public static final int check_in_query_null = 2131165816;
        public static final int check_in_query_one_month = 2131165830;
        public static final int check_in_query_progress = 2131165815;
        public static final int check_in_query_query = 2131165834;
        public static final int check_in_query_three_month = 2131165832;
        public static final int check_in_query_today = 2131166069;
        public static final int check_in_query_two_month = 2131165831;
        public static final int check_in_query_user_null = 2131166075;
        public static final int check_in_remark = 2131165823;
        public static final int check_in_remark_content = 2131165825;
        public static final int check_in_remark_default = 2131165824;
        public static final int check_in_remark_save = 2131165827;
        public static final int check_in_show_address = 2131166086;
    }
}
