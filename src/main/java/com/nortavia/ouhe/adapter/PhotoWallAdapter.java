/*
 * Fills a list of scene items, where each row shows a cover image loaded through the shared
 * Universal Image Loader instance and the scene's text. Rows keep a ViewHolder in the view tag, so
 * recycled convertViews skip the findViewById lookups. The cover address is built from the model's
 * image sid.
 */
package com.nortavia.ouhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavia.R;
import com.nortavia.ouhe.model.SceneModel;

import java.util.List;

public class PhotoWallAdapter extends OHBaseAdapter<SceneModel>{

    private List<SceneModel> mList;
    private LayoutInflater inflater;
    /**
     * Shows the icon_loading drawable in the ImageView while the cover is still being fetched.
     */
    private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading).build();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PhotoWallAdapter(Context context, List<SceneModel> mList) {
        super(mList);
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate creates a holder. A recycled view already carries one in its tag,
        // so every inflated row has to get its holder set before it is returned.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_wall_adapter, parent, false);
            holder = new ViewHolder();
            holder.tv_topic_1 = (TextView) convertView
                    .findViewById(R.id.tv_topic_1);
            holder.iv_pic_1 = (ImageView) convertView
                    .findViewById(R.id.iv_pic_1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SceneModel mModel = mList.get(position);

        String sid = mModel.getImageSid();
        // The sid becomes a single path segment followed by cover.jpg; for example, sid abc gives
        // the path /abc/cover.jpg under the scene host.
        String url = "http://scene.app.example/" + sid + "/cover.jpg";

        // The image arrives asynchronously in holder.iv_pic_1, while the text below is set at
        // once.
        imageLoader.displayImage(url, holder.iv_pic_1, OPTIONS);

        holder.tv_topic_1.setText(mModel.getImageText());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_topic_1;
        ImageView iv_pic_1;
    }
}
