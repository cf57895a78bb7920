/*
 * Base activity that inflates the layout a subclass supplies, then calls view setup, listener
 * wiring and data loading, in that order.
 */
package com.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

abstract class BaseActivity : AppCompatActivity() {

    var mBaseActivity: BaseActivity? = null

    /**
     * The !! throws if this is called before onCreate has assigned the field.
     */
    fun mBaseActivity(): BaseActivity {
        return mBaseActivity!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseActivity = this

        // A layout id of 0 skips setContentView and all three setup hooks.
        if (getLayoutResource() != 0) {
            setContentView(getLayoutResource())
            initView()
            setListener()
            initData()
        }
    }

    protected abstract fun getLayoutResource(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun setListener()

    protected fun <V> findView(view: View?, id: Int): V? {
        return view?.findViewById<View>(id) as V
    }

}
