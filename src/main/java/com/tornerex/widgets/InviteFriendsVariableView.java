/*
 * Lays out an invite-friends panel by hand: a title, two share tiles side by side, a row with a
 * referral link and copy button, and an optional numbered list of how-it-works steps.
 * onFinishInflate binds the child views and builds one step view per step from the invitation copy
 * held by AssetManager; when there are no steps, it hides the heading and list and clears
 * hasSteps. onMeasure and onLayout both check hasSteps and compute positions from the shared
 * padding dimensions. Each nested view measures and places its own children the same way, and the
 * top-level view centers its content within the maximum content width.
 */
package com.tornerex.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tornerex.assets.AssetManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsVariableView extends FrameLayout {

    @BindView(R.id.invite_friend_title) TextView mTitle;
    @BindView(R.id.invite_friend_unique_link_container) UniqueLinkContainerView mUniqueLinkContainer;
    @BindView(R.id.invite_friend_facebook_share) ShareButtonView mFacebookShareContainer;
    @BindView(R.id.invite_friend_share) ShareButtonView mShareContainer;
    @BindView(R.id.invite_friend_how_it_works) TextView mHowItWorks;
    @BindView(R.id.invite_friend_steps) LinearLayout mStepsContainer;

    /**
     * Step views in display order; filled once in onFinishInflate and used to give every step the
     * same number width.
     */
    List<HowItWorksStepsView> stepViews = new ArrayList<>();
    AssetsContainer.InvitationsCopy invitationsCopy;

    /**
     * Read by onMeasure and onLayout to decide whether the heading and step list take space; it
     * must match the GONE visibility set in onFinishInflate.
     */
    private boolean hasSteps = false;
    /**
     * Pixel width of the widest step number; -1 means not yet computed.
     */
    private int numberWidth = -1;

    public InviteFriendsVariableView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public InviteFriendsVariableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public InviteFriendsVariableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // A null copy or an empty step list takes the same path: the heading and step container
        // are hidden and hasSteps stays false.
        invitationsCopy = AssetManager.getInstance().getInvitationsCopy();

        if (invitationsCopy != null) {
            mTitle.setText(invitationsCopy.title);

            if (invitationsCopy.steps != null && invitationsCopy.steps.size() != 0) {
                hasSteps = true;

                int number = 0;
                for (AssetsContainer.InvitationsCopy.Step step : invitationsCopy.steps) {
                    HowItWorksStepsView stepView = new HowItWorksStepsView(getContext());
                    // Numbers start at 1 because the counter is incremented before bind, so three
                    // steps get "1", "2" and "3".
                    number++;
                    stepView.bind(String.valueOf(number), step);
                    stepViews.add(stepView);
                    mStepsContainer.addView(stepView);
                }

                // The width is measured with the number's own Paint, and the +1 covers the
                // fraction dropped by the int cast; with steps 1 to 12, "12" is the widest and
                // sets the width for all of them.
                if (numberWidth == -1) {
                    for (HowItWorksStepsView stepView : stepViews) {
                        int newWidth = (int) (stepView.getNumberPaint().measureText(stepView.getNumber()) + 1);
                        if (newWidth > numberWidth) {
                            numberWidth = newWidth;
                        }
                    }
                }

                // Every step gets the same width before its first measure, so the numbers form one
                // aligned column, and HowItWorksStepsView never falls back to its own 10dp
                // rounding for these steps.
                for (HowItWorksStepsView stepView : stepViews) {
                    stepView.setNumberWidth(numberWidth);
                }
            } else {
                hasSteps = false;
                mHowItWorks.setVisibility(GONE);
                mStepsContainer.setVisibility(GONE);
            }

        } else {
            hasSteps = false;
            mHowItWorks.setVisibility(GONE);
            mStepsContainer.setVisibility(GONE);
        }
    }

    /**
     * The listener is passed to ShareButtonView.setOnClickListener, which attaches it to the tile,
     * its image and its button.
     */
    public void setFacebookOnClickListener(final OnClickListener listener){
        mFacebookShareContainer.setOnClickListener(listener);
    }

    public void setShareOnClickListener(final OnClickListener listener){
        mShareContainer.setOnClickListener(listener);
    }

    /**
     * Height is a running sum of each child's measured height plus the gaps that onLayout places
     * between them; width is the full incoming width, and the content is centered later in
     * onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = 0;

        // Content never grows wider than the maximum content width, so on wide screens the title
        // and share tiles stay in a centered band.
        desiredWidth = Math.min(desiredWidth, GeneralUtils.getMaxContentWidth(getContext()));

        int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
        int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
        int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

        // Top margin above the title plus the trailing gap below the last row.
        desiredHeight += doublePadding + singlePadding;

        int fullWithSpec = MeasureSpec.makeMeasureSpec(desiredWidth - doublePadding * 2, MeasureSpec.EXACTLY);
        // The link container and heading are measured with the uncapped width less the side
        // margins, unlike the title, which gets the capped width.
        int unlimitedHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - doublePadding*2, MeasureSpec.EXACTLY);

        mTitle.measure(fullWithSpec, MeasureSpec.UNSPECIFIED);
        desiredHeight += mTitle.getMeasuredHeight() + singlePadding;

        mUniqueLinkContainer.measure(unlimitedHeightSpec, MeasureSpec.UNSPECIFIED);
        desiredHeight += mUniqueLinkContainer.getMeasuredHeight() + singlePadding;

        // Two tiles and one singlePadding gap fill the capped width less the side margins; for a
        // width of 600 with doublePadding 16 and singlePadding 8, each tile is (600 - 32 - 8) / 2
        // = 280, and 280 + 8 + 280 = 568.
        int step2ButtonWidthSpec = MeasureSpec.makeMeasureSpec((desiredWidth - 2 * doublePadding - singlePadding) / 2, MeasureSpec.EXACTLY);
        mFacebookShareContainer.measure(step2ButtonWidthSpec, MeasureSpec.UNSPECIFIED);
        mShareContainer.measure(step2ButtonWidthSpec, MeasureSpec.UNSPECIFIED);
        // Only the Facebook tile's height is added because the two tiles sit on the same row.
        desiredHeight += mFacebookShareContainer.getMeasuredHeight() + singlePadding;

        if (hasSteps) {
            mHowItWorks.measure(unlimitedHeightSpec, MeasureSpec.UNSPECIFIED);
            desiredHeight += singlePadding + mHowItWorks.getMeasuredHeight();

            int stepContainerWidthSpec = MeasureSpec.makeMeasureSpec(unlimitedHeightSpec, MeasureSpec.EXACTLY);
            // The padding is set before measuring so the container's measured height includes it.
            mStepsContainer.setPadding(0, triplePadding/2, 0, triplePadding/2);
            mStepsContainer.measure(stepContainerWidthSpec, MeasureSpec.UNSPECIFIED);
            desiredHeight += doublePadding + mStepsContainer.getMeasuredHeight();
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int desiredWidth = Math.min(getMeasuredWidth(), GeneralUtils.getMaxContentWidth(getContext()));
        // desiredWidth is reused as the left offset that centers the capped content band; a
        // measured width of 800 capped to 600 gives an offset of 100.
        desiredWidth = (getMeasuredWidth() - desiredWidth)/2;

        int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
        int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
        int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

        ViewUtils.layoutAt(mTitle, desiredWidth + doublePadding, doublePadding);

        // The Facebook tile ends singlePadding/2 left of the center, and the share tile starts
        // singlePadding to its right, so the gap is centered.
        int step2ButtonX = getMeasuredWidth() /2 - singlePadding /2 - mFacebookShareContainer.getMeasuredWidth();
        ViewUtils.layoutAt(mFacebookShareContainer, step2ButtonX, mTitle.getBottom() + doublePadding);
        ViewUtils.layoutAt(mShareContainer, mFacebookShareContainer.getRight() + singlePadding, mTitle.getBottom() + doublePadding);

        // The link row comes below the share tiles; the order in which onMeasure sums heights
        // doesn't matter, but these positions have to use the same gaps.
        ViewUtils.layoutAt(mUniqueLinkContainer, doublePadding, mShareContainer.getBottom() + singlePadding);

        // The steps are placed only when hasSteps is set, matching onMeasure, so hidden views get
        // no position.
        if (hasSteps) {
            ViewUtils.layoutAt(mHowItWorks, doublePadding, mUniqueLinkContainer.getBottom() + singlePadding);
            ViewUtils.layoutAt(mStepsContainer, doublePadding, mHowItWorks.getBottom() + singlePadding);
        }
    }

    /**
     * Row with an "or" label, a title, and the referral link text centered next to a copy button
     * that puts the link on the clipboard.
     */
    public static class UniqueLinkContainerView extends FrameLayout {

        @BindView(R.id.invite_friend_or) TextView mOr;
        @BindView(R.id.invite_friend_unique_link_title) TextView mTitle;
        @BindView(R.id.invite_friend_unique_link) TextView mLink;
        @BindView(R.id.invite_friend_unique_link_copy) Button mCopy;

        public UniqueLinkContainerView(Context context) {
            super(context);
            init(context, null, 0);
        }

        public UniqueLinkContainerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs, 0);
        }

        public UniqueLinkContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context, attrs, defStyleAttr);
        }

        private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        }

        @Override protected void onFinishInflate() {
            super.onFinishInflate();
            ButterKnife.bind(this);

            // The link text is loaded once the children are bound, because setLink writes to
            // mLink.
            setLink(GeneralUtils.getAssetString(getContext(), "inv", "copy"));
        }

        /**
         * The layout is requested because the link's width changes how the link and button are
         * centered in onLayout.
         */
        public void setLink(String linkString) {
            mLink.setText(linkString);
            requestLayout();
        }

        /**
         * Copies whatever text mLink currently shows, so a link set later through setLink is the
         * one copied.
         */
        @OnClick(R.id.invite_friend_unique_link_copy) public void copyClick(View view) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("label", mLink.getText()));

            GeneralUtils.showToast("Link copied to clipboard.");
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desiredHeight = 0;

            // The parent's width is capped by the max content width for the link row. Only the
            // "or" text and the title use the parent's width.
            desiredWidth = Math.min(desiredWidth, GeneralUtils.getMaxContentWidth(getContext()));

            int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
            int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

            // Width of the link row: the capped width less doublePadding and singlePadding on each
            // side.
            int contentWidth = desiredWidth - doublePadding * 2 - singlePadding * 2;

            int fullWithSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - singlePadding*2, MeasureSpec.EXACTLY);
            // AT_MOST lets the copy button keep its natural width, and the link gets whatever is
            // left.
            int criticalWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);

            mOr.measure(fullWithSpec, MeasureSpec.UNSPECIFIED);
            mTitle.measure(fullWithSpec, MeasureSpec.UNSPECIFIED);
            mCopy.measure(criticalWidthSpec, MeasureSpec.UNSPECIFIED);

            // For a capped width of 600, doublePadding 16 and singlePadding 8, the content is 600
            // - 32 - 16 = 552; a 120-wide button leaves 552 - 120 - 8 = 424 for the link.
            int uniqueLinkCriticalWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth - mCopy.getMeasuredWidth() - singlePadding, MeasureSpec.EXACTLY);
            // The link is forced to the button's height so the two line up as one row.
            int uniqueLinkHeightSpec = MeasureSpec.makeMeasureSpec(mCopy.getMeasuredHeight(), MeasureSpec.EXACTLY);
            mLink.measure(uniqueLinkCriticalWidthSpec, uniqueLinkHeightSpec);

            // Adds up the gaps used in onLayout: singlePadding above "or", between "or" and the
            // title, between the title and the link row, and below that row.
            desiredHeight = mOr.getMeasuredHeight() + singlePadding * 2 +
                    mTitle.getMeasuredHeight() + singlePadding + mLink.getMeasuredHeight() + singlePadding;

            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
            int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

            ViewUtils.layoutAt(mOr, singlePadding, singlePadding);
            ViewUtils.layoutAt(mTitle, singlePadding, mOr.getBottom() + singlePadding);

            // The link, gap and button are centered as one unit; a row of 424 + 8 + 120 = 552
            // inside a measured width of 700 starts at x = (700 - 552) / 2 = 74.
            int linkLeft = mLink.getMeasuredWidth() + singlePadding + mCopy.getMeasuredWidth();
            linkLeft = (getMeasuredWidth()- linkLeft)/2;
            ViewUtils.layoutAt(mLink, linkLeft, mTitle.getBottom() + singlePadding);
            ViewUtils.layoutAt(mCopy, mLink.getRight() + singlePadding, mTitle.getBottom() + singlePadding);
        }
    }

    /**
     * Share tile with a square image above a full-width button; its text and image come from XML
     * attributes or from the setters.
     */
    public static class ShareButtonView extends FrameLayout {

        @BindView(R.id.invite_friend_share_image) ImageView mImageView;
        @BindView(R.id.invite_friend_share_button) Button mButton;

        private String buttonText;
        private Drawable imageDrawable;

        public ShareButtonView(Context context) {
            super(context);
            readStyledAttributes(context, null, 0);
        }

        public ShareButtonView(Context context, AttributeSet attrs) {
            super(context, attrs);
            readStyledAttributes(context, attrs, 0);
        }

        public ShareButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            readStyledAttributes(context, attrs, defStyleAttr);
        }

        /**
         * Inflates the tile's layout into itself and reads attribute index 0 as the button text
         * and index 1 as the image; both are applied only once onFinishInflate has bound the
         * views.
         */
        private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
            LayoutInflater.from(context).inflate(R.layout.invite_friends_share_button, this, true);

            // The TypedArray is recycled right after both values are read.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, com.tornerex.R.styleable.ShareButtonView, defStyleAttr, 0);
            buttonText = styledAttributes.getString(0);
            imageDrawable = styledAttributes.getDrawable(1);
            styledAttributes.recycle();
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            ButterKnife.bind(this);

            mButton.setText(buttonText);
            mImageView.setImageDrawable(imageDrawable);
        }

        public void setImageViewSource(int resId){
            mImageView.setImageResource(resId);
            mImageView.invalidate();
        }

        public void setButtonText(String text){
            mButton.setText(text);
            mButton.invalidate();
        }

        /**
         * The same listener goes on the tile, its image and its button, so a tap anywhere on the
         * tile triggers it; passing null makes the tile and image non-clickable.
         */
        @Override
        public void setOnClickListener(OnClickListener l) {
            mImageView.setOnClickListener(l);
            super.setOnClickListener(l);
            mImageView.setClickable(l != null);
            setClickable(l != null);
            mButton.setOnClickListener(l);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

            int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
            int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

            int contentWidth = desiredWidth - singlePadding * 2;

            int fullWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);

            mButton.measure(fullWidthSpec, MeasureSpec.UNSPECIFIED);

            // The image is a square whose side is the tile width less four triplePaddings, leaving
            // 2 * triplePadding on each side.
            int imageWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth - triplePadding * 4, MeasureSpec.EXACTLY);
            mImageView.measure(imageWidthSpec, imageWidthSpec);

            // With a width of 400, triplePadding 24, singlePadding 8, doublePadding 16 and a
            // 48-high button: 8 + 304 + 48 + 32 = 392.
            int desiredHeight = singlePadding + (desiredWidth - triplePadding * 4) + mButton.getMeasuredHeight() + doublePadding * 2;

            setMeasuredDimension(desiredWidth, desiredHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int singlePadding = getResources().getDimensionPixelSize(R.dimen.single_padding);
            int doublePadding = getResources().getDimensionPixelSize(R.dimen.double_padding);
            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);

            // The button is pinned to the bottom with singlePadding below it and at the sides.
            int top2 = getMeasuredHeight() - singlePadding - mButton.getMeasuredHeight();
            ViewUtils.layoutAt(mButton, singlePadding, top2);
            // The image starts 2 * triplePadding from the left, which centers it because of the
            // margin left in onMeasure.
            ViewUtils.layoutAt(mImageView, triplePadding * 2, doublePadding);
        }
    }

    /**
     * One numbered step: a number column on the left, with a header and a body stacked to its
     * right.
     */
    public static class HowItWorksStepsView extends FrameLayout {

        @BindView(R.id.step_number) TextView mStepNumber;
        @BindView(R.id.step_header) TextView mStepHeader;
        @BindView(R.id.step_body) TextView mStepBody;

        /**
         * -1 makes onMeasure compute and cache a rounded width; a value set through setNumberWidth
         * is used unchanged.
         */
        private int numberWidth = -1;

        public HowItWorksStepsView(Context context) {
            super(context);
            inflateLayout(context, null, 0);
        }

        private void inflateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            LayoutInflater.from(context).inflate(R.layout.how_it_works_step, this, true);
            ButterKnife.bind(this);
        }

        /**
         * The number text is passed in rather than formatted here, so the caller controls
         * numbering.
         */
        public void bind(String number, AssetsContainer.InvitationsCopy.Step step) {
            mStepNumber.setText(number);
            mStepHeader.setText(step.header);
            mStepBody.setText(step.body);

            requestLayout();
        }

        /**
         * Lets the parent force a common width so that numbers in all steps line up; the layout
         * request makes it apply on the next pass.
         */
        public void setNumberWidth(int numberWidth) {
            this.numberWidth = numberWidth;
            requestLayout();
        }

        /**
         * getNumber and getNumberPaint let the parent measure the number text without a layout
         * pass.
         */
        public String getNumber() {
            return mStepNumber.getText().toString();
        }

        public Paint getNumberPaint() {
            return mStepNumber.getPaint();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);
            // Here singlePadding is half of triplePadding, not the single_padding dimension used
            // by the other views.
            int singlePadding = triplePadding/2;

            if (numberWidth == -1) {
                // Round the number's width up to the next multiple of 10dp
                int inc = (int) ViewUtils.dpToPx(10.0F);
                mStepNumber.measure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
                // An exact multiple still moves up one step: with inc 30, a width of 25 becomes
                // 30, but a width of 30 becomes 60.
                numberWidth = inc * ((mStepNumber.getMeasuredWidth() / inc) + 1);
                // The number is measured again at the rounded width so its measured width matches
                // the cached value.
                mStepNumber.measure(MeasureSpec.makeMeasureSpec(numberWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            } else {
                mStepNumber.measure(MeasureSpec.makeMeasureSpec(numberWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            }

            // The text column gets the width left after the number and three triplePadding gaps:
            // the left margin, the gap after the number, and the right margin.
            int textWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth - triplePadding - mStepNumber.getMeasuredWidth() - triplePadding - triplePadding, MeasureSpec.AT_MOST);
            mStepHeader.measure(textWidthSpec, MeasureSpec.UNSPECIFIED);
            mStepBody.measure(textWidthSpec, MeasureSpec.UNSPECIFIED);

            // The row is as tall as the taller of the number and the stacked header and body, plus
            // singlePadding above and below.
            int leftHeight = Math.max(mStepNumber.getMeasuredHeight(), mStepHeader.getMeasuredHeight() + mStepBody.getMeasuredHeight()) + singlePadding * 2;

            setMeasuredDimension(desiredWidth, leftHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int triplePadding = getResources().getDimensionPixelSize(R.dimen.triple_padding);
            int singlePadding = triplePadding/2;

            // The header and body share a left edge triplePadding past the number, and the body
            // sits directly under the header.
            ViewUtils.layoutAt(mStepNumber, triplePadding, singlePadding);
            ViewUtils.layoutAt(mStepHeader, mStepNumber.getRight() + triplePadding, singlePadding);
            ViewUtils.layoutAt(mStepBody, mStepNumber.getRight() + triplePadding, mStepHeader.getBottom());
        }
    }
}
