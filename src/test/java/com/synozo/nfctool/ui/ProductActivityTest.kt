/*
 * Checks the product screen: given one image and one video as JSON array text, its pager holds an
 * image page and then a video page, the dots indicator shows one dot per page, the image is
 * fetched from the local TestServer, and the close button finishes the screen. Media paths are
 * resolved against Constants.URL, which the rule points at that server.
 */
package com.synozo.nfctool.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.squareup.picasso.PicassoProvider
import com.synozo.nfctool.R
import com.synozo.nfctool.TestServer
import com.synozo.nfctool.utils.Constants
import com.synozo.nfctool.waitFor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductActivityTest {

    /**
     * Serves the image request that Picasso makes, so the load can be seen in its request list.
     */
    @get:Rule
    val server = TestServer()

    @Test
    fun showsAPageForEachImageAndVideoAndCloses() {
        // The host creates no provider from the manifest; Picasso takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java)
            .putExtra(Constants.IMAGE_URL, """["\/media\/a.png"]""")
            .putExtra(Constants.VIDEO_URL, """["\/media\/a.mp4"]""")
        val activity = Robolectric.buildActivity(ProductActivity::class.java, intent).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        // One image plus one video gives two pages.
        assertEquals(2, pager.adapter!!.count)
        // Images come first and the video follows them.
        assertTrue(pager.getChildAt(0) is ImageView)
        val video = pager.getChildAt(1) as VideoView
        // The relative path is joined to Constants.URL: "/media/a.mp4" becomes the server's
        // address followed by "/media/a.mp4".
        assertEquals("${Constants.URL}/media/a.mp4", shadowOf(video).videoURIString)
        // Picasso loads off the main thread, so the test runs the looper until the server has seen
        // the image path.
        waitFor { server.requests.any { it.first == "/media/a.png" } }

        // The indicator's first child is the row of dots, one per pager page.
        val dots = activity.findViewById<ViewGroup>(R.id.mDotsIndicator).getChildAt(0) as ViewGroup
        assertEquals(2, dots.childCount)

        activity.findViewById<View>(R.id.mProductCloseButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
