package com.almefen.pipiyuewan.widgt;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.AlbumItem;
import com.almefen.pipiyuewan.util.ImageUtil;

import java.util.List;

/**
 * Album grid of the profile page: square picture tiles, four to a row, each tagged with its picId,
 * and while editing a trailing add tile (no tag). In edit mode a long press picks a picture up and
 * dragging it over another picture moves it to that place; getAlbumPicIds() gives the ids in the
 * order shown, joined with commas.
 */
public class DragGridLayout extends ViewGroup {

    /** isAddButton tells the add tile apart from a picture tile. */
    public interface OnDragItemClickListener {
        void onItemClick(View v, boolean isAddButton);
    }

    private static final int COLUMNS = 4;

    private final int gap;
    private final ImageView addView;
    private boolean editable;
    private View dragging;
    private OnDragItemClickListener listener;

    public DragGridLayout(Context context) {
        this(context, null);
    }

    public DragGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (6 * context.getResources().getDisplayMetrics().density);
        addView = new ImageView(context);
        addView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView.setImageResource(R.drawable.resc_add_photo);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, true);
                }
            }
        });
    }

    public void setOnDragItemClickListener(OnDragItemClickListener listener) {
        this.listener = listener;
    }

    /** Editing shows the add tile last and allows dragging; leaving it hides the add tile. */
    public void enableEdit(boolean enable) {
        editable = enable;
        removeView(addView);
        if (enable) {
            addView(addView);
        }
        endDrag();
    }

    /** Replaces the picture tiles with the given album, in its order. */
    public void setItems(List<AlbumItem> items) {
        removeAllViews();
        if (items != null) {
            for (AlbumItem item : items) {
                addView(newTile(item.getUrl(), item.getPicId()));
            }
        }
        if (editable) {
            addView(addView);
        }
    }

    /** Adds a just-uploaded picture after the others; the local uri shows until the url loads. */
    public void addGridItem(Uri uri, String url, int picId) {
        View tile = newTile(url != null ? url : uri, picId);
        int index = indexOfChild(addView);
        addView(tile, index < 0 ? getChildCount() : index);
    }

    public void removeItem(int picId) {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Integer && (Integer) tag == picId) {
                removeViewAt(i);
                return;
            }
        }
    }

    /** The picture ids in the order shown, e.g. "7,3,9"; "" for no pictures. */
    public String getAlbumPicIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Integer) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(tag);
            }
        }
        return ids.toString();
    }

    /** A picture tile: its picId in the tag, the picture in an inner view (Glide keeps its own tag there). */
    private View newTile(Object model, int picId) {
        final FrameLayout tile = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tile.setTag(picId);
        ImageUtil.loadImage(getContext(), model, R.drawable.default_img, image);
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, false);
                }
            }
        });
        tile.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!editable) {
                    return false;
                }
                dragging = v;
                v.setAlpha(0.5f);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        return tile;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (dragging != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            endDrag();
            return true;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = indexAt(event.getX(), event.getY());
                // Only another picture's place is taken; the add tile stays last.
                if (target >= 0 && getChildAt(target) != dragging && getChildAt(target) != addView) {
                    removeView(dragging);
                    addView(dragging, target);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        if (dragging != null) {
            dragging.setAlpha(1f);
            dragging = null;
        }
    }

    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private int cellSize(int width) {
        int inner = width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1);
        return Math.max(0, inner / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * gap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
