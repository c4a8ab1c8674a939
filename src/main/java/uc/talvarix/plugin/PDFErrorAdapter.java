/*
 * Feeds a RecyclerView a fixed list: one section header followed by the three UnsupportedFormat
 * entries. getItemViewType maps each item to a HEADER or FORMAT_INFO ordinal, onCreateViewHolder
 * inflates the matching layout from that ordinal, and onBindViewHolder fills in the header text or
 * the format label, icons and tint. Every resource id, including those stored in enum constants,
 * is looked up by name through GiniPlugin against its current activity. That activity must
 * therefore be available when the enums first load and whenever rows are created.
 */
package uc.talvarix.plugin;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PDFErrorAdapter extends RecyclerView.Adapter<PDFErrorAdapter.FormatItemViewHolder> {

    enum ItemType {
        HEADER, FORMAT_INFO;

        /**
         * Reverses ordinal() for view types. An ordinal of 2 or more throws
         * IllegalArgumentException, and a negative one ends in ArrayIndexOutOfBoundsException from
         * the array access.
         */
        static ItemType fromOrdinal(int ordinal) {
            if (ordinal >= ItemType.values().length) {
                throw new IllegalArgumentException("Ordinal out of bounds: " +
                        "ordinal (" + ordinal + ") was not less than nr of values (" + ItemType.values().length + ")");
            }
            return ItemType.values()[ordinal];
        }
    }

    /**
     * Built at construction, and its order fixes the positions: 0 is the header, and 1 to 3 are
     * HANDWRITING, PHOTOS_OF_SCREENS and SCANNED_PDF. It is typed as Enum so both item kinds share
     * one list.
     */
    private final List<Enum> mItems = setUpItems();

    private enum SectionHeader {
        /**
         * The title id is resolved once, when the enum class first loads, and is kept from then
         * on.
         */
        HEADER_PDF_ERROR(getStaticAppResource("gc_tipps_pdf", "string"));

        final int title;

        SectionHeader(final int title) {
            this.title = title;
        }
    }

    /**
     * Display data for one format row. Each getter returns a resource id that the binder passes to
     * setText, setImageResource or getColor.
     */
    interface FormatInfo {
        int getIconBackground();

        int getIconForeground();

        int getIconForegroundTint();

        int getLabel();
    }

    private enum SupportedFormat implements FormatInfo {
        PRINTED_INVOICES(getStaticAppResource("gc_supported_format_printed_invoices", "string")),
        SINGLE_PAGE_AS_JPEG_PNG_GIF(getStaticAppResource("gc_supported_format_single_page_as_jpeg_png_gif", "string")),
        PDF(getStaticAppResource("gc_supported_format_pdf", "string"));

        private final int mLabel;
        private final int mIconBackground;
        private final int mIconForeground;
        private final int mIconForegroundTint;

        /**
         * Every constant gets the same supported icon and tint ids, and only the label differs.
         */
        SupportedFormat(final int label) {
            mLabel = label;
            mIconBackground = getStaticAppResource("gc_format_info_supported_icon_background", "drawable");
            mIconForeground = getStaticAppResource("gc_format_info_supported_icon_foreground", "drawable");
            mIconForegroundTint = getStaticAppResource("gc_supported_formats_item_supported_icon_foreground", "color");
        }

        @Override
        public int getIconBackground() {
            return mIconBackground;
        }

        @Override
        public int getIconForeground() {
            return mIconForeground;
        }

        @Override
        public int getIconForegroundTint() {
            return mIconForegroundTint;
        }

        @Override
        public int getLabel() {
            return mLabel;
        }
    }

    private enum UnsupportedFormat implements FormatInfo {
        HANDWRITING(getStaticAppResource("gc_pdf_invoice", "string")),
        PHOTOS_OF_SCREENS(getStaticAppResource("gc_pdf_native", "string")),
        SCANNED_PDF(getStaticAppResource("gc_pdf_scanned", "string"));

        private final int mLabel;
        private final int mIconBackground;
        private final int mIconForeground;
        private final int mIconForegroundTint;

        /**
         * Every constant gets the same unsupported icon and tint ids, and only the label differs.
         */
        UnsupportedFormat(final int label) {
            mLabel = label;
            mIconBackground = getStaticAppResource("gc_format_info_unsupported_icon_background", "drawable");
            mIconForeground = getStaticAppResource("gc_format_info_unsupported_icon_foreground", "drawable");
            mIconForegroundTint = getStaticAppResource("gc_supported_formats_item_unsupported_icon_foreground", "color");
        }

        @Override
        public int getIconBackground() {
            return mIconBackground;
        }

        @Override
        public int getIconForeground() {
            return mIconForeground;
        }

        @Override
        public int getIconForegroundTint() {
            return mIconForegroundTint;
        }

        @Override
        public int getLabel() {
            return mLabel;
        }
    }

    class FormatItemViewHolder extends RecyclerView.ViewHolder {
        FormatItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View lookups use the adapter's getAppResource, so these inner holders need an enclosing
     * adapter instance.
     */
    private class HeaderItemViewHolder extends FormatItemViewHolder {
        final TextView title;

        HeaderItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(getAppResource("gc_supported_formats_item_header", "id"));
        }
    }

    private class FormatInfoItemViewHolder extends FormatItemViewHolder {
        final TextView label;
        final ImageView backgroundIcon;
        final ImageView foregroundIcon;

        FormatInfoItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(getAppResource("gc_format_info_item_label", "id"));
            backgroundIcon = itemView.findViewById(getAppResource("gc_format_info_item_icon_background", "id"));
            foregroundIcon = itemView.findViewById(getAppResource("gc_format_info_item_icon_foreground", "id"));
        }
    }

    /**
     * Both methods resolve against GiniPlugin.getActivity() and return the same id for the same
     * name. The static form is the one the enum constructors can call, since they have no adapter
     * instance.
     */
    public int getAppResource(String name, String resourceKind) {
        return GiniPlugin.getAppResource(GiniPlugin.getActivity(), name, resourceKind);
    }
    public static int getStaticAppResource(String name, String resourceKind) {
        return GiniPlugin.getAppResource(GiniPlugin.getActivity(), name, resourceKind);
    }


    private List<Enum> setUpItems() {
        // The list holds the header followed by the UnsupportedFormat values in declaration order,
        // which makes four items.
        List<Enum> items = new ArrayList();
        items.add(SectionHeader.HEADER_PDF_ERROR);
        Collections.addAll(items, UnsupportedFormat.values());
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        Enum item = mItems.get(position);
        // Anything that is not a SectionHeader counts as format info, so any other item kind would
        // reach the FormatInfo cast in onBindViewHolder.
        ItemType type = item instanceof SectionHeader ? ItemType.HEADER : ItemType.FORMAT_INFO;
        return type.ordinal();
    }

    @Override
    public PDFErrorAdapter.FormatItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the ordinals 0 and 1 arrive here.
        ItemType type = ItemType.fromOrdinal(viewType);
        switch (type) {
            case HEADER:
                return createHeaderItemViewHolder(parent);
            case FORMAT_INFO:
                return createFormatInfoItemViewHolder(parent);
            // The default branch lets the method end in a throw instead of falling off the switch
            // without a return.
            default:
                throw new IllegalStateException("Unknown ItemType: " + type);
        }
    }

    private FormatItemViewHolder createFormatInfoItemViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, with
        // parent used only for layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getAppResource("gc_item_format_info", "layout"), parent, false);
        return new FormatInfoItemViewHolder(itemView);
    }

    private FormatItemViewHolder createHeaderItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getAppResource("gc_item_format_header", "layout"), parent, false);
        return new HeaderItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FormatItemViewHolder holder, int position) {
        // The holder subclass was chosen in onCreateViewHolder from the item at this same
        // position, so casting mItems.get(position) to the matching type lines up.
        if (holder instanceof HeaderItemViewHolder) {
            HeaderItemViewHolder itemViewHolder = (HeaderItemViewHolder) holder;
            SectionHeader sectionHeader = (SectionHeader) mItems.get(position);
            itemViewHolder.title.setText(sectionHeader.title);
        } else if (holder instanceof FormatInfoItemViewHolder) {
            FormatInfoItemViewHolder itemViewHolder = (FormatInfoItemViewHolder) holder;
            FormatInfo formatInfo = (FormatInfo) mItems.get(position);
            itemViewHolder.label.setText(formatInfo.getLabel());
            // Position 3 is SCANNED_PDF and gets the unsupported drawables, while positions 1 and
            // 2 get the supported ones. These calls set the icons directly rather than using the
            // ids held by the enum.
            if (position == 3) {
                itemViewHolder.foregroundIcon.setImageResource(getAppResource("gc_format_info_unsupported_icon_foreground", "drawable"));
                itemViewHolder.backgroundIcon.setImageResource(getAppResource("gc_format_info_unsupported_icon_background", "drawable"));
            } else {
                itemViewHolder.foregroundIcon.setImageResource(getAppResource("gc_format_info_supported_icon_foreground", "drawable"));
                itemViewHolder.backgroundIcon.setImageResource(getAppResource("gc_format_info_supported_icon_background", "drawable"));
            }

            // The tint still comes from the item's enum, which here is always the unsupported tint
            // id. getColor turns that id into a colour, and MULTIPLY blends it over the foreground
            // icon.
            int iconForegroundTint = ContextCompat.getColor(itemViewHolder.itemView.getContext(), formatInfo.getIconForegroundTint());
            itemViewHolder.foregroundIcon.setColorFilter(iconForegroundTint, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 4 for the list built by setUpItems, because nothing adds or removes items
        // afterwards.
        return mItems.size();
    }
}
