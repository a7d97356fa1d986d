/*
 * Base for screens that show the shared action bar. Returning true from hasActionBar makes
 * BaseActivity nest the subclass layout inside the base layout, and onCreate then looks up the bar
 * so subclasses can set its title and buttons.
 */
package com.lorvetro.module.other;

import android.os.Bundle;
import android.view.View;

import com.elmemex.base.widget.ActionBar;

import res.Ids;

public abstract class BaseActionBarActivity extends BaseActivity {
    protected ActionBar actionBar;

    public BaseActionBarActivity() {
    }

    protected void addActionButton(int id, View.OnClickListener l) {
        if (this.actionBar != null) {
            this.actionBar.setButton(id, l);
        }

    }

    protected void setActionBarTitle(int resid) {
        if (this.actionBar != null) {
            this.actionBar.setCenterText(this.getString(resid));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the content view, so the bar is already in the view
        // hierarchy.
        this.actionBar = this.findViewById(Ids.action_bar);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}
