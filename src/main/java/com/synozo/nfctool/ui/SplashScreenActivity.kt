/*
 * Shows a splash screen that waits one second, then fades the title and subtitle in from
 * transparent to opaque over three seconds. When the fade ends, the sign-in screen opens and the
 * splash finishes itself. The animator is kept in a field so that onDestroy can detach its
 * listeners and cancel it.
 */
package com.synozo.nfctool.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.synozo.nfctool.R

class SplashScreenActivity : AppCompatActivity() {
    private var mTitle: View? = null
    private var mSubTitle: View? = null
    private var mAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        actionBar?.hide()

        setContentView(R.layout.activity_splashscreen)

        mTitle = findViewById(R.id.mTitle)
        mSubTitle = findViewById(R.id.mSubTitle)

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)

        animator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // The animator was built with ofFloat, so animatedValue is a Float. Both views get
                // the same alpha on every frame; for example, 1.5 s into the fade (2.5 s after
                // start) both are at 0.5.
                mTitle?.alpha = animation?.animatedValue as Float
                mSubTitle?.alpha = animation?.animatedValue as Float
            }
        })

        animator.duration = 3000

        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                val intent = Intent(this@SplashScreenActivity, SignInActivity::class.java)
                startActivity(intent)
                // Finishing right after starting the sign-in screen takes the splash off the back
                // stack, so Back does not return to it.
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        // With the delay, the sign-in screen opens about four seconds after onCreate.
        animator.startDelay = 1000
        animator.start()
        mAnimator = animator
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without its listeners, cancelling opens no sign-in screen after the user has left.
        mAnimator?.removeAllListeners()
        mAnimator?.cancel()
    }
}
