/*
 * Displays one saved check-in (its address, attached photo and remark), all taken from intent
 * extras. onCreate copies any extras present into fields and then calls initCtrol. initCtrol binds
 * the views and chooses how to render the photo: a shrunk, rounded preview when the URL names a
 * readable local file, otherwise the raw URL or a default label. onClick opens the map screen for
 * the location and the full photo screen for the preview, passing on the same values.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;

public class CheckInDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView locationView;//当前位置
    private TextView photoPreviewView;//上传的图片的预览
    private TextView remarkHintView;
    private TextView photoThumbnailView;
    private Button backButton;
    /**
     * 0 doubles as "no coordinate", which onClick checks before opening the map.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * May arrive as the literal string "null", which initCtrol treats as absent.
     */
    private String location = null;// 当前位置
    private String photoUrl = null;
    private String remark = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_detail_activity);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The key is spelled "longtitude", and onClick passes it under that same spelling to the
        // map screen.
        if (getIntent().hasExtra("longtitude")) {
            longitude = getIntent().getDoubleExtra("longtitude", longitude);
        }
        if (getIntent().hasExtra("latitude")) {
            latitude = getIntent().getDoubleExtra("latitude", latitude);
        }
        if (getIntent().hasExtra("location")) {
            location = getIntent().getStringExtra("location");
        }
        if (getIntent().hasExtra("photo_url")) {
            photoUrl = getIntent().getStringExtra("photo_url");
        }
        if (getIntent().hasExtra("remark")) {
            remark = getIntent().getStringExtra("remark");
        }

        Logger.info("CheckInDetailActivity", "onCreate()...," + " longtitude:" + longitude
                + ", mLatitude:" + latitude + ", mLoca:" + location + ", mPhotoLink:" + photoUrl
                + ", mHint:" + remark);
        initCtrol();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("CheckInDetailActivity", "On resume!");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("CheckInDetailActivity", "On Stop!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("CheckInDetailActivity", "onDestroy");
    }

    private void initCtrol() {
        Logger.info("CheckInDetailActivity", "initCtrol()");
        backButton = (Button) findViewById(R.id.btn_check_in_detail_back);
        backButton.setOnClickListener(this);
        locationView = (TextView) findViewById(R.id.tv_check_in_location_item_detail);
        locationView.setOnClickListener(this);
        photoThumbnailView = (TextView) findViewById(R.id.bt_check_in_photo_thumbnail_item_detail);
        photoThumbnailView.setTextColor(Color.rgb(97, 97, 97));
        photoPreviewView = (TextView) findViewById(R.id.bt_check_in_photo_thumbnail_item_detail2);
        photoPreviewView.setOnClickListener(this);
        remarkHintView = (TextView) findViewById(R.id.tv_check_in_remark_hint_item_detail);
        remarkHintView.setTextColor(Color.rgb(97, 97, 97));
        //当前位置
        if (location != null && !location.equals("null")) {
            locationView.setText(location);
        } else {
            locationView.setText("");
        }
        //图片
        if (photoUrl != null) {
            if (!photoUrl.equals("")
                    && !photoUrl.equals(getResources().getString(R.string.check_in_photo_default))) {
                String path = photoUrl;
                if (path.startsWith("file://")) {
                    path = path.substring(7, path.length());
                }
                Logger.info("CheckInDetailActivity", "initCtrol(), file path：" + path);
                final File imageFile = new File(path);
                final Bitmap bitmap = FileUtils.loadSampledBitmap(path);
                // The preview needs both the file to exist and the sampled decode to succeed.
                if (imageFile.exists()
                        && bitmap != null) {
                    // Shrinks the bitmap to a fifth on each side, for example 1000x800 to 200x160,
                    // then rounds its corners with radius 5.
                    final Bitmap scaledBitmap = FileUtils.scaleBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5);
                    final Bitmap dstBitmap = FileUtils.roundBitmapCorners(scaledBitmap, 5.0f);
                    final BitmapDrawable drawable = new BitmapDrawable(getResources(), dstBitmap);
                    photoPreviewView.setBackgroundDrawable(drawable);
                    photoThumbnailView.setText("");
                    photoPreviewView.setVisibility(View.VISIBLE);
                } else {
                    //图片本地文件不存在或无法读取，显示图片链接
                    photoThumbnailView.setVisibility(View.VISIBLE);
                    photoThumbnailView.setText(photoUrl);
                    photoPreviewView.setVisibility(View.GONE);
                }

            } else {
                photoThumbnailView.setVisibility(View.VISIBLE);
                photoThumbnailView.setText(getResources().getString(R.string.check_in_photo_default));
                photoPreviewView.setVisibility(View.GONE);
            }

        } else {
            // A missing URL leaves the thumbnail text as the layout set it.
            photoThumbnailView.setVisibility(View.VISIBLE);
            photoPreviewView.setVisibility(View.GONE);
        }
        //填写的心得
        if (remark != null && !remark.equals("")) {
            remarkHintView.setText(remark);
        } else {
            remarkHintView.setText(getResources().getString(R.string.check_in_remark_default));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_check_in_location_item_detail: {
                // The map opens only when a location is set and neither coordinate is exactly 0.
                if(location!=null&&longitude!=0&&latitude!=0){
                    //启动地图详情
                    intent = new Intent(CheckInDetailActivity.this,
                            CheckInLocationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("longtitude", longitude);
                    bundle.putDouble("latitude", latitude);
                    bundle.putString("location", location);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            break;
            case R.id.btn_check_in_detail_back:
                // Goes back through the normal back handling rather than finish().
                this.onBackPressed();
                break;
            case R.id.bt_check_in_photo_thumbnail_item_detail2: {
                //监听图片按钮
                intent = new Intent(CheckInDetailActivity.this, CheckInPhotoActivity.class);
                Bundle bundle = new Bundle();
                if (photoUrl != null && !photoUrl.equals("")
                        && !photoUrl.equals(getResources().getString(R.string.check_in_photo_default))) {
                    if (photoUrl.startsWith("file://")) {
                        String path = photoUrl.substring(7, photoUrl.length());
                        bundle.putString("photo_url", path);
                    } else {
                        bundle.putString("photo_url", photoUrl);
                    }
                    bundle.putBoolean("no_remove", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            break;

            default:
                break;
        }
    }

}
