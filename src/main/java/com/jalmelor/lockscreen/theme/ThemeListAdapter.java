/*
 * Binds a list of theme summaries to RecyclerView rows, with an optional single header view at
 * position 0. Every adapter position passes through the header offset: getItemCount adds one,
 * getItemViewType flags position 0, and onBindViewHolder subtracts one before indexing the list.
 * Each row loads a banner and an icon through the shared ImageLoader. It sets an install or apply
 * button depending on whether the theme's package is on the device, and stores its list index as
 * the row tag so onClick can find the theme again.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeViewHolder> implements View.OnClickListener {

    /**
     * View-type codes: 0 marks the header row and 1 marks every theme row.
     */
    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ITEM = 1;

    private enum ImageType {
        BANNER, ICON
    }

    private enum ThemeState {
        CURRENT_NONE, READY, INSTALL, UNSUPPORTED
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView bannerView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public Button actionButton;
        public ThemeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.bannerView = (ImageView) itemView.findViewById(R.id.theme_banner);
            this.iconView = (ImageView) itemView.findViewById(R.id.theme_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.theme_name);
            this.descriptionView = (TextView) itemView.findViewById(R.id.theme_description_short);
            this.actionButton = (Button) itemView.findViewById(R.id.action_btn);
        }
    }

    /**
     * The backing list is replaced wholesale by setThemes, and it starts empty so counts work
     * before any data arrives.
     */
    private List<ThemeSummary> themes = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions iconOptions;
    private View headerView;

    /**
     * Swaps the list without notifying observers, so rows change only after a later notify call.
     */
    public void setThemes(List<ThemeSummary> themes) {
        this.themes = themes;
    }

    /**
     * Announced as an insertion at position 0, which shifts every theme row down by one.
     */
    public void setHeaderView(View view) {
        headerView = view;
        notifyItemInserted(0);
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public ThemeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        bannerOptions = buildDisplayOptions(ImageType.BANNER);
        iconOptions = buildDisplayOptions(ImageType.ICON);
    }

    @Override
    public int getItemCount() {
        return headerView != null ? themes.size() + 1 : themes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && headerView != null ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeViewHolder holder;
        // The header reuses the supplied view. Its holder fields come from findViewById on that
        // view and are never read, since binding returns early for position 0.
        if (viewType == VIEW_TYPE_HEADER && headerView != null) {
            holder = new ThemeViewHolder(headerView);
        } else {
            View view = inflater.inflate(R.layout.layout_launcher_theme_item, parent, false);
            holder = new ThemeViewHolder(view);
            // The highlighter listens on the whole row but tints only the banner image, and its
            // false return keeps the row's click listener working.
            ImageTouchHighlighter touchHighlighter = new ImageTouchHighlighter((ImageView) holder.itemView.findViewById(R.id.theme_banner));
            holder.itemView.setOnTouchListener(touchHighlighter);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        if (position == 0 && headerView != null) {
            return;
        }
        ThemeSummary theme;
        // With a header, adapter position 3 maps to theme index 2; without one, positions and
        // indices match.
        if (headerView != null) {
            // Shift past the header so the position indexes the theme list
            position--;
            theme = themes.get(position);
        } else {
            theme = themes.get(position);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image views' tags hold the URL last requested. A recycled row bound to the same URL
        // skips reloading, and a row whose URL differs starts a new load.
        if (!TextUtils.equals((String) holder.bannerView.getTag(), theme.getBanner())) {
            holder.bannerView.setTag(theme.getBanner());
            imageLoader.displayImage(theme.getBanner(), holder.bannerView, bannerOptions);
        }
        if (!TextUtils.equals((String) holder.iconView.getTag(), theme.getIcon())) {
            holder.iconView.setTag(theme.getIcon());
            imageLoader.displayImage(theme.getIcon(), holder.iconView, iconOptions);
        }
        holder.nameView.setText(theme.getName());
        holder.descriptionView.setText(theme.getShortDescription());
        // The tag is the list index after the header shift, and onClick uses it directly against
        // themes.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        updateButton(theme, holder.actionButton);
    }

    /**
     * getThemeState yields only INSTALL or READY; both get the same background and differ only in
     * their label text.
     */
    private void updateButton(ThemeSummary theme, Button button) {
        ThemeState state = getThemeState(theme);
        switch (state) {
            case INSTALL :
                button.setBackgroundResource(R.drawable.selector_theme_btn);
                button.setText(context.getString(R.string.install_theme_btn));
                break;
            case READY :
                button.setBackgroundResource(R.drawable.selector_theme_btn);
                button.setText(context.getString(R.string.apply_btn));
                break;
        }
    }

    private ThemeState getThemeState(ThemeSummary theme) {
        if (!isPackageInstalled(theme.packageName)) {
            return ThemeState.INSTALL;
        }
        return ThemeState.READY;
    }

    @Override
    public void onClick(View v) {
        // Reads the index stored by onBindViewHolder and opens or browses the theme's package
        // through DataSyncClient. It then reports the theme name with the fixed code 371.
        int position = (Integer) v.getTag();
        ThemeSummary theme = themes.get(position);
        DataSyncClient.getInstance().browseOrOpenApp(theme.packageName);
        ResultReporter.report(371, theme.getName(), true);
    }

    /**
     * Icons and banners differ only in their loading and failure placeholders. Both are cached in
     * memory and on disk, stretched to the view size, decoded as RGB_565 without alpha, and faded
     * in over 550 ms when loaded from network or disk but not from memory.
     */
    private DisplayImageOptions buildDisplayOptions(ImageType type) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(type == ImageType.ICON ? R.drawable.theme_list_ic_loading : R.drawable.theme_banner_loading)
                .showImageOnFail(type == ImageType.ICON ? R.drawable.theme_list_ic_load_failed : R.drawable.theme_banner_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(550, true, true, false))
                .build();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves pkgInfo null
     * and yields false.
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgInfo != null;
    }


}
