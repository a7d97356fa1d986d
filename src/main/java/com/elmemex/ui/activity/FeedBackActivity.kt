// TEMP: replaced at integration
package com.elmemex.ui.activity

class FeedBackActivity : android.app.Activity()
