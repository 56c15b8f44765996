/*
 * Hosts a GridView inside the pull-to-refresh base and passes adapter, click and empty-view calls
 * through to it. The inner grid can paint one bitmap behind every row before its children draw,
 * but only when the styled attribute at index 5 is present. Which attributes apply is fixed once
 * at construction in initOthers. Row height comes from the first visible child plus the
 * android:verticalSpacing value, and the column count is read by reflection. Empty-view requests
 * on the inner grid go up to the outer view, and setEmptyViewInternal applies one to the grid
 * itself.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.taldeno.core.R;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.image.ImageUtil;
import cn.taldeno.core.util.ViewUtil;
import cn.taldeno.core.view.pulltorefresh.internal.EmptyViewMethodAccessor;

import java.lang.reflect.Field;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    public static final int BACKGROUND_ALIGN_LEFT = 1;
    public static final int BACKGROUND_ALIGN_RIGHT = 2;
    public static final int BACKGROUND_ALIGN_TOP = 3;
    public static final int BACKGROUND_ALIGN_BOTTOM = 4;

    public PullToRefreshGridView(Context context) {
        super(context);
        // Unlike the list variant, the grid leaves scrolling enabled while a refresh is running.
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshGridView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner grid reads its styled attributes in its constructor, so the attrs passed here
        // also decide whether row backgrounds are drawn.
        GridView gv = new InternalGridView(context, attrs);
        gv.setId(R.id.gridview);
        return gv;
    }

    public GridView getActureListView() {
        return getRefreshableView();
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView is final and always builds an
        // InternalGridView.
        return ((InternalGridView) getRefreshableView()).getContextMenuInfo();
    }

    public void onRefreshComplete(CharSequence lastUpdated) {
        // The header label is set first so the base class completes the refresh with the new text
        // already in place.
        mHeaderLayout.setLastUpdate(lastUpdated);
        super.onRefreshComplete();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * GONE detaches the footer and keeps only the top negative padding. Any other value sets mode 3,
     * attaches the footer if it is not yet and adds the same negative padding at the bottom.
     */
    public void setFooterViewVisible(int visible) {
        if (visible == View.GONE) {
            removeView(mFooterLayout);
            mMode = 1;
            mCurrentMode = 1;
            setPadding(0, -mHeaderHeight, 0, 0);
        } else {
            mMode = 3;
            // The parent check keeps a footer that is already attached from being added a second
            // time, which ViewGroup.addView rejects with an exception.
            if (mFooterLayout.getParent() == null)
                addView(mFooterLayout);
            setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        getRefreshableView().setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        getRefreshableView().setOnItemLongClickListener(longClickListener);
    }

    public void showRefreshView() {
        setHeaderRefreshingInternal(true);
    }

    class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        /**
         * Only filled when row backgrounds are enabled; getVerspace needs it for the dip to pixel
         * conversion.
         */
        DisplayMetrics dm;// 获得屏幕参数：主要是分辨率，像素等。
        /**
         * True only when the styled attribute at index 5 is set; every other drawing field is read
         * under this flag.
         */
        private boolean needDrawRowBackground;
        /**
         * Vertical spacing in pixels, added to each row's height so that background slots line up
         * with the grid's row pitch.
         */
        private int verSpace;
        /**
         * Kept open after construction because dispatchDraw reads the background resource id from
         * it lazily.
         */
        private TypedArray styleable;

        /**
         * Only BACKGROUND_ALIGN_TOP changes placement; every other value, LEFT and RIGHT included,
         * falls to the bottom-aligned branch in dispatchDraw.
         */
        private int itemAlign = BACKGROUND_ALIGN_BOTTOM;
        private int itemMarginLeft = 0;
        private int itemMarginRight = 0;
        private int itemMarginTop = 0;
        private int itemMarginBottom = 0;

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initOthers(context, attrs);
        }

        private void getVerspace(AttributeSet attrs) {
            // Reads the raw XML string, not a resolved dimension, so only literal dip or dp
            // numbers work. For example "8dip" becomes "8" and then 8f, but "10px" or a resource
            // reference fails to parse and leaves the spacing at 0.
            String str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "verticalSpacing");
            if (!TextUtils.isEmpty(str)) {
                str = str.replace("dip", "").replace("dp", "");
                try {
                    verSpace = ViewUtil.dip2pix(dm, Float.parseFloat(str));
                } catch (NumberFormatException e) {
                    verSpace = 0;
                }
            } else {
                verSpace = 0;
            }
        }

        /**
         * Decoded on the first draw and cached. If it is wider than the drawable width, it is
         * replaced by a scaled copy.
         */
        private Bitmap background;

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (needDrawRowBackground) {
                // 真实的条目数
                int count = getChildCount();
                int row = 0;
                int columns = getColumns();
                // Ceiling division, for example 7 children in 3 columns gives 3 rows. Only row > 0
                // is used later, to check that a first child exists.
                if (count % columns == 0) {
                    row = count / columns;
                } else {
                    row = count / columns + 1;
                }
                // Top of the first visible child, which is negative when the grid is scrolled
                // part-way through a row.
                int top = row > 0 ? getChildAt(0).getTop() : 0;
                // Usable width excludes the side margins and is the limit the bitmap is shrunk to.
                int width = getWidth() - itemMarginLeft - itemMarginRight;
                int height = getHeight();

                if (background == null) {
                    // styleable index 5: row background resource
                    background = BitmapFactory.decodeResource(getResources(),
                            styleable.getResourceId(5, 0));
                }

                int bitWidth = background.getWidth();
                int bitHeight = background.getHeight();
                if (bitWidth > width) {
                    // For example, a width of 600 and an 800 px bitmap give a ratio of 0.75 and a
                    // 600 px wide copy. The size is then read again from the new bitmap.
                    float ratio = (float) width / (float) bitWidth;
                    background = ImageUtil.sacleBitmap(background, ratio);
                    bitWidth = background.getWidth();
                    bitHeight = background.getHeight();
                }

                int bitLeftWidth = itemMarginLeft;
                if (row > 0) {
                    View child = getChildAt(0);
                    // All rows are taken to be as tall as the first visible child.
                    int itemHeight = child.getMeasuredHeight();
                    itemHeight = itemHeight + verSpace;
                    CorePreferences.ERROR(itemHeight + "itemHeight");
                    // Slots keep being painted down to the view's height even past the last child.
                    // For example, top -20 with a pitch of 200 and a height of 700 draws at -20,
                    // 180, 380 and 580.
                    while (top < height) {
                        int temp = 0;
                        switch (itemAlign) {
                            case BACKGROUND_ALIGN_TOP:
                                temp = top + itemMarginTop;
                                break;

                            default:
                                // Bottom alignment puts the bitmap's lower edge itemMarginBottom
                                // above the end of the slot, which includes the spacing. For
                                // example, top 0, pitch 200, a 50 px bitmap and margin 10 give y =
                                // 140.
                                temp = top + itemHeight - bitHeight - itemMarginBottom;
                                break;
                        }
                        canvas.drawBitmap(background, bitLeftWidth, temp, null);
                        top = top + itemHeight;
                    }
                }
            }

            // The backgrounds are drawn before super.dispatchDraw so that the children paint on
            // top of them.
            super.dispatchDraw(canvas);
        }

        public int getColumns() {
            try {
                // Reads the private mNumColumns field from the class directly above the runtime
                // class, which is GridView for this inner class. Any reflection failure yields 1
                // column.
                Class cla = getClass().getSuperclass();
                Field field = cla.getDeclaredField("mNumColumns");
                field.setAccessible(true);
                return field.getInt(this);
            } catch (Exception e) {
            }
            return 1;
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        public void initOthers(Context context, AttributeSet attrs) {

            styleable = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

            // Index 5 is the row background resource that dispatchDraw decodes.
            needDrawRowBackground = styleable.hasValue(5);

            if (needDrawRowBackground) {
                // Screen metrics are taken from the application's default display, not from this
                // view's resources.
                WindowManager wm = (WindowManager) context.getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                getVerspace(attrs);

                if (styleable.hasValue(6)) {
                    itemAlign = styleable.getInteger(6, 3);
                }
                // Margins are read as pixel sizes, and each defaults to 0 when it is absent.
                itemMarginLeft = styleable.getDimensionPixelSize(7, 0);
                itemMarginRight = styleable.getDimensionPixelSize(8, 0);
                itemMarginTop = styleable.getDimensionPixelSize(9, 0);
                itemMarginBottom = styleable.getDimensionPixelSize(10, 0);
            }
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Sent to the outer pull-to-refresh view so that it manages the empty view.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Entry point for the outer view to set the grid's own empty view without looping back
            // through the override above.
            super.setEmptyView(emptyView);
        }
    }
}
