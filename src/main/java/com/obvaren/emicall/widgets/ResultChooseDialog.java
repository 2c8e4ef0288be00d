/*
 * Lets the user pick one call result from a list and, when allowed, choose whether to continue
 * calling, then reports both to a listener. The list adapter reads the shared results and
 * selectedResult. ResultItemClickListener updates the selection and redraws, and the confirm text
 * passes selectedResult and continueMode to ResultPickListener. Continue mode is offered only when
 * the constructor flag and the stored preference both allow it, and the toggle then keeps
 * continueMode in step. Confirming does not dismiss the dialog.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.TeleMarketResultInfo;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.List;

public final class ResultChooseDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Cap on how many rows the list is sized to show at once.
     */
    private final int defaultVisibleCount = 4;
    private int visibleCount = defaultVisibleCount;

    private ToggleButton continueToggle;

    private TextView confirmView;

    List<TeleMarketResultInfo> results;

    ResultAdapter adapter;
    ListView resultList;

    private boolean continueMode;

    private Context context;

    private PreferenceStore prefs;

    private RelativeLayout dialModeLayout;

    TeleMarketResultInfo selectedResult;

    private ResultPickListener listener;

    public ResultChooseDialog(final Context context, boolean continueMode,
                              List<TeleMarketResultInfo> results) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        this.continueMode = continueMode;
        this.results = results;

        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().windowAnimations = R.style.StyleScale;

        setContentView(R.layout.tele_market_choose_result_dialog);

        this.prefs = new PreferenceStore(this.context);

        dialModeLayout = (RelativeLayout) findViewById(R.id.rl_dial_mode);
        continueToggle = (ToggleButton) findViewById(R.id.tb_dial_mode_continue);

        // The preference can only turn continue mode off: a false constructor flag skips this
        // read, and a missing preference counts as true.
        if (this.continueMode) {
            this.continueMode = prefs.getBoolean("tele_market_continue_call", true);
        }

        // The toggle row appears only in continue mode. Otherwise it stays hidden and continueMode
        // stays false, so the listener always receives false.
        if (this.continueMode) {
            dialModeLayout.setVisibility(View.VISIBLE);
            continueToggle.setEnabled(this.continueMode);
            continueToggle.setChecked(this.continueMode);
            continueToggle.setOnCheckedChangeListener(this);
        } else {
            dialModeLayout.setVisibility(View.GONE);
        }

        resultList = (ListView) findViewById(R.id.lv_result_content);
        adapter = new ResultAdapter();
        resultList.setAdapter(adapter);
        // The first result starts selected, so results must hold at least one item; get(0) throws
        // on an empty list.
        selectedResult = this.results.get(0);
        resultList.setSelection(0);

        // Sizing runs after the adapter is set, since adjustListHeight measures rows through it
        // and does nothing without one.
        adjustListHeight();

        adapter.notifyDataSetChanged();

        resultList.setOnItemClickListener(new ResultItemClickListener(this));

        confirmView = (TextView) findViewById(R.id.tv_dialog_confirm);
        confirmView.setOnClickListener(this);
    }

    public final void setResultListener(final ResultPickListener listener) {
        this.listener = listener;
    }

    /**
     * Fixes the list height to fit visibleCount rows. visibleCount becomes the result count when
     * it is at least that count, else the default 4: with 2 results it becomes 2, with 6 it stays
     * 4. Each of those rows is inflated fresh and measured unconstrained, their heights are
     * summed, and three divider heights are added.
     */
    final void adjustListHeight() {
        ListAdapter listAdapter;
        if ((listAdapter = this.resultList.getAdapter()) != null) {
            this.visibleCount = this.visibleCount >= this.results.size() ? this.results.size()
                    : defaultVisibleCount;
            int totalHeight = 0;
            for (int i = 0; i < this.visibleCount; i++) {
                final View listItem = listAdapter.getView(i, null, this.resultList);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            final ViewGroup.LayoutParams params = this.resultList.getLayoutParams();
            params.height = totalHeight
                    + this.resultList.getDividerHeight() * 3;
            this.resultList.setLayoutParams(params);
        }
    }

    public interface ResultPickListener {
        void onResultPicked(final TeleMarketResultInfo result, final boolean continueCall);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_confirm:
                if (this.listener != null) {
                    // continueMode here holds the last toggle state, or false if the toggle was
                    // never shown.
                    listener.onResultPicked(this.selectedResult, this.continueMode);
                }
                break;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_dial_mode_continue:
                // Setting the same checked state again does not fire this listener again, so there
                // is no loop.
                continueToggle.setChecked(isChecked);
                this.continueMode = isChecked;
                break;
        }
    }

    /**
     * Draws one row per result with its text and a flag that shows the pressed icon only for
     * selectedResult; positions double as item ids.
     */
    final class ResultAdapter extends BaseAdapter {

        @Override
        public final Object getItem(int i) {
            return getResultAt(i);
        }

        @Override
        public final int getCount() {
            return results == null ? 0 : results.size();
        }

        private TeleMarketResultInfo getResultAt(int position) {
            return results == null ? null : results.get(position);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused when the list passes one back; a reused row keeps its holder in the
            // tag, so the view lookups run once per row view.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.result_type_item, null);
            }

            ResultViewHolder resultViewHolder;

            if (view.getTag() == null) {
                resultViewHolder = new ResultViewHolder();

                resultViewHolder.nameView = (TextView) view.findViewById(R.id.result_type_name);

                resultViewHolder.flagView = (TextView) view.findViewById(R.id.result_type_flag);

                view.setTag(resultViewHolder);
            } else {
                resultViewHolder = (ResultViewHolder) view.getTag();
            }

            TeleMarketResultInfo result = getResultAt(i);
            // A missing or empty result text shows as a dash.
            if (result != null && !TextUtils.isEmpty(result.cm_result)) {
                resultViewHolder.nameView.setText(result.cm_result);
            } else {
                resultViewHolder.nameView.setText("-");
            }
            // Selection is matched with equals, so the selected row is found by value, not by
            // position.
            if (result.equals(selectedResult)) {
                resultViewHolder.flagView.setBackgroundResource(R.drawable.ic_single_mode_pressed);
            } else {
                resultViewHolder.flagView
                        .setBackgroundResource(R.drawable.checkin_single_choose_mode_selector);
            }

            return view;
        }

        private final class ResultViewHolder {
            private TextView nameView;
            private TextView flagView;
        }
    }
}
