/*
 * Turns two intent extras, each a JSON-style array of paths, into a swipeable product gallery.
 * Each path is prefixed with Constants.URL and wrapped in a ProductImage: image paths fill the
 * image field and video paths the video field. All images come before all videos. The list goes to
 * ProductPagerAdapter on a ViewPager, a dots indicator is bound to that pager, and the close
 * button finishes the screen.
 */
package com.synozo.nfctool.ui

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.synozo.nfctool.R
import com.synozo.nfctool.adapter.ProductPagerAdapter
import com.synozo.nfctool.model.ProductImage
import com.synozo.nfctool.utils.Constants
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import java.util.ArrayList

class ProductActivity: AppCompatActivity() {

    private val mInstance: ProductActivity = this

    private var mImageUrl: String = ""
    private var mVideoUrl: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product)

        supportActionBar?.hide()
        actionBar?.hide()

        // A missing extra or null intent becomes "", which skips the matching parsing block below.
        mImageUrl = intent?.getStringExtra(Constants.IMAGE_URL) ?: ""
        mVideoUrl = intent?.getStringExtra(Constants.VIDEO_URL) ?: ""

        val productImages = ArrayList<ProductImage>()
        if(mImageUrl != "") {
            // Strip the JSON array syntax, leaving a comma-separated list of paths
            mImageUrl = mImageUrl.replace("[", "").replace("]", "").replace("\\", "").replace("\"", "")
            // Example: ["a.jpg","b\/c.jpg"] becomes a.jpg,b/c.jpg and splits into "a.jpg" and
            // "b/c.jpg". A path that itself contains a comma, bracket, backslash or quote is
            // altered or split. "[]" reduces to "", which split still returns as one empty item.
            for(item in mImageUrl.split(',')) {
                val productImage = ProductImage()
                // Plain concatenation with no separator, so any slash between Constants.URL and
                // the path has to come from one side or the other.
                productImage.image = Constants.URL + item
                productImages.add(productImage)
            }
        }
        if(mVideoUrl != "") {
            // Same stripping as for images; these entries are appended after every image, so pages
            // show images first, then videos.
            mVideoUrl = mVideoUrl.replace("[", "").replace("]", "").replace("\\", "").replace("\"", "")
            for(item in mVideoUrl.split(',')) {
                val productImage = ProductImage()
                productImage.video = Constants.URL + item
                productImages.add(productImage)
            }
        }


        val productPagerAdapter = ProductPagerAdapter(this, productImages)

        val viewPager: ViewPager? = findViewById(R.id.mViewPager)

        viewPager?.adapter = productPagerAdapter

        val dotsIndicator: DotsIndicator? = findViewById(R.id.mDotsIndicator)
        // let skips binding when the pager view is absent; the indicator is bound only after the
        // adapter has been assigned.
        viewPager?.let { dotsIndicator?.setViewPager(it) }

        val cancel: ImageView? = findViewById(R.id.mProductCloseButton)
        cancel?.setOnClickListener {
            mInstance.finish()
        }
    }

}
