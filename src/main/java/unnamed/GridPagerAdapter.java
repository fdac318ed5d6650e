package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Items for a GridViewPager: each page shows up to ROWS x COLUMNS items, each inflated from
 * layoutResId and filled by bind.
 */
public abstract class GridPagerAdapter<T> {
    public static final int ROWS = 2;
    public static final int COLUMNS = 6;

    private final int layoutResId;
    private final List<T> data;
    private RecyclerView.ItemDecoration itemDecoration;
    private OnItemClickListener<T> onItemClickListener;

    public GridPagerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<T>();
    }

    public abstract void bind(View item, int position, T data);

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getPageCount() {
        return (data.size() + ROWS * COLUMNS - 1) / (ROWS * COLUMNS);
    }

    /** The grid adapter of one page. */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> pageAdapter(final int page) {
        final int start = page * ROWS * COLUMNS;
        final int count = Math.min(ROWS * COLUMNS, data.size() - start);
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final int index = start + position;
                bind(holder.itemView, index, data.get(index));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, index, data.get(index));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }
}
