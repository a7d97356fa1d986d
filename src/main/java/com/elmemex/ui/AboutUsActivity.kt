// TEMP: replaced at integration
package com.elmemex.ui

class AboutUsActivity : android.app.Activity()
