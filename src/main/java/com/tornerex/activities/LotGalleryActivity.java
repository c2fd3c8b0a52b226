package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tornerex.jewelry.R;
import com.tornerex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A lot's images, one per page, opened on the given one. Leaving it returns result 21 with the
 * image shown last in currentImageExtra.
 */
public class LotGalleryActivity extends UpButtonAsBackActivity {

    public static final String currentImageExtra = LotGalleryActivity.class.getName() + ".extra.current_image";
    static final int RESULT_CURRENT_IMAGE = 21;

    private ViewPager pager;

    /**
     * lotId is taken as the lot details pass it; the gallery only needs the image URLs.
     */
    public static Intent createIntent(Context context, String title, long lotId, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, LotGalleryActivity.class);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("image_urls", imageUrls);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot_gallery);

        pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new ImagePagerAdapter(getIntent().getStringArrayListExtra("image_urls")));
        // After recreation the pager restores its own page.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        }
    }

    @Override
    public String getScreenTitle() {
        return getIntent().getStringExtra("title");
    }

    /**
     * Up acts as back too, so both report the image shown last.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(currentImageExtra, pager.getCurrentItem());
        setResult(RESULT_CURRENT_IMAGE, data);
        super.onBackPressed();
    }

    private static class ImagePagerAdapter extends PagerAdapter {

        private final List<String> imageUrls;

        ImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            Picasso.with(container.getContext()).load(ImageUtils.toLargeImageUrl(imageUrls.get(position))).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }
}
