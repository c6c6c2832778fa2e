/*
 * Backs a ViewPager with one page per ProductImage, inflating an image page when the item has an
 * image and a video page otherwise. Each inflated view is attached to the container and returned
 * as the page key, so isViewFromObject and destroyItem can use that same view.
 */
package com.synozo.nfctool.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.synozo.nfctool.R;
import com.synozo.nfctool.model.ProductImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<ProductImage> mProducts;

    public ProductPagerAdapter(Context context, ArrayList<ProductImage> products) {
        mContext = context;
        mProducts = products;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ProductImage product = mProducts.get(position);
        View layout;
        boolean isImage = false;
        // Images take precedence: a video is used only when getImage() is null, so such an item
        // must carry a video string to parse.
        if (product.getImage() != null) {
            layout = LayoutInflater.from(mContext).inflate(R.layout.item_view_pager_image, null, false);
            isImage = true;
        } else {
            layout = LayoutInflater.from(mContext).inflate(R.layout.item_view_pager_video, null, false);
        }
        if (isImage) {
            ImageView imageView = layout.findViewById(R.id.source);
            Picasso.get().load(product.getImage()).into(imageView);
        } else {
            // Both layouts expose their media view under the same id, R.id.source, so the cast
            // type depends on which layout was inflated above.
            VideoView videoView = layout.findViewById(R.id.source);
            videoView.setVideoURI(Uri.parse(product.getVideo()));
        }
        collection.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the inflated view itself as the
        // key.
        return view == object;
    }

}
