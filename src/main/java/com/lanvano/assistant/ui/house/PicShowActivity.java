/*
 * Shows a swipeable album of image URLs passed in the launching intent, with a header and footer
 * bar that fade out when the album enters full screen. preparedCreate reads the extras, and
 * initView and initData depend on piclist, mPosition and typeList already being set by then.
 * mPosition is shared state: the album's onChange listener updates it, and the download button
 * uses it to pick the image to save. When a HouseTypeInfo list is supplied, the entry at the same
 * index as the current picture fills the caption fields.
 */
package com.lanvano.assistant.ui.house;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseAlbumAdapter;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.view.AlbumView;

import com.lanvano.assistant.R;
import com.lanvano.assistant.model.HouseTypeInfo;
import com.lanvano.assistant.model.Photo;
import com.lanvano.assistant.task.SaveImageAsync;

import java.util.List;

/**
 * 户型图片浏览
 *
 */
public class PicShowActivity extends BaseCommonActivity {
    /**
     * intent extra {@link java.util.List} 图片路径集合.
     */
    public static final String INTENT_PICS = "pic_list";
    /**
     * Extra holding the starting page index, which defaults to 0. The house-type extra is a
     * serializable list of HouseTypeInfo that matches the picture list by index.
     */
    public static final String INTENT_POSITION = "position";
    public static final String INTENT_HOUSE_TYPE = "houseType";

    /**
     * Index of the page being shown. It starts from the intent and is then updated by onChange.
     */
    private int mPosition;
    private List<String> piclist;
    /**
     * Optional list, which may be null or shorter than piclist. Captions are written only for
     * indices inside it.
     */
    private List<HouseTypeInfo> typeList;
    private TextView houseTypeView;
    private TextView areaView;
    private TextView house_merit;

    private AlbumView albumView;
    private BaseAlbumAdapter adapter;

    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_pic);
        piclist = getIntent().getStringArrayListExtra(INTENT_PICS);
        mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
        // Unchecked cast: the extra must actually be a List of HouseTypeInfo, or a
        // ClassCastException shows up when elements are read.
        typeList = (List<HouseTypeInfo>) getIntent().getSerializableExtra(INTENT_HOUSE_TYPE);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mPosition at click time, so it saves whatever page is visible, not the
                // starting one.
                String picurl = piclist.get(mPosition);
                long date = System.currentTimeMillis();
                // The file name comes from the current time in milliseconds; for example, 12345
                // gives "fgjsell12345.jpg".
                String filename = "fgjsell" + date + ".jpg";
                Photo photoItem = new Photo(filename, picurl);
                // The save task starts only when external storage is mounted. Otherwise the user
                // gets a toast and nothing is downloaded.
                if (FileUtil.isSDCARDMounted()) {
                    // 开始执行异步线程（下载图片）
                    new SaveImageAsync(PicShowActivity.this, filename).execute(photoItem);
                } else {
                    showToast("SD卡不存在或不可用");
                }
            }
        });
        houseTypeView = (TextView) findViewById(R.id.house_type);
        areaView = (TextView) findViewById(R.id.area);
        house_merit = (TextView) findViewById(R.id.house_merit);

        // Both fades last 500 ms. setFillAfter keeps the final alpha after the animation ends, and
        // the visibility set in the listener matches that end state.
        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(500);

        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(500);

        albumView = (AlbumView) findViewById(R.id.albumView);
        adapter = new BaseAlbumAdapter(this);
        adapter.setResBg(R.drawable.img_default_big);
        adapter.addAll(piclist);
        adapter.notifyDataSetChanged();
        albumView.setAdapter(adapter);
        // The starting index is applied to the album here, and initData writes the caption for
        // that index.
        albumView.setCurrentPosition(mPosition);
        albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {

            @Override
            public void onFullScreen(boolean isFullScreen, int Position) {
                CorePreferences.DEBUG("onFullScreen: " + isFullScreen);
                // Entering full screen hides both bars and leaving it shows them again. Each bar
                // gets its animation first and then its matching visibility.
                if (isFullScreen) {
                    findViewById(R.id.head_layout).startAnimation(hideAnimation);
                    findViewById(R.id.bottom_layout).startAnimation(hideAnimation);
                    findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.head_layout).startAnimation(showAnimation);
                    findViewById(R.id.bottom_layout).startAnimation(showAnimation);
                    findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChange(int position) {
                mPosition = position;
                // Out-of-range pages leave the previous caption in place. With 5 pictures and 3
                // types, moving to index 3 keeps the texts from index 2.
                if (typeList != null && mPosition < typeList.size()) {
                    HouseTypeInfo typeinfo = typeList.get(mPosition);
                    // The caption format is name(layout), so a name "A" with layout "3B2L" shows
                    // "A(3B2L)".
                    houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
                    areaView.setText(typeinfo.getP_area());
                    house_merit.setText(typeinfo.getP_merit());
                }
            }
        });
        // The album starts outside full screen, so the bars stay visible on entry.
        albumView.setFullScreen(false);
    }

    @Override
    protected void initData() {
        // Uses the same bounds guard as onChange, so a missing or short typeList leaves the
        // captions as the layout set them.
        if (typeList != null && mPosition < typeList.size()) {
            HouseTypeInfo typeinfo = typeList.get(mPosition);
            houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
            areaView.setText(typeinfo.getP_area());
            house_merit.setText(typeinfo.getP_merit());
        }
    }
}
