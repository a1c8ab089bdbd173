/*
 * Full-screen image gallery. onCreate reads the extras Bundle, tolerating a missing bundle or
 * image list, sets the screen orientation, binds ImageAdapter to the ViewPager and opens at the
 * requested index. showPageInfo updates the "n/total" indicator and the optional per-image title
 * on first display and on every page change. Each page is an ImageView that Glide loads from the
 * URL at that position, and tapping any image closes the activity.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kbreqrp.R;

import java.util.ArrayList;

/**
 * 图片浏览: WebFragment.showWebImage 以 extra bundle "bundle" 打开
 * (list_image, 可选 image_titles, orientation "1"竖屏 "2"横屏 "3"随传感器旋转 其它不限定, index).
 */
public class ViewPagerActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TextView indicator;
    public TextView titleView;
    private ArrayList<String> images;
    private ArrayList<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle behaves like an empty one: no images, no titles, unspecified
        // orientation and index 0.
        if (bundle == null) bundle = new Bundle();
        images = bundle.getStringArrayList("list_image");
        if (images == null) images = new ArrayList<>();
        // The titles list may be null or shorter than images; showPageInfo checks both cases.
        titles = bundle.getStringArrayList("image_titles");
        setRequestedOrientation(toScreenOrientation(bundle.getString("orientation")));
        setContentView(R.layout.activity_view_pager);
        viewPager = findViewById(R.id.image_pager);
        indicator = findViewById(R.id.image_indicator);
        titleView = findViewById(R.id.image_title);
        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        int index = bundle.getInt("index", 0);
        // An out-of-range index falls back to the first page. For example, index 5 with three
        // images opens position 0, shown as 1 of 3.
        if (index < 0 || index >= images.size()) index = 0;
        viewPager.setCurrentItem(index, false);
        // For index 0 the pager is already on that page and reports no selection, so this direct
        // call fills the indicator and title for the first display.
        showPageInfo(index);
    }

    /**
     * Maps the bundle's orientation code to an ActivityInfo constant; null or any unknown code
     * gives UNSPECIFIED, which leaves rotation to the system.
     */
    static int toScreenOrientation(String orientation) {
        if ("1".equals(orientation)) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if ("2".equals(orientation)) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if ("3".equals(orientation)) return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    // 页码 "n/total" 与当前图片的标题
    private void showPageInfo(int position) {
        // With no images the indicator is blank; otherwise the position is shown one-based. For
        // example, position 2 of 5 images formats media_indicator with 3 and 5.
        indicator.setText(images.isEmpty() ? "" : getString(R.string.media_indicator, position + 1, images.size()));
        // A missing title list, or a position past its end, yields null, which hides the title
        // view.
        String title = titles != null && position < titles.size() ? titles.get(position) : null;
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView it added, so each page view is its own key and
            // an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ViewPagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(); // 点击图片关闭
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide is bound to this activity, so loads follow its lifecycle.
            Glide.with(ViewPagerActivity.this).load(images.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, keeping the container in step with
            // the pager.
            container.removeView((View) object);
        }
    }
}
