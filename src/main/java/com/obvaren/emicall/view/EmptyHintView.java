/*
 * Shows a placeholder image and message for an empty list, inflated from its own layout into this
 * relative layout. Each setter ignores a sentinel input and leaves the current content, so a
 * caller can change just one of the two.
 */
package com.obvaren.emicall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.R;

/**空列表显示view，也可appel到需要展示空列表的窗口*/
public class EmptyHintView extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;
    private Context context;

    public EmptyHintView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EmptyHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.empty_hint_view, this);
        imageView = (ImageView) findViewById(R.id.img_empty_hint);
        textView = (TextView) findViewById(R.id.tv_empty_hint);
    }

    /**
     * 配置image 图片
     * @param empty_img R.drawable资源
     */
    public void setEmptyImg(int empty_img) {
        // -1 means keep the image the layout already shows; any other value is passed on as a
        // drawable resource id.
        if (empty_img != -1) {
            imageView.setImageResource(empty_img);
        }
    }

    /**
     * 配置textView 文本内容
     * @param empty_txt string 字段
     */
    public void setEmptyTxt(String empty_txt) {
        // Null or empty text is ignored, so the layout's default message stays.
        if (!TextUtils.isEmpty(empty_txt)) {
            textView.setText(empty_txt);
        }
    }
}
