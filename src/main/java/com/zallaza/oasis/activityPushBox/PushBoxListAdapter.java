/*
 * Binds push messages to a RecyclerView that may end with a footer row for loading more. Only the
 * first visibleCount items get rows. When the list holds more than the activity's page size, one
 * extra row at position visibleCount shows the footer, whose button layout follows
 * footerviewhidden. Row taps and footer taps go back to the owner through PushBoxClickListener.
 * The owner supplies data with addItems and then calls setVisibleCount, which triggers the redraw.
 */
package com.zallaza.oasis.activityPushBox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaza.oasis.R;
import com.zallaza.oasis.dto.PushDto;
import com.zallaza.oasis.utils.DateFormatUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class PushBoxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int RecyclerView_VIEW_TYPE_ITEMVIEW = 1;
    private static final int RecyclerView_VIEW_TYPE_FOOTERVIEW = 2;

    public final LayoutInflater inflater;
    public PushBoxClickListener clickListener;
    /**
     * Raw list whose entries are cast to PushDto when bound.
     */
    public List items;
    /**
     * Hides only the footer's button layout. Whether the footer row exists depends on the list
     * size alone.
     */
    public boolean footerviewhidden;
    public int visibleCount;
    public Context context;

    public PushBoxListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnClicklisitener(PushBoxClickListener clicklisitener) {
        this.clickListener = clicklisitener;
    }

    /**
     * The first call keeps a reference to the passed list itself. Later calls append every given
     * entry to that same list, so it grows with each call.
     */
    public void addItems(List items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        // A full data-set notification makes RecyclerView recompute the row count and the footer
        // position after items or visibleCount change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // Example: 25 items with visibleCount 10 give 11 rows, the last one being the footer.
            // 7 items with visibleCount 7 give 7 rows and no footer.
            return items.size() > PushBoxActivity.PUSH_ITEM_LIST_NUMBER__DEFAULT_OR_MORE ? visibleCount + 1 : visibleCount;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When there is no footer row, getItemCount equals visibleCount, so no bound position ever
        // reaches this branch.
        if (position == visibleCount) {
            return RecyclerView_VIEW_TYPE_FOOTERVIEW;
        } else {
            return RecyclerView_VIEW_TYPE_ITEMVIEW;
        }
    }

    public class PushViewHolder extends RecyclerView.ViewHolder {

        public ImageView pushTagImage;
        public TextView titleText;
        public TextView messageText;
        public TextView dateText;
        public ImageView contentsImage;

        public PushViewHolder(View itemView) {
            super(itemView);

            pushTagImage = itemView.findViewById(R.id.imageview_push_tag);
            titleText = itemView.findViewById(R.id.text_push_title);
            messageText = itemView.findViewById(R.id.text_push_message);
            dateText = itemView.findViewById(R.id.text_push_date);
            contentsImage = itemView.findViewById(R.id.imageview_push_contents);

        }
    }

    public class PushFooterViewHolder extends RecyclerView.ViewHolder {

        public Button detailButton;
        public RelativeLayout detailLayout;

        public PushFooterViewHolder(View itemView) {
            super(itemView);
            detailButton = itemView.findViewById(R.id.button_pushbox_detail_open);
            detailLayout = itemView.findViewById(R.id.layout_button_push_detail_open);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Holders are recycled, so each view's visibility and content is set on every bind, not
        // only when data is present.
        if (holder instanceof PushViewHolder) {
            final PushViewHolder pushViewHolder = (PushViewHolder) holder;
            final PushDto dto = (PushDto) items.get(position);
            String date = DateFormatUtil.getStringToFormatSpecifiedDate(dto.getDate());
            // An empty or null title or message is shown as a fixed placeholder string.
            String title = TextUtils.isEmpty(dto.getTitle()) ? "제목없음" : dto.getTitle();
            String text = TextUtils.isEmpty(dto.getMessage()) ? "내용없음" : dto.getMessage();

            if (TextUtils.isEmpty(dto.getPushType())) {
                pushViewHolder.pushTagImage.setVisibility(View.GONE);
            } else {
                // Only P1, P2 and P3 have tag drawables. Any other type leaves drawableResId at 0
                // and hides the tag.
                int drawableResId = 0;
                switch (dto.getPushType()) {
                    case PushDto.PUSH_TYPE_UPDATE: drawableResId = R.drawable.push_tag_update; break;
                    case PushDto.PUSH_TYPE_NEWS: drawableResId = R.drawable.push_tag_news; break;
                    case PushDto.PUSH_TYPE_COUPON: drawableResId = R.drawable.push_tag_coupon; break;
                }
                if (drawableResId > 0) {
                    pushViewHolder.pushTagImage.setVisibility(View.VISIBLE);
                    pushViewHolder.pushTagImage.setImageResource(drawableResId);
                } else {
                    pushViewHolder.pushTagImage.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(dto.getImageUrl())) {
                pushViewHolder.contentsImage.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously into the recycled ImageView.
                Picasso.with(context).load(dto.getImageUrl()).into(pushViewHolder.contentsImage);
            } else {
                pushViewHolder.contentsImage.setVisibility(View.GONE);
            }

            pushViewHolder.titleText.setText(title);
            pushViewHolder.messageText.setText(text);
            pushViewHolder.dateText.setText(date);

            // A new listener replaces the old one on every bind and captures this row's dto, so a
            // tap reports the message that was last bound to the row.
            pushViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (clickListener != null) {
                        clickListener.itemClickListener(dto);
                    }

                }
            });
        }

        if (holder instanceof PushFooterViewHolder) {
            PushFooterViewHolder footerViewHolder = (PushFooterViewHolder) holder;
            // Checked on every bind, so a change made through setFooterHidden shows once
            // setVisibleCount redraws the list.
            footerViewHolder.detailLayout.setVisibility(footerviewhidden ? View.GONE : View.VISIBLE);
            footerViewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.moreItemClickListener();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (viewType == RecyclerView_VIEW_TYPE_ITEMVIEW) {
            itemView = inflater.inflate(R.layout.recyclerview_pushbox_item, parent, false);
            return new PushViewHolder(itemView);
        } else if (viewType == RecyclerView_VIEW_TYPE_FOOTERVIEW) {
            itemView = inflater.inflate(R.layout.recyclerview_pushbox_footer, parent, false);
            return new PushFooterViewHolder(itemView);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }
}
