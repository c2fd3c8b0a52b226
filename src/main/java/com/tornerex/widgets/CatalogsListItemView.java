/*
 * A card that shows up to three promo thumbnails in a row with a title beneath, for one catalog
 * group. The layout is inflated into the card itself, and ButterKnife fills the four view fields
 * in onFinishInflate, so those fields stay null until that runs. setCatalogGroupItem loads the
 * images through Picasso and picks the title text and color. onMeasure and onLayout then size and
 * place the children by hand from a single padding dimension, instead of relying on the inflated
 * layout's own rules.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.jewelry.R;
import com.tornerex.models.CatalogGroupItem;
import com.tornerex.models.PromoImage;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.ViewUtils;

import java.text.ParseException;
import java.util.List;

public class CatalogsListItemView extends CardView {

    @BindView(R.id.image_left)
    ImageView mLeftImage;

    @BindView(R.id.image_middle)
    ImageView mMiddleImage;

    @BindView(R.id.image_right)
    ImageView mRightImage;

    @BindView(R.id.catalog_name)
    TextView mTitle;

    public CatalogsListItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CatalogsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CatalogsListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing true attaches the inflated views as children of this card, which is what lets
        // ButterKnife find them by id on this view.
        LayoutInflater.from(context).inflate(R.layout.catalog_list_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setCatalogGroupItem(CatalogGroupItem catalogGroupItem) {

        // Index 0, 1 and 2 feed the left, middle and right images. A missing entry hides its view.
        loadImage(mLeftImage, catalogGroupItem, 0);
        loadImage(mMiddleImage, catalogGroupItem, 1);
        loadImage(mRightImage, catalogGroupItem, 2);

        // A deal item gets a red title, and any other item gets a black one, so a reused card
        // never keeps the previous color.
        if(catalogGroupItem.isDeal()){
            mTitle.setTextColor(getResources().getColor(R.color.alert_red));
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.black));
        }

        String auctionStartsAt = catalogGroupItem.getAuctionStartsAt();
        // When an auction start time is present, the title becomes the auction title and the
        // formatted date, joined through the label_and_value string. If the time cannot be parsed,
        // the exception is logged and the plain title is used instead.
        if (!TextUtils.isEmpty(auctionStartsAt)) {
            try {
                long when = DateUtil.parseToMillis(auctionStartsAt);
                String whenString = DateUtils.formatDateTime(getContext(), when, DateUtils.FORMAT_SHOW_DATE);
                mTitle.setText(getContext().getString(R.string.label_and_value, catalogGroupItem.getAuctionTitle(), whenString));
            } catch (ParseException e) {
                AnalyticsUtil.logHandledException(e);
                mTitle.setText(catalogGroupItem.getTitle());
            }
        } else {
            mTitle.setText(catalogGroupItem.getTitle());
        }
        // New text can change the title's height, so a new layout pass is requested, and the card
        // is also redrawn.
        mTitle.requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding is removed on both sides, and two more paddings are removed for the gaps
        // between the three images. For example, with a width of 1080 and padding of 16,
        // measuredWidth is 1048 and each image is (1048 - 32) / 3 = 338.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int padding = getResources().getDimensionPixelSize(R.dimen.single_padding);
        measuredWidth -= padding * 2;

        int imageWidth = (measuredWidth - (padding * 2)) / 3;

        int width = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
        // The same EXACTLY spec is reused for the height, so each image is square.
        int height = width;

        // Images are measured even when GONE, so the row keeps its height and the left image's
        // height still feeds the total.
        mLeftImage.measure(width, height);
        mMiddleImage.measure(width, height);
        mRightImage.measure(width, height);
        // The title may use the full inner width and as many lines as it needs.
        mTitle.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);

        // The total is padding, image row, two paddings, title, and a final padding. With the
        // numbers above and a 50 pixel title, that is 16 + 338 + 32 + 50 + 16 = 452.
        int measuredHeight = 0;
        measuredHeight += padding;
        measuredHeight += mLeftImage.getMeasuredHeight();
        measuredHeight += padding;
        measuredHeight += padding;
        measuredHeight += mTitle.getMeasuredHeight();

        // The width is taken as the parent's spec size, whatever the spec mode is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int padding = getResources().getDimensionPixelSize(R.dimen.single_padding);

        // layoutAt sizes each child from its measured size, so onMeasure must run before this.
        // Each image starts one padding right of the previous image's right edge, and hidden
        // images still hold their slot.
        ViewUtils.layoutAt(mLeftImage, padding, padding);
        ViewUtils.layoutAt(mMiddleImage, mLeftImage.getRight() + padding, padding);
        ViewUtils.layoutAt(mRightImage, mMiddleImage.getRight() + padding, padding);

        // The title sits one padding below the image row.
        ViewUtils.layoutAt(mTitle, padding, mLeftImage.getBottom() + padding);
    }

    /**
     * Hides the view when the list is null, too short, or holds no URL at that index. Otherwise it
     * loads the square-image URL with Picasso, resized to the thumbnail width dimension with the
     * zero dimension for height, and shows a gray placeholder until the image arrives.
     */
    private void loadImage(ImageView imageView, CatalogGroupItem item, int index) {
        try {
            List<PromoImage> promoImages = item.getPromoImages();
            if (promoImages == null || index >= promoImages.size()) {
                imageView.setVisibility(GONE);
                return;
            }

            PromoImage promoImage = promoImages.get(index);
            if (promoImage != null && !TextUtils.isEmpty(promoImage.getUrl())) {
                imageView.setVisibility(VISIBLE);
                Picasso.with(getContext())
                        .load(ImageUtils.toSquareImageUrl(promoImage.getUrl()))
                        .resizeDimen(R.dimen.auction_card_thumbnail_width, R.dimen.zero)
                        .config(ImageUtils.getBitmapConfig())
                        .placeholder(R.color.gray_2)
                        .into(imageView);
            } else {
                imageView.setVisibility(GONE);
            }
        } catch (NullPointerException e) {
            imageView.setVisibility(View.GONE);
            if (getContext() == null) {
                AnalyticsUtil.logBreadcrumb("getContext() returned null");
            } else if (Picasso.with(getContext()) == null) {
                AnalyticsUtil.logBreadcrumb("Picasso.with(getContext()) returned null");
            }
        }
    }

    /**
     * Only drops the current drawables. Visibility is left as it is, and no Picasso request is
     * cancelled here.
     */
    public void clearImages(){
        mLeftImage.setImageDrawable(null);
        mMiddleImage.setImageDrawable(null);
        mRightImage.setImageDrawable(null);
    }
}
