/*
 * Shows one feed item as a card: setValue copies strings from the JSON in dataObject into fields,
 * picks a description icon, and fills the name, time, title, abstract and two image views. A tap
 * on the card then passes the stored url and related fields to the delegate. Callers set
 * dataObject, and usually delegate, before calling setValue, because setValue does nothing when
 * dataObject is null. The views are inflated and wired once in the constructor, so setValue can
 * run again on the same instance with a new dataObject. Head images and remote icons are loaded
 * through the shared ImageLoader with placeholder drawables.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Block_Base extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for resource lookups in setValue, where an icon name is turned into a drawable id.
     */
    private Context mContext;
    /**
     * Receives card taps from onClick; while it is null, taps are ignored.
     */
    public Delegate delegate;
    /**
     * Fields start as "" and are only overwritten for keys that are present. On a reused view, a
     * key missing from a later dataObject keeps the value from the earlier one, except icon, which
     * setValue clears first so that its fallback icon is worked out for the new item.
     */
    String source = "";
    String title = "";
    String abs = "";
    String url = "";
    String icon = "";
    String usr_name = "";
    String head_img = "";
    String status = "";
    String create_time = "";
    String footer = "";
    String source_type = "";
    String source_id = "";
    String source_url = "";

    /**
     * The item to show; only setValue reads it, so changing it has no effect until setValue is
     * called again.
     */
    public JSONObject dataObject;
    public LinearLayout root_layout;

    public TextView name_text;
    public TextView time_text;
    public TextView title_text;
    public TextView content_text;
    public TextView news_text;
    public ImageView head_icon_img;
    public ImageView desc_img;

    /**
     * Implemented by the host of the card, which gets the stored fields of the tapped item.
     */
    public interface Delegate {
        void callBack_BlockPressed(String url, String title, String footer, String source_type, String source_id, String source_url);
    }

    public Block_Base(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        mContext = _context;

        setView(_context);
    }

    /**
     * Inflates block_base without a parent and moves root_layout into this view with match-parent
     * width and wrap-content height; the child views are then looked up in the inflated tree. The
     * click listener sits on root_layout, so taps anywhere on the card reach onClick.
     */
    @SuppressLint("InflateParams")
    private void setView(Context _context) {
        LayoutInflater mInflater = LayoutInflater.from(_context);
        View view = mInflater.inflate(R.layout.block_base, null);

        root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(root_layout, params);
        root_layout.setOnClickListener(this);

        name_text = (TextView) view.findViewById(R.id.name_text);
        time_text = (TextView) view.findViewById(R.id.time_text);
        title_text = (TextView) view.findViewById(R.id.title_text);
        content_text = (TextView) view.findViewById(R.id.content_text);
        news_text = (TextView) view.findViewById(R.id.news_text);

        head_icon_img = (ImageView) view.findViewById(R.id.head_icon_img);
        desc_img = (ImageView) view.findViewById(R.id.desc_img);
    }

    /**
     * The time, title and abstract views are only written when the new value is non-empty, so an
     * item without a title keeps whatever title_text showed before. Any JSONException raised while
     * reading stops the remaining steps and is only printed.
     */
    public void setValue() {
        try {
            if (dataObject != null) {
                if (dataObject.has("source")) {
                    source = dataObject.getString("source");
                }
                if (dataObject.has("title")) {
                    title = dataObject.getString("title");
                }
                if (dataObject.has("abstract")) {
                    abs = dataObject.getString("abstract");
                }
                if (dataObject.has("url")) {
                    url = dataObject.getString("url");
                }
                icon = "";
                if (dataObject.has("icon")) {
                    icon = dataObject.getString("icon");
                }
                if (dataObject.has("usr_name")) {
                    usr_name = dataObject.getString("usr_name");
                }
                if (dataObject.has("head_img")) {
                    head_img = dataObject.getString("head_img");
                }
                if (dataObject.has("status")) {
                    status = dataObject.getString("status");
                }
                if (dataObject.has("create_time")) {
                    create_time = dataObject.getString("create_time");
                }
                if (dataObject.has("footer")) {
                    footer = dataObject.getString("footer");
                }
                if (dataObject.has("source_type")) {
                    source_type = dataObject.getString("source_type");
                }
                if (dataObject.has("source_id")) {
                    source_id = dataObject.getString("source_id");
                }
                if (dataObject.has("source_url")) {
                    source_url = dataObject.getString("source_url");
                }

                // Fallback when the item has no icon of its own: source online_diagnosis, in any
                // case, picks question_default; otherwise a non-empty status builds a drawable
                // name, so status "2" gives status_img_2. With neither, icon stays empty and
                // desc_img is left untouched.
                if (icon == null || icon.isEmpty()) {
                    if (source != null && source.equalsIgnoreCase("online_diagnosis")) {
                        icon = "question_default";
                    } else if (status != null && !status.isEmpty()) {
                        icon = "status_img_" + status;
                    }
                }

                // Items without a user name show the name held in GlobalInfo.nickName.
                if (usr_name != null && !usr_name.isEmpty()) {
                    name_text.setText(usr_name);
                } else {
                    name_text.setText(GlobalInfo.nickName);
                }

                if (create_time != null && !create_time.isEmpty()) {
                    time_text.setText(create_time);
                }

                if (title != null && !title.isEmpty()) {
                    title_text.setText(title);
                }

                if (abs != null && !abs.isEmpty()) {
                    content_text.setText(abs);
                }

                // Same fallback for the avatar: an item without head_img shows the image at
                // GlobalInfo.head_img_url.
                if (head_img != null && !head_img.isEmpty()) {
                    showHeadIconImage(head_img, head_icon_img);
                } else {
                    showHeadIconImage(GlobalInfo.head_img_url, head_icon_img);
                }

                if (icon != null && !icon.isEmpty()) {
                    // Values without "http" are treated as drawable names in com.app.phoenix. An
                    // unknown name makes getIdentifier return 0, and desc_default is shown instead.
                    if (!icon.contains("http")) {
                        int resID = mContext.getResources().getIdentifier(icon, "drawable", "com.app.phoenix");
                        if (resID == 0) {
                            resID = R.drawable.desc_default;
                        }
                        Drawable drawable = mContext.getResources().getDrawable(resID);
                        desc_img.setImageDrawable(drawable);
                    } else {
                        showInfoIconImage(icon, desc_img);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads url into head_icon, cropped to a circle with a #999999 stroke of width 1. The
     * head_icon drawable is shown while loading, for an empty URI and when loading fails. The
     * options are rebuilt on every call, and results are cached in memory and on disk.
     */
    public void showHeadIconImage(String url, ImageView head_icon) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_icon)
                .showImageForEmptyUri(R.drawable.head_icon)
                .showImageOnFail(R.drawable.head_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.parseColor("#999999"), 1))
                .build();
        ImageLoader.getInstance().displayImage(url, head_icon, options);
    }

    /**
     * Same loading path for remote description icons, with desc_default as the placeholder and no
     * circular crop.
     */
    public void showInfoIconImage(String url, ImageView icon) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.desc_default)
                .showImageForEmptyUri(R.drawable.desc_default)
                .showImageOnFail(R.drawable.desc_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, icon, options);
    }

    @Override
    public void onClick(View v) {
        // A tap is only reported when the item has a non-empty url. Title, footer and the three
        // source fields are passed as setValue last stored them, which may still be the empty
        // defaults.
        if (delegate != null && url != null && !url.isEmpty()) {
            delegate.callBack_BlockPressed(url, title, footer, source_type, source_id, source_url);
        }
    }
}
