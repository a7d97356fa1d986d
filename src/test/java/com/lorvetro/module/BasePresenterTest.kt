/*
 * Checks that a presenter stops reaching its view once detached: a message sent before detachView
 * is recorded, and one sent after it is dropped without an error.
 */
package com.lorvetro.module

import android.content.Context
import com.lorvetro.module.other.BaseModel
import com.lorvetro.module.other.BasePresenter
import com.lorvetro.module.other.BaseView
import org.junit.Assert.assertEquals
import org.junit.Test

class BasePresenterTest {
    class ErrorView : BaseView {
        val errors = ArrayList<String>()
        override fun getContext(): Context? = null
        override fun onError(message: String) {
            errors.add(message)
        }
    }

    class Presenter : BasePresenter<BaseModel, BaseView>() {
        override fun createModel() = object : BaseModel {}
        /**
         * Goes through the presenter's view property, which after detach must neither forward the
         * call nor throw.
         */
        fun fail(message: String) = view.onError(message)
    }

    @Test
    fun viewProxyDropsCallsAfterDetach() {
        val view = ErrorView()
        val presenter = Presenter()
        presenter.attachView(view)
        presenter.fail("before")
        presenter.detachView()
        presenter.fail("after")
        assertEquals(listOf("before"), view.errors)
    }
}
