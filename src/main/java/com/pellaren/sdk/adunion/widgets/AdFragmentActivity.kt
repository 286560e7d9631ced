package com.pellaren.sdk.adunion.widgets

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pellaren.sdk.adunion.R

/**
 * The activity that holds the first created ad fragment.
 */
@Keep
internal class AdFragmentActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent parameter name of the class name of the fragment that will be created when
         * onCreate is invoked.
         */
        private const val FIRST_FRAGMENT_CLASS_NAME = "first-fragment-class"

        /**
         * Intent parameter name of the argument of the fragment that will be created when
         * onCreate is invoked.
         */
        private const val CREATE_FRAGMENT_ARGUMENT = "create-fragment-argument"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.by_act_fragment)

        window.statusBarColor = Color.BLACK

        // When no fragment can be created, the activity stays open with an empty container.
        createFragment(intent)?.let {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Builds the class named in the intent through its public no-arg constructor. Returns null
     * when the name is missing or empty, the class is absent or not a Fragment, or construction
     * throws.
     */
    private fun createFragment(intent: Intent): Fragment? {
        return runCatching {
            val className =
                intent.getStringExtra(FIRST_FRAGMENT_CLASS_NAME)

            if (className.isNullOrEmpty()) {
                return@runCatching null
            }

            val fragment = Class.forName(className).getConstructor().newInstance() as? Fragment

            // Arguments are attached only when the intent carries a bundle.
            intent.getBundleExtra(CREATE_FRAGMENT_ARGUMENT)?.let {
                fragment?.arguments = it
            }

            return@runCatching fragment
        }.getOrNull()
    }
}
