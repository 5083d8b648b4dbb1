/*
 * All added headers stack in one vertical LinearLayout at adapter position 0, so adapter positions
 * sit one above data positions while a header exists. When the list is empty and an empty view is
 * set, that view is the only other row. The list passed to the constructor is kept, and
 * replaceData and addData change it in place.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for BRVAH's BaseQuickAdapter: binds a list to rows of layoutResId through convert, with a header
 * row, an empty view shown while the list is empty, item and child clicks, and load-more requested when the
 * last row is bound. Positions handed to listeners and getItem are positions in getData().
 */
@SuppressWarnings("unchecked")
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = Integer.MIN_VALUE, EMPTY_VIEW = Integer.MIN_VALUE + 1;
    private final int layoutResId;
    private final List<T> data;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private OnItemClickListener itemClickListener;
    OnItemChildClickListener childClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled, loading, loadEnded;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        data = new ArrayList<>();
    }

    public BaseQuickAdapter(List<T> data) {
        layoutResId = 0;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    int headerCount() {
        return headerLayout == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + (data.isEmpty() && emptyLayout != null ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return HEADER_VIEW;
        if (data.isEmpty() && emptyLayout != null) return EMPTY_VIEW;
        return getDefItemViewType(position - headerCount());
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            View v = viewType == HEADER_VIEW ? headerLayout : emptyLayout;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            return (K) new BaseViewHolder(v);
        }
        K holder = onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition() - headerCount();
            if (itemClickListener != null && p >= 0) itemClickListener.onItemClick(this, v, p);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == EMPTY_VIEW) return;
        int p = position - headerCount();
        convert(holder, data.get(p));
        // A request fires once per visit to the last row: loading blocks repeats until
        // loadMoreComplete or loadMoreFail, and loadEnded blocks them until setEnableLoadMore. No
        // loading footer row is added, unlike BRVAH, which shows one while a page loads.
        if (p == data.size() - 1 && loadMoreListener != null && loadMoreEnabled && !loading && !loadEnded) {
            loading = true;
            recyclerView.post(loadMoreListener::onLoadMoreRequested);
        }
    }

    public List<T> getData() {
        return data;
    }

    /** null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void replaceData(Collection<? extends T> items) {
        if (items != data) {
            data.clear();
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        data.addAll(items);
        if (data.size() == items.size()) notifyDataSetChanged();
        else notifyItemRangeInserted(headerCount() + data.size() - items.size(), items.size());
    }

    public void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position + headerCount());
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        if (data.isEmpty()) notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnabled = true;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        loadEnded = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    /** No more pages: no further requests until setEnableLoadMore. */
    public void loadMoreEnd() {
        loading = false;
        loadEnded = true;
    }

    /** The page may be requested again when the last row is next bound. */
    public void loadMoreFail() {
        loading = false;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
